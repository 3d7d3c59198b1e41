/*
 * Feeds a RecyclerView with reservation rows. onCreateViewHolder builds one
 * MerchantReservationView per row, onBindViewHolder pushes the reservation at a position into it,
 * and updateData swaps the backing list.
 */
package com.valtavio.consumer.features.reservations.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.merchants.views.MerchantReservationView
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.networking.NetworkResource

/**
 * Adapter responsible for handling a list of reservations.
 */
class MerchantReservationsAdapter(private var reservations: List<NetworkResource<Reservation>>)
    : RecyclerView.Adapter<MerchantReservationView.ViewHolder>() {
    override fun getItemCount(): Int {
        return reservations.size
    }

    /**
     * The whole list is replaced rather than diffed, so notifyDataSetChanged makes the
     * RecyclerView rebind every visible row against the new list.
     */
    fun updateData(reservations: List<NetworkResource<Reservation>>) {
        this.reservations = reservations
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MerchantReservationView.ViewHolder, position: Int) {
        // Bind the data to the list row view
        val reservation = reservations[position]
        // Every resource in the list must carry non-null data by bind time; a resource with null
        // data makes the !! throw here.
        holder.merchantReservationView.update(reservation.data!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MerchantReservationView.ViewHolder {
        // Create list row view and view holder
        val context = parent.context
        val reservationView = MerchantReservationView(context)
        return MerchantReservationView.ViewHolder(reservationView)
    }
}
