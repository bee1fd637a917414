// Stand-in for Baidu push's PushManager (not served): records whether push is started and its settings, and answers startWork/stopWork with the bind/unbind broadcast to the app's own PushMessageReceiver; no push server is reached.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    public static boolean started;
    public static String apiKey;
    public static CustomPushNotificationBuilder notificationBuilder;
    /** startHour, startMinute, endHour, endMinute */
    public static int[] noDisturbMode;

    private static final String CHANNEL_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 19);

    public static void startWork(Context context, int loginType, String key) {
        started = true;
        apiKey = key;
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, key)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, CHANNEL_ID)
                .putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString()));
    }

    public static void stopWork(Context context) {
        started = false;
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_UNBIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString()));
    }

    public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }
}
