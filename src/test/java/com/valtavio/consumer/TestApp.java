package com.valtavio.consumer;

/** The app as each test starts it (robolectric.properties): in a new process, as Screens.newProcess() sets one up. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Screens.newProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
