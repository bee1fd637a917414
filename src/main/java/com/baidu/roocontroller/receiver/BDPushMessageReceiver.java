/*
 * Receives the push SDK's broadcast callbacks for bind, unbind, tag operations, pass-through
 * messages, and notification arrival and click. Each callback logs its arguments only when the app
 * is in debug mode. Beyond logging, onBind stores the channel id in a static field that other code
 * reads through getChannelId. Arrival and click each send a report, and a click also hands the
 * custom content to a NotificationLogicalClick, which decides which screen to open.
 */
package com.baidu.roocontroller.receiver;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DebugUtil;

import java.util.List;

public class BDPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = BDPushMessageReceiver.class.getSimpleName();

    /**
     * Shared by all receiver instances and starts empty. It holds "" until the first onBind runs;
     * after that it holds the channel id from the most recent bind, since each bind overwrites it.
     */
    private static String channelId = "";
    /**
     * Each receiver instance creates its own helper. The helper keeps no per-instance state, so it
     * does not matter which receiver instance handles a click.
     */
    private NotificationLogicalClick notificationLogicalClick = new NotificationLogicalClick();

    /**
     * Returns whatever onBind stored last, or an empty string if no bind callback has run since
     * the class was loaded.
     */
    public static String getChannelId() {
        return channelId;
    }

    /**
     * 调用PushManager.startWork 后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     *
     * @param context      BroadcastReceiver的执行Context
     * @param errorCode    绑定接口返回值
     * @param appid        应用id，errorCode非0时为null
     * @param userId       应用user id。errorCode非0时为null
     * @param channelId    应用channel id。errorCode非0时为null
     * @param requestId    向服务端发起的请求id。在追查问题时有用；
     * @return none
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // Debug mode is checked against the application context, not the callback's context, so
        // only the app-wide setting decides whether anything is logged.
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String responseString = "onBind errorCode=" + errorCode + " appid="
                    + appid + " userId=" + userId + " channelId=" + channelId
                    + " requestId=" + requestId;
            BDLog.i(TAG, responseString);

            if (errorCode == 0) {
                BDLog.i(TAG, "绑定成功");
            }

        }
        // This assignment sits outside the debug check and runs whatever errorCode is, so
        // getChannelId reflects the latest bind result in release builds too.
        BDPushMessageReceiver.channelId = channelId;
    }

    /**
     * unbind 的回调函数。
     *
     * @param context             上下文
     * @param errorCode           错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId           分配给对云推送的请求的id
     * @return none
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String responseString = "onUnbind errorCode=" + errorCode
                    + " requestId = " + requestId;
            BDLog.i(TAG, responseString);

            if (errorCode == 0) {
                Log.d(TAG, "解绑成功");
            }
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context        上下文
     * @param errorCode      错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags    设置成功的tag
     * @param failTags       设置失败的tag
     * @param requestId      分配给对云推送的请求的id
     * @return none
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        // Tag results are only logged. A partial success, meaning errorCode 0 with a non-empty
        // failTags, triggers no retry or other handling here.
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String responseString = "onSetTags errorCode=" + errorCode
                    + " successTags=" + successTags + " failTags=" + failTags
                    + " requestId=" + requestId;
            BDLog.i(TAG, responseString);

        }
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context        上下文
     * @param errorCode      错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags    成功删除的tag
     * @param failTags       删除失败的tag
     * @param requestId      分配给对云推送的请求的id
     * @return none
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String responseString = "onDelTags errorCode=" + errorCode
                    + " successTags=" + successTags + " failTags=" + failTags
                    + " requestId=" + requestId;
            BDLog.i(TAG, responseString);
        }
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context        上下文
     * @param errorCode      错误码。0表示列举tag成功；非0表示失败。
     * @param tags           当前应用设置的所有tag。
     * @param requestId      分配给对云推送的请求的id
     * @return none
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String responseString = "onListTags errorCode=" + errorCode + " tags="
                    + tags;
            BDLog.i(TAG, responseString);
        }
    }

    /**
     * Pass-through messages are logged in debug mode and otherwise dropped; nothing else in this
     * receiver reacts to them.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String messageString = "透传消息 onMessage=\"" + message
                    + "\" customContentString=" + customContentString;
            BDLog.i(TAG, messageString);
        }

    }

    /**
     * 接收通知点击的函数。
     *
     * @param title          推送的通知的标题
     * @param description    推送的通知的描述
     * @param customContent  自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContent) {
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String notifyString = "通知点击 onNotificationClicked title=\"" + title + "\" description=\""
                    + description + "\" customContent=" + customContent;
            BDLog.i(TAG, notifyString);
        }
        // The open is reported before navigation, so it is counted even if the custom content
        // cannot be parsed or matches no page.
        ReportHelper.reportMsgOpen(0);
        // customContent is null or a JSON string. setData ignores null; otherwise it parses the
        // string and may start an activity.
        notificationLogicalClick.setData(customContent);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContent) {
        if (DebugUtil.isDebugMode(RooControllerApp.getAppContext())) {
            String notifyString = "通知到达 onNotificationArrived  title=\"" + title + "\" description=\""
                    + description + "\" customContent=" + customContent;

            BDLog.i(TAG, notifyString);
        }
        // Arrival only sends a report; no screen opens until the user clicks the notification.
        ReportHelper.reportMsgArrive(0);
    }
}
