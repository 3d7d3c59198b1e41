/*
 * Shows a merchant's reservations as a horizontally paged strip of cards inside a list, with a
 * page counter and two buttons. The hosting list calls update(reservations) to fill the strip and
 * set the counter to page 1, and update(merchant) to store the merchant whose externalUrl the
 * reserve button opens. Scrolling snaps to one card at a time, and each time scrolling stops the
 * counter is worked out again from the first visible position. The see-all button opens
 * ReservationsActivity, with a shared-element transition of the status and navigation bars when
 * the context is an Activity.
 */
package com.valtavio.consumer.features.merchants.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.views.MerchantReservationsAdapter
import com.valtavio.consumer.features.reservations.views.ReservationsActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.shared.WebViewActivity
import com.valtavio.consumer.networking.NetworkResource

class MerchantReservationsView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    private val reservationsAdapter = MerchantReservationsAdapter(listOf())

    private var reservations: List<NetworkResource<Reservation>>? = null
    /**
     * Null until update(merchant) is called; the reserve button reads externalUrl from it through
     * a safe call.
     */
    private var merchant: Merchant? = null
    private val pageTextView: TextView
    private val reserveButton: Button
    private val seeAllButton: Button

    init {

        // Full width and content height, given as RecyclerView params so this view can be a row of
        // a parent RecyclerView through ViewHolder below.
        layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        )

        // Attaching to this ConstraintLayout makes the inflated views its children, which is why
        // the findViewById calls below find them.
        LayoutInflater
                .from(context)
                .inflate(R.layout.merchant_reservations, this, true)

        val titleTextView = findViewById<TextView>(R.id.title)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        pageTextView = findViewById(R.id.textview)
        reserveButton = findViewById(R.id.button)
        seeAllButton = findViewById(R.id.button2)

        // RecyclerView
        recyclerView.apply {
            setHasFixedSize(true)
            val horizontalLayoutManager = LinearLayoutManager(context)
            horizontalLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = horizontalLayoutManager
            adapter = reservationsAdapter
        }

        // Snap scroll and pagination
        val pagerSnapHelper = PagerSnapHelper()
        // Snapping leaves one card in place after each fling, so the first visible position is the
        // current page.
        pagerSnapHelper.attachToRecyclerView(recyclerView)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Positions are zero-based, so a strip resting on position 2 of 5 cards passes
                    // page 3 and total 5 to the string.
                    val pageNumber = layoutManager.findFirstVisibleItemPosition() + 1
                    pageTextView.text = resources.getString(R.string.merchant_reservations_card_number, pageNumber, reservationsAdapter.itemCount)
                }
            }
        })

        reserveButton.setOnClickListener(this)
        seeAllButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Compared by identity, because the same listener serves both buttons.
        if (view === reserveButton) {
            context.startActivity(WebViewActivity.newIntent(context, merchant?.externalUrl + "&hide_template=1"))
        } else if (view === seeAllButton) {
            val context = this.context
            // A scene transition animation needs an Activity; any other context starts the screen
            // without one.
            if (context is Activity) {
                val viewPairs = ArrayList<Pair<View, String>>()
                viewPairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context))
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, *viewPairs.toTypedArray()).toBundle()
                this.context.startActivity(ReservationsActivity.newIntent(this.context), options)
            } else {
                context.startActivity(ReservationsActivity.newIntent(context))
            }
        }
    }

    fun update(reservations: List<NetworkResource<Reservation>>) {
        this.reservations = reservations
        reservationsAdapter.updateData(reservations)
        // Passes page 1 and the new item count at once, without waiting for a scroll event to set
        // the counter.
        pageTextView.text = resources.getString(R.string.merchant_reservations_card_number, 1, reservationsAdapter.itemCount)
    }

    fun update(merchant: Merchant) {
        this.merchant = merchant
    }

    /**
     * Holds the concrete view type so the adapter can call both update methods on it when binding.
     */
    class ViewHolder(var merchantReservationsView: MerchantReservationsView) : RecyclerView.ViewHolder(merchantReservationsView)
}
