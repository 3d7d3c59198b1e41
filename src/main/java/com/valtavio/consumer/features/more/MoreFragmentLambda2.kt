/*
 * Bundles four unrelated view click actions into one View.OnClickListener, chosen by the classId
 * that each constructor fixes for its captured argument. The actions are the logout confirmation
 * for a MoreFragment, opening the card-linking screen from a Context, clearing online merchant
 * filters, and toggling geofence notifications from the settings switch. onClick casts captured
 * back by that id, so each constructor and its branch must stay matched.
 */
package com.valtavio.consumer.features.more

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.addTo
import com.valtavio.consumer.features.geofence.WorkManagerGeofenceWrapper
import com.valtavio.consumer.features.linkedcards.views.LinkCardActivity
import com.valtavio.consumer.features.merchants.online.OnlineMerchantsFragment
import com.valtavio.consumer.features.settings.SettingsFragment
import com.valtavio.consumer.storage.PfSharedPreferencesGeofence
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Shared click listener; classId selects which captured body runs.
class MoreFragmentLambda2 private constructor(
    private val classId: Int,
    private val captured: Any
) : View.OnClickListener {
    constructor(context: Context) : this(1, context)
    constructor(fragment: OnlineMerchantsFragment) : this(2, fragment)
    constructor(fragment: MoreFragment) : this(0, fragment)
    constructor(fragment: SettingsFragment) : this(3, fragment)

    override fun onClick(view: View) {
        when (classId) {
            // This shows the same confirm dialog as the logout button in MoreFragment: confirming
            // logs out through MoreFragmentLambda0 with classId 0, and cancelling only dismisses.
            0 -> {
                val fragment = captured as MoreFragment
                val context = fragment.requireContext()
                val alertBuilder = AlertDialog.Builder(context)
                alertBuilder.setMessage(context.resources.getString(R.string.logout_confirm))
                alertBuilder.setPositiveButton(
                    context.resources.getString(R.string.logout_confirm_button),
                    MoreFragmentLambda0(context)
                )
                alertBuilder.setNegativeButton(
                    context.resources.getString(R.string.logout_confirm_button_negative),
                    MoreFragmentLambda1.INSTANCE
                )

                alertBuilder.create().show()
            }
            1 -> {
                val context = captured as Context

                context.startActivity(LinkCardActivity.newIntent(context))
            }
            2 -> {
                val fragment = captured as OnlineMerchantsFragment
                // Clearing runs on the io scheduler, and the list is redrawn on the main thread
                // once it completes. Errors are swallowed, and the subscription joins
                // fragment.disposables, so it ends when those are disposed.
                fragment.viewModel.clearFilteredMerchants()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            fragment.viewAdapter.notifyDataSetChanged()
                        },
                        { }
                    ).addTo(fragment.disposables)
            }
            else -> {
                val fragment = captured as SettingsFragment
                // This branch expects the clicked view to be the switch; any other view makes this
                // cast throw ClassCastException.
                val switch = view as SwitchCompat

                // isChecked already holds the state after the click, so the saved preference and
                // the tracking change below both follow the new state.
                fragment.sharedPrefs.saveGeofenceNotificationPreference(switch.isChecked)

                if (switch.isChecked) {
                    WorkManagerGeofenceWrapper().startTracking(fragment.activity)
                } else {
                    WorkManagerGeofenceWrapper().stopTracking(fragment.activity)
                    // Turning tracking off also deletes the stored last known geohash, while
                    // turning it on leaves that value in place.
                    PfSharedPreferencesGeofence(fragment.requireActivity())
                            .deleteLastKnownGeohash()
                }
            }
        }
    }
}
