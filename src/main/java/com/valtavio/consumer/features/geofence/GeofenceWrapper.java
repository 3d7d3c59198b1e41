/*
 * Contract for starting and stopping background location tracking with a Context.
 */
package com.valtavio.consumer.features.geofence;

import android.content.Context;

public interface GeofenceWrapper {
    void startTracking(Context context);
    void stopTracking(Context context);
}
