/*
 * Drives PfFirebaseMessagingService directly under Robolectric. The first test delivers the same
 * message three times. The second delivery must leave the posted Notification object unchanged,
 * and the notification's tap intent must open DashboardActivity, which starts
 * DeleteSavedPushNotificationsIntentService. Once that service has run, the third delivery must
 * post a new object. The second test hands the service a fresh Firebase token and follows it into
 * local storage and, after a launch through TransparentLaunchActivity, into the backend's device
 * record for this installation.
 */
package com.valtavio.consumer.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.valtavio.consumer.App;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.pushnotifications.DeleteSavedPushNotificationsIntentService;
import com.valtavio.consumer.features.pushnotifications.NotificationManagerWrapper;
import com.valtavio.consumer.features.pushnotifications.PfFirebaseMessagingService;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.shared.views.TransparentLaunchActivity;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @Test
    public void aMessageIsShownOnceUntilItsTapOpensTheDashboardAndClearsIt() throws Exception {
        Screens.backend();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PfFirebaseMessagingService service = Robolectric.buildService(PfFirebaseMessagingService.class).create().get();
        // A random suffix keeps the text unique, and the text is also the tag used in the
        // notification lookups below, so leftovers from other runs cannot match.
        String text = "Your rebate arrived " + UUID.randomUUID();

        service.onMessageReceived(message(text));
        // The lookup uses the text as tag and the fixed NOTIFICATION_ID, so a re-post with the
        // same text replaces this entry rather than adding another.
        Notification shown = shadowOf(notifications).getNotification(text, NotificationManagerWrapper.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals(text, shadowOf(shown).getContentText());

        service.onMessageReceived(message(text));
        // assertSame checks identity: while the first message is still saved, a repeat must not
        // post a new Notification object.
        assertSame(shown, shadowOf(notifications).getNotification(text, NotificationManagerWrapper.NOTIFICATION_ID));

        // The PendingIntent's saved intent is the one a tap would launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        // The dashboard is created with the tap intent so that it behaves as if it had been opened
        // from the notification.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, tap).create().get();
        Intent started = shadowOf(dashboard).getNextStartedService();
        assertEquals(DeleteSavedPushNotificationsIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the clearing service synchronously; the next delivery must then post a fresh
        // object, which shows that the saved message was cleared.
        Robolectric.buildIntentService(DeleteSavedPushNotificationsIntentService.class, started).create().handleIntent();

        service.onMessageReceived(message(text));
        assertNotSame(shown, shadowOf(notifications).getNotification(text, NotificationManagerWrapper.NOTIFICATION_ID));
    }

    @Test
    public void aNewTokenReachesTheBackendInTheNextDeviceRequest() throws Exception {
        StubBackend backend = Screens.backend();
        Application app = RuntimeEnvironment.getApplication();
        String installationId = PushNotificationRegistrationHelper.getUniqueInstallationId().getResult();
        App.app.deviceRequestMade();
        // Deleting the current token first makes getToken hand out a new token instead of the
        // cached one.
        FirebaseMessaging.getInstance().deleteToken();
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        Robolectric.buildService(PfFirebaseMessagingService.class).create().get().onNewToken(token);
        // The save is waited for rather than assumed, because the launch below must find the new
        // token stored.
        Screens.waitUntil(() -> token.equals(PushNotificationRegistrationHelper.getSavedToken(app)));
        // The launch through TransparentLaunchActivity is what must carry the saved token to the
        // backend.
        Screens.next(Robolectric.buildActivity(TransparentLaunchActivity.class).setup().get());

        // The backend keys devices by installation id; path yields missing nodes instead of null,
        // so the wait simply repeats until DeviceToken matches.
        Screens.waitUntil(() -> token.equals(backend.snapshot().path("devices").path(installationId).path("DeviceToken").asText()));
    }

    /**
     * Builds a RemoteMessage from a raw Bundle, with the text under message and a fixed sender
     * under from.
     */
    private static RemoteMessage message(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("message", text);
        bundle.putString("from", "push-sender");
        return new RemoteMessage(bundle);
    }
}
