/*
 * Stand-in for LocationSettingsResponse from play-services-location, which needs Google Play
 * services for the settings check. The stand-in SettingsClient answers with it when the device
 * settings allow location.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {

    public LocationSettingsResponse() {
    }
}
