/*
 * Shows a list of FeatureSub items as simple text rows. Each row shows its linkText and passes the
 * tapped item to the listener. Rows fade in the first time a higher position is bound.
 */
package com.valtavio.consumer.features.terms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.inflate
import com.valtavio.consumer.data.models.Features

class TermsAdapter(
    val context: Context,
    var items: List<Features.Feature.FeatureSub>,
    val listener: (Features.Feature.FeatureSub) -> Unit
) : RecyclerView.Adapter<TermsAdapter.ViewHolder>() {

    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private var lastPosition = -1

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)

        setAnimation(holder.itemView, position)
    }

    private fun setAnimation(
        viewToAnimate: View,
        position: Int
    ) {

        // Only a position above any animated before fades in. For example, binding row 5 animates
        // it and sets lastPosition to 5, while later binding row 3 shows it without animation.
        if (position > lastPosition) {
            val animation =
                AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            parent.inflate(
                R.layout.recyclerview_row_layout_simple
            )
        )

    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        // The click listener covers the whole row view, not just the text.
        fun bind(item: Features.Feature.FeatureSub, listener: (Features.Feature.FeatureSub) -> Unit) =
            with(itemView) {
                this.findViewById<TextView>(R.id.textView).text = item.linkText
                this.setOnClickListener { listener(item) }
            }
    }
}
