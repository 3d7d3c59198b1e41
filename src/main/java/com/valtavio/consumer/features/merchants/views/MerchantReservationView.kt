/*
 * Shows one hotel reservation as a list row: its check-in to check-out date range, trip id, email
 * and, when present, a cancellation date. A tap on the row or on its button opens
 * ReservationDetailsActivity for the reservation's guid. update must run before any click or
 * getData call, since both read the stored reservation with !!.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.views.ReservationDetailsActivity
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.DateTimeUtils

class MerchantReservationView(context: Context) : FrameLayout(context), UpdatableView<Reservation>, View.OnClickListener {
    var reservation: Reservation? = null

    val datesTextView: TextView
    val tripIdTextView: TextView
    val emailTextView: TextView
    val cancelledTextView: TextView

    class ViewHolder(var merchantReservationView: MerchantReservationView) : RecyclerView.ViewHolder(merchantReservationView)

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        /**
         * Inflating with this as the parent attaches the layout to this FrameLayout, so the
         * findViewById calls below find its children.
         */
        LayoutInflater.from(context).inflate(R.layout.merchant_reservation, this)

        datesTextView = findViewById(R.id.reservation_dates)
        tripIdTextView = findViewById(R.id.reservation_trip_id)
        emailTextView = findViewById(R.id.reservation_email)

        val buttonView = findViewById<Button>(R.id.button)
        cancelledTextView = findViewById(R.id.reservation_cancelled)

        /**
         * The row and the button share one handler, so either tap opens the same details screen.
         */
        setOnClickListener(this)
        buttonView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Throws NullPointerException if tapped before update has stored a reservation.
        context.startActivity(ReservationDetailsActivity.newIntent(context, reservation!!.guid))
    }

    override fun getData(): Reservation {
        return reservation!!
    }

    override fun update(reservation: Reservation) {
        this.reservation = reservation

        // Both dates go through the same abbreviated-month formatter and are inserted into one
        // range string resource.
        datesTextView.text = resources.getString(R.string.merchant_reservation_date_range, DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.checkinDate), DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.checkoutDate))

        tripIdTextView.text = reservation.externalId
        emailTextView.text = reservation.userEmail

        // Both branches set visibility, so a recycled row never keeps the cancelled label from an
        // earlier reservation. A null or empty cancelDate uses GONE, which also removes the
        // label's space.
        if (reservation.cancelDate.isNullOrEmpty()) {
            cancelledTextView.visibility = View.GONE
        } else {
            cancelledTextView.text = resources.getString(R.string.merchant_reservation_cancelled, DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.cancelDate))

            cancelledTextView.visibility = View.VISIBLE
        }
    }
}
