/*
 * Supplies a blank view that fills the parent's width and takes its height from the
 * empty_footer_height dimension, with a ViewHolder so a RecyclerView adapter can use it as a
 * spacer row.
 */
package com.valtavio.consumer.features.shared.views.footerviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;

public class EmptyFooterView extends View {

    public EmptyFooterView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.empty_footer_height)));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public EmptyFooterView emptyFooterView;

        /**
         * Keeps a typed reference to the footer for the adapter's binding code.
         */
        public ViewHolder(EmptyFooterView emptyFooterView) {
            super(emptyFooterView);
            this.emptyFooterView = emptyFooterView;
        }
    }
}
