/*
 * Posts a push notification to the system tray and records its message so later ones can be
 * grouped. sendNotification picks a channel on Android O and later, or builder settings on earlier
 * versions. It then picks a title, tap action and group from the notification's typeId: 50001 gets
 * the geofence handling and every other type the general one. It attaches a delete intent that
 * runs DeleteSavedPushNotificationsIntentService for the type and appends the message to the list
 * PfSharedPreferences keeps for that type. Finally it posts the notification, and adds a group
 * summary once that list holds more than one message.
 */
package com.valtavio.consumer.features.pushnotifications

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.valtavio.consumer.R
import com.valtavio.consumer.features.dashboard.views.DashboardActivity
import com.valtavio.consumer.features.merchants.views.MerchantDetailsActivity
import com.valtavio.consumer.features.merchants.views.ShopActivity
import com.valtavio.consumer.features.notifications.models.Notification
import com.valtavio.consumer.storage.PfSharedPreferences
import com.valtavio.consumer.utilities.GlideApp
import java.util.concurrent.ExecutionException
import timber.log.Timber

class NotificationManagerWrapper(private val context: Context) {

    private val notificationManager: NotificationManager

    init {
        this.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Type 50001 maps to the geofence channel with id "50001", and any other type maps to the
     * general channel "50000". Re-creating a channel whose id already exists does not reset the
     * importance or sound the user may have changed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createChannelForType(type: Int): NotificationChannel {
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        val name: String
        val description: String
        val id: String

        if (type == 50001) {
            name = context.getString(R.string.notification_channel_geofence_name)
            description = context.getString(R.string.notification_channel_geofence_description)
            id = "50001"
        } else {
            name = context.getString(R.string.notification_channel_general_name)
            description = context.getString(R.string.notification_channel_general_description)
            id = "50000"
        }

        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(id, name, importance)
        channel.description = description
        channel.setSound(soundUri, audioAttributes)
        channel.enableLights(true)
        channel.lightColor = ContextCompat.getColor(context, R.color.color_primary)
        return channel
    }

    fun sendNotification(notification: Notification) {

        val builder: android.app.Notification.Builder
        val channel: String

        // From Android O, sound, lights and importance come from the channel; before it they are
        // set on each builder, with lights on for 500 ms and off for 5000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = createChannelForType(notification.typeId)

            notificationManager.createNotificationChannel(notificationChannel)

            val channelId = notificationChannel.id

            val message = notification.message
            builder = android.app.Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(context.resources.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
        } else {
            val message = notification.message
            builder = android.app.Notification.Builder(context)
                .setPriority(android.app.Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setLights(ContextCompat.getColor(context, R.color.color_primary), 500, 5000)
        }

        // When the user dismisses the notification, the service clears the saved messages of this
        // type, so the count below starts over.
        val deleteIntent = DeleteSavedPushNotificationsIntentService.newIntent(context, notification.typeId)

        // The type is the request code, so each type has its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an earlier one of the same type.
        val deletePendingIntent = PendingIntent.getService(context,
            notification.typeId,
            deleteIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val contentTitle: String
        val contentIntent: PendingIntent
        var icon: Bitmap? = null
        var group: String?

        if (notification.typeId == 50001) {
            // Geofence notifications with a sender take the sender's name as title and open that
            // merchant's details; without a sender they use the app name and open the shop screen.
            if (notification.sender != null) {
                contentTitle = notification.sender!!.name
                try {
                    // submit().get() blocks until Glide loads the bitmap, which Glide refuses to
                    // do on the main thread; a caught failure leaves icon null and the
                    // notification is posted without a large icon.
                    icon = GlideApp.with(context).asBitmap().load(notification.sender!!.imageUrl).submit().get()
                } catch (e: ExecutionException) {
                    Timber.e(e.message.toString())
                } catch (e: InterruptedException) {
                    Timber.e(e.message.toString())
                }

                // The request code comes from the merchant guid, so each merchant keeps its own
                // PendingIntent for this activity.
                contentIntent = PendingIntent.getActivity(context,
                    notification.sender!!.guid.hashCode(),
                    MerchantDetailsActivity.newIntent(context, notification.sender!!.guid),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                contentTitle = context.resources.getString(R.string.app_name)

                contentIntent = PendingIntent.getActivity(context,
                    0,
                    ShopActivity.newIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
            group = PF_GEOFENCE_GROUP_KEY
        } else {
            // All other types open the dashboard and share the general group.
            contentTitle = context.resources.getString(R.string.app_name)

            contentIntent = PendingIntent.getActivity(context,
                0,
                DashboardActivity.newIntent(context, true),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            group = PF_GENERAL_GROUP_KEY
        }

        builder.setContentTitle(contentTitle)
            .setContentIntent(contentIntent)
            .setDeleteIntent(deletePendingIntent)
            .setGroup(group)

        if (icon != null) {
            builder.setLargeIcon(icon)
        }

        val type = notification.typeId
        val message = notification.message

        val pfSharedPreferences = PfSharedPreferences(context)
        val pushNotifications = pfSharedPreferences.getPushNotifications(type)

        // Only non-empty messages are saved, yet the list size read here still decides whether the
        // summary below is posted.
        if (!TextUtils.isEmpty(message)) {
            pushNotifications.add(message)
            pfSharedPreferences.savePushNotifications(type, pushNotifications)
        }

        // Holds the group key, the same one set with setGroup above, so the summary joins the
        // right group.
        channel = if (notification.typeId == 50001) PF_GEOFENCE_GROUP_KEY else PF_GENERAL_GROUP_KEY
        builder.setStyle(android.app.Notification.BigTextStyle().bigText(message))

        // The message text is the tag and the id is always 1, so a new notification with identical
        // text replaces the earlier one while different texts stack up.
        notificationManager.notify(message, NOTIFICATION_ID, builder.build())

        // Several saved messages of this type: post a group summary as well
        if (pushNotifications.size > 1) {
            // Example: a second geofence message makes the saved list size 2, so a summary is
            // posted with tag "com.valtavio.consumer.geofence" and id 1, replacing any earlier
            // summary of that group.
            val summary = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    android.app.Notification.Builder(context, createChannelForType(notification.typeId).id)
                else
                    android.app.Notification.Builder(context))
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setGroup(channel)
                .setGroupSummary(true)

            notificationManager.notify(channel, NOTIFICATION_ID, summary.build())
        }
    }

    companion object {

        /**
         * Shared by every posted notification; the tag passed to notify keeps them apart.
         */
        const val NOTIFICATION_ID = 1
        const val PF_GENERAL_GROUP_KEY = "com.valtavio.consumer"
        const val PF_GEOFENCE_GROUP_KEY = "com.valtavio.consumer.geofence"
    }
}
