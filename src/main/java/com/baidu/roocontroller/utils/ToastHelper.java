/*
 * Shows custom-layout toasts from any thread. ToastBuilder collects the layout, text, duration and
 * position, and showToast builds and shows the Toast on the main looper. When called from another
 * thread, it posts that work through a main-thread Handler. With the exclusive flag, the
 * previously shown toast is cancelled first, and sToast always ends up holding the most recent
 * toast.
 */
package com.baidu.roocontroller.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.roocontroller.R;
import com.baidu.roocore.utils.BDLog;

/**
 * Toast工具类
 */
public enum ToastHelper {

    /**
     * The single enum constant is the one shared instance, and it holds the context set by init.
     */
    instance;

    private static final String TAG = "ToastHelper";

    /**
     * Bound to the main looper so that background callers still get their toasts built and shown
     * on the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The last shown toast; it is only read and written inside showToastInternal, which always
     * runs on the main thread.
     */
    private static Toast sToast;

    private Context ctx;

    public void init(Context ctx) {
        this.ctx = ctx;
    }

    public void unInit() {
        this.ctx = null;
    }

    public static void showToast(final ToastBuilder builder, final boolean exclusive) {
        // On the main thread the toast is built and shown at once; otherwise building is deferred
        // as well, so the view is also inflated on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastInternal(builder.build(), exclusive);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(builder.build(), exclusive);
                }
            });
        }
    }

    private static void showToastInternal(Toast toast, boolean exclusive) {
        // Non-exclusive calls still replace sToast, so a later exclusive call cancels only the
        // newest toast, not earlier ones still showing.
        if (exclusive && sToast != null) {
            sToast.cancel();
            BDLog.i(TAG, "cancel toast : " + sToast.toString());
        }
        toast.show();
        sToast = toast;
    }

    public static class ToastBuilder {
        /**
         * Any layout used here must contain a TextView with id text, because build looks it up and
         * sets the text on it.
         */
        private int layoutId = R.layout.toast;
        private String text;
        private int duration = Toast.LENGTH_SHORT;
        private int gravity = 0;
        private int offsetX = 0;
        private int offsetY = 0;

        private Context context;

        public ToastBuilder(Context context) {
            // Keeps the application context so the builder does not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        public ToastBuilder layout(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public ToastBuilder text(@StringRes int resId) {
            text = context.getString(resId);
            return this;
        }

        public ToastBuilder text(String text) {
            this.text = text;
            return this;
        }

        public ToastBuilder duration(int duration) {
            // Other values are ignored and the previous duration stays; for example,
            // duration(3000) leaves LENGTH_SHORT.
            if (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
                this.duration = duration;
            }
            return this;
        }

        public ToastBuilder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ToastBuilder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        private Toast build() {
            Toast toast = new Toast(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View layout = layoutInflater.inflate(layoutId, null);
            TextView textView = (TextView)layout.findViewById(R.id.text);
            textView.setText(text);
            toast.setView(layout);
            toast.setDuration(duration);
            // A gravity of 0 keeps the toast's default position, and offsetX and offsetY are then
            // not applied.
            if (gravity != 0) {
                toast.setGravity(gravity, offsetX, offsetY);
            }
            return toast;
        }
    }

}
