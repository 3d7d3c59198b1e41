package com.valtavio.consumer;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.valtavio.consumer.stub.AndroidKeyStoreProvider;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as each test starts it (robolectric.properties): in a new process, as Screens.newProcess() sets one up,
 * with the key store provider the platform installs in every app process, and ended with the test (onTerminate).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        // The view model factory is kept for the process: an earlier test's would hand its application to this test's view models.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        try {
            Screens.newProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // The screens this test opens, which end with it (onTerminate).
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Screens.OPEN.put(activity, Lifecycle.State.CREATED);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Screens.OPEN.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Screens.OPEN.put(activity, Lifecycle.State.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Screens.OPEN.put(activity, Lifecycle.State.RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Screens.OPEN.put(activity, Lifecycle.State.STARTED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Screens.OPEN.put(activity, Lifecycle.State.CREATED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Robolectric ends each test's application here, before it clears the test's looper. */
    @Override
    public void onTerminate() {
        try {
            Screens.endProcess();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
