/*
 * Sets up process-wide state when the app process starts and keeps a few runtime flags for the
 * rest of the app to read. onCreate publishes the instance in a static field, opens the
 * shared-preferences wrapper and starts the time-zone library. It then turns on analytics and
 * crash reporting only when their resource flags say so, resets the flags and bumps a launch
 * counter. The synchronized accessors below read and change those flags under the instance lock.
 */
package com.valtavio.consumer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.valtavio.consumer.analytics.FirebaseAnalyticsWrapper;
import com.valtavio.consumer.storage.PfSharedPreferences;

public class App extends Application implements Configuration.Provider {
    public static final String TAG = "ValtaVio App";

    /**
     * Stays null until onCreate runs; code that reaches resources through it, such as
     * SpendingAccount, depends on that having happened.
     */
    public static App app;
    public static PfSharedPreferences sharedPreferences;

    public boolean requiredNewVersion, shouldMakeDeviceRequest, deviceEnabled;

    public static final int VALTAVIO = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup so that code run by the later steps can already reach
        // the instance.
        app = this;
        sharedPreferences = new PfSharedPreferences(this);

        AndroidThreeTen.init(this);

        if (getResources().getBoolean(R.bool.feature_analytics)) {
            FirebaseAnalyticsWrapper.getInstance();
        }

        if (getResources().getBoolean(R.bool.feature_crash_tracking)) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }

        // These values are not persisted, so every new process starts with a device request due,
        // the device enabled and no update required.
        shouldMakeDeviceRequest = true;
        deviceEnabled = true;
        requiredNewVersion = false;
        // Read, increment, write: on first launch the default 0 is read and 1 is stored, and each
        // later launch adds one.
        int count = sharedPreferences.getIntegerPreference(
                "location_app_opened_count", 0);
        sharedPreferences.saveIntegerPreference("location_app_opened_count", ++count);
    }

    /** WorkManager starts with this when the geofence check first asks for it. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public synchronized void requireNewVersion() {
        requiredNewVersion = true;
    }

    public synchronized boolean isRequiredNewVersion() {
        return requiredNewVersion;
    }

    public synchronized boolean shouldMakeDeviceRequest() {
        return shouldMakeDeviceRequest;
    }

    /**
     * Pairs with deviceRequestMade; the flag is true until a request is recorded as done and can
     * be raised again here.
     */
    public synchronized void doMakeDeviceRequest() {
        shouldMakeDeviceRequest = true;
    }

    public synchronized void deviceRequestMade() {
        shouldMakeDeviceRequest = false;
    }

    public synchronized boolean isDeviceEnabled() {
        return deviceEnabled;
    }

    public synchronized void disableDevice() {
        deviceEnabled = false;
    }
}
