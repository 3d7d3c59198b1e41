/*
 * Builds a full-width header in code, holding one text view with small gray text and margins taken
 * from dimension resources. update sets either plain text or text with one clickable range. The
 * ViewHolder lets a RecyclerView adapter use the header as a list row.
 */
package com.valtavio.consumer.features.shared.views.headerviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.utilities.LinkTouchMovementMethod;

public class TextHeaderView extends FrameLayout {
    public TextView textView;

    public TextHeaderView(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //region TextVIew

        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.screen_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.small);
        // The text is spaced by margins on the child rather than padding on the frame: screen
        // padding on the sides and the small dimension above and below.
        textViewParams.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        textView = new AppCompatTextView(getContext());
        textView.setLayoutParams(textViewParams);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));

        addView(textView);
        //endregion
    }


    /**
     * Sets plain text; a movement method set by the other overload stays on the view.
     */
    public void update(String text) {
        textView.setText(text);
    }

    /**
     * start and end are character offsets into text and must satisfy 0 <= start <= end <= length,
     * or setSpan throws. Touches on the span are handled through LinkTouchMovementMethod.
     */
    public void update(String text, int start, int end, ClickableSpan clickableSpan) {

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextHeaderView textHeaderView;

        public ViewHolder(TextHeaderView textHeaderView) {
            super(textHeaderView);
            this.textHeaderView = textHeaderView;
        }
    }
}
