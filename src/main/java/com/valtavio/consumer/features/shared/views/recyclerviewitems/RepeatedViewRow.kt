/*
 * Lays out UpdatableView items side by side, each given an equal share of the width by a zero base
 * width and weight 1, and binds a parameter list to them by position. setViews must come before
 * updateViews, which walks only the stored views.
 */
package com.valtavio.consumer.features.shared.views.recyclerviewitems

import android.animation.LayoutTransition
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class RepeatedViewRow<V : UpdatableView<P>, P>(context: Context) : LinearLayout(context) {

    var repeatedViews: MutableList<V> = mutableListOf()

    class ViewHolder(var repeatedViewRow: RepeatedViewRow<*, *>) : RecyclerView.ViewHolder(repeatedViewRow)

    init {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        orientation = HORIZONTAL
        layoutTransition = LayoutTransition()
    }

    fun setViews(views: MutableList<V>) {
        repeatedViews = views
        if (childCount > 0) {
            removeAllViews()
        }
        repeatedViews.forEach { view ->
            if (view is View) {
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { weight = 1f }
                view.layoutParams = params
                addView(view)
            }
        }
    }

    fun updateViews(viewParams: List<P?>) {
        repeatedViews.forEachIndexed { index, view ->
            if (index < viewParams.size && viewParams[index] != null) {
                if (view is View) {
                    view.update(viewParams[index]!!)
                    view.visibility = View.VISIBLE
                }
            } else if (view is View) {
                view.visibility = View.GONE
            }
        }
    }
}
