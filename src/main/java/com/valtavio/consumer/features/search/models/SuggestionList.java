package com.valtavio.consumer.features.search.models;

import java.util.ArrayList;

/**
 * A list containing suggestions.
 *
 * @param <T> The suggestions' type.
 */
public class SuggestionList<T extends Suggestion> extends ArrayList<T> {

    /**
     * Construct a new {@link SuggestionList} instance.
     */
    public SuggestionList() {
        // T is erased at runtime. Only a subclass that fixes T keeps it.
        super();
    }
}
