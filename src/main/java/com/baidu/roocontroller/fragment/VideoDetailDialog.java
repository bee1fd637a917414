/*
 * Turns VideoPlayerHelper.ShowDialogEvent events into AlertDialogFragment prompts about installing
 * the TV helper or a third-party app. showDialog stores weak references to the activity and its
 * fragment manager, along with the event's videoInfo and appName. It then picks a tag, text,
 * style, image and listener according to the dialog type. The listeners read those fields when a
 * button is pressed, so they act on whichever event showDialog saw last. A dialog already present
 * under the chosen tag is reused rather than built again.
 */
package com.baidu.roocontroller.fragment;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.activity.HelpWebActivity;
import com.baidu.roocontroller.fragment.AlertDialogFragment.OnDialogClickListener;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.pojo.PlaySrcData;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.videoplayer.VideoPlayerHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailDialog {
    private static final String TAG = "VideoDetailDialog";

    /**
     * Both references are set only by showDialog, so the listeners and dismissAllDialog depend on
     * at least one showDialog call having been made first.
     */
    private WeakReference<FragmentManager> fragmentManager;
    private WeakReference<AppCompatActivity> activity;
    private String videoInfo;
    private String appName;

    public final String installRooTag                   = "installRooTag";
    public final String installThirdTag                 = "installThirdTag";
    public final String installThirdFailTag             = "installThirdFailTag";
    public final String installThirdSucTag              = "installThirdSucTag";
    public final String installRooManualTag             = "installRooManualTag";
    /**
     * Base tags of the dialogs this class shows; the failure dialog is added under
     * installThirdFailTag followed by the app name.
     */
    private final List<String> manageTag = new LinkedList<String>() {{
        add(installRooTag);
        add(installThirdTag);
        add(installThirdFailTag);
        add(installThirdSucTag);
        add(installRooManualTag);
    }};

    private OnDialogClickListener showInstallRooListener = new OnDialogClickListener() { // 安装roo
        @Override
        public void onSure() {
            // With a controller connection the install starts at once; otherwise the connect
            // screen is opened for a result with request code 3, and nothing is installed here.
            if (ControllerManager.instance.isConnect()) {
                InstallManager.INSTANCE.install(true);
            } else {
                ConnectActivity.startActivityForResult((Context) activity.get(), 3);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private OnDialogClickListener showInstallThirdListener = new OnDialogClickListener() { // 安装第三方APP
        @Override
        public void onSure() {
            // Connected with the helper alive stores videoInfo and toasts that appName is
            // installing. Not connected opens the connect screen. Connected without the helper
            // either toasts to wait while an install is already launching, or posts INSTALL_ROO,
            // which returns through showDialog as the helper install prompt.
            if (ControllerManager.instance.isConnect() && RooTVHelper.instance.isAlive()) {
                ControllerManager.instance.setVideoInfo(videoInfo);
                EventBus.getDefault().post(new ProjectionUtil.ToastEvent("正在安装" + appName + "，请稍候"));
            } else if (!ControllerManager.instance.isConnect()) {
                ConnectActivity.startActivityForResult((Context) activity.get(), 3);
            } else if (ControllerManager.instance.isConnect() && !RooTVHelper.instance.isAlive()) {
                if (InstallManager.INSTANCE.isLaunching()) {
                    EventBus.getDefault().post(new ProjectionUtil.ToastEvent("正在安装" + appName + "，请等待安装完成"));
                } else {
                    VideoPlayerHelper.instance.postEvent(new VideoPlayerHelper.ShowDialogEvent(VideoPlayerHelper.DialogType.INSTALL_ROO));
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Neither button of the failure prompt does anything here.
     */
    private OnDialogClickListener showInstallThirdFailListener = new OnDialogClickListener() { // 安装第三方APP失败
        @Override
        public void onSure() { }

        @Override
        public void onCancel() { }
    };

    /**
     * Both buttons of the success prompt are empty here, including the one labelled to play now.
     */
    private OnDialogClickListener showInstallThirdSucListener = new OnDialogClickListener() { // 安装第三方APP成功
        @Override
        public void onSure() {

        }

        @Override
        public void onCancel() { }
    };

    private OnDialogClickListener showInstallRooManualListener = new OnDialogClickListener() { // 展示如何安装Roo的界面
        @Override
        public void onSure() {
            HelpWebActivity.startActivity(activity.get(), "袋鼠遥控帮助", "http://remote-help.example/?from=controlhelp_award");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Looks up each base tag in manageTag and dismisses any dialog found under it.
     */
    private void dismissAllDialog() {
        for (String str : manageTag) {
            if (fragmentManager.get().findFragmentByTag(str) != null) {
                ((DialogFragment) fragmentManager.get().findFragmentByTag(str)).dismiss();
            }
        }
    }

    /**
     * Overwrites the stored references and event fields on every call, which replaces what the
     * listeners of earlier dialogs will read.
     */
    public void showDialog(AppCompatActivity activity, VideoPlayerHelper.ShowDialogEvent event) {
        fragmentManager = new WeakReference<>(activity.getSupportFragmentManager());
        this.activity = new WeakReference<>(activity);
        this.videoInfo = event.videoInfo;
        this.appName = event.appName;

        String showTag = "";
        // These defaults hold unless a case overrides them: no image (-1), style 1, and canceled
        // true. Only the failure and manual-install cases switch to style 2.
        int resId = -1, style = 1;
        String Content = "", surestring = "", cancelString = "";
        boolean canceled = true;
        AlertDialogFragment.OnDialogClickListener listener = null;
        switch (event.dialogType) {
            case INSTALL_ROO:
                showTag = installRooTag;
                Content = "播放该视频需要在电视上安装袋鼠电视助手";
                surestring = "安装";
                cancelString = "取消";
                listener = showInstallRooListener;
                break;
            case INSTALL_THIRD:
                showTag = installThirdTag;
                Content = "观看该视频需要在电视上安装" + "“" + PlaySrcData.INSTANCE.srcTitle.get(event.appName) + "”";
                resId = PlaySrcData.INSTANCE.imageMap.get(event.appName);
                surestring = "安装";
                cancelString = "取消";
                listener = showInstallThirdListener;
                break;
            case INSTALL_THIRD_FAILED:
                // Appending the app name gives each app its own failure dialog; app "X" is shown
                // under "installThirdFailTagX", so failures for two apps get separate fragments,
                // while a repeat for the same app is reused.
                showTag = installThirdFailTag + event.appName;
                Content = "“" + event.appName + "”打开失败，请先在电视上打开"
                    + "“" + event.appName + "”后，重新尝试投屏播放";
                listener = showInstallThirdFailListener;
                style = 2;
                surestring = "知道了";
                break;
            case INSTALL_THIRD_SUCCESS:
                showTag = installThirdSucTag;
                Content = "成功安装“" + event.appName + "”，可以观看“" + event.title + "”相关影片了";
                surestring = "立即播放";
                cancelString = "稍后观看";
                listener = showInstallThirdSucListener;
                break;
            case INSTALL_ROO_MANUAL:
                showTag = installRooManualTag;
                Content = "观看该资源需要在电视上安装袋鼠电视助手";
                surestring = "查看安装方法";
                cancelString = "";
                listener = showInstallRooManualListener;
                // The only case that sets canceled to false, and it also leaves the cancel text
                // empty.
                canceled = false;
                style = 2;
                break;
            default:
                // An unknown type leaves showTag empty, so the check below only logs and nothing
                // is shown.
                BDLog.e(TAG, "findShowTag error!!!");
                break;
        }

        if (showTag.length() == 0) {
            BDLog.i(TAG, "showTag is null or length is zero");
        } else {
            // show
            AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragmentManager.get().findFragmentByTag(showTag);
            // A fragment already under this tag is not rebuilt. If it is added, nothing happens
            // and no duplicate appears; if it exists but is not added, it is shown again with the
            // text and listener it was first built with, not those of this event.
            if (alertDialogFragment == null) {
                alertDialogFragment = new AlertDialogFragment.Builder()
                        .setContentText(Content)
                        .setStyle(style)
                        .setSureText(surestring)
                        .setCancelText(cancelString)
                        .setResId(resId)
                        .setListener(listener)
                        .cancleIsTrueInWarning(canceled)
                        .build();
                alertDialogFragment.show(fragmentManager.get(), showTag);
            } else if (!alertDialogFragment.isAdded()) {
                alertDialogFragment.show(fragmentManager.get(), showTag);
            }
        }
    }
}
