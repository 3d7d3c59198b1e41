package com.valtavio.consumer.features.pushnotifications

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valtavio.consumer.App
import io.reactivex.rxkotlin.subscribeBy
import com.valtavio.consumer.features.notifications.models.Notification
import com.valtavio.consumer.storage.PfSharedPreferences
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Receives push messages and token changes. A notification is shown only for a non-empty "message"
 * entry in the data map.
 */
class PfFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Assigned only in onNewToken, so onDestroy has to check that it was initialized before
     * disposing it.
     */
    lateinit var disposable: Disposable

    override fun onDestroy() {
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        super.onDestroy()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notificationManager = NotificationManagerWrapper(this)

        // The data map of the RemoteMessage may be null. In that case it is
        // built here from the message bundle, keeping only string values.
        if (message.data == null) {
            message.data = message.bundle
                .keySet()
                .fold(ArrayMap<String, String>()) { map, key ->
                    // filter out keys Google uses for its own purposes
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                        key != "from" && key != "message_type" && key != "collapse_key"
                    ) {
                        (message.bundle.get(key) as? String)?.let { map[key] = it }
                    }

                    map
                }
        }

        // A missing "message" entry becomes an empty string, and nothing is shown for it below.
        val notificationMessage = message.data["message"]?.toString() ?: ""

        if (!TextUtils.isEmpty(notificationMessage)) {
            // The payload carries no notification id, so a fixed one is used for
            // new messages.
            val currentNewMessageNotificationId = 50000

            // Messages that were already shown are skipped so the same message
            // does not appear twice in the status bar.
            val previouslyShownMessages = PfSharedPreferences(this)
                .getPushNotifications(currentNewMessageNotificationId)

            // Messages are matched by their exact text against those stored under the fixed id.
            if (!previouslyShownMessages.contains(notificationMessage)) {
                val notification = Notification(
                    currentNewMessageNotificationId,
                    notificationMessage
                )

                notificationManager.sendNotification(notification)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // A new token was generated, so the server has to learn about it to be
        // able to keep reaching this instance of the app.
        with(App.app) {
            // Re-send the device so it carries the latest token.
            doMakeDeviceRequest()
        }

        // Each new token replaces the stored subscription. Both the work and the callbacks stay on
        // io threads because the result is only logged.
        disposable = PushNotificationRegistrationHelper.refreshToken(this)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeBy(onError = {
                Timber.e(it)
            }, onSuccess = {
                Timber.d("PFFirebaseMessagingService: onNewToken")
            })
    }
}
