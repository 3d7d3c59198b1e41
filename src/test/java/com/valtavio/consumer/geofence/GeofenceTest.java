/*
 * Drives the geofence feature end to end under Robolectric. It grants fine-location permission and
 * places a simulated GPS fix on a seeded merchant, then turns the setting on from Settings and
 * checks that a single tagged CheckLocationWorker is tracked, with its id stored in the geofence
 * preferences. It runs that worker twice by hand through runCheck and checks there is one
 * notification for the merchant and that it is not reposted. It follows the notification's tap
 * into the merchant's details, then checks that logout clears the stored id and cancels the work.
 * The fix must exist before the worker runs.
 */
package com.valtavio.consumer.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.util.concurrent.ListenableFuture;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.geofence.CheckLocationWorker;
import com.valtavio.consumer.features.merchants.views.MerchantDetailsActivity;
import com.valtavio.consumer.more.MoreTest;
import com.valtavio.consumer.storage.PfSharedPreferencesGeofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GeofenceTest {

    @Test
    public void theCheckPostsTheNearestMerchantOnceAndItsTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The merchant is looked up by its address in the backend snapshot, so its name, guid and
        // coordinates below all come from the same record.
        JsonNode merchant = merchantAt("27 Tourney Rd");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix sits exactly on the merchant's LAT and LON, so that merchant is at zero distance
        // from the device; setTime stamps it with the current wall time rather than leaving it at
        // zero.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(merchant.path("LAT").asDouble());
        here.setLongitude(merchant.path("LON").asDouble());
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Activity more = MoreTest.openMore();
        Screens.click(more.findViewById(R.id.moreRecyclerView), "Settings");
        Activity settings = Screens.next(more);
        // The row shows once the member's settings, which hold its switch, have come.
        View geofence = settings.findViewById(R.id.settings_geofence_switch);
        Screens.waitUntil(() -> geofence.getVisibility() == View.VISIBLE && geofence.isShown());
        // The switch shows the stored preference, on by default, while nothing tracks yet: off, then on.
        geofence.performClick();
        geofence.performClick();
        // Work is looked up by the tag equal to the worker's class name; after the off-then-on
        // clicks exactly one entry must exist, and its id must match the one kept in geofence
        // preferences, which logout clears later.
        List<WorkInfo> tracked = WorkManager.getInstance(app).getWorkInfosByTag(CheckLocationWorker.class.getName()).get();
        assertEquals(1, tracked.size());
        UUID workId = tracked.get(0).getId();
        assertEquals(workId.toString(), new PfSharedPreferencesGeofence(app).getWorkCheckLocationId());

        // The first check posts one notification on channel "50001", titled with the merchant's
        // name, whose text includes the merchant's address.
        runCheck(app, workId);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("50001", shown.getChannelId());
        assertEquals("Harbor Hotels", shadowOf(shown).getContentTitle());
        assertTrue(shadowOf(shown).getContentText().toString().contains("27 Tourney Rd"));

        // A second check must not notify again: the count stays 1 and assertSame shows the
        // recorded notification object is still the first one, not a replacement.
        runCheck(app, workId);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertSame(shown, shadowOf(notifications).getAllNotifications().get(0));

        // The PendingIntent's saved intent carries the merchant's MGID; starting
        // MerchantDetailsActivity with that same intent and waiting for the merchant's MN name
        // shows the tap opens that merchant.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(merchant.path("MGID").asText(), tap.getStringExtra(MerchantDetailsActivity.ARG_KEY_MERCHANT_GUID));
        Activity details = Robolectric.buildActivity(MerchantDetailsActivity.class, tap).setup().get();
        Screens.waitUntil(() -> Screens.texts(details.getWindow().getDecorView()).contains(merchant.path("MN").asText()));

        // Logout both removes the stored work id and leaves the tracked request in the CANCELLED
        // state.
        SessionManager.getInstance().logout();
        assertNull(new PfSharedPreferencesGeofence(app).getWorkCheckLocationId());
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(workId).get().getState());
    }

    /**
     * Scans the snapshot's merchants for an ALO equal to the address and returns the first match;
     * if no seeded merchant has that address, it fails with an AssertionError naming the address.
     */
    private static JsonNode merchantAt(String address) throws Exception {
        for (JsonNode merchant : Screens.backend().snapshot().path("merchants")) {
            if (address.equals(merchant.path("ALO").asText())) {
                return merchant;
            }
        }
        throw new AssertionError("No merchant at " + address);
    }

    /** Runs the tracked CheckLocationWorker the way WorkManager's WorkerWrapper does. */
    private static void runCheck(Context context, UUID workId) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        Configuration configuration = workManager.getConfiguration();
        // The parameters reuse the tracked request's id with empty input, no tags, fresh runtime
        // extras and a run attempt count of 0, and take their executors, factory and updaters from
        // the live WorkManager.
        WorkerParameters parameters = new WorkerParameters(workId, Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, configuration.getExecutor(), workManager.getWorkTaskExecutor(),
                configuration.getWorkerFactory(),
                new WorkProgressUpdater(workManager.getWorkDatabase(), workManager.getWorkTaskExecutor()),
                new WorkForegroundUpdater(workManager.getWorkDatabase(), workManager.getProcessor(), workManager.getWorkTaskExecutor()));
        // The configured factory is asked first and falls back to building the class by name; a
        // null worker fails here rather than at startWork.
        ListenableWorker worker = configuration.getWorkerFactory()
                .createWorkerWithDefaultFallback(context, CheckLocationWorker.class.getName(), parameters);
        assertNotNull(worker);
        // startWork returns a future; the test waits for it to finish and accepts only
        // Result.success(), so a retry or failure result fails the check.
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        Screens.waitUntil(result::isDone);
        assertEquals(ListenableWorker.Result.success(), result.get());
    }
}
