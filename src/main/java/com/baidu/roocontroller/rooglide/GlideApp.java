/*
 * Static entry point to Glide for the app: each method forwards to the Glide method of the same
 * name. Every with overload casts the RequestManager that Glide returns to GlideRequests. That
 * cast succeeds only if the returned object is a GlideRequests; otherwise a ClassCastException is
 * thrown. The private constructor prevents instantiation.
 */
package com.baidu.roocontroller.rooglide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Entry point to Glide for this app, handing out {@link GlideRequests}
 * for a context, activity, fragment or view.
 */
public final class GlideApp {

    private GlideApp() {
    }


    /**
     * May return null, as the annotation states, when no cache directory is available.
     */
    @Nullable
    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }


    @Nullable
    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }


    public static Glide get(Context context) {
        return Glide.get(context);
    }


    /**
     * Test-only hooks that replace or clear Glide's singleton instance. The lint suppression
     * allows this class to call Glide's test-visible methods.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(Glide glide) {
        Glide.init(glide);
    }


    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        Glide.tearDown();
    }


    /**
     * The overload is chosen by the argument's static type, so an Activity held in a Context
     * variable goes through this method rather than with(Activity).
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }


    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }


    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }


    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }


    public static GlideRequests with(android.support.v4.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }


    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
