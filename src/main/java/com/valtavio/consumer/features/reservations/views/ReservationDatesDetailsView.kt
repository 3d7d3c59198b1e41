/*
 * Shows a reservation's check-in date, check-out date and number of nights as one row of the
 * reservation details list. Construction inflates a layout into this `ConstraintLayout` and caches
 * its three text views. `update` stores the reservation and fills those views, and `getData` hands
 * back what `update` stored. The nested `ViewHolder` lets the adapter create and bind the row.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.DateTimeUtils

class ReservationDatesDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), UpdatableView<Reservation> {

    private val checkinDateTextView: TextView
    private val checkoutDateTextView: TextView
    private val nightsTextView: TextView
    private var reservation: Reservation? = null

    init {
        // Inflating with attachToRoot set to true makes this view the parent of the layout, so the
        // `findViewById` calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.reservation_dates_details, this, true)
        checkinDateTextView = findViewById(R.id.reservation_checkin_date)
        checkoutDateTextView = findViewById(R.id.reservation_checkout_date)
        nightsTextView = findViewById(R.id.reservation_nights)
    }

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getData(): Reservation {
        return reservation!!
    }

    override fun update(reservation: Reservation) {
        this.reservation = reservation

        checkinDateTextView.text = DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.checkinDate)
        checkoutDateTextView.text = DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.checkoutDate)
        // The night count both picks the plural form and fills its placeholder. In English, 1
        // selects the singular form, while 3 selects the plural form with 3 inserted.
        nightsTextView.text = resources.getQuantityString(R.plurals.reservation_details_nights, reservation.numberOfNights, reservation.numberOfNights)
    }

    class ViewHolder(var reservationDatesDetailsView: ReservationDatesDetailsView) : RecyclerView.ViewHolder(reservationDatesDetailsView)
}
