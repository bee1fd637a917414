// Stand-in for Baidu push's PushManager (not served): records whether push is started and its settings, answers startWork/stopWork with the bind/unbind broadcast to the app's own PushMessageReceiver, and posts an arriving notification from the app's builder; no push server is reached.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.UUID;

public class PushManager {

    public static boolean started;
    public static String apiKey;
    public static CustomPushNotificationBuilder notificationBuilder;
    /** startHour, startMinute, endHour, endMinute */
    public static int[] noDisturbMode;

    private static int notifications;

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

    /** The SDK's part when a notification arrives: posts it in the builder's layout; its tap sends the click broadcast with the same extras. */
    static void showNotification(Context context, Intent arrived) {
        CustomPushNotificationBuilder b = notificationBuilder;
        RemoteViews views = new RemoteViews(context.getPackageName(), b.layoutId);
        views.setImageViewResource(b.iconId, b.layoutDrawable);
        views.setTextViewText(b.titleId, arrived.getStringExtra(PushMessageReceiver.EXTRA_TITLE));
        views.setTextViewText(b.textId, arrived.getStringExtra(PushMessageReceiver.EXTRA_DESCRIPTION));
        Intent click = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName())
                .putExtras(arrived);
        int id = ++notifications;
        Notification notification = new Notification.Builder(context).setSmallIcon(b.statusbarIcon).setContent(views)
                .setDefaults(b.notificationDefaults)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        notification.flags |= b.notificationFlags;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
