/*
 * Hosts the reservation details screen. It places the details fragment in its main container and
 * passes the reservation GUID from its launch intent to the view model it shares with that
 * fragment. Because the fragment fetches the same `ReservationDetailsViewModel` from this
 * activity's scope, `setReservation` here drives the data the fragment observes. `newIntent`
 * stores the GUID under the key that `getIntentExtras` reads back.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.viewmodels.ReservationDetailsViewModel
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

class ReservationDetailsActivity : DynamicActivity() {

    private lateinit var reservationDetailsViewModel: ReservationDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reservationDetailsViewModel = ViewModelProviders.of(this).get(ReservationDetailsViewModel::class.java)
        // The enter transition is held back here; the fragment resumes it once reservation data
        // reaches the list.
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // After recreation the fragment manager restores the fragment itself, so the fragment is
        // added only on a first start.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(ReservationDetailsFragment.newInstance(), ReservationDetailsFragment.TAG)
        }

        val extras = intent.extras
        extras?.let { getIntentExtras(it) }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_reservation_details), 0, null)
    }

    private fun getIntentExtras(bundle: Bundle) {
        bundle.getString(ARG_KEY_RESERVATION_GUID)?.let {
            reservationDetailsViewModel.setReservation(it)
        }
    }

    companion object {

        const val TAG = "ReservationDetailsActivity"
        const val ARG_KEY_RESERVATION_GUID = "reservation_guid"

        fun newIntent(context: Context, reservationGuid: String): Intent {
            val intent = Intent(context, ReservationDetailsActivity::class.java)
            intent.putExtra(ARG_KEY_RESERVATION_GUID, reservationGuid)
            return intent
        }
    }
}
