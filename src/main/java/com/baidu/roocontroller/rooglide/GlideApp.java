package com.baidu.roocontroller.rooglide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.e_2;

import java.io.File;

/**
 * Entry point to Glide for this app, handing out {@link GlideRequests}
 * for a context, activity, fragment or view.
 */
public final class GlideApp {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private GlideApp() {
    }


    @Nullable
    public static File getPhotoCacheDir(Context context) {
        return e_2.a(context);
    }


    @Nullable
    public static File getPhotoCacheDir(Context context, String cacheName) {
        return e_2.a(context, cacheName);
    }


    public static e_2 get(Context context) {
        return e_2.b(context);
    }


    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(e_2 glide) {
        e_2.a(glide);
    }


    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        e_2.a();
    }


    /**
     * Each with() overload casts the result to GlideRequests. If the returned object is some other
     * type, the cast throws ClassCastException.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) e_2.c(context);
    }


    public static GlideRequests with(Activity activity) {
        return (GlideRequests) e_2.a(activity);
    }


    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) e_2.a(activity);
    }


    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) e_2.a(fragment);
    }


    /**
     * This overload takes the support-library Fragment, while the one above takes the platform
     * Fragment. The parameter's static type picks which one runs.
     */
    public static GlideRequests with(android.support.v4.app.Fragment fragment) {
        return (GlideRequests) e_2.a(fragment);
    }


    public static GlideRequests with(View view) {
        return (GlideRequests) e_2.a(view);
    }
}
