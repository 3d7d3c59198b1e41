/*
 * Binds a list of Lookup items to reusable row views for an AdapterView and reports which item the
 * user tapped to an optional listener.
 */
package com.valtavio.consumer.features.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtavio.consumer.features.shared.models.Lookup;
import com.valtavio.consumer.features.shared.views.listrowviews.LookupRowViewOld;

import java.util.List;

public class LookupAdapter extends BaseAdapter {

    public static final String TAG = LookupAdapter.class.getSimpleName();

    public final Context context;

    public List<Lookup> lookups;

    public OnLookupClickListener lookupClickListener;

    public boolean displayLookupValue = false;

    public LookupAdapter(Context context, List<Lookup> lookups, OnLookupClickListener lookupClickListener) {
        this.context = context;
        this.lookups = lookups;
        this.lookupClickListener = lookupClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for rows.
        return lookups == null ? 0 : lookups.size();
    }

    @Override
    public Lookup getItem(int position) {
        return lookups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views are cast directly, so every row in the owning list must be a
        // LookupRowViewOld.
        LookupRowViewOld rowView = (LookupRowViewOld) view;
        final Lookup lookup = getItem(position);
        if (rowView == null) {
            // displayLookupValue is read only when a new row is built; rows already created keep
            // the setting they were made with.
            rowView = new LookupRowViewOld(context, displayLookupValue);
        }
        rowView.update(lookup);
        // A fresh listener is set on every bind, so a recycled row reports the lookup at its
        // current position. The listener field is read at click time, and when it is null the tap
        // is ignored.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lookupClickListener != null) {
                    lookupClickListener.onLookupClick(lookup);
                }
            }
        });
        return rowView;
    }

    public void setDisplayLookupValue(boolean displayLookupValue) {
        this.displayLookupValue = displayLookupValue;
    }

    public void setLookupClickListener(OnLookupClickListener lookupClickListener) {
        this.lookupClickListener = lookupClickListener;
    }

    /**
     * Only swaps the list reference; the view shows the new items after notifyDataSetChanged.
     */
    public void setLookups(List<Lookup> lookups) {
        this.lookups = lookups;
    }

    public interface OnLookupClickListener {

        void onLookupClick(Lookup lookup);
    }
}
