/*
 * Shows email, app and geofence notification switches, loads the user's notification preferences
 * from the server in onResume and writes each switch change back through the same PreferencesApi.
 * Server answers are copied both into the switches and into PfSharedPreferences, which supplies
 * the starting switch states and the value sent on the next tap. Every Rx subscription goes into
 * one CompositeDisposable: it is cleared in onPause, dropping in-flight loads and saves, and
 * disposed in onDestroy. sharedPrefs is assigned in onActivityCreated, which the fragment
 * lifecycle runs before onResume, so onResume can read it safely.
 */
package com.valtavio.consumer.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fasterxml.jackson.databind.ObjectMapper
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.mapNetworkErrors
import com.valtavio.consumer.common.extensions.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.data.network.PreferencesApi
import com.valtavio.consumer.data.utils.HttpCallFailureException
import com.valtavio.consumer.data.utils.HttpHeaderHelper
import com.valtavio.consumer.data.utils.NoNetworkException
import com.valtavio.consumer.data.utils.ServerUnreachableException
import com.valtavio.consumer.features.more.MoreFragmentLambda2
import com.valtavio.consumer.features.more.MoreViewModel
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.terms.TermsFragmentObserver
import com.valtavio.consumer.storage.PfSharedPreferences
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import timber.log.Timber

class SettingsFragment : Fragment() {

    var geofenceVisibility = false

    /**
     * Obtained with the activity as scope, so every fragment of the same activity that asks for
     * MoreViewModel gets this same instance and its notificationSettings LiveData.
     */
    lateinit var moreViewModel: MoreViewModel

    /**
     * Holds the token-refresh, token-delete, load and save subscriptions; clear() in onPause keeps
     * it reusable, while after dispose() in onDestroy any newly added subscription is disposed at
     * once.
     */
    val disposables = CompositeDisposable()
    /**
     * Built when the fragment object is constructed, against the base URL held by Environment; the
     * RxJava2 adapter makes the calls return Rx types and Jackson converts the bodies.
     */
    val api: PreferencesApi =
        Retrofit.Builder()
            .baseUrl(Environment.getInstance().apiUrl)
            .client(OkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(ObjectMapper()))
            .build()
            .create(PreferencesApi::class.java)
    /**
     * Assigned in onActivityCreated; onResume and every click handler read it, so none of them may
     * run before that assignment.
     */
    lateinit var sharedPrefs: PfSharedPreferences

    companion object {
        val TAG: String = SettingsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance() = SettingsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; every later view lookup goes through
        // requireView(), so those lookups only work while this view exists.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        moreViewModel = ViewModelProviders.of(requireActivity()).get(MoreViewModel::class.java)

        sharedPrefs = PfSharedPreferences(requireContext())

        // Both tokens are read once here and captured by the click handlers below, so a token
        // saved later is not seen by taps; onResume rereads the access token on every resume.
        val accessToken = sharedPrefs.accessToken
        val antiForgeryToken = sharedPrefs.antiForgeryToken

        moreViewModel.notificationSettings.observe(viewLifecycleOwner, Observer {
            // Shows the geofence row when the settings hold its switch.
            TermsFragmentObserver(this).onChanged(it)
            // This acts only when the stored preference is on but the phone's setting is off.
            // Saving false afterwards stops the dialog from showing again for the same mismatch.
            if (sharedPrefs.appNotificationPreference && !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                // Unchecks the switch before the dialog so the row matches the phone setting that
                // is actually in effect.
                requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isChecked = false
                AlertDialog
                        .Builder(requireView().context)
                        .setTitle("Notifications Disabled")
                        .setMessage("Notifications are currently disabled. " +
                                "Please enable them in your phones settings.")
                        .show()

                sharedPrefs.saveAppNotificationPreference(false)
                requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isEnabled = true
            }
        })

        val emailNotificationsSwitch = requireView().findViewById<SwitchCompat>(R.id.settings_email_switch)
        // The cached values are shown first; onResume overwrites them once the server answers.
        emailNotificationsSwitch.isChecked = sharedPrefs.emailNotificationPreference

        val appNotificationsSwitch = requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch)
        appNotificationsSwitch.isChecked = sharedPrefs.appNotificationPreference

        val geofenceNotificationsSwitch = requireView().findViewById<SwitchCompat>(R.id.settings_geofence_switch)
        geofenceNotificationsSwitch.isChecked = sharedPrefs.geofenceNotificationPreference

        // The value sent is the negation of the cached preference, not switch.isChecked. Example:
        // cached true, the user taps, and false is posted; the cache only changes once the server
        // replies.
        requireView().findViewById<SwitchCompat>(R.id.settings_email_switch).setOnClickListener { view ->
            val switch = view as SwitchCompat

            setUserPreferences(switch, accessToken, antiForgeryToken, requireView().findViewById(R.id.settings_email_progress),
                    arrayOf(UserNotificationPreferences(UserNotificationPreferences.NotificationType.PFNEWSBYEMAIL.value, !sharedPrefs.emailNotificationPreference)))
        }
        requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).setOnClickListener { view ->
            val switch = view as SwitchCompat

            // The switch has already toggled when the click listener runs, so true here means the
            // user has just turned app notifications on.
            if (switch.isChecked) {
                val pushNotificationToken = sharedPrefs.pushNotificationToken
                // A token is only requested when none is stored; the new token is only logged
                // here.
                if (pushNotificationToken.isNullOrEmpty()) {
                    disposables += PushNotificationRegistrationHelper.refreshToken(requireContext())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeBy(
                                    { error -> Timber.e(error) },
                                    { token ->
                                        Timber.e("Settings: Push notification refresh")
                                    }
                            )
                }
            } else {
                // The progress bar shown here is the one setUserPreferences below also shows and
                // hides for the same row.
                requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).isEnabled = false
                requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.VISIBLE
                // The deletion result is mapped to an empty string, so success carries no value
                // beyond completing.
                disposables += PushNotificationRegistrationHelper.deleteToken(requireContext())
                        .toDeferedSingle()
                        .map { "" }
                        // A NullPointerException from the token deletion counts as success
                        .onErrorReturn { err ->
                            if (err !is NullPointerException) {
                                // Any error other than a NullPointerException is rethrown and
                                // reaches the error consumer below.
                                throw err
                            }
                            ""
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeBy(
                                { t ->
                                    displayError(t) {
                                        // On failure only the progress bar is hidden here; the
                                        // switch state is handled by the save call below.
                                        requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.INVISIBLE
                                    }
                                },
                                { response ->
                                    requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isEnabled = true
                                    requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.INVISIBLE
                                }
                        )
            }

            // Runs for both on and off, right after the token work is started, so the token
            // request and the preference save run at the same time.
            setUserPreferences(switch, accessToken, antiForgeryToken, requireView().findViewById(R.id.settings_app_notif_progress),
                    arrayOf(UserNotificationPreferences(UserNotificationPreferences.NotificationType.WEBSITEEVENTNOTIFICATIONBYMOBILE.value, !sharedPrefs.appNotificationPreference)))
        }
        requireView().findViewById<SwitchCompat>(R.id.settings_geofence_switch).setOnClickListener { view ->
            val switch = view as SwitchCompat
            // The geofence switch makes no server call from here; its tap goes entirely to
            // MoreFragmentLambda2.
            MoreFragmentLambda2(this).onClick(switch)
        }
    }

    /**
     * Chooses a toast text by exception type, shows it, then always runs the callback, which every
     * caller uses to restore the row's UI. For other errors with a null message, Kotlin's toString
     * on null produces the text "null".
     */
    fun displayError(t: Throwable, retryCallBack: () -> Unit) {
        var errMessage = StringBuilder()
        when (t) {
            is NoNetworkException -> {
                errMessage.append("ERROR! Are you connected to the internet?")
            }
            is ServerUnreachableException -> {
                errMessage.append("ERROR! Server unreachable")
            }
            is HttpCallFailureException -> {
                errMessage.append("ERROR! HttpCallFailureException")
            }
            else -> {
                errMessage.append(t.message.toString())
            }
        }
        Toast.makeText(requireContext(), errMessage.toString(), Toast.LENGTH_SHORT).show()
        retryCallBack()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Hiding both bars and clearing subscriptions here means an unfinished load or save simply
     * stops; onResume starts a fresh load.
     */
    override fun onPause() {
        requireView().findViewById<ProgressBar>(R.id.settings_email_progress).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.INVISIBLE

        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val accessToken: String = sharedPrefs.accessToken

        // Both server-backed switches stay disabled until their own preference arrives or an error
        // occurs.
        requireView().findViewById<ProgressBar>(R.id.settings_email_progress).visibility = View.VISIBLE
        requireView().findViewById<SwitchCompat>(R.id.settings_email_switch).isEnabled = false

        requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.VISIBLE
        requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isEnabled = false

        // Chain: installation id, then GET with headers built from it and the access token, then
        // the network error mapping, then the list is flattened into single preferences on the
        // main thread.
        disposables += getUniqueInstallationId()
                .flatMap { deviceGuid ->
                    api.getPFPreferences(HttpHeaderHelper.getHeaders(deviceGuid, accessToken))
                }
                .mapNetworkErrors()
                .toObservable()
                .map { response ->
                    val responseData = response.body()
                    // A missing body with an error body becomes an Error carrying the error text,
                    // which goes to the error consumer below.
                    if (responseData == null) {
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            throw Error(errorBody.string())
                        }
                    }

                    responseData
                }
                .flatMapIterable { it }
                .filter { it.aid == UserNotificationPreferences.NotificationType.PFNEWSBYEMAIL.value || it.aid == UserNotificationPreferences.NotificationType.WEBSITEEVENTNOTIFICATIONBYMOBILE.value }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {

                            // Each matching emission sets the switch, saves the value to the cache
                            // and unlocks its own row, independently of the other row.
                            if (it.aid == UserNotificationPreferences.NotificationType.PFNEWSBYEMAIL.value) {
                                requireView().findViewById<SwitchCompat>(R.id.settings_email_switch).isChecked = it.av
                                sharedPrefs.saveEmailNotificationPreference(it.av)
                                requireView().findViewById<SwitchCompat>(R.id.settings_email_switch).isEnabled = true
                                requireView().findViewById<ProgressBar>(R.id.settings_email_progress).visibility = View.INVISIBLE
                            }
                            if (it.aid == UserNotificationPreferences.NotificationType.WEBSITEEVENTNOTIFICATIONBYMOBILE.value) {
                                requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isChecked = it.av
                                requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.INVISIBLE
                                requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isEnabled = true
                                sharedPrefs.saveAppNotificationPreference(it.av)
                            }
                        },
                        { error ->
                            Timber.e(error)
                            // A failure anywhere in the load unlocks both rows and hides both
                            // bars, leaving the switches as they were.
                            displayError(error) {
                                requireView().findViewById<ProgressBar>(R.id.settings_email_progress).visibility = View.INVISIBLE
                                requireView().findViewById<SwitchCompat>(R.id.settings_email_switch).isEnabled = true
                                requireView().findViewById<ProgressBar>(R.id.settings_app_notif_progress).visibility = View.INVISIBLE
                                requireView().findViewById<SwitchCompat>(R.id.settings_app_notif_switch).isEnabled = true
                            }
                        }
                )
    }

    /**
     * Only preferences[0] is used for the rollback and for matching the reply; the shown callers
     * always pass a one-element array. The switch stays disabled until the request ends.
     */
    fun setUserPreferences(
            switch: SwitchCompat,
            accessToken: String,
            antiForgeryToken: String,
            progressBar: ProgressBar,
            preferences: Array<UserNotificationPreferences>) {
        switch.isEnabled = false
        progressBar.visibility = View.VISIBLE

        // Posts with headers built from the installation id and both tokens; the server's reply,
        // not the tap, decides the final switch state.
        disposables += getUniqueInstallationId()
                .flatMap { deviceGuid ->
                    api.setPFPreferences(HttpHeaderHelper.postHeaders(deviceGuid, accessToken, antiForgeryToken), preferences)
                }
                .map { response ->
                    val responseData = response.body()
                    if (responseData == null) {
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            // Turns an error body into an Error that reaches the error consumer
                            // below, which rolls back the switch.
                            throw Error(errorBody.string())
                        }
                    }

                    responseData!!
                }
                .mapNetworkErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        { error ->
                            displayError(error) {
                                progressBar.visibility = View.INVISIBLE
                                // Rolls the switch back to the opposite of the value sent.
                                // Example: false was sent after the user unchecked it, so the
                                // switch returns to checked.
                                switch.isChecked = !preferences[0].av
                                switch.isEnabled = true
                            }
                        },
                        {
                            switch.isEnabled = true
                            progressBar.visibility = View.INVISIBLE

                            // Exactly one entry in the reply must have the same aid as the sent
                            // preference; its av sets the switch.
                            val pref = it.single { it.aid == preferences[0].aid }
                            switch.isChecked = pref.av

                            // Only the cache entry for the matching type is written, so the next
                            // tap negates the value the server confirmed.
                            if (pref.aid == UserNotificationPreferences.NotificationType.PFNEWSBYEMAIL.value) {
                                sharedPrefs.saveEmailNotificationPreference(pref.av)
                            } else if (pref.aid == UserNotificationPreferences.NotificationType.WEBSITEEVENTNOTIFICATIONBYMOBILE.value) {
                                sharedPrefs.saveAppNotificationPreference(pref.av)
                            }
                        }
                )
    }
}
