package com.valtavio.consumer.features.shared.views.listrowviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list rows built in code: a horizontal row that inflates its content layout into
 * itself, then finds its views and sets its padding.
 */
public abstract class BaseListRow<T> extends LinearLayout implements UpdatableView<T> {

    /**
     * Either way the row fills the list's width and wraps its content height; a RecyclerView row
     * needs RecyclerView layout params, a ListView row AbsListView ones.
     */
    public BaseListRow(Context context, boolean isRecyclerViewRow) {
        super(context);
        setOrientation(HORIZONTAL);
        if (isRecyclerViewRow) {
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The layout's views become children of this row, so findAllViewsById can find them.
     */
    public void inflateView(@LayoutRes int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        findAllViewsById();
        setPadding();
    }

    public abstract void findAllViewsById();

    public abstract void setPadding();
}
