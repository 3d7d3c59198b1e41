/*
 * Callback the host activity implements so SuggestionsFragment can trigger a search.
 */
package com.valtavio.consumer.features.search;

public interface SearchExecuteListener {
  void executeSearch();
}
