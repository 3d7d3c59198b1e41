package com.valtavio.consumer.features.search.models;

import java.util.ArrayList;

/**
 * A list containing merchant suggestions.
 */
public class MerchantSuggestionList extends ArrayList<MerchantSuggestion> {

    /**
     * Construct a new {@link MerchantSuggestionList} instance.
     */
    public MerchantSuggestionList() {
        // The element type is fixed here, so reflection can recover it at runtime.
        super();
    }
}
