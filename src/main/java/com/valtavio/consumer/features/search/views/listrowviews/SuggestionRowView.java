/*
 * Shows one search suggestion as a clickable list row and reports taps to a listener. update
 * stores the suggestion and styles the row: the current-location entry gets a tinted icon and
 * accent text, and every other suggestion gets black text and no icon. onClick hands the stored
 * suggestion to the listener, and ViewHolder wraps a row for a RecyclerView.
 */
package com.valtavio.consumer.features.search.views.listrowviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.search.models.CurrentLocationSuggestion;
import com.valtavio.consumer.features.search.models.Suggestion;
import com.valtavio.consumer.features.shared.views.listrowviews.BaseListRow;

public class SuggestionRowView<T extends Suggestion> extends BaseListRow<T> implements View.OnClickListener {

	public ImageView imageView;
	public TextView textView;

	public T suggestion;
	public SuggestionSelectedListener suggestionSelectedListener;

	public interface SuggestionSelectedListener {

		void onSuggestionSelected(Suggestion suggestion);
	}

	public SuggestionRowView(Context context) {

		super(context, true);
		inflateView(R.layout.list_row_image);
		// The whole row is the click target, so a tap anywhere on it reaches onClick.
		setOnClickListener(this);
	}

	@Override
	public void findAllViewsById() {

		imageView = findViewById(R.id.imageview);
		textView = findViewById(R.id.textview);
	}

	@Override
	public void setPadding() {

		int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.screen_horizontal_padding);
		int verticalPadding = getResources().getDimensionPixelSize(R.dimen.padding_list_row_vertical);
		this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}

	public void setSuggestionSelectedListener(SuggestionSelectedListener listener) {

		this.suggestionSelectedListener = listener;
	}

	@Override
	public void update(T suggestion) {

		this.suggestion = suggestion;

		if (suggestion instanceof CurrentLocationSuggestion) {
			Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_near_me_black_24dp);
			// mutate gives this icon its own state, so the tint does not spread to other users of
			// the same drawable resource.
			icon.mutate().setTint(ContextCompat.getColor(getContext(), R.color.color_accent));
			imageView.setImageDrawable(icon);
			imageView.setVisibility(View.VISIBLE);
			textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_accent));
		}
		else {
			// Both branches set visibility and text color because a reused row may still carry the
			// current-location styling from an earlier suggestion.
			imageView.setVisibility(View.GONE);
			textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		}

		textView.setText(suggestion.getText());
	}

	@Override
	public void onClick(View view) {

		// Taps made before a listener is set are dropped. The value passed is whatever update last
		// stored, or null if update has not run.
		if (suggestionSelectedListener != null)
			suggestionSelectedListener.onSuggestionSelected(this.suggestion);
	}

	@Override
	public T getData() {

		return this.suggestion;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public SuggestionRowView suggestionRowView;

		public ViewHolder(SuggestionRowView rowView) {

			super(rowView);
			this.suggestionRowView = rowView;
		}
	}
}
