/*
 * Singleton that sends a video to the TV through a player chosen by source name, and reacts to
 * what the TV reports back. init must run first. It registers this instance on EventBus,
 * subscribes to play-state reports, asks for TV info asynchronously and loads the installed-app
 * list. play records the activity weakly, along with the title and id, then picks or creates a
 * cached player and starts it. Later state reports open the remote-control screen, refresh the
 * installed apps, or post a ShowDialogEvent that handleShowDialog shows on the main thread over
 * the last activity given to play.
 */
package com.baidu.roocontroller.videoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.fragment.VideoDetailDialog;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.PlaySrcData;
import com.baidu.roocontroller.utils.ReportHelper;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.connectsdk.service.RooDLNAService;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放管理类
 */

public enum VideoPlayerFactory implements RooTVHelper.GetRooTvInfoCallback {
    instance;
    public static final String INDEX = "index";
    public static final String MODENAME = "modename";
    public static final String SRCNAME = "srcname";
    public static final String PLAYINFO = "playinfo";
    public static final String IMGURL = "imgurl";
    public static final String PICPATH = "picpath";
    public static final String TYPE = "type";

    private static final String TAG = "VideoPlayerFactory";

    /**
     * Cache keyed by the exact source name: each name gets one player, created on first use in
     * getPlayer and reused after that.
     */
    private Map<String, VideoPlayer> playerMap = new HashMap<>();

    /**
     * Held weakly so the singleton does not keep the activity alive. Once it is cleared, the
     * remote screen and dialogs are skipped.
     */
    private WeakReference<AppCompatActivity> activity;
    private String currentId = "";
    private String currentTitle = "";

    /**
     * Built from an empty string, so the constructor returns early and the list starts empty until
     * the TV answers.
     */
    TVCooperationAppInfo tvApps = new TVCooperationAppInfo("");

    public String getTvVersion() {
        return tvVersion;
    }

    /**
     * Stays empty until onGetInfo receives non-null info.
     */
    private String tvVersion = "";

    public void init() {
        // EventBus throws if the same subscriber registers twice, so repeated init calls need this
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ControllerManager.instance.subscribePlayInfo(new RooDLNAService.PlayInfoListener() {
            @Override
            public void onSuccess(String object) {
                try {
                    JSONObject obj = new JSONObject(object);
                    // A missing "state" or "playerName" throws JSONException, and the catch below
                    // drops the whole message.
                    int state = obj.getInt("state");
                    String appName = obj.getString("playerName");
                    String errorStr = "";
                    Log.i(TAG, "state:" + state + "title:" + currentTitle);
                    switch (state) {
                        case 0:
                            // State 0 means playback started on the TV. It uses currentId and
                            // currentTitle from the most recent play call.
                            ReportHelper.reportOpenOtherApp(ControllerManager.instance.getModelName(), currentId + "+" + currentTitle, appName);
                            if (activity != null && activity.get() != null) {
                                AppConfig.INSTANCE.setString(AppConfig.Type.PlayingId, currentId);
                                TelecontrollerActivity.startActivity(activity.get(), currentTitle,
                                        ControllerManager.instance.isSupportKeyControl());
                            }
                            break;
                        case 1:
                            errorStr = "拉取信息失败";
                            break;
                        case 2:
                            errorStr = "check MD5失败";
                            break;
                        case 3:
                            errorStr = "下载失败";
                            break;
                        case 4:
                            // State 4 carries the updated install list, which replaces tvApps'
                            // contents.
                            String tvAppsInstallInfo = obj.getString("tvAppsInstallInfo");
                            tvApps.updateAppInfo(tvAppsInstallInfo);
                            ReportHelper.reportSucInstallOtherApp(ControllerManager.instance.getModelName(), appName);
                            break;
                        default:
                            BDLog.e(TAG, "subscribePlayInfo state:" + state);
                            break;
                    }
                    // Only states 1 to 3 set an error text. They report the failure with the text
                    // appended to both the model name and the app name, then post an
                    // INSTALL_THIRD_FAILED dialog event. State 0, state 4 and unknown states skip
                    // this.
                    if (errorStr.compareTo("") != 0 && state != 4) {
                        ReportHelper.reportFailInstallOtherApp(ControllerManager.instance.getModelName() + errorStr, appName + errorStr);
                        postEvent(new ShowDialogEvent(DialogType.INSTALL_THIRD_FAILED, appName, ""));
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

        DiscoveryHelper.DeviceItem device = ControllerManager.instance.getDevice();
        if (device != null) {
            // Without a connected device no request is made and tvVersion stays empty; otherwise
            // the answer arrives in onGetInfo.
            RooTVHelper.getRooTvInfoAsync(device.getIpAddress(), this);
        }

        // 获取安装的第三方视频播放源
        ControllerManager.instance.getInstalledApps(new RooDLNAService.GetInstalledAppsListener() {
            @Override
            public void onGetInstalledAppsListenerSuc(String apps) {
                tvApps.updateAppInfo(apps);
            }

            @Override
            public void onGetInstalledAppsListenerFailed(String error) {
            }
        });
    }

    /**
     * 开始播放视频
     *
     * @param activity
     * @param video
     * @param bundle   bundle中必须包含VideoPlayerFactory.SRCNAME字段
     * @return 尝试播放这个视频
     */
    public boolean play(AppCompatActivity activity, CommonVideo.Video video, Bundle bundle) {
        this.activity = new WeakReference<>(activity);
        this.currentTitle = video.title;
        this.currentId = video.id;

        boolean ok = false;
        // The bundle must carry SRCNAME. HashMap.get(null) returns null, and the switch on a null
        // string in getPlayer then throws NullPointerException.
        VideoPlayer player = getPlayer(bundle.getString(VideoPlayerFactory.SRCNAME));
        if (player != null) {
            player.init(activity, video, bundle);
            // Returns true only when startPlay reports Success.
            ok = player.startPlay() == VideoPlayer.Result.Success;
        }
        return ok;
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public List<String> getInstallAppList() {
        return tvApps.appList;
    }

    private VideoPlayer getPlayer(String plr) {
        VideoPlayer player = playerMap.get(plr);

        if (player == null) {
            // Any name other than the three listed gets a NetPlayer, cached under that name, so
            // each distinct unknown name gets its own instance.
            switch (plr) {
                case "蜜蜂":
                    player = new BeePlayer();
                    break;
                case "百度云":
                    player = new BdCloudPlayer();
                    break;
                case "微视听":
                    player = new VSTPlayer();
                    break;
                default:
                    player = new NetPlayer();
                    break;
            }

            playerMap.put(plr, player);
        }
        return player;
    }

    public static class ShowDialogEvent {
        public DialogType dialogType;
        public String appName;
        public String videoInfo;
        /**
         * Set only by the four-argument constructor, and null otherwise.
         */
        public String title;

        public ShowDialogEvent(DialogType dialogType) {
            this.dialogType = dialogType;
        }

        ShowDialogEvent(DialogType dialogType, String appName, String videoInfo) {
            this(dialogType);
            this.appName = appName;
            this.videoInfo = videoInfo;
        }

        ShowDialogEvent(DialogType dialogType, String appName, String videoInfo, String title) {
            this(dialogType, appName, videoInfo);
            this.title = title;
        }
    }

    /**
     * Turns the TV's list of installed package names into source names by matching them against
     * the values of PlaySrcData's srcMap.
     */
    static class TVCooperationAppInfo {
        List<String> appList = new ArrayList<>();

        TVCooperationAppInfo(String apps) {
            updateAppInfo(apps);
        }

        /**
         * Null or empty input leaves the current list untouched. Otherwise the list is cleared
         * first, so a JSON error part-way through leaves only the entries added before it.
         */
        void updateAppInfo(String apps) {
            //{"apps" : ["com.qiyi.video", "com.moretv.android", "com.ksyun.media.demo:ksplayer"]}"
            if (TextUtils.isEmpty(apps))
                return;

            appList.clear();

            try {
                JSONObject json = new JSONObject(apps);
                JSONArray arr = json.getJSONArray("apps");
                for (int i = 0; i < arr.length(); i++) {
                    paramJson(arr.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void paramJson(String value) {
            if (value == null || value.isEmpty())
                return;

            Set<String> keys = PlaySrcData.INSTANCE.srcMap.keySet();
            for (String key : keys) {
                // Adds every srcMap key whose value equals the package name exactly. A package
                // matched by several keys adds all of them, and a package with no match adds
                // nothing. For {"apps":["com.qiyi.video"]}, each key mapped to "com.qiyi.video" is
                // added.
                if (PlaySrcData.INSTANCE.srcMap.get(key).compareTo(value) == 0) {
                    appList.add(key);
                }
            }
        }

        boolean isInstallApp(String appName) {
            return appList.contains(appName);
        }
    }

    @Override
    public void onGetInfo(RooTVHelper.RooTvInfo info) {
        if (info != null) {
            tvVersion = info.getV();
        }
    }

    public enum DialogType {
        INSTALL_ROO, INSTALL_THIRD, INSTALL_THIRD_FAILED, INSTALL_THIRD_SUCCESS
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so the dialog can be shown
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowDialog(final ShowDialogEvent event) {
        if (activity != null && activity.get() != null) {
            new VideoDetailDialog().showDialog(activity.get(), event);
        }
    }
}
