/*
 * Renders the reservation's customer-service phone number as one centered text row in the
 * reservation details list. `update` stores the reservation and rebuilds the text from a string
 * resource, filled with the formatted phone number. `getData` returns the reservation that
 * `update` stored. The nested `ViewHolder` wraps one instance so the adapter can create and bind
 * it.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.UiUtils

class ReservationCustomerServiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), UpdatableView<Reservation> {

    private var reservation: Reservation? = null

    init {
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.screen_horizontal_padding)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.screen_vertical_padding)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        gravity = Gravity.CENTER

        // The auto-link mask makes any phone number in the text clickable, including the text that
        // `update` sets later.
        autoLinkMask = Linkify.PHONE_NUMBERS
    }

    /**
     * Rows created in code get full-width, content-height layout params. Inflation from XML goes
     * through the primary constructor and keeps the params the layout supplies.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Throws if called before `update` has stored a reservation.
     */
    override fun getData(): Reservation {
        return reservation!!
    }

    override fun update(reservation: Reservation) {
        this.reservation = reservation

        text = resources.getString(R.string.reservation_details_customer_service, UiUtils.formatPhoneNumber(reservation.customerServicePhone))
    }

    class ViewHolder(var reservationCustomerServiceView: ReservationCustomerServiceView) : RecyclerView.ViewHolder(reservationCustomerServiceView)
}
