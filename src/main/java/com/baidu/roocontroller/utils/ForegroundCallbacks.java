package com.baidu.roocontroller.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.roocontroller.fragment.InstallTvDialogFragment;
import com.baidu.roocore.event.ShowInstallMethodEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front and whether the app is in the background, and shows the
 * install-TV-helper window over whatever activity is in front; after a failed helper push, in the
 * process whose activity is in front, its install-method style.
 */
public enum ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    public static class CaptureClickStateEvent {
        public final boolean clicked;

        public CaptureClickStateEvent(boolean clicked) {
            this.clicked = clicked;
        }
    }

    public static class ShowInstallTvStateEvent {
        public final boolean showing;
        public final int type;

        public ShowInstallTvStateEvent(boolean showing, int type) {
            this.showing = showing;
            this.type = type;
        }
    }

    public static class ShowTvInstallWindows {
        public final int type;
        public final int fromType;

        public ShowTvInstallWindows(int type) {
            this(type, 0);
        }

        public ShowTvInstallWindows(int type, int fromType) {
            this.type = type;
            this.fromType = fromType;
        }
    }

    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);
    private int started = 0;

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    public boolean isBackground() {
        return started <= 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowTvInstallWindows(ShowTvInstallWindows event) {
        Activity activity = activityWeakReference.get();
        if (activity instanceof AppCompatActivity && !activity.isFinishing()) {
            new InstallTvDialogFragment((AppCompatActivity) activity).showTvInstallWindows(event.type, event.fromType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowInstallMethodEvent(ShowInstallMethodEvent event) {
        if (!isBackground()) {
            handleShowTvInstallWindows(new ShowTvInstallWindows(0, 1));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activityWeakReference.get() == activity) {
            activityWeakReference = new WeakReference<>(null);
        }
    }
}
