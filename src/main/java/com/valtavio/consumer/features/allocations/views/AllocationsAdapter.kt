/*
 * Shows one row per allocation in a RecyclerView, or a single text row saying there are none when
 * the list is empty. The list is replaced through updateAllocations, and rows are then rebuilt
 * from it. The percent change listener is handed to each allocation view only when that view is
 * created, so it should be set before rows are first built.
 */
package com.valtavio.consumer.features.allocations.views

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.shared.views.headerviews.TextHeaderView

class AllocationsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_ALLOCATION = 0
        const val VIEW_TEXT = 1
    }

    @JvmField
    var allocations: List<Allocation> = emptyList()
    @JvmField
    var percentChangeListener: AllocationView.PercentChangeListener? = null

    /**
     * An empty list still reports one row so the placeholder can appear: 0 allocations gives 1
     * row, 3 give 3.
     */
    override fun getItemCount() = when (allocations.isEmpty()) {
        true -> 1
        false -> allocations.size
    }

    /**
     * Only position 0 of an empty list is text; every other position is an allocation row.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 && allocations.isEmpty() -> VIEW_TEXT
        else -> VIEW_ALLOCATION
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AllocationView.ViewHolder -> holder.allocationView.update(allocations[position])
            is TextHeaderView.ViewHolder -> with(holder.textHeaderView) {
                update(context.getString(R.string.allocations_none))
            }
        }
    }

    /**
     * Despite its name, position receives the view type chosen by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return when (position) {
            VIEW_ALLOCATION -> with(parent.context) {
                val allocationView = AllocationView(this)
                // Views built before a listener is set keep none; a later listener reaches only
                // newly created views.
                percentChangeListener?.also { allocationView.setPercentChangeListener(it) }
                AllocationView.ViewHolder(allocationView)
            }
            VIEW_TEXT -> with(parent.context) { TextHeaderView.ViewHolder(TextHeaderView(this)) }
            // Unknown view types fall back to a text header
            else -> with(parent.context) { TextHeaderView.ViewHolder(TextHeaderView(this)) }
        }
    }

    fun setPercentChangeListener(percentChangeListener: AllocationView.PercentChangeListener) {
        this.percentChangeListener = percentChangeListener
    }

    fun updateAllocations(allocations: List<Allocation>) {
        this.allocations = allocations
        // Every row is rebound, since no per-item change is computed.
        notifyDataSetChanged()
    }
}
