/*
 * Turns the custom content of a clicked push notification into navigation. setData parses the JSON
 * into NotificationData, and skipPage switches on its type. Depending on the type, it opens a
 * video detail page, a web page for an external link, or one of two internal screens. Every target
 * is started from the application context with FLAG_ACTIVITY_NEW_TASK. Unknown types, unknown page
 * names and missing fields open nothing.
 */
package com.baidu.roocontroller.receiver;

import android.content.Intent;

import com.baidu.roocontroller.activity.FeedbackActivity;
import com.baidu.roocontroller.activity.LocalEntranceActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.activity.WebActivity;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.NotificationData;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 通知逻辑处理类
 */
public class NotificationLogicalClick {

    public static final String LOCAL_CLICK = "local_click";

    private static final String TAG = "NotificationLogicalClick";

    public static class NotiClickEvent {

    }

    public void setData(String customContent) {

        if (customContent != null) {
            // The anonymous TypeToken subclass yields the NotificationData type for Gson; for a
            // non-generic class this is equivalent to NotificationData.class.
            Type type = new TypeToken<NotificationData>() {
            }.getType();
            // Gson returns null for an empty string, which skipPage then ignores. Malformed JSON
            // makes Gson throw, and that exception reaches the caller.
            NotificationData tmp = (NotificationData) GsonIns.INS.getGson().fromJson(customContent, type);
            skipPage(tmp);
        }
    }


    private void skipPage(NotificationData tmp) {
        // empty or incomplete custom content carries no target
        if (tmp == null || tmp.type == null) {
            return;
        }
        // Example: content whose type is internal_page and whose page is feedback goes to
        // skipInternalPage, which opens FeedbackActivity.
        switch (tmp.type) {
            case "video_detail":
                skipVideoDetail(tmp.id, tmp.videoType);
                break;
            case "external_links":
                skipExternalLink(tmp.url);
                break;
            case "internal_page":
                skipInternalPage(tmp.page);
                break;
            default:
                BDLog.w(TAG, "skipPage(data.type) cannot match one");
                break;
        }
    }

    private void skipVideoDetail(String id, String videoType) {
        // Both fields must be non-null, although only id is passed on. picpath is left empty,
        // openpath marks the source as Other, and reportpush flags the page as opened from a push.
        if (id != null && videoType != null) {
            Intent intent = new Intent(RooControllerApp.getAppContext(),VideoDetailActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("picpath","");
            intent.putExtra("openpath",PageOpenPath.Other.toString());
            intent.putExtra("reportpush",true);

            // Required because the application context is not an activity; Android rejects
            // starting an activity from such a context without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RooControllerApp.getAppContext().startActivity(intent);
        }
    }

    private CommonVideo.SourceType getVideoType(String videoType) {
        CommonVideo.SourceType type = null;
        switch (videoType) {
            case "Movie":
                type = CommonVideo.SourceType.Movie;
                break;
            case "TVset":
                type = CommonVideo.SourceType.TVset;
                break;
            case "Zongyi":
                type = CommonVideo.SourceType.Zongyi;
                break;
            default:
                break;
        }
        return type;
    }

    private void skipExternalLink(String url) {
        if (url != null) {
            Intent intent = new Intent(RooControllerApp.getAppContext(), WebActivity.class);
            intent.putExtra("EXTRA_URL", url); //Web网页地址
            // The box connection state is read once, at click time, so the web page receives a
            // snapshot rather than live updates.
            intent.putExtra("IS_CONN", ControllerManager.instance.isConnect()); // 盒子连接状态
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RooControllerApp.getAppContext().startActivity(intent);
        }
    }

    private void skipInternalPage(String page) {
        if (page != null) {
            // Only feedback and local are mapped. Any other page name leaves target null, and
            // nothing is started.
            Class target = null;
            switch (page) {
                case "feedback":
                    target = FeedbackActivity.class;
                    break;
                case "local":
                    target = LocalEntranceActivity.class;
                    break;
                default:
                    break;
            }
            if (target != null) {
                Intent intent = new Intent(RooControllerApp.getAppContext(), target);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RooControllerApp.getAppContext().startActivity(intent);
            }
        }
    }

}
