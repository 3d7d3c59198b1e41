/*
 * Feeds the reservation details list a fixed set of six rows: merchant, creation details, dates,
 * amounts, manage button and customer service. The merchant and the reservation arrive separately
 * through the two `updateData` overloads, and each overload refreshes only the rows that depend on
 * its data. Until a reservation is set, the second row is a loading view, and the later rows are
 * created but left unbound.
 */
package com.valtavio.consumer.features.reservations.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView

class ReservationDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var merchant: Merchant? = null
    private var reservation: Reservation? = null

    /**
     * Position 1 switches between the loading type and the created-details type, so the change
     * notification after `updateData(reservation)` makes it rebind as the other type. Position 5,
     * the last of the six rows, falls through to customer service.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_MERCHANT
            1 -> if (reservation == null) VIEW_LOADING else VIEW_CREATED_DETAILS
            2 -> VIEW_DATES_DETAILS
            3 -> VIEW_AMOUNTS_DETAILS
            4 -> VIEW_MANAGE
            else -> VIEW_CUSTOMER_SERVICE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Each holder type is bound to its own data. The created-details branch is reached only at
        // position 1 once reservation is non-null, because before that the slot holds a loading
        // view, which no branch binds.
        if (holder is ReservationMerchantDetailsView.ViewHolder) {
            holder.reservationMerchantDetailsView.update(merchant)
        } else if (holder is ReservationCreatedDetailsView.ViewHolder) {
            holder.reservationCreatedDetailsView.update(reservation!!)
        } else if (holder is ReservationDatesDetailsView.ViewHolder) {
            reservation?.let { holder.reservationDatesDetailsView.update(it) }
        } else if (holder is ReservationAmountsDetailsView.ViewHolder) {
            reservation?.let { holder.reservationAmountsDetailsView.update(it) }
        } else if (holder is ReservationCustomerServiceView.ViewHolder) {
            reservation?.let { holder.reservationCustomerServiceView.update(it) }
        } else if (holder is ReservationManageButtonView.ViewHolder) {
            reservation?.let { holder.reservationManageButtonView.update(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            VIEW_LOADING -> LoadingView.ViewHolder(LoadingView(parent.context))
            VIEW_MERCHANT -> ReservationMerchantDetailsView.ViewHolder(ReservationMerchantDetailsView(parent.context))
            VIEW_CREATED_DETAILS -> ReservationCreatedDetailsView.ViewHolder(ReservationCreatedDetailsView(parent.context))
            VIEW_DATES_DETAILS -> ReservationDatesDetailsView.ViewHolder(ReservationDatesDetailsView(parent.context))
            VIEW_AMOUNTS_DETAILS -> ReservationAmountsDetailsView.ViewHolder(ReservationAmountsDetailsView(parent.context))
            VIEW_MANAGE -> ReservationManageButtonView.ViewHolder(ReservationManageButtonView(parent.context))
            else -> ReservationCustomerServiceView.ViewHolder(ReservationCustomerServiceView(parent.context))
        }
    }

    fun updateData(merchant: Merchant) {
        this.merchant = merchant
        // Only row 0 depends on the merchant.
        notifyItemChanged(0)
    }

    fun updateData(reservation: Reservation) {
        this.reservation = reservation
        // Start 1 with count 5 covers positions 1 through 5, which are every reservation-driven
        // row, and leaves the merchant row untouched.
        notifyItemRangeChanged(1, 5)
    }

    override fun getItemCount(): Int {
        return 6
    }

    companion object {
        const val VIEW_LOADING = 1
        const val VIEW_MERCHANT = 2
        const val VIEW_CREATED_DETAILS = 3
        const val VIEW_DATES_DETAILS = 4
        const val VIEW_AMOUNTS_DETAILS = 5
        const val VIEW_MANAGE = 6
        const val VIEW_CUSTOMER_SERVICE = 7
    }
}
