/*
 * Singleton that picks a per-source player for a video, tracks which partner apps the TV has
 * installed, and turns the TV's third-party player state reports into dialog events. init
 * registers the helper on the EventBus and subscribes to play-info reports. Those reports and
 * handleShowDialog read the id, title and weak activity that play stores, so they only act once
 * play has run. queryTVAppsInfo schedules a single delayed fetch of the TV's installed apps into
 * tvApps. sortSrcList then uses that list to move uninstalled sources behind installed ones, and
 * players are built lazily and cached per source name.
 */
package com.baidu.roocontroller.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.fragment.VideoDetailDialog;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.PlaySrcData;
import com.baidu.roocontroller.utils.NumberUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.TimerManager;
import com.connectsdk.service.RooDLNAService;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum VideoPlayerHelper {
    instance;
    public final static String TYPE = "type";
    public final static String SRCNAME = "srcname";
    public final static String INDEX = "index";
    public final static String PLAYINFO = "playinfo";
    public final static String PICPATH = "picpath";
    public final static String MODENAME = "modename";
    private final static String TAG = "VideoPlayerHelper";
    /**
     * Starts with an empty list, because an empty string makes updateAppInfo return at once; it is
     * filled only by the callback scheduled in queryTVAppsInfo.
     */
    public TVCooperationAppInfo tvApps = new TVCooperationAppInfo("");
    /**
     * Stays non-null after the first scheduling and is never cleared here, so the installed-apps
     * query is scheduled at most once per helper.
     */
    private Future queryAppsTimer;
    /**
     * One player per source name, created on first use and reused by every later play for that
     * source.
     */
    private Map<String, VideoPlayer> playerMap = new HashMap<>();
    /**
     * Held weakly so this long-lived enum does not keep a finished activity alive; null until the
     * first play call.
     */
    private WeakReference<AppCompatActivity> activity;

    public void init() {
        // register with the (obfuscated) event bus default instance
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The listener reads currentId, currentTitle and activity when a report arrives, so it
        // sees the values from the most recent play call.
        ControllerManager.instance.subscribePlayInfo(new RooDLNAService.PlayInfoListener() {

            @Override
            public void onSuccess(String playinfo) {
                try {
                    JSONObject jsonObject = new JSONObject(playinfo);
                    // A missing "state" or "playerName" key throws JSONException, which is caught
                    // below, so a malformed report only prints a stack trace.
                    int state = jsonObject.getInt("state");
                    String name = jsonObject.getString("playerName");
                    Log.i(TAG, "state:" + state + "title:" + currentTitle);
                    switch (state) {
                        case ThirdPlayerState.SUCCESS_STARTPLAY:
                            ReportHelper.reportOpenOtherApp(ControllerManager.instance.getModelName(), currentId + "+" + currentTitle, name);
                            // The remote-control screen opens only while the activity from the
                            // last play is still alive; the playing id is saved before it starts.
                            if (activity != null && activity.get() != null) {
                                AppConfig.INSTANCE.setString(AppConfig.Type.PlayingId, currentId);
                                TelecontrollerActivity.startActivity((Context) activity.get(), currentTitle, true, false);
                            }
                            break;
                        case ThirdPlayerState.ERROR_INFOERROR:

                            // Info, checksum and download errors all post the same failure dialog
                            // with the player name and empty video info; handleShowDialog shows it
                            // on the main thread.
                            postEvent(new ShowDialogEvent(DialogType.INSTALL_THIRD_FAILED, name, ""));//infoerror

                            break;
                        case ThirdPlayerState.ERROR_CHECKMD5FAIL:
                            postEvent(new ShowDialogEvent(DialogType.INSTALL_THIRD_FAILED, name, ""));
                            break;
                        case ThirdPlayerState.ERROR_DOWNLOADFAIL:

                            postEvent(new ShowDialogEvent(DialogType.INSTALL_THIRD_FAILED, name, ""));
                            break;
                        case ThirdPlayerState.SUCCESS_INSTALL:

                            break;
                        case ThirdPlayerState.SUCCESS_DOWNLOAD:

                            ReportHelper.reportOtherAppDownloadSuccess(ControllerManager.instance.getModelName(), name);
                            break;
                        case ThirdPlayerState.ERROR_TASK_EXIST:

                            break;

                        default:
                            BDLog.e(TAG, "subscribePlayInfo state:" + state);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(ServiceCommandError error) {
                BDLog.e(TAG, error.toString());
            }
        });
    }

    public void queryTVAppsInfo() {
        if (queryAppsTimer == null) {
            BDLog.d(TAG, "queryTVAppsInfo");
            // The query runs once after the 3000 delay rather than at call time; a failed query
            // leaves tvApps unchanged.
            queryAppsTimer = TimerManager.instance.setTimer(new Runnable() {
                @Override
                public void run() {
                    ControllerManager.instance.getInstalledApps(new RooDLNAService.GetInstalledAppsListener() {
                        @Override
                        public void onGetInstalledAppsListenerSuc(String param) {
                            BDLog.i(TAG, "queryTVAppsInfo onGetInstalledAppsListenerSuc " + param);
                            // Replaces the app list, and also the versions when the JSON parses
                            // fully.
                            tvApps.updateAppInfo(param);
                        }

                        @Override
                        public void onGetInstalledAppsListenerFailed(String param) {
                        }
                    });
                }
            }, 3000L);
        }
    }

    /**
     * Set by play and read later by the play-info callback to report and open the playing video.
     */
    private String currentId = "";
    private String currentTitle = "";

    /**
     * Records the activity, title and id, then chooses the player from the SRCNAME entry of the
     * bundle. The player is initialised with the same bundle before startPlay, whose result is
     * returned.
     */
    public VideoPlayer.Result play(AppCompatActivity activity, CommonVideo.Video video, Bundle data) {
        this.activity = new WeakReference<>(activity);
        currentTitle = video.title;
        currentId = video.id;
        VideoPlayer player = getPlayer(data.getString(SRCNAME));
        if (player != null) {
            player.init(activity, video, data);
            return player.startPlay();
        } else {
            return VideoPlayer.Result.Other;
        }
    }

    public void postEvent(Object param) {
        EventBus.getDefault().post(param);
    }


    /**
     * Any name other than the four listed gets a NetPlayer, cached under that name like the
     * others.
     */
    private VideoPlayer getPlayer(String srcName) {

        VideoPlayer videoPlayer = playerMap.get(srcName);
        if (videoPlayer == null) {
            switch (srcName) {
                case "微视听":
                    videoPlayer = new VSTPlayer();
                    break;
                case "蜜蜂":
                    videoPlayer = new BeePlayer();
                    break;
                case "云视听":
                    videoPlayer = new YSTPlayer();
                    break;
                case "百度云":
                    videoPlayer = new BdCloudPlayer();
                    break;
                default:
                    videoPlayer = new NetPlayer();
                    break;
            }

            playerMap.put(srcName, videoPlayer);
        }
        return videoPlayer;
    }

    public List<String> getInstallAppList() {

        return tvApps.appList;
    }

    /**
     * Reorders srcList in place and returns the source to select. Example: list A,B,C,D with C
     * stored as last used gives C,A,B,D. Update counts A=2, B=5, D=0 sort the tail to C,B,A,D. If
     * installed apps are B and D, A moves to the end, giving C,B,D,A, and C is returned.
     */
    public String sortSrcList(ArrayList<String> srcList, CommonVideo.Video video) {
        // Walks backwards so removing an entry does not shift entries not yet checked; names
        // absent from srcMap are dropped.
        for (int i = srcList.size() - 1; i >= 0; i--) {
            if (!PlaySrcData.INSTANCE.srcMap.containsKey(srcList.get(i)))
                srcList.remove(i);
        }
        int offset = 0;

        String playKey = video.title + "." + video.id;
        // The last source chosen for this video is stored under the key title + "." + id,
        // defaulting to empty.
        String lastSrcName = AppConfig.INSTANCE.getValue(playKey, "");
        if (lastSrcName != null && lastSrcName.length() > 0) {
            if (srcList.contains(lastSrcName)) {
                srcList.remove(lastSrcName);
                srcList.add(0, lastSrcName);
                offset++;
            } else {
                // A stored source that is no longer offered is forgotten, so the method falls back
                // to the first entry.
                lastSrcName = "";
            }
        }
        List<String> updateList = new ArrayList<>();

        for (int i = offset; i < srcList.size(); i++) {
            String key = srcList.get(i);
            // A missing or unparsable update count becomes 0.
            int up = NumberUtil.parseInt(video.getUpdateNum(key), 0);
            // The count is prefixed so the comparator can sort on it and the name can be recovered
            // after the first colon.
            String newKey = up + ":" + key;
            updateList.add(newKey);
        }
        Collections.sort(updateList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int idx1 = lhs.indexOf(":");
                int idx2 = rhs.indexOf(":");
                int ret1 = Integer.valueOf(lhs.substring(0, idx1));
                int ret2 = Integer.valueOf(rhs.substring(0, idx2));
                // Sorts by descending count; Collections.sort is stable, so equal counts keep
                // their earlier order.
                return ret2 - ret1;
            }
        });
        boolean orderChange = false;
        for (int i = 0; i < updateList.size(); i++) {
            String updateKey = updateList.get(i);
            int idx = updateKey.indexOf(":") + 1;
            String key = updateKey.substring(idx);
            // Records whether sorting moved any entry out of its previous slot.
            if (!orderChange && key.compareTo(srcList.get(i + offset)) != 0)
                orderChange = true;
            srcList.set(i + offset, key);
        }
        // When sorting changed the order, the top-ranked source is also pinned, so the install
        // step below cannot move it.
        if (orderChange)
            offset++;
        List<String> installList = instance.getInstallAppList();
        // While the installed list is empty, for example before the TV query has returned, no
        // install-based reordering happens.
        if (installList != null && installList.size() > 0) {
            List<String> unInsts = new ArrayList<>();
            // Unpinned uninstalled sources are collected back to front and re-added in reverse, so
            // they keep their relative order at the end.
            for (int i = srcList.size() - 1; i >= offset; i--) {
                if (!installList.contains(srcList.get(i))) {
                    unInsts.add(srcList.get(i));
                    srcList.remove(i);
                }
            }
            for (int i = unInsts.size() - 1; i >= 0; i--)
                srcList.add(unInsts.get(i));
        }
        if (lastSrcName.isEmpty() && srcList.size() > 0)
            return srcList.get(0);
        else
            return lastSrcName;
    }

    /**
     * Runs on the main thread because events can be posted from play-info callbacks; nothing is
     * shown once the activity is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowDialog(ShowDialogEvent event) {
        if (activity != null && activity.get() != null) {
            new VideoDetailDialog().showDialog(activity.get(), event);
        }
    }

    public enum DialogType {
        INSTALL_ROO, INSTALL_THIRD, INSTALL_THIRD_FAILED, INSTALL_THIRD_SUCCESS, INSTALL_ROO_MANUAL
    }

    /**
     * Event carried on the EventBus to handleShowDialog; which fields are filled depends on the
     * constructor used.
     */
    public static class ShowDialogEvent {
        public DialogType dialogType;
        public String appName;
        public String videoInfo;
        public String title;

        public ShowDialogEvent(DialogType type) {
            dialogType = type;
        }

        ShowDialogEvent(DialogType type, String name, String info) {
            this(type);
            appName = name;
            videoInfo = info;
        }

        ShowDialogEvent(DialogType type, String name, String info, String title) {
            this(type, name, info);
            this.title = title;
        }
    }

    /**
     * Values of the "state" field in play-info reports, matched by the switch in init.
     */
    private static class ThirdPlayerState {
        public static final int SUCCESS_STARTPLAY = 0;
        public static final int ERROR_INFOERROR = 1;
        public static final int ERROR_CHECKMD5FAIL = 2;// MD5校验错误
        public static final int ERROR_DOWNLOADFAIL = 3;// 下载失败

        public static final int SUCCESS_INSTALL = 4;// 安装成功
        public static final int SUCCESS_DOWNLOAD = 5;// 下载完成
        public static final int ERROR_TASK_EXIST = 6;// 任务已经存在
    }

    /**
     * App list and per-app versions parsed from the TV's installed-apps JSON; the first list entry
     * is always the fixed cloud source name.
     */
    static class TVCooperationAppInfo {
        List<String> appList = new ArrayList<>();
        JSONArray versions;

        TVCooperationAppInfo(String appInfo) {
            updateAppInfo(appInfo);
        }

        /**
         * Restores the list to just the fixed source name and drops the version data.
         */
        void resetTVCooperationAppInfo() {
            appList.clear();
            appList.add("百度云");
            versions = null;
        }

        /**
         * Empty input keeps the current state. If parsing fails partway, the list keeps the names
         * added so far and the versions keep their old value.
         */
        void updateAppInfo(String appInfo) {
            if (TextUtils.isEmpty(appInfo)) {
                return;
            }
            appList.clear();
            appList.add("百度云");
            try {

                JSONObject obj = new JSONObject(appInfo);
                JSONArray array = obj.getJSONArray("apps");
                for (int i = 0; i < array.length(); i++) {
                    paramJson(array.get(i).toString());
                }
                versions = obj.getJSONArray("appVersions");

            } catch (JSONException e) {
            }
        }

        private void paramJson(String param) {
            if (param == null || param.isEmpty())
                return;
            // Reverse lookup over srcMap: every source whose value equals the reported app string
            // is added, so one app can enable several sources.
            for (String key : PlaySrcData.INSTANCE.srcMap.keySet()) {
                if (PlaySrcData.INSTANCE.srcMap.get(key).compareTo(param) == 0)
                    appList.add(key);
            }

        }

        boolean isInstallApp(String src) {

            return appList.contains(src);
        }

        /**
         * Returns the first non-empty value for appKey found across the appVersions objects. An
         * object lacking the key throws and is skipped; the result is "" if none match or no
         * versions exist.
         */
        public String getTVPlayerVersion(String appKey) {
            if (versions != null) {
                for (int i = 0; i < versions.length(); i++) {
                    try {
                        String version = versions.getJSONObject(i).getString(appKey);
                        if (!TextUtils.isEmpty(version)) {
                            return version;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }

    }
}
