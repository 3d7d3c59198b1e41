/*
 * Wraps a Google Analytics tracker behind AnalyticsDelegate as one lazily created shared instance.
 * init must run with a Context before any send call, because both send methods throw
 * IllegalStateException while the tracker is missing. Once the tracker exists, blank required
 * arguments are only logged through Timber and nothing is sent, so bad input never throws. Events
 * carry a category, an action and an optional label; screen views carry a name and an optional
 * custom dimension.
 */
package com.valtavio.consumer.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtavio.consumer.R;

import timber.log.Timber;

public class GoogleAnalyticsWrapper implements AnalyticsDelegate {
    public static final String TAG = "GoogleAnalyticsWrapper";
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * built instance.
     */
    public static volatile GoogleAnalyticsWrapper googleAnalyticsWrapper;
    public Tracker gaTracker;

    public static GoogleAnalyticsWrapper getInstance() {
        if (googleAnalyticsWrapper == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (GoogleAnalyticsWrapper.class) {
                if (googleAnalyticsWrapper == null) {
                    googleAnalyticsWrapper = new GoogleAnalyticsWrapper();
                }
            }
        }
        return googleAnalyticsWrapper;
    }

    /**
     * Builds the tracker only once, so repeat calls do nothing. The tracker takes its settings
     * from the global_tracker XML.
     */
    public void init(Context context) {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        }
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        if (gaTracker != null) {
            if (!TextUtils.isEmpty(category)) {
                if (!TextUtils.isEmpty(action)) {
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    // "&ec", "&ea" and "&el" are the Measurement Protocol keys for event category,
                    // action and label; an empty label is simply left out of the hit.
                    builder.set("&ec", category);
                    builder.set("&ea", action);
                    if (!TextUtils.isEmpty(label)) {
                        builder.set("&el", label);
                    }
                    gaTracker.send(builder.build());
                } else {
                    Timber.e("action is null or empty");
                }
            } else {
                Timber.e("category is null or empty");
            }
        } else {
            // A missing tracker is treated as a call-order error and throws, unlike blank
            // arguments, which are only logged.
            throw new IllegalStateException("GA Tracker was never initialized");
        }
    }

    /**
     * Send a screen view.
     * @param screen Only required parameter
     * @param dimension Set to -1 if no dimension is to be set.
     * @param dimensionValue Required if {@code dimension} > 0. Set to null if not required.
     * */
    @Override
    public void sendScreen(String screen, int dimension, String dimensionValue) {
        if (gaTracker != null) {
            if (!TextUtils.isEmpty(screen)) {
                // Set on the tracker itself rather than on this hit, so the screen name also stays
                // on later hits from the same tracker.
                gaTracker.set("&cd", screen);
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                // Only positive indexes count: with -1 or 0 no dimension is added, while with 2
                // the value is sent at index 2, even when it is null.
                if (dimension > 0) {
                    builder.setCustomDimension(dimension, dimensionValue);
                }
                gaTracker.send(builder.build());
            } else {
                Timber.e("screenName is null or empty");
            }
        } else {
            throw new IllegalStateException("GA Tracker was never initialized");
        }
    }
}
