/*
 * Inflates the amounts layout into itself and shows a reservation's total and rebate as dollar
 * strings via UiUtils. update must run before getData, which hands back the last reservation
 * passed in.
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
import com.valtavio.consumer.utilities.UiUtils

/**
 * Custom view with info about 'Amounts' reservation details (i.e., total and rebate).
 */
class ReservationAmountsDetailsView : ConstraintLayout, UpdatableView<Reservation> {

    /**
     * Kept only so getData can return what update last received; it stays null until then.
     */
    private var reservation: Reservation? = null

    // Text views
    private val totalTextView: TextView
    private val rebateTextView: TextView

    /**
     * Code-built instances first chain down to the three-argument constructor, then take the
     * parent's full width and wrap their content height.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Every constructor ends here. Inflating with attachToRoot true adds the layout's views as
     * children of this view, so both findViewById lookups below resolve to them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.reservation_amounts_details, this, true)
        totalTextView = findViewById(R.id.reservation_total)
        rebateTextView = findViewById(R.id.reservation_rebate)
    }

    override fun update(reservation: Reservation) {
        this.reservation = reservation

        // Total
        totalTextView.text = UiUtils.formatDollarAmount(reservation.total)

        // Rebate
        rebateTextView.text = UiUtils.formatDollarAmount(reservation.rebateAmount)
    }

    /**
     * Throws if called before update has stored a reservation.
     */
    override fun getData(): Reservation {
        return reservation!!
    }

    /**
     * Holder for [ReservationAmountsDetailsView] row list item view.
     */
    class ViewHolder(var reservationAmountsDetailsView: ReservationAmountsDetailsView) : RecyclerView.ViewHolder(reservationAmountsDetailsView)
}
