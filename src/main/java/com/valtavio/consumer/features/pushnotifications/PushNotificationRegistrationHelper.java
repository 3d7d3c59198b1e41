package com.valtavio.consumer.features.pushnotifications;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.storage.PfSharedPreferences;

import io.reactivex.Single;

import timber.log.Timber;

/**
 * PushNotificationRegistrationHelper registers the current device with the push notification
 * service and keeps the resulting token in the shared preferences.
 *
 * RxJava and Google Play services Tasks are both used as return types, depending on what is most
 * useful to the callers.
 */

public class PushNotificationRegistrationHelper {

    public Context context;

    public PushNotificationRegistrationHelper(Context context) {
        this.context = context;
    }

    /**
     * Clears the saved token before asking Firebase to delete its own, so the local copy is gone
     * even if the returned task fails.
     */
    public static Task<Void> deleteToken(Context context) {
        new PfSharedPreferences(context).deletePushNotificationToken();
        return FirebaseMessaging.getInstance().deleteToken();
    }

    public static String getSavedToken(Context context) {
        return new PfSharedPreferences(context).getPushNotificationToken();
    }

    public static Task<String> getUniqueInstallationId() {
        return FirebaseInstallations.getInstance().getId();
    }

    /**
     * Dropping the saved token is what forces a new fetch, because registration skips Firebase
     * whenever a token is already saved.
     */
    public static Single<String> refreshToken(Context context) {
        PfSharedPreferences prefs = new PfSharedPreferences(context);
        prefs.deletePushNotificationToken();
        return PushNotificationRegistrationHelper.registerDeviceWithPushNotificationService(context);
    }

    /**
     * The Single emits an empty string when notifications are off or a token is already saved.
     * Only the fetch branch goes to Firebase.
     */
    public static Single<String> registerDeviceWithPushNotificationService(Context context) {
        String result_deviceToken = "";

        // Feature flag for enabling/disabling all push notifications in the app
        boolean areAllPushNotificationsEnabled = context.getResources().getBoolean(R.bool.feature_push_notifications);
        boolean areButtonCaptureNotificationsEnabled = new PfSharedPreferences(context).getAppNotificationPreference();


        // only go forward if notifications are enabled for the app and the user
        // has allowed app notifications in the settings.
        if (areAllPushNotificationsEnabled && areButtonCaptureNotificationsEnabled) {
            // This instance only supplies the context that the success listener needs to write the
            // token.
            PushNotificationRegistrationHelper pushRegHelper = new PushNotificationRegistrationHelper(context);

            String token = getSavedToken(context);
            // A fetch happens only when no token is saved. The listener stores the token only on
            // success, so a failed fetch leaves nothing saved.
            if (token == null) {
                return TaskExtensionsKt.toDeferedSingle(FirebaseMessaging.getInstance()
                        .getToken()
                        .addOnSuccessListener(pushRegHelper::registerDeviceWithPushNotificationServer));
            } else {
                Timber.i("FCM Token already saved");
            }
        } else {
            Timber.v("push notifications disabled for this device");
        }

        return Single.just(result_deviceToken);
    }

    /**
     * Saves the FCM registration token received for this device.
     */
    private void registerDeviceWithPushNotificationServer(String fcmRegToken) {
        Timber.i("FCM Token received");

        PfSharedPreferences prefs = new PfSharedPreferences(context);
        prefs.savePushNotificationToken(fcmRegToken);
    }
}
