/*
 * Starts and stops the app's push service through a single enum instance. init starts the SDK,
 * installs a custom notification layout and sets a nightly quiet period, but only when the app
 * config enables the push service. close stops the service, and open simply reruns init. The
 * application context is captured once, when the enum is first used.
 */
package com.baidu.roocontroller.receiver;

import android.app.Notification;
import android.content.Context;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocore.utils.BDLog;

public enum BDPushSDKUtil {
    INSTANCE;

    private static final String BDYUN_KEY = "YOUR_BDYUN_API_KEY";

    private static final String TAG = "BDPushSDKUtil";

    /**
     * Taken from RooControllerApp when INSTANCE is created, so the application context must
     * already be available before BDPushSDKUtil is first touched.
     */
    private Context appContext;

    private BDPushSDKUtil() {
        this.appContext = RooControllerApp.getAppContext();
    }


    public void init() {
        // A missing config entry counts as enabled, because the default passed is true. When the
        // entry is false, the whole setup, including startWork, is skipped.
        if (AppConfig.INSTANCE.getValue(AppConfig.Type.BDYPushService, Boolean.valueOf(true)).booleanValue()) {
            PushSettings.enableDebugMode(RooControllerApp.getAppContext(), true);
            // Binding is asynchronous; its result arrives later through the SDK's onBind callback
            // rather than as a return value.
            PushManager.startWork(appContext, 0, BDYUN_KEY);
            // The four resource ids map the custom notification onto the notification_builder
            // layout and its icon, title and text views.
            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                    R.layout.notification_builder,
                    R.id.notification_icon,
                    R.id.notification_title,
                    R.id.notification_text
            );
            // 通知类型
            cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
            // 通知声音，震动等
            cBuilder.setNotificationDefaults(Notification.DEFAULT_ALL);
            // 小图标
            cBuilder.setStatusbarIcon(R.mipmap.ic_notify_white);
            // 布局图标
            cBuilder.setLayoutDrawable(R.mipmap.ic_launcher);

            // 设置默认的通知栏样式
            PushManager.setDefaultNotificationBuilder(appContext, cBuilder);
            // 设置免打扰模式
            PushManager.setNoDisturbMode(appContext, 22, 0, 8, 0);
            BDLog.i(TAG, "init");
        }
    }

    /**
     * 关闭百度云推送
     */
    public void close() {
        PushManager.stopWork(appContext);
        BDLog.i(TAG, "close");
    }

    /**
     * 打开百度云推送
     */
    public void open() {
        // open does not bypass the config check in init. If push is disabled in AppConfig, calling
        // open after close leaves the service stopped.
        init();
        BDLog.i(TAG, "open");
    }

}
