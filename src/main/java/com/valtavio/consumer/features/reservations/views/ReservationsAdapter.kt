/*
 * Feeds a RecyclerView with reservation rows, or with one placeholder row while the list is empty.
 * That placeholder is a LoadingView until dataLoaded is true, and a centered "empty" message
 * afterwards. getItemCount, getItemViewType and onCreateViewHolder share this mapping, and
 * onBindViewHolder dispatches on the holder class.
 */
package com.valtavio.consumer.features.reservations.views

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView
import com.valtavio.consumer.features.shared.views.recyclerviewitems.TitleCenteredRowView
import com.valtavio.consumer.networking.NetworkResource

class ReservationsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each entry must carry non-null data by bind time, because onBindViewHolder asserts data!!.
     */
    var reservations: List<NetworkResource<Reservation>> = listOf()
    /**
     * Setting this does not notify the adapter. Set it before calling update so the placeholder
     * switches from loading to empty.
     */
    var dataLoaded: Boolean = false

    override fun getItemCount(): Int {
        // An empty list still gives one row for the placeholder. For example, 0 reservations gives
        // 1 row and 3 reservations gives 3.
        return if (reservations.isEmpty()) 1 else reservations.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only position 0 of an empty list becomes a placeholder type. Every other case is a
            // reservation row.
            position == 0 && reservations.isEmpty() -> when {
                dataLoaded -> VIEW_EMPTY_STATE
                else -> VIEW_LOADING
            }
            else -> VIEW_RESERVATION
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LoadingView.ViewHolder -> { }
            is TitleCenteredRowView.ViewHolder ->
                holder.titleCenteredRowView.update(
                    holder.titleCenteredRowView.resources.getString(R.string.reservations_empty)
                )
            is ReservationView.ViewHolder ->
                holder.reservationView.update(reservations[position].data!!)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The else branch covers VIEW_RESERVATION and any unknown type.
        return when (viewType) {
            VIEW_LOADING ->
                LoadingView.ViewHolder(LoadingView(parent.context))
            VIEW_EMPTY_STATE ->
                TitleCenteredRowView.ViewHolder(TitleCenteredRowView(parent.context))
            else -> ReservationView.ViewHolder(ReservationView(parent.context))
        }
    }

    /**
     * notifyDataSetChanged rebinds every row with no item-level diffing or animations.
     */
    fun update(reservations: List<NetworkResource<Reservation>>) {
        this.reservations = reservations
        notifyDataSetChanged()
    }

    companion object {
        private const val VIEW_RESERVATION = 0
        private const val VIEW_LOADING = 1
        private const val VIEW_EMPTY_STATE = 2
    }
}
