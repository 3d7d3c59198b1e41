/*
 * Returns a cached last-known device location without asking for a new fix. The GPS provider is
 * tried first, and only when it has nothing cached are all enabled providers scanned, keeping the
 * fix with the smallest accuracy radius. The result is null when fine location permission is
 * missing, which is logged, or when no provider holds a fix.
 */
package com.valtavio.consumer.features.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

public class BackgroundLocationHelper {

    public static final String TAG = "BackgroundLocationHelper";

    @SuppressWarnings({"MissingPermission"})
    public static Location getLocation(Context context) {

        Location location = null;
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // A grant of coarse location alone fails this check and also ends in null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // If GPS unavailable, check other providers.
            if (location == null) {

                // Best location accuracy
                float bestAccuracy = Float.MAX_VALUE;

                // Get the best last-known location provided by all providers.
                for (String provider : lm.getProviders(true)) {

                    Location lastKnownLocation = lm.getLastKnownLocation(provider);

                    // The first non-null fix is always kept because location is still null; after
                    // that a fix replaces it only with a strictly smaller radius, so 12 m beats 40
                    // m and a tie keeps the earlier provider.
                    if (lastKnownLocation != null &&
                            (location == null || lastKnownLocation.getAccuracy() < bestAccuracy)) {

                        // Save current location if it's still the best one.
                        location = lastKnownLocation;
                        bestAccuracy = lastKnownLocation.getAccuracy();
                    }
                }
            }
        } else {
            Timber.e("Location permission not granted");
        }

        return location;
    }
}
