/*
 * Base activity that passes toolbar, analytics, logged-in-user and network-status calls to
 * swappable delegate objects, and on creation may ask the server about the state of this device.
 * onCreate picks the analytics delegate from a boolean resource. If App asks for it, onCreate then
 * sends a DeviceRequest on an io thread and reacts on the main thread with dialogs for a disabled
 * device, maintenance, and optional or required updates. It keeps a user delegate only while a
 * user is logged in and then switches to the logged-in network handler. Every setContentView
 * overload sets up both toolbars after the layout exists, and subscriptions live in disposables,
 * which is cleared on stop and disposed on destroy.
 */
package com.valtavio.consumer.features.shared

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valtavio.consumer.App
import com.valtavio.consumer.R
import com.valtavio.consumer.analytics.AnalyticsDelegate
import com.valtavio.consumer.analytics.EmptyAnalyticsDelegate
import com.valtavio.consumer.analytics.FirebaseAnalyticsWrapper
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.authentication.LoggedInUserDelegate
import com.valtavio.consumer.features.authentication.LoggedInUserDelegateDefault
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.authentication.networking.LogoutRequest
import com.valtavio.consumer.features.authentication.views.LoginActivity
import com.valtavio.consumer.features.navigation.MainToolbar
import com.valtavio.consumer.features.navigation.MainToolbarDelegate
import com.valtavio.consumer.features.navigation.ToolbarDelegate
import com.valtavio.consumer.features.navigation.ToolbarDelegateDefault
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.shared.models.DeviceResponse
import com.valtavio.consumer.features.shared.spicerequests.DeviceRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

abstract class BaseActivity : AppCompatActivity(),
    NetworkStatusUiHandler,
    MainToolbarDelegate,
    ToolbarDelegate,
    LoggedInUserDelegate,
    AnalyticsDelegate
{

    companion object {
        /**
         * 65535, the largest value that fits in 16 bits.
         */
        const val REQUEST_AUTHENTICATION: Int = (1 shl 16) - 1
    }

    // Assigned in onCreate, so sendEvent or sendScreen called before then throws
    // UninitializedPropertyAccessException.
    lateinit var analyticsDelegate: AnalyticsDelegate
    // Null when nobody is logged in; then getLoggedInUser returns null and logoutCurrentUser does
    // nothing.
    var loggedInUserDelegate: LoggedInUserDelegate? = null
    // Null unless a subclass assigns it: initializeMainToolbar then does nothing, but reading
    // mainToolbar throws because of the !!.
    @JvmField var mainToolbarDelegate: MainToolbarDelegate? = null
    // Replaced in onCreate by NetworkStatusUiHandlerLoggedIn when a user is logged in.
    var networkStatusUiHandler: NetworkStatusUiHandler = NetworkStatusUiHandlerDefault(this)
    @JvmField var toolbarDelegate: ToolbarDelegate? = ToolbarDelegateDefault(this)
    // Cleared in onStop so it can be reused, and disposed for good in onDestroy.
    var disposables = CompositeDisposable()

    // Opens the store page for this app's own package; both update dialogs use it.
    fun createUpdateClickListener(): DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }

    override fun handleNetworkStatus(networkStatus: NetworkStatus?) {
        networkStatusUiHandler.handleNetworkStatus(networkStatus)
    }

    override fun getLoggedInUser(): User? =
        loggedInUserDelegate?.loggedInUser

    override fun logoutCurrentUser() {
        loggedInUserDelegate?.logoutCurrentUser()
    }

    override fun navigateUserAfterLogout() {
        val intent = LoginActivity.newIntent(this@BaseActivity, false)

        // Clearing the task removes every activity below, so Back cannot return to screens of the
        // logged-out user.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override val mainToolbar: MainToolbar get() = mainToolbarDelegate!!.mainToolbar

    override fun initializeMainToolbar() {
        mainToolbarDelegate?.initializeMainToolbar()
    }

    override fun getToolbar(): Toolbar? = toolbarDelegate?.getToolbar()

    override fun initializeToolbar() {
        toolbarDelegate?.initializeToolbar()
    }

    override fun setActionBarDisplayOptions() {
        toolbarDelegate?.setActionBarDisplayOptions()
    }

    override fun setActionBarTitle(title: String?) {
        toolbarDelegate?.setActionBarTitle(title)
    }

    override fun setActionBarTitleAsActivityLabel() {
        toolbarDelegate?.setActionBarTitleAsActivityLabel()
    }

    override fun onActivityOptionsItemSelected(item: MenuItem): Boolean {
        // Without a toolbar delegate this returns false, so onOptionsItemSelected falls through to
        // super.
        return toolbarDelegate?.onActivityOptionsItemSelected(item) ?: false
    }

    override fun sendEvent(category: String?, action: String?, label: String?) {
        analyticsDelegate.sendEvent(category, action, label)
    }

    override fun sendScreen(name: String?, value: Int, category: String?) {
        analyticsDelegate.sendScreen(name, value, category)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The resource flag chooses the Firebase wrapper; otherwise the EmptyAnalyticsDelegate
        // instance is used.
        analyticsDelegate = if (resources.getBoolean(R.bool.feature_analytics)) {
            FirebaseAnalyticsWrapper.instance
        } else {
            EmptyAnalyticsDelegate.instance
        }

        if (App.app.shouldMakeDeviceRequest()) {
            // Read once on the main thread before the chain starts, and may be null.
            val pushToken = PushNotificationRegistrationHelper.getSavedToken(this)

            // The installation id is fetched lazily. flatMap builds request params with
            // authenticated headers for LogoutRequest's HTTP method and that id. map then runs the
            // blocking network load on the io scheduler, and results return on the main thread so
            // the dialogs can be shown.
            val date = PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .flatMap { uuid ->
                    val requestParams = NetworkRequest.Params(
                        Environment.getInstance().apiUrl,
                        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                            LogoutRequest.HTTP_METHOD, uuid
                        )
                    )
                    Single.just(
                        DeviceRequest(
                            requestParams, "2.2.19", uuid, pushToken
                        )
                    )
                }.map { it.loadDataFromNetwork() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            val disposable = object : DisposableSingleObserver<DeviceResponse>() {
                override fun onSuccess(deviceResponse: DeviceResponse) {
                    // The request is recorded as made only when a push token was sent with it.
                    if (pushToken != null) {
                        App.app.deviceRequestMade()
                    }

                    // A disabled device is marked in App, the user is logged out, and a dialog
                    // that cannot be cancelled is shown.
                    if (!deviceResponse.isEnabled) {
                        App.app.disableDevice()
                        logoutCurrentUser()
                        AlertDialog.Builder(this@BaseActivity).apply {
                            setMessage(R.string.error_device_disabled)
                            setPositiveButton(R.string.error_device_disabled_button) { dialog, _ ->
                                dialog.dismiss()
                            }
                            setCancelable(false)
                        }.create().show()
                    }

                    // These checks are independent, so one response can stack several dialogs;
                    // with isNewVersion and isNewVersionRequired both true, the optional and the
                    // required update dialogs both appear.
                    if (deviceResponse.isInMaintenanceMode) {
                        AlertDialog.Builder(this@BaseActivity).apply {
                            setMessage(R.string.error_maintenance_mode)
                            setPositiveButton(R.string.error_maintenance_mode_button) { dialog, _ ->
                                dialog.dismiss()
                            }
                        }.create().show()
                    }

                    if (deviceResponse.isNewVersion) {
                        AlertDialog.Builder(this@BaseActivity).apply {
                            setMessage(R.string.error_new_version_optional)
                            setPositiveButton(R.string.error_new_version_optional_button,
                                createUpdateClickListener())
                            setNegativeButton(R.string.error_new_version_optional_button_negative) { dialog, _ ->
                                dialog.dismiss()
                            }
                        }.create().show()
                    }

                    // Marks the app as needing an update, disables the device and logs out before
                    // the blocking update dialog is shown.
                    if (deviceResponse.isNewVersionRequired) {
                        App.app.requireNewVersion()
                        App.app.disableDevice()
                        logoutCurrentUser()
                        showNewVersionRequiredAlert()
                    }
                }

                // Any failure is turned into a NetworkStatus and passed to whichever handler is
                // current.
                override fun onError(exception: Throwable) {
                    handleNetworkStatus(
                        NetworkingExceptionUtils.convertExceptionToNetworkStatus(
                            exception as Exception
                        )
                    )
                }
            }

            date.subscribe(disposable)

            // Added so that onStop cancels a check still in flight; onStart does not send it
            // again.
            disposables.add(disposable)
        }

        // The default delegate is built and then dropped when it finds no logged-in user, which
        // leaves the field null.
        loggedInUserDelegate = LoggedInUserDelegateDefault(this, SessionManager.getInstance())
            .let { if (it.loggedInUser == null) null else it }

        // This runs only when a logged-in delegate was kept.
        loggedInUserDelegate?.let { networkStatusUiHandler = NetworkStatusUiHandlerLoggedIn(this) }
    }

    // The dialog cannot be cancelled, and its only button opens the store page.
    fun showNewVersionRequiredAlert() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.error_new_version_required)
            setPositiveButton(R.string.error_new_version_required_button, createUpdateClickListener())
            setCancelable(false)
        }.create().show()
    }

    override fun onDestroy() {
        // After dispose, anything added to the composite is disposed right away.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar delegate gets the item first; the framework sees only the items it does not
        // consume.
        if (onActivityOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    // Each overload sets up the toolbars only after super has inflated or attached the layout,
    // because the delegates set up toolbars in views of that layout.
    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initializeMainToolbar()
        initializeToolbar()
    }

    // Same order as the overload above: layout first, then both toolbars.
    override fun setContentView(view: View?) {
        super.setContentView(view)
        initializeMainToolbar()
        initializeToolbar()
    }

    // Layout resource version, with the same order: layout first, then both toolbars.
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initializeMainToolbar()
        initializeToolbar()
    }
}
