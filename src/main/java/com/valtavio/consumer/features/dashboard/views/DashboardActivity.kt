/*
 * Hosts the dashboard. It creates the DashboardViewModel, wires a LocationHelper whose callbacks
 * feed either a location or a fallback zip code into the search parameters, and places
 * DashboardFragment in the main container on first creation. Location lookup starts in each
 * onStart, and this activity forwards the permission and activity results to the helper. An
 * optional launch extra starts a service that deletes saved push notifications.
 */
package com.valtavio.consumer.features.dashboard.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.dashboard.viewmodels.DashboardViewModel
import com.valtavio.consumer.features.location.LocationHelper
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault
import com.valtavio.consumer.features.pushnotifications.DeleteSavedPushNotificationsIntentService
import com.valtavio.consumer.features.shared.DynamicActivity

class DashboardActivity :
    DynamicActivity(),
    LocationHelper.LocationAvailableListener {

    companion object {

        @JvmStatic
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, DashboardActivity::class.java)
            // CLEAR_TASK together with NEW_TASK makes the dashboard the only activity of a new
            // task and clears whatever that task held.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        @JvmStatic
        fun newIntent(context: Context, deleteSavedPushNotifications: Boolean): Intent {
            val intent = newIntent(context)
            // Read back in onCreate, where only a true value starts the deletion service.
            intent.putExtra(ARG_KEY_DELETE_SAVED_PUSH_NOTIFICATIONS, deleteSavedPushNotifications)
            return intent
        }

        @JvmStatic
        val ARG_KEY_DELETE_SAVED_PUSH_NOTIFICATIONS = "com.valtavio.consumer.delete_notifications"
    }

    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var locationHelper: LocationHelper

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        locationHelper.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this activity, so any fragment that asks with the activity as owner gets this
        // same instance and sees the search params set by the location callbacks.
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        // Location
        locationHelper = LocationHelper(activity = this, locationAvailableListener = this)

        // Dealing with Delete Push Notification
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey(ARG_KEY_DELETE_SAVED_PUSH_NOTIFICATIONS) && extras.getBoolean(ARG_KEY_DELETE_SAVED_PUSH_NOTIFICATIONS)) {
                val intentService = DeleteSavedPushNotificationsIntentService.newIntent(this, 50000)
                startService(intentService)
            }
        }

        // Toolbar
        mainToolbarDelegate = MainToolbarDelegateDefault(this)
        toolbarDelegate = null

        setContentView(R.layout.shared_dynamic_content_activity_main_toolbar)

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(DashboardFragment.newInstance(), DashboardFragment.TAG)
        }
    }

    override fun onLocationAvailable() {
        dashboardViewModel.updateUserLocation(locationHelper.mostRecentLocation)
    }

    override fun onLocationUnavailable() {
        val user = getLoggedInUser()

        // Uses the user's saved zip code, and falls back to the default zip-code string resource
        // when there is no logged-in user or the zip code is null or empty.
        if (user != null && !TextUtils.isEmpty(user.zipCode)) {
            dashboardViewModel.updateSearchParamsZipCode(user.zipCode!!)
        } else {
            dashboardViewModel.updateSearchParamsZipCode(getString(R.string.default_zip_code))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_dashboard), 0, null)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so location lookup restarts each time the activity becomes visible.
        locationHelper.startGettingLocation()
    }
}
