/*
 * Checks that a dashboard opened with every location provider off asks for the device's location
 * settings, and that after the request's positive result the app's shared location repository
 * takes the new GPS fix.
 */
package com.valtavio.consumer.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.location.LocationHelper;
import com.valtavio.consumer.features.location.LocationRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Fine location is granted, yet both providers are off, so location is unavailable.
     */
    @Test
    public void withLocationOffTheDashboardAsksToTurnItOnAndThenUsesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Activity dashboard = Screens.signIn();
        // The dashboard raised the settings request through an intent sender, under the helper's
        // request code.
        assertEquals(LocationHelper.REQUEST_CHECK_DEVICE_LOCATION_SETTINGS,
                shadowOf(dashboard).getLastIntentSenderRequest().requestCode);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.4151);
        here.setLongitude(-118.5581);
        here.setTime(System.currentTimeMillis());
        // GPS is turned on and a fix is fed in before the settings result is reported, so a
        // location is ready when the app asks again.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.simulateLocation(here);
        shadowOf(dashboard).callOnActivityResult(LocationHelper.REQUEST_CHECK_DEVICE_LOCATION_SETTINGS, Activity.RESULT_OK, null);

        // The repository is a single shared instance; the wait ends once it holds this fix's
        // latitude.
        Screens.waitUntil(() -> LocationRepository.INSTANCE.getLocation().getValue() != null
                && LocationRepository.INSTANCE.getLocation().getValue().getLatitude() == 34.4151);
    }
}
