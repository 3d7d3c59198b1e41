/*
 * Checks under Robolectric that each run of App.onCreate adds one to the stored launch count.
 */
package com.valtavio.consumer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void eachStartCountsOneMoreLaunch() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate once while setting up the application, so the count
        // starts at 1.
        assertEquals(1, App.sharedPreferences.getIntegerPreference("location_app_opened_count", 0));

        app.onCreate();

        assertEquals(2, App.sharedPreferences.getIntegerPreference("location_app_opened_count", 0));
    }
}
