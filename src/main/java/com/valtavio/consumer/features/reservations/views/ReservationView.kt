/*
 * A clickable list row that shows a reservation's date range, merchant name, location and, when
 * present, its cancellation date. Tapping the row opens ReservationDetailsActivity. update stores
 * the Reservation and fills the text views, and onClick reads that stored reservation's guid, so a
 * row must be updated before it can be clicked. The launch animates the name view together with
 * the status and navigation bars as shared elements.
 */
package com.valtavio.consumer.features.reservations.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.DateTimeUtils

class ReservationView :
    ConstraintLayout,
    UpdatableView<Reservation>,
    View.OnClickListener {

    private val datesTextView: TextView
    private val nameTextView: TextView
    private val locationTextView: TextView
    private val cancelledTextView: TextView

    private var reservation: Reservation? = null

    /**
     * The row and its button both route here, so either one starts the same transition. The
     * context must be an Activity, or the casts throw ClassCastException. reservation!! throws if
     * update was never called.
     */
    override fun onClick(view: View?) {
        val pairs = arrayListOf<Pair<View, String>>()
        val transitionName = resources.getString(R.string.transition_name)

        // The name view is tagged with the transition_name string, which lets the opened screen
        // match it as a shared element.
        pairs.add(Pair(nameTextView, transitionName))
        pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context as Activity))

        // makeSceneTransitionAnimation takes varargs, so the list is spread as a typed array.
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                context as Activity,
                *pairs.toTypedArray()
            )
        context.startActivity(
            ReservationDetailsActivity.newIntent(context, reservation!!.guid),
            options.toBundle()
        )
    }

    override fun getData(): Reservation {
        return reservation!!
    }

    /**
     * Both dates are formatted with abbreviated month names and placed into
     * reservations_date_range. City and state fill reservations_location.
     */
    override fun update(reservation: Reservation) {
        this.reservation = reservation
        datesTextView.text = resources.getString(R.string.reservations_date_range,
            DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.checkinDate),
            DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.checkoutDate))
        nameTextView.text = reservation.merchantName
        locationTextView.text = resources.getString(
            R.string.reservations_location,
            reservation.city,
            reservation.state
        )
        // Visibility is set in both branches because rows are recycled. Otherwise, a row reused
        // from a cancelled reservation would keep its cancelled label.
        if (reservation.cancelDate.isNullOrEmpty()) {
            cancelledTextView.visibility = View.GONE
        } else {
            cancelledTextView.text = resources.getString(R.string.reservations_cancelled,
                DateTimeUtils.formatDateWithAbbreviatedMonthName(reservation.cancelDate))
            cancelledTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Only this code-created path, as used by ReservationsAdapter, sets match-width, wrap-height
     * layout params, since no XML supplies them.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This runs after the super call in the three-argument constructor. It gives the row the
     * background_clickable drawable and makes this view the click listener for both the row and
     * its button.
     */
    init {
        setBackgroundResource(R.drawable.background_clickable)
        inflate(context, R.layout.reservation, this)
        datesTextView = findViewById(R.id.textview)
        nameTextView = findViewById(R.id.textview2)
        locationTextView = findViewById(R.id.reservation_location)
        // The button is kept only as a local, because its clicks are handled by onClick just like
        // the row's.
        val button = findViewById<Button>(R.id.button)
        cancelledTextView = findViewById(R.id.reservation_cancelled)

        setOnClickListener(this)
        button.setOnClickListener(this)
    }

    class ViewHolder(
        var reservationView: ReservationView
    ) : RecyclerView.ViewHolder(
        reservationView
    )

    companion object {

        private const val TAG = "ReservationView"
    }
}
