/*
 * A launch activity with no layout of its own. On each start it waits for push registration to
 * finish, then routes to the dashboard if the session's user resource is SUCCESS, or to login
 * otherwise, replacing the whole task. The subscription lives from onStart to onStop. If the
 * activity stops before registration completes, it does not navigate, and the next onStart begins
 * a new registration.
 */
package com.valtavio.consumer.features.shared.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import io.reactivex.rxkotlin.subscribeBy
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.authentication.views.LoginActivity
import com.valtavio.consumer.features.dashboard.views.DashboardActivity
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.networking.NetworkStatus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class TransparentLaunchActivity : Activity() {

    /**
     * Assigned in onStart; onStop can dispose it without a check because Android calls onStop only
     * after onStart.
     */
    private lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Navigation waits for registration to finish; on error it logs and navigates anyway.
        disposable = PushNotificationRegistrationHelper.registerDeviceWithPushNotificationService(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.e(it)
                            openNextScreen()
                        },
                        onSuccess = {
                            openNextScreen()
                        }
                )
    }

    private fun openNextScreen() {
        // A null user resource, or any other status including LOADING, sends the user to login.
        if (SessionManager.getInstance().user.value != null && SessionManager.getInstance().user.value!!.status == NetworkStatus.SUCCESS) {
            with(DashboardActivity.newIntent(this)) {
                // CLEAR_TASK with NEW_TASK empties the task, so Back from the next screen does not
                // return here.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(this)
            }
            finish()
        } else {
            with(LoginActivity.newIntent(this, false)) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(this)
            }
            finish()
        }
    }

    override fun onStop() {
        disposable.dispose()
        super.onStop()
    }
}
