/*
 * RecyclerView adapter that shows each FeatureSub's text in a simple row and calls the listener
 * with that item when the row is tapped. Rows fade in only the first time their position is bound
 * while scrolling forward.
 */
package com.valtavio.consumer.features.more

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.inflate
import com.valtavio.consumer.data.models.Features

class MoreViewAdapter(
    val context: Context,
    var items: List<Features.Feature.FeatureSub>,
    private val listener: (Features.Feature.FeatureSub) -> Unit
) : RecyclerView.Adapter<MoreViewAdapter.ViewHolder>() {

    /**
     * Highest position animated so far; -1 means none yet, so position 0 fades in on its first
     * bind.
     */
    private var lastPosition = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener captures this item, so each rebind replaces it with the row's current
         * item.
         */
        fun bind(item: Features.Feature.FeatureSub, listener: (Features.Feature.FeatureSub) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.textView).text = item.text
            setOnClickListener { listener(item) }

        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position], listener)
        .run {
            var containerView = holder.itemView
            // Only positions past lastPosition animate, so rows rebound after scrolling back do
            // not fade. For example, binding 0, 1, 2 and then 1 gives three animations. Assigning
            // new items does not reset the counter.
            if (position > lastPosition) {
                containerView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
                lastPosition = position
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(parent.inflate(R.layout.recyclerview_row_layout_simple))

}
