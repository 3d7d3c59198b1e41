/*
 * Feeds a list of Feature objects into WellnessLinkView rows. updateData swaps the whole list and
 * rebinds every row, and each bind calls the row's update with the item at that position.
 */
package com.valtavio.consumer.features.wellness.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.shared.models.Feature

class WellnessLinksAdapter(
    private var wellnessLinks: List<Feature>
) : RecyclerView.Adapter<WellnessLinkView.ViewHolder>() {
    override fun getItemCount() = wellnessLinks.size

    fun updateData(wellnessLinks: List<Feature>) {
        this.wellnessLinks = wellnessLinks
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: WellnessLinkView.ViewHolder, position: Int) {
        holder.wellnessLinkView.update(wellnessLinks[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WellnessLinkView.ViewHolder {
        // viewType is ignored: every row is built through the one-argument constructor, so it gets
        // wrap-content size.
        return WellnessLinkView.ViewHolder(WellnessLinkView(parent.context))
    }
}
