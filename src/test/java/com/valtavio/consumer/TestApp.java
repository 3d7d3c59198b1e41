package com.valtavio.consumer;

import androidx.lifecycle.ViewModelProvider;

import com.valtavio.consumer.stub.AndroidKeyStoreProvider;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as each test starts it (robolectric.properties): in a new process, as Screens.newProcess() sets one up,
 * with the key store provider the platform installs in every app process.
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
    }
}
