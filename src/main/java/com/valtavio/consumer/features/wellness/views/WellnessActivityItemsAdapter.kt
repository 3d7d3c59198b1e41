/*
 * Feeds a RecyclerView one WellnessActivityItemView row per WellnessActivity. updateData swaps the
 * whole list and redraws every row, and onBindViewHolder pushes the item at the bound position
 * into the recycled row through update.
 */
package com.valtavio.consumer.features.wellness.views

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.features.wellness.models.WellnessActivity

class WellnessActivityItemsAdapter(var wellnessActivityItems: List<WellnessActivity>)
    : RecyclerView.Adapter<WellnessActivityItemView.ViewHolder>()
{
    override fun getItemCount(): Int {
        return wellnessActivityItems.size
    }

    fun updateData(wellnessActivityItems: List<WellnessActivity>) {
        this.wellnessActivityItems = wellnessActivityItems
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: WellnessActivityItemView.ViewHolder, position: Int) {
        holder.wellnessActivityItemView.update(wellnessActivityItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WellnessActivityItemView.ViewHolder {
        // viewType is ignored because every row uses the same kind of view.
        return WellnessActivityItemView.ViewHolder(WellnessActivityItemView(parent.context))
    }
}
