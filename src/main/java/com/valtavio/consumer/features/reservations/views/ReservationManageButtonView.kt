/*
 * Renders a button row in the reservation details list that opens the reservation's management
 * page. `update` only stores the reservation. The click listener set up at construction reads that
 * reservation later to build the page URL, so `update` must have run before a click.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.WebViewActivity
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class ReservationManageButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), UpdatableView<Reservation>, View.OnClickListener {

    private var reservation: Reservation? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.reservation_manage_button, this, true)
        val button = findViewById<Button>(R.id.button)
        button.setOnClickListener(this)
    }

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onClick(v: View) {
        // The `hide_template=1` parameter is joined to `externalUrl` with '&', which expects the
        // URL to already carry a query string. The resulting page opens in `WebViewActivity`.
        context.startActivity(WebViewActivity.newIntent(context, "${reservation?.externalUrl}&hide_template=1"))
    }

    /**
     * Throws if called before `update`.
     */
    override fun getData(): Reservation {
        return reservation!!
    }

    override fun update(reservation: Reservation) {
        this.reservation = reservation
    }

    class ViewHolder(var reservationManageButtonView: ReservationManageButtonView) : RecyclerView.ViewHolder(reservationManageButtonView)
}
