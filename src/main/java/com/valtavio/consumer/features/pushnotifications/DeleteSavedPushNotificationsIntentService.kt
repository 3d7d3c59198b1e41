/*
 * Background service that clears the saved push notification messages of one type, which it reads
 * from the intent built by newIntent.
 */
package com.valtavio.consumer.features.pushnotifications

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.valtavio.consumer.storage.PfSharedPreferences

class DeleteSavedPushNotificationsIntentService : IntentService(TAG) {

    override fun onHandleIntent(intent: Intent?) {
        // Type 0 is used when the intent or its extras are missing, and getInt also gives 0 when
        // the key is absent.
        var notificationType = 0
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            notificationType = extras!!.getInt(EXTRA_NOTIFICATION_TYPE)
        }

        val sharedPreferences = PfSharedPreferences(this)
        sharedPreferences.deletePushNotifications(notificationType)
    }

    companion object {

        private val TAG = javaClass.simpleName

        private const val EXTRA_NOTIFICATION_TYPE = "com.valtavio.consumer.notification_type"

        /**
         * Builds the intent that starts this service with the type in EXTRA_NOTIFICATION_TYPE, the
         * key that onHandleIntent reads back.
         */
        fun newIntent(context: Context, notificationType: Int): Intent {
            val intent = Intent(context, DeleteSavedPushNotificationsIntentService::class.java)
            intent.putExtra(EXTRA_NOTIFICATION_TYPE, notificationType)
            return intent
        }
    }
}
