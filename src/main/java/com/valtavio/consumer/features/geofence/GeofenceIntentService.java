/*
 * Handles a one-off intent on the IntentService worker thread by reading the current location and
 * encoding it as a geohash with the same precision argument as CheckLocationWorker. It then passes
 * the geohash to that class's shared request helper. Unlike the worker, it neither compares with
 * nor updates the stored geohash, so every intent with a location triggers a request.
 */
package com.valtavio.consumer.features.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import com.valtavio.consumer.features.location.BackgroundLocationHelper;
import com.valtavio.consumer.utilities.Geohasher;

import timber.log.Timber;

public class GeofenceIntentService  extends IntentService {

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, GeofenceIntentService.class);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Location location = BackgroundLocationHelper.getLocation(this);
        if (location != null) {
            String geohash = Geohasher.encode(location.getLatitude(), location.getLongitude(),
                    7);
            CheckLocationWorker.makeGeofenceRequestAndPostNotifications(getApplicationContext(), location, geohash);
        } else {
            Timber.e("location is null");
        }
    }
}
