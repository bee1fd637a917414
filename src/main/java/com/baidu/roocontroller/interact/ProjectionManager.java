/*
 * Decides before casting whether the TV needs the helper app. It either posts a dialog event and
 * returns an error code, or passes the arguments to ControllerManager.projection. On a pushable
 * device, a non-DLNA target gets an install prompt. A DLNA target without the helper service is
 * blocked only for smooth-playback arguments, and after three failed pushes to that IP the prompt
 * becomes an install-instructions dialog. On a non-pushable device, only smooth-playback arguments
 * are blocked, and they get the instructions dialog.
 */
package com.baidu.roocontroller.interact;

import android.support.annotation.NonNull;

import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.projector.ProjectionArguments;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.connectsdk.service.capability.MediaPlayer;

import org.greenrobot.eventbus.EventBus;

public enum ProjectionManager {
    INSTANCE;

    private static final String TAG = "ProjectionManager";

    /**
     * These codes are returned in place of the projection result when a dialog was posted; each
     * value identifies which dialog branch was taken.
     */
    public static final int ERR_PROJECTION_WHEN_PUSHABLE_BUT_NOT_DLNA = 10000;

    public static final int ERR_BAIDUYUN_SMOOTH_PROJECTION_WHEN_PUSHABLE = 10001;
    public static final int ERR_BAIDUYUN_SMOOTH_PROJECTION_WHEN_PUSHABLE_BUT_NO_TRIAL = 10002;
    public static final int ERR_BAIDUYUN_SMOOTH_PROJECTION_WHEN_NOT_PUSHABLE = 10003;

    /**
     * Each call posts at most one dialog, and every blocking branch returns at once; otherwise the
     * result is whatever ControllerManager.projection returns. Example: pushable DLNA device,
     * helper not alive, smooth playback, two earlier failures for the IP → install prompt and
     * 10001.
     */
    public int doDLNAProjection(final ProjectionArguments arguments, MediaPlayer.LaunchListener launchListener) {
        //如果本投屏的设备为可推送设备，
        if (ControllerManager.instance.isPushable()) {
            BDLog.i(TAG, "this is a pushable device");
            //如果可推送设备是非DLNA设备，安装提示
            if (!ControllerManager.instance.isDLNADevice()) {
                BDLog.w(TAG, "not a DLNA device, show install");
                EventBus.getDefault().post(new ProjectionDialogEvent(new AlertDialogFragment.Builder()
                        .setStyle(1)
                        .setContentText("播放该资源需要在电视上安装袋鼠电视助手")
                        .setCancelText("取消")
                        .setSureText("安装")
                        .setListener(new AlertDialogFragment.OnDialogClickListener() {
                            @Override
                            public void onSure() {
                                // Unforced install, so it runs only when connectFlag is 1 and
                                // shows a toast instead if a pass is already running.
                                tryInstall();
                            }

                            @Override
                            public void onCancel() {

                            }
                        })));
                return ERR_PROJECTION_WHEN_PUSHABLE_BUT_NOT_DLNA;
            }
            //如果可推送设备是非袋鼠电视助手设备
            if (!RooTVHelper.instance.isAlive()) {
                BDLog.i(TAG, "DLNA device, but no RooTV");
                //如果在非袋鼠电视助手的DLNA设备上投百度云流畅视频
                if (arguments.isBaiduYunSmooth()) {
                    BDLog.w(TAG, "Baiduyun smooth in normal DLNA device");
                    //尝试3次都失败，展示策划版提示
                    if (PushDeviceManager.INSTANCE.hasPushFailedThreeTimes(ControllerManager.instance.getIp())) {
                        BDLog.w(TAG, "has tried push three times, not again");
                        EventBus.getDefault().post(new ProjectionDialogEvent(new AlertDialogFragment.Builder()
                                .setStyle(2)
                                .setContentText("流畅播放需要在电视上安装袋鼠电视助手")
                                .setSureText("查看安装方法")
                                .setListener(new AlertDialogFragment.OnDialogClickListener() {
                                    @Override
                                    public void onSure() {
                                        showInstallHelpActivity();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                })));
                        return ERR_BAIDUYUN_SMOOTH_PROJECTION_WHEN_PUSHABLE_BUT_NO_TRIAL;
                    }
                    //未满3次失败，提示再次安装
                    BDLog.w(TAG, "try push again");
                    EventBus.getDefault().post(new ProjectionDialogEvent(new AlertDialogFragment.Builder()
                            .setStyle(1)
                            .setContentText("流畅播放需要在电视上安装袋鼠电视助手")
                            .setCancelText("取消")
                            .setSureText("安装")
                            .setListener(new AlertDialogFragment.OnDialogClickListener() {
                                @Override
                                public void onSure() {
                                    tryInstall();
                                }

                                @Override
                                public void onCancel() {

                                }
                            })));
                    return ERR_BAIDUYUN_SMOOTH_PROJECTION_WHEN_PUSHABLE;
                }
            }
        } else {
            //如果本投屏的设备为不可推送设备
            BDLog.i(TAG, "this is an unpushable device");
            //如果是不可推送设备，百度云流畅视频需要安装提示
            if (arguments.isBaiduYunSmooth()) {
                BDLog.w(TAG, "Baiduyun smooth in unpushable device");
                EventBus.getDefault().post(new ProjectionDialogEvent(new AlertDialogFragment.Builder()
                        .setStyle(2)
                        .setContentText("观看该资源需要在电视上安装袋鼠电视助手")
                        .setSureText("查看安装方法")
                        .cancleIsTrueInWarning(false)
                        .setListener(new AlertDialogFragment.OnDialogClickListener() {
                            @Override
                            public void onSure() {
                                showInstallHelpActivity();
                            }

                            @Override
                            public void onCancel() {

                            }
                        })));
                return ERR_BAIDUYUN_SMOOTH_PROJECTION_WHEN_NOT_PUSHABLE;
            }
        }
        BDLog.i(TAG, "ready for projection");
        // Also reached for a pushable DLNA device whose helper is alive, or for arguments without
        // smooth playback.
        return ControllerManager.instance.projection(arguments, launchListener);
    }

    private void showInstallHelpActivity() {
        EventBus.getDefault().post(new ShowInstallHelpEvent());
    }

    private void tryInstall() {
        InstallManager.INSTANCE.install(false);
    }

    public static class ProjectionDialogEvent {
        private final AlertDialogFragment.Builder builder;

        public ProjectionDialogEvent(@NonNull AlertDialogFragment.Builder builder) {
            this.builder = builder;
        }

        public AlertDialogFragment.Builder getBuilder() {
            return this.builder;
        }
    }

    /**
     * Marker event with no data; a subscriber opens the install instructions.
     */
    public static class ShowInstallHelpEvent {

    }
}
