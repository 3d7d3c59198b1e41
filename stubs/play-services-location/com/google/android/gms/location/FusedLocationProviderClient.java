/*
 * Stand-in for FusedLocationProviderClient from play-services-location, which needs a connection
 * to Google Play services. This one answers from Android's LocationManager: the last location is
 * the newer of the GPS and network providers' last known fixes, or null when neither has one.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    public FusedLocationProviderClient(Activity activity) {
        this.context = activity;
    }

    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null) {
                return Tasks.forResult(network);
            }
            if (network == null) {
                return Tasks.forResult(gps);
            }
            return Tasks.forResult(network.getTime() > gps.getTime() ? network : gps);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
