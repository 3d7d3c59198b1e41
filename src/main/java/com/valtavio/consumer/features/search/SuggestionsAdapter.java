/*
 * Shows a list of suggestions in a RecyclerView, one SuggestionRowView per row, with each row
 * reporting taps to the listener given at construction.
 */
package com.valtavio.consumer.features.search;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.features.search.models.Suggestion;
import com.valtavio.consumer.features.search.views.listrowviews.SuggestionRowView;

import java.util.ArrayList;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionRowView.ViewHolder> {

    /**
     * Never null after construction. The list is held by reference, so changes made by the caller
     * show up on the next bind.
     */
    public ArrayList<? extends Suggestion> suggestions;
    public SuggestionRowView.SuggestionSelectedListener suggestionSelectedListener;

    public SuggestionsAdapter(SuggestionRowView.SuggestionSelectedListener suggestionSelectedListener) {
        setSuggestions(null);
        this.suggestionSelectedListener = suggestionSelectedListener;
    }

    @NonNull
    @Override
    public SuggestionRowView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SuggestionRowView suggestionRowView = new SuggestionRowView(parent.getContext());
        // The listener is fixed on each row when the row is created, so replacing the field later
        // affects only rows created afterwards.
        suggestionRowView.setSuggestionSelectedListener(suggestionSelectedListener);
        return new SuggestionRowView.ViewHolder(suggestionRowView);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionRowView.ViewHolder holder, int position) {
        holder.suggestionRowView.update(suggestions.get(position));

    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }


    /**
     * Null becomes an empty list. No change notification is sent here, so callers must call
     * notifyDataSetChanged, as SuggestionsFragment does.
     */
    public void setSuggestions(ArrayList<? extends Suggestion> suggestions) {
        if (suggestions == null) {
            this.suggestions = new ArrayList<>();
        } else {
            this.suggestions = suggestions;
        }
    }
}
