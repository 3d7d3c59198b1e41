/*
 * Inflates the created-details layout into itself and fills four text views from a reservation:
 * cancel date, external id shown as trip id, user email and date. Both dates use DateTimeUtils'
 * abbreviated-month format. The cancel line is hidden when there is no cancel date, and the last
 * reservation passed to update is kept for getData.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.DateTimeUtils

/**
 * Custom view with info about 'Created' reservation details (i.e., cancelled date, externalId, user email, and date).
 */
class ReservationCreatedDetailsView : ConstraintLayout, UpdatableView<Reservation> {

    /**
     * Null until update runs; getData reads it back.
     */
    private var reservation: Reservation? = null

    // Text views
    private val cancelledTextView: TextView
    private val tripIdTextView: TextView
    private val emailTextView: TextView
    private val dateTextView: TextView

    /**
     * Code-built instances chain to the three-argument constructor, then fill the parent's width
     * and wrap their content height.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * All constructors end here; attachToRoot true puts the inflated views under this layout so
     * the four lookups below find them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.reservation_created_details, this, true)
        cancelledTextView = findViewById(R.id.reservation_cancelled)
        tripIdTextView = findViewById(R.id.reservation_trip_id)
        emailTextView = findViewById(R.id.reservation_email)
        dateTextView = findViewById(R.id.reservation_date)
    }

    override fun update(reservation: Reservation) {
        this.reservation = reservation

        // Set cancel date
        if (reservation.cancelDate.isNullOrEmpty()) {
            // Null and empty cancel dates both count as not cancelled, and GONE drops the line
            // from the layout instead of leaving a blank gap.
            cancelledTextView.visibility = View.GONE
        } else {
            // The formatted date becomes the format argument of the reservation_details_cancelled
            // string.
            cancelledTextView.text = resources.getString(R.string.reservation_details_cancelled, DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.cancelDate))
            // Visibility is set back explicitly because the same view may have been hidden by an
            // earlier update with no cancel date.
            cancelledTextView.visibility = View.VISIBLE
        }

        // Trip id
        tripIdTextView.text = reservation.externalId

        // Email
        emailTextView.text = reservation.userEmail

        // Date
        dateTextView.text = DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.date)
    }

    /**
     * Throws if update has not run yet.
     */
    override fun getData(): Reservation {
        return reservation!!
    }

    /**
     * Holder for [ReservationCreatedDetailsView] row list item view.
     */
    class ViewHolder(var reservationCreatedDetailsView: ReservationCreatedDetailsView) : RecyclerView.ViewHolder(reservationCreatedDetailsView)
}
