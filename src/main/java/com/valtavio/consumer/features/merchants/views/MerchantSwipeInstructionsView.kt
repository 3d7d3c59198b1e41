/*
 * Builds a full-width, content-height row that inflates the swipe instructions layout into itself,
 * with a ViewHolder so a RecyclerView adapter can show it as a list item.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R

class MerchantSwipeInstructionsView(context: Context): ConstraintLayout(context) {

    init {
        // RecyclerView params are set here so the row already has list-ready sizing when an
        // adapter adds it.
        layoutParams = RecyclerView.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        LayoutInflater.from(context).inflate(R.layout.merchant_swipe_instructions, this)
    }

    class ViewHolder(var merchantSwipeInstructionsView: MerchantSwipeInstructionsView)
        : RecyclerView.ViewHolder(merchantSwipeInstructionsView)
}
