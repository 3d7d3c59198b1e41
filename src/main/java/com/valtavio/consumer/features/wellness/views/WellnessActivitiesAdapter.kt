/*
 * Shows one WellnessActivityView for each summary in a RecyclerView. There is one view type, and
 * updateData replaces the whole list.
 */
package com.valtavio.consumer.features.wellness.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummary

class WellnessActivitiesAdapter(
        private var wellnessActivitiesSummaries: List<WellnessActivitiesSummary>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return wellnessActivitiesSummaries.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only WellnessActivityView holders are bound, and onCreateViewHolder creates only that
        // kind.
        when (holder) {
            is WellnessActivityView.ViewHolder -> holder.wellnessActivityView.update(wellnessActivitiesSummaries[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WellnessActivityView.ViewHolder(WellnessActivityView(parent.context))
    }

    /**
     * The given list is stored by reference, and every row is redrawn because no finer change
     * details are reported.
     */
    fun updateData(wellnessActivitiesSummaries: List<WellnessActivitiesSummary>) {
        this.wellnessActivitiesSummaries = wellnessActivitiesSummaries
        notifyDataSetChanged()
    }
}
