/*
 * Static pass-throughs to Glide: each with overload gets a RequestManager for its host and casts
 * it to GlideRequests. The other methods pass cache-directory, singleton setup, teardown and
 * lookup calls on unchanged.
 */
package com.valtavio.consumer.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Entry points to Glide that return the application's GlideRequests.
 */
public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast succeeds only when Glide is set up to produce GlideRequests instances;
        // otherwise it throws ClassCastException.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        // Requests made here follow the fragment's lifecycle and stop and clear along with it.
        return (GlideRequests) Glide.with(fragment);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        // Glide finds the fragment or activity that holds the view and uses its lifecycle.
        return (GlideRequests) Glide.with(view);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void init(@NonNull Glide glide) {
        // Installs the given instance as the process-wide singleton that get and the with calls
        // then use.
        Glide.init(glide);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        // Clears the singleton, so the next get builds a new one.
        Glide.tearDown();
    }

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }
}
