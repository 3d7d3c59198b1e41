/*
 * Implements GeofenceWrapper with WorkManager. startTracking enqueues a periodic
 * CheckLocationWorker and stores its request id in geofence preferences. stopTracking reads that
 * id back to cancel the work, so the two methods share state only through those preferences.
 */
package com.valtavio.consumer.features.geofence;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.valtavio.consumer.storage.PfSharedPreferencesGeofence;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class WorkManagerGeofenceWrapper implements GeofenceWrapper {
    public static final String TAG = "WorkManagerGeofenceWrapper";

    public WorkManagerGeofenceWrapper() {

    }

    @Override
    public void startTracking(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();

        // Runs every 15 minutes, the shortest period WorkManager allows, and only while the device
        // is connected and the battery is not low.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(CheckLocationWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        String id = String.valueOf(myWorkRequest.getId());
        PfSharedPreferencesGeofence sharedPreferences = new PfSharedPreferencesGeofence(context);
        sharedPreferences.saveWorkCheckLocationId(id);

        WorkManager mInstance = WorkManager.getInstance(context);
        mInstance.enqueue(myWorkRequest);
    }

    @Override
    public void stopTracking(Context context) {
        PfSharedPreferencesGeofence sharedPreferences = new PfSharedPreferencesGeofence(context);
        // With no stored id, nothing is cancelled. A stored id is deleted after cancelling, so a
        // second stop does nothing.
        String id = sharedPreferences.getWorkCheckLocationId();
        if (id != null) {
            WorkManager mInstance = WorkManager.getInstance(context);
            UUID uuid = UUID.fromString(id);
            mInstance.cancelWorkById(uuid);
            sharedPreferences.deleteWorkCheckLocationId();
        }
    }
}
