/*
 * A text view that works as a drop-down. Tapping it opens a ListPopupWindow anchored to it, whose
 * rows come from a LookupAdapter over a LookupList. The view's own text shows the selected
 * lookup's name or value, or the placeholder when nothing is selected, followed by an indicator
 * glyph in a separate typeface. setLookups refreshes both the text and the popup rows.
 */
package com.valtavio.consumer.features.shared.views.generic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.valtavio.consumer.features.shared.LookupAdapter;
import com.valtavio.consumer.features.shared.models.Lookup;
import com.valtavio.consumer.features.shared.models.LookupList;
import com.valtavio.consumer.utilities.TypefaceSpan;

public class PfDropDown extends AppCompatTextView implements View.OnClickListener {

    public ListPopupWindow listPopupWindow;
    public LookupList lookupList = new LookupList();
    /**
     * When true, showSelection shows the selected lookup's value instead of its name.
     */
    public boolean displayLookupValue = false;
    public LookupAdapter lookupAdapter;
    public String placeHolder = "";

    public PfDropDown(Context context) {
        super(context);
        initialize();
    }

    public PfDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PfDropDown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * A tap while the popup is already showing does nothing.
     */
    @Override
    public void onClick(View view) {
        if (!listPopupWindow.isShowing()) {
            listPopupWindow.show();
        }
    }

    /**
     * Changes the selection in the list only; the text is redrawn at the next showSelection call.
     */
    public void setSelection(Lookup lookup) {
        lookupList.updateSelectedLookup(lookup);
    }

    public Lookup getSelectedLookup() {
        return lookupList.getSelectedLookup();
    }

    public void setLookupClickListener(LookupAdapter.OnLookupClickListener lookupClickListener) {
        lookupAdapter.setLookupClickListener(lookupClickListener);
    }

    public void setDisplayLookupValue(boolean displayLookupValue) {
        this.displayLookupValue = displayLookupValue;
        lookupAdapter.setDisplayLookupValue(displayLookupValue);
    }

    /**
     * Replaces the list, redraws the text from its selection, then gives the same list to the
     * adapter.
     */
    public void setLookups(final LookupList lookupList){
        this.lookupList = lookupList;
        showSelection();

        lookupAdapter.setLookups(this.lookupList);
        lookupAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from every constructor after field initializers. The adapter therefore starts with the
     * empty LookupList, and the first text is just the indicator, since placeHolder is still
     * empty.
     */
    public final void initialize() {
        listPopupWindow = new ListPopupWindow(this.getContext());
        listPopupWindow.setAnchorView(this);

        lookupAdapter = new LookupAdapter(getContext(), lookupList, null);
        listPopupWindow.setAdapter(lookupAdapter);

        this.setOnClickListener(this);
        showSelection();
    }

    public void showSelection() {
        String text;

        Lookup lookup = lookupList.getSelectedLookup();
        if (lookup == null) {
            text = placeHolder;
        } else if (displayLookupValue) {
            text = lookup.getValue();
        } else {
            text = lookupList.getSelectedLookup().getName();
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        String dropDownIndicator = " \uf107 ";

        stringBuilder.append(dropDownIndicator);
        // The span starts at text.length(), so only the appended indicator gets the other
        // typeface.
        stringBuilder.setSpan(new TypefaceSpan(getContext(), 1), text.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(stringBuilder);
    }

    /**
     * Stores null as an empty string so showSelection never builds from null; the shown text is
     * not redrawn here.
     */
    public void setPlaceHolder(String placeHolder) {
        if (placeHolder != null)
            this.placeHolder = placeHolder;
        else
            this.placeHolder = "";
    }

    public void dismissDropDown() {
        if (listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
        }
    }

    public boolean areLookupsDisplayed() {
        if (listPopupWindow.isShowing()) {
            return true;
        }

        return false;
    }
}
