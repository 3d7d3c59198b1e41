/*
 * Sends screen views to Firebase Analytics as SCREEN_VIEW events and drops generic events; it also
 * exposes a shared instance.
 */
package com.valtavio.consumer.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.valtavio.consumer.App

class FirebaseAnalyticsWrapper : AnalyticsDelegate {

    /**
     * Resolved from App.app once, when the instance is created.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(App.app)

    override fun sendEvent(category: String?, action: String?, name: String?) = Unit

    override fun sendScreen(screenName: String?, screenId: Int, screen: String?) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                // screenId and screen are unused; every screen reports the same class name.
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, FirebaseClassName)
            }
        )
    }

    companion object {
        const val FirebaseClassName = "MainActivity"

        @JvmStatic
        val instance = FirebaseAnalyticsWrapper()
    }
}
