/*
 * Gets the device's last known location for an activity and reports the outcome through
 * LocationAvailableListener. When fine-location permission is held, startGettingLocation asks the
 * settings client to check high-accuracy location settings and, in parallel, fetches the last
 * location, whose task completes into onComplete. When permission is missing,
 * showLocationPermissionRationale uses stored preferences to decide whether to show a prompt that
 * requests it. The host activity must forward onActivityResult and onRequestPermissionsResult so
 * the settings dialog and the permission request lead back into startGettingLocation or the
 * rationale.
 */
package com.valtavio.consumer.features.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.valtavio.consumer.App
import com.valtavio.consumer.R
import org.threeten.bp.LocalDateTime
import timber.log.Timber

/**
 * Implements OnCompleteListener so the helper itself can be passed as the callback for the
 * last-location task.
 */
class LocationHelper(val activity: Activity, private val locationAvailableListener: LocationAvailableListener) :
    OnCompleteListener<Location> {

    private val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
    /**
     * Set only in onComplete on success, so reading it before onLocationAvailable fires throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mostRecentLocation: Location

    companion object {
        /**
         * The host activity must pass results carrying these codes to the matching handlers below.
         */
        const val REQUEST_CHECK_DEVICE_LOCATION_SETTINGS = 8000
        const val REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 5000

        /**
         * When this flag is true, the rationale skips the date rules and shows at once; it
         * defaults to true when nothing is stored.
         */
        private const val LOCATION_PERMISSION_MUST_SHOW = "location_permission_must_show"
        private const val LOCATION_PERMISSION_PROMPT_NEVER = "location_permission_prompt_never"
        /**
         * Holds LocalDateTime.toString() of the last time the dialog was shown, and is read back
         * with LocalDateTime.parse.
         */
        private const val LOCATION_PERMISSION_LAST_SHOWN = "location_permission_last_shown"
        private const val LOCATION_APP_OPENED_COUNT = "location_app_opened_count"
    }

    /**
     * Only the settings-resolution code is handled. OK retries the location fetch, and a cancel
     * sets the must-show flag so the rationale appears immediately.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHECK_DEVICE_LOCATION_SETTINGS -> {
                when (resultCode) {
                    RESULT_OK -> {
                        Timber.i("User agreed to make required location notificationSettings changes.")
                        App.sharedPreferences.saveBooleanPreference(
                            LOCATION_PERMISSION_MUST_SHOW,
                            false
                        )
                        startGettingLocation()
                    }
                    RESULT_CANCELED -> {
                        // User chose not to make required location notificationSettings changes.
                        Timber.i("User chose not to make required location notificationSettings changes.")
                        App.sharedPreferences.saveBooleanPreference(
                            LOCATION_PERMISSION_MUST_SHOW,
                            true
                        )
                        showLocationPermissionRationale();
                    }
                }
            }
        }
    }

    /**
     * The permission is checked inside the method before any location call, so the lint warning is
     * suppressed.
     */
    @SuppressLint("MissingPermission")
    fun startGettingLocation() {
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val locationRequest = LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            val client: SettingsClient = LocationServices.getSettingsClient(activity)
            val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

            // Only resolvable failures are acted on, by launching the system dialog whose answer
            // returns through onActivityResult. Success and other failures are ignored here.
            task.addOnCompleteListener { settingsTask ->
                val exception = settingsTask.exception
                if (exception is ResolvableApiException) {
                    try {
                        exception.startResolutionForResult(
                            activity, REQUEST_CHECK_DEVICE_LOCATION_SETTINGS
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // The settings dialog could not be shown; nothing else to do.
                    }
                }
            }

            // This does not wait for the settings check, so a result can arrive before the user
            // answers the settings dialog. An OK from that dialog then runs a second fetch.
            fusedLocationProviderClient.lastLocation.addOnCompleteListener(this)
        } else {
            showLocationPermissionRationale()
        }
    }

    override fun onComplete(task: Task<Location>) {
        // The last location can be null when none is cached, and that case is reported the same
        // way as a failed task.
        if (task.isSuccessful && task.result != null) {
            this.mostRecentLocation = task.result!!
            locationAvailableListener.onLocationAvailable()
        } else {
            locationAvailableListener.onLocationUnavailable()
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked because a single permission is requested. An
        // empty array, as from an interrupted request, falls through to the rationale.
        when (requestCode) {
            REQUEST_PERMISSION_ACCESS_FINE_LOCATION -> {
                when {
                    (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) -> {
                        App.sharedPreferences.saveBooleanPreference(LOCATION_PERMISSION_MUST_SHOW, false)
                        startGettingLocation()
                    }
                    else -> {
                        showLocationPermissionRationale()
                    }
                }
                return
            }
        }
    }

    fun showLocationPermissionRationale() {
        // Example: with the never flag false and must-show false, a dialog last shown 3 days ago
        // is shown again only if the open count exceeds 3. Once 7 days have passed, it shows
        // regardless of the count. With no stored timestamp the default is now, so neither date
        // test passes.
        val showDialog =
            if (!App.sharedPreferences.getBooleanPreference(LOCATION_PERMISSION_PROMPT_NEVER, false)) {
                if (App.sharedPreferences.getBooleanPreference(LOCATION_PERMISSION_MUST_SHOW, true)) {
                    App.sharedPreferences.saveBooleanPreference(LOCATION_PERMISSION_MUST_SHOW, false)
                    true
                } else {
                    val lastShown =
                        App.sharedPreferences.getStringPreference(LOCATION_PERMISSION_LAST_SHOWN, LocalDateTime.now().toString())

                    if (LocalDateTime.now()
                            .isAfter(LocalDateTime.parse(lastShown).plusDays(7))
                    ) {
                        true
                    } else {
                        val appOpenedCount =
                            App.sharedPreferences.getIntegerPreference(LOCATION_APP_OPENED_COUNT, 0)
                        appOpenedCount > 3 &&
                            LocalDateTime.now()
                                .isAfter(LocalDateTime.parse(lastShown).plusDays(1))
                    }
                }
            } else {
                false
            }

        // When no dialog is shown, the listener is told at once that location is unavailable, so
        // every path ends in a callback.
        if (showDialog) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.permission_rationale_location)

            // Setting must-show before the request means a denial routed back through
            // onRequestPermissionsResult shows the rationale again immediately.
            builder.setPositiveButton(
                R.string.permission_rationale_location_button,
                DialogInterface.OnClickListener { _, _ ->
                    App.sharedPreferences.saveBooleanPreference(LOCATION_PERMISSION_MUST_SHOW, true)
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        REQUEST_PERMISSION_ACCESS_FINE_LOCATION
                    )
                })

            builder.setNegativeButton("Don't remind me",
                DialogInterface.OnClickListener { _, _ ->
                    App.sharedPreferences.saveBooleanPreference(LOCATION_PERMISSION_PROMPT_NEVER, true)
                    locationAvailableListener.onLocationUnavailable()
                })

            // Resets the open count to 1 and clears must-show, so the next prompt depends on the
            // date rules.
            builder.setNeutralButton("Maybe later",
                DialogInterface.OnClickListener { _, _ ->
                    App.sharedPreferences.saveIntegerPreference(LOCATION_APP_OPENED_COUNT, 1)
                    App.sharedPreferences.saveBooleanPreference(LOCATION_PERMISSION_MUST_SHOW, false)
                    locationAvailableListener.onLocationUnavailable()
                })

            // Not cancelable, so one of the three buttons always runs and each one either requests
            // permission or notifies the listener.
            builder.setCancelable(false)
            val dialog = builder.create()

            // All three buttons get the same LayoutParams object from the positive button with
            // weight 10, so they split the row with equal weights.
            dialog.setOnShowListener { _ ->
                val buttonLayoutParams = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .layoutParams as LinearLayout.LayoutParams
                buttonLayoutParams.weight = 10f
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).layoutParams = buttonLayoutParams
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).layoutParams = buttonLayoutParams
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).layoutParams = buttonLayoutParams
            }

            dialog.show()
            // The timestamp is recorded when the dialog is shown, not when a button is pressed.
            App.sharedPreferences.saveStringPreference(
                LOCATION_PERMISSION_LAST_SHOWN,
                LocalDateTime.now().toString()
            )
        } else {
            locationAvailableListener.onLocationUnavailable()
        }
    }

    interface LocationAvailableListener {
        fun onLocationAvailable()

        fun onLocationUnavailable()
    }
}
