package com.valtavio.consumer.features.search.models;

import java.util.ArrayList;

/**
 * A list containing location suggestions.
 */
public class LocationSuggestionList extends ArrayList<LocationSuggestion> {

    /**
     * Construct a new {@link LocationSuggestionList} instance.
     */
    public LocationSuggestionList() {
        // The element type is fixed here, so reflection can recover it at runtime.
        super();
    }
}
