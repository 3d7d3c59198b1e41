/*
 * Shows one Lookup as a single line of text in an AbsListView such as ListView. The constructor
 * inflates through BaseListRow.inflateView, which calls findAllViewsById and then setPadding, so
 * textView is set before the constructor returns. update keeps the Lookup for getData and writes
 * either its value or its name.
 */
package com.valtavio.consumer.features.shared.views.listrowviews;

import android.content.Context;
import android.widget.TextView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.models.Lookup;

/**
 * ListView row for one lookup, like LookupRowView: it shows the lookup's name, or its value when
 * built with displayLookupValue.
 */
public class LookupRowViewOld extends BaseListRow<Lookup> {

    public TextView textView;

    public boolean displayLookupValue;

    public Lookup lookup;

    public LookupRowViewOld(Context context, boolean displayLookupValue) {
        // False selects AbsListView layout params.
        super(context, false);
        this.displayLookupValue = displayLookupValue;
        inflateView(R.layout.list_row_image);
    }

    @Override
    public void findAllViewsById() {
        textView = findViewById(R.id.textview);
    }

    @Override
    public void setPadding() {
        // Padding matches the screen margins, as in LookupRowView.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.screen_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.screen_vertical_padding);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public void update(Lookup lookup) {
        this.lookup = lookup;
        // A null lookup throws here.
        textView.setText(displayLookupValue ? lookup.getValue() : lookup.getName());
    }

    @Override
    public Lookup getData() {
        // Null until update has been called.
        return lookup;
    }
}
