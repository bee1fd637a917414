/*
 * Drives the local media screen of LocalActivity for one media kind (photo, video or music), read
 * once from the launching intent. It loads files through LocalTool, puts them in list adapters and
 * switches the activity between the empty, resource-list, photo-grid and photo-pager views, with
 * the back key undoing those steps. projection() checks the file, builds ProjectionArguments and
 * hands them to ProjectionManager, then doReport records the status and posts toast events.
 * Projection outcomes come back through LaunchListener instances kept in a static list, which a
 * ConnectLostEvent fails all at once. EventBus carries connect, connect-lost and photo auto-play
 * events, so the presenter is registered on creation and must be released with destroy().
 */
package com.baidu.roocontroller.presenter;

import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.activity.LocalActivity;
import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.interact.ProjectionManager;
import com.baidu.roocontroller.local.IGetLocalTool;
import com.baidu.roocontroller.local.LocalTool;
import com.baidu.roocontroller.local.photo.PhotoInfo;
import com.baidu.roocontroller.model.MusicAdapter;
import com.baidu.roocontroller.model.PhotoAdapter;
import com.baidu.roocontroller.model.PhotoFolderAdapter;
import com.baidu.roocontroller.model.VideoAdapter;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.projector.ProjectionArguments;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.TimerManager;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalActivityPresenter {
    private final static String TAG = "LocalActivityPresenter";
    /**
     * Static, so it is shared by every presenter instance; each LaunchListener adds itself on
     * construction and removes itself on success or error. Copy-on-write lets onError remove
     * entries while handleConnectLostEvent is iterating without a ConcurrentModificationException.
     */
    private static List<LaunchListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds an R.id value (photo, video or music); a missing "LCL_BTN" extra gives 0, which falls
     * to the default branch of every switch on it.
     */
    private int localType;
    private List allLocalList = new LinkedList<>();
    private LocalActivity serviceContext;
    /**
     * Set to true only by doReport after a status of 0, and read on the final back press to stop
     * the projection before finishing.
     */
    private boolean projectStatus = false;
    private boolean isAutoPlay = false;
    /**
     * One adapter is reused for every photo folder: setLocalActivityPhotoView swaps its data, and
     * the pager count and auto-play bound are read from it.
     */
    private PhotoAdapter photoAdapter = new PhotoAdapter(this);
    /**
     * Handle of the auto-play timer; non-null only while it is scheduled, so every stop path nulls
     * it after stopping.
     */
    private Future autoPlay;

    public LocalActivityPresenter(LocalActivity context) {
        // Registration happens before any field is set, and destroy() must be called or EventBus
        // keeps this presenter and its activity reachable.
        EventBus.getDefault().register(this);
        this.serviceContext = context;
        localType = context.getIntent().getIntExtra("LCL_BTN", 0);
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 根据本地资源类型返回标题
     */
    public String setTitle() {
        // Stays empty for an unknown type; in that case the activity is finished and "" is
        // returned to the caller.
        String title = "";
        switch (localType) {
            case R.id.photo:
                title = serviceContext.getString(R.string.text_local_photo);
                break;
            case R.id.video:
                title = serviceContext.getString(R.string.text_local_video);
                break;
            case R.id.music:
                title = serviceContext.getString(R.string.text_local_audio);
                break;
            default:
                BDLog.e(TAG, "Error in localType");
                serviceContext.finish();
                break;
        }
        return title;
    }

    /**
     * 资源加载
     */
    public void loadResource() {
        IGetLocalTool localTool = LocalTool.getTool(localType);
        // The list is cleared and refilled in place rather than replaced, because the adapters
        // created below are given this same list object.
        allLocalList.clear();
        allLocalList.addAll(localTool.getResource(serviceContext));
        if (allLocalList.size() == 0) {//手机上不存在可显示的资源
            serviceContext.showLocalViewChange(R.id.non_files);
        } else {//资源列表
            switch (localType) {
                case R.id.photo:
                    serviceContext.setPhotoFolderView();
                    // For photos the list shows folders; opening one leads to
                    // setLocalActivityPhotoView.
                    serviceContext.getLocalList().setAdapter(new PhotoFolderAdapter(allLocalList, this));
                    serviceContext.setPhotoView();
                    break;
                case R.id.video:
                    serviceContext.setVideoView();
                    serviceContext.getLocalList().setAdapter(new VideoAdapter(allLocalList, this));
                    serviceContext.setVideoTips(true);
                    break;
                case R.id.music:
                    serviceContext.setMusicView();
                    serviceContext.getLocalList().setAdapter(new MusicAdapter(allLocalList, this));
                    break;
                default:
                    BDLog.e(TAG, "Error in load all resource");
                    serviceContext.finish();
                    break;
            }
            serviceContext.showLocalViewChange(R.id.local_list);
        }
    }

    /**
     * Unwinds one view level per press: pager to thumbnail grid, grid to resource list, and from
     * the resource list the activity closes.
     */
    public void backPressedLogical() {
        // 若PhotoViewPager展示，则按原逻辑，返回缩略图界面
        if (serviceContext.findViewVisible(R.id.select_photo_layout)) {
            backViewPagerLogical();
            // 其他情况，若是在图片文件夹界面，则返回上一级界面，返回资源列表
        } else if (serviceContext.findViewVisible(R.id.photo_list)) {
            serviceContext.showLocalViewChange(R.id.local_list);
            // 若已在最初的资源列表界面，则退出本地资源界面
            // 同时检查当前是否处于投屏状态
        } else {
            if (projectStatus) {
                // Only a projection that this presenter reported as started is stopped, so leaving
                // after a failed or unready attempt sends no stop.
                ControllerManager.instance.stopProjection(null);
            }
            serviceContext.finish();
        }
    }

    void backViewPagerLogical() {
        // 退出PhotoViewPager前设置PPTPlay button显示及状态设置
        serviceContext.showLocalViewChange(R.id.photo_list);
        serviceContext.setTitle(setTitle());
        resetPlayPhoto();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartConnEvent(ProjectionUtil.StartConnectEvent event) {
        showConnToast();
        // Request code 3 identifies the connect screen's result to the activity.
        ConnectActivity.startActivityForResult(serviceContext, 3);
    }

    private void showConnToast() {
        String toastMsg = "";
        switch (localType) {
            case R.id.photo:
                toastMsg = serviceContext.getString(R.string.text_toast_unconn_photo);
                break;
            case R.id.video:
                toastMsg = serviceContext.getString(R.string.text_toast_unconn_video);
                break;

            case R.id.music:
                toastMsg = serviceContext.getString(R.string.text_toast_unconn_music);
                break;

            default:
                break;
        }
        if (!toastMsg.isEmpty()) {
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(toastMsg));
        }
    }

    /**
     * 投屏操作
     *
     * @param filePath, 资源路径
     * @param type,     资源类型。"video"，"music", "photo"
     */
    public boolean projection(String filePath, String type) {
        // Returns false with no toast or refresh when projecting is not possible; the caller must
        // not treat false as a missing file.
        if (!ProjectionUtil.INSTANCE.isProjectable()) {
            return false;
        }
        if (!isFileExist(filePath)) {
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent("资源被删除，正在刷新哦~"));
            // A missing file rebuilds the resource list from disk; for photos the view is not
            // switched, so the current grid stays on screen.
            refreshRes();
            //从本地界面投屏失败，发送刷新本地资源界面指令
            BDLog.i(TAG, "path cannot project, do refresh");
            //若在缩略图界面，移除已被删除的照片
            if (serviceContext.findViewVisible(R.id.photo_list)) {
                // Only the first entry whose path equals filePath is removed; the loop exits right
                // after removing, so the for-each iterator is never used again after the list
                // changes.
                for (PhotoInfo photoInfo : photoAdapter.getData()) {
                    if (photoInfo.getPhotoPath().compareTo(filePath) == 0) {
                        photoAdapter.getData().remove(photoInfo);
                        break;
                    }
                }
                photoAdapter.notifyDataSetChanged();
            }
            return false;
        }

        BDLog.i(TAG, "projection local path : " + filePath);
        int mStatus = 0;
        // Any type other than "photo" or "music" is sent with the video title, matching the
        // default branches of doReport and LaunchListener.
        String resType = "视频";
        switch (type) {
            case "photo":
                resType = "照片";
                break;
            case "music":
                resType = "音乐";
                break;
            default:
                resType = "视频";
                break;
        }
        ProjectionArguments.Builder builder = new ProjectionArguments.Builder();
        ProjectionArguments pa = builder.url(filePath).mimetype(null)
            .videoID("0").title(resType).playSrc("本地").build();
        // The returned status feeds doReport: 0 counts as started, ControllerManager.UNREADY and
        // UNSUPPORT are reported as failures, and any other value is not reported. True is
        // returned whatever the status.
        mStatus = ProjectionManager.INSTANCE.doDLNAProjection(pa, new LaunchListener(type));

        doReport(mStatus, type);
        return true;
    }

    public boolean projectionNext(String filePath, String type) {
        // The type argument is not used; only the path goes to the controller, with no projectable
        // or file-exists check.
        ControllerManager.instance.projectionNext(filePath);
        return true;
    }

    /**
     * A null path counts as absent, so projection() shows the deleted-resource toast and refreshes
     * for it too.
     */
    private boolean isFileExist(String filePath) {
        if (filePath == null) {
            BDLog.w(TAG, "project file path is null!!!");
        } else {
            File localFile = new File(filePath);
            if (localFile.exists()) {
                BDLog.i(TAG, "project filepath is existing");
                return true;
            } else {
                BDLog.i(TAG, "project filepath is non-existent");
            }
        }
        return false;
    }

    /**
     * Same loading as loadResource but without the per-type view setup or video tips, for a screen
     * that is already set up.
     */
    public void refreshRes() {
        IGetLocalTool localTool = LocalTool.getTool(localType);
        allLocalList.clear();
        allLocalList.addAll(localTool.getResource(serviceContext));
        if (allLocalList.size() == 0) {//手机上不存在可显示的资源
            serviceContext.showLocalViewChange(R.id.non_files);
        } else {//资源列表
            switch (localType) {
                case R.id.photo:
                    serviceContext.getLocalList()
                        .setAdapter(new PhotoFolderAdapter(allLocalList, this));
                    break;
                case R.id.video:
                    serviceContext.getLocalList()
                        .setAdapter(new VideoAdapter(allLocalList, this));
                    break;
                case R.id.music:
                    serviceContext.getLocalList()
                        .setAdapter(new MusicAdapter(allLocalList, this));
                    break;
                default:
                    BDLog.e(TAG, "Error in load all resource");
                    serviceContext.finish();
                    break;
            }
            // Photos stay on whatever view is showing, which keeps the thumbnail grid visible
            // after projection() removes a deleted photo.
            if (localType != R.id.photo) {
                serviceContext.showLocalViewChange(R.id.local_list);
            }
        }
    }

    /**
     * The first parameter is the projection status, not a media type; reportType is the media
     * string given to projection().
     */
    private void doReport(int type, String reportType) {
        String modeName = ControllerManager.instance.getModelName();
        if (type == 0) {
            projectStatus = true;
            String msg = "";
            switch (reportType) {
                case "photo":
                    ReportHelper.reportLocalProjection(0,
                        modeName);
                    msg = serviceContext.getResources()
                        .getString(R.string.text_pushing_photo_to_tv);
                    break;
                case "music":
                    ReportHelper.reportLocalProjection(1,
                        modeName);
                    msg = serviceContext.getResources()
                        .getString(R.string.text_pushing_audio_to_tv);
                    break;
                default:
                    ReportHelper.reportLocalProjection(2,
                        modeName);
                    msg = serviceContext.getResources()
                        .getString(R.string.text_pushing_video_to_tv_and_wait);
                    // Only non-photo, non-music projections open the remote control screen 2000 ms
                    // later. new Handler() binds to the calling thread's Looper, so projection()
                    // needs a thread that has one.
                    new Handler().postDelayed(new ControllerRun(reportType), 2000);
                    break;
            }
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(msg));
        } else if (type == ControllerManager.UNREADY) {
            BDLog.i(TAG, "tv is unready");
            ReportHelper
                .reportLocalProjectionFail(reportType, "TV not ready",
                    modeName);
        } else if (type == ControllerManager.UNSUPPORT) {
            BDLog.i(TAG, "tv is unsupport");
            ReportHelper
                .reportLocalProjectionFail(reportType, "TV not support",
                    modeName);
        }
    }

    public static class ConnectLostEvent {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLostEvent(ConnectLostEvent event) {
        BDLog.i(TAG, "%d listeners exist",
            mListeners.size());
        for (MediaPlayer.LaunchListener listener : mListeners) {
            listener.onError(new ServiceCommandError("连接断开"));
        }
        mListeners.clear();

        // 如果此时照片浏览还没退出
        if (serviceContext.findViewVisible(R.id.select_photo_layout)) {
            // 退出ViewPager前恢复相应的View状态
            backViewPagerLogical();
        }
    }

    private class ControllerRun implements Runnable {
        /**
         * Receives the media type string from doReport, not a file path.
         */
        String path;

        ControllerRun(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            TelecontrollerActivity.startActivity(serviceContext, path,
                ControllerManager.instance.isSupportKeyControl(), true);
        }
    }

    /**
     * PhotoViewPager 自动播放下一张照片的事件
     */
    private static class AutoEvent {
    }

    /**
     * The first call starts auto-play; a second call stops it by taking the back-press path, which
     * returns from the pager to the grid and resets the button.
     */
    public void setPlayPhoto() {
        if (!isAutoPlay) {
            ReportHelper.reportPPTPlayClick();
            serviceContext.setPlayPhotoText(serviceContext.getResources().getString(R.string
                .text_stop_play));
            BDLog.i(TAG, "Photo is auto playing");
            // Each tick only posts an AutoEvent, so page changes run on the main thread through
            // handleAutoEvent rather than on the timer thread.
            autoPlay = TimerManager.instance.setTimer(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AutoEvent());
                }
            }, 10000L);
            isAutoPlay = true;
        } else {
            BDLog.i(TAG, "Photo is stop playing");
            backPressedLogical();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoEvent(AutoEvent event) {
        int position = serviceContext.getViewPager().getCurrentItem();
        // Stops at the last photo instead of wrapping: with 12 photos, position 10 moves to 11,
        // and at 11 the timer is stopped. isAutoPlay stays true, so the button still reads as stop
        // until resetPlayPhoto.
        if (position < photoAdapter.getDataListSize() - 1) {
            serviceContext.getViewPager().setCurrentItem(position + 1, true);
        } else {
            if (autoPlay != null) {
                TimerManager.instance.stopTimer(autoPlay);
                autoPlay = null;
            }
        }
    }

    void resetPlayPhoto() {
        //将PlayButton恢复原来状态
        serviceContext.setPlayPhotoText(serviceContext.getResources().getString(R.string.text_ppt_play));
        // 若处于自动播放状态则取消(返回不同区域时需要取消自动播放)
        isAutoPlay = false;
        if (autoPlay != null) {
            TimerManager.instance.stopTimer(autoPlay);
            autoPlay = null;
        }
    }

    public void setLocalActivityPhotoView(List<PhotoInfo> data) {
        //缩略图显示
        photoAdapter.setData(data);
        // The same adapter object is set each time; the notify below makes the grid redraw with
        // the new data.
        serviceContext.getPhotoList().setAdapter(photoAdapter);
        serviceContext.showLocalViewChange(R.id.photo_list);

        // GridView滑动之后更改button text
        serviceContext.setPhotoListOnScrollStateChanged();
        // 更新adapter的数据项目
        photoAdapter.notifyDataSetChanged();
    }

    public void setLocalActivityPhotoViewPager(int index) {
        serviceContext.showLocalViewChange(R.id.select_photo_layout);
        // Titles are 1-based: index 0 of 12 photos shows "1/12".
        serviceContext.setTitle((index + 1) + "/" + photoAdapter.getDataListSize());
    }

    public ViewPager getViewPager() {
        return serviceContext.getViewPager();
    }

    public void setTitleContent(String text) {
        serviceContext.setTitle(text);
    }

    /**
     * Static so it holds no reference to a presenter; the media string is mapped to report code 0
     * for photo, 1 for music and 2 for anything else, as in doReport.
     */
    private static class LaunchListener implements MediaPlayer.LaunchListener {
        private final int reportType;
        private final String strType;

        private LaunchListener(String type) {
            strType = type;
            switch (type) {
                case "photo":
                    reportType = 0;
                    break;
                case "music":
                    reportType = 1;
                    break;
                default:
                    reportType = 2;
                    break;
            }
            // Adding from the constructor means every listener built in projection() is tracked
            // until success, error or a connection loss.
            mListeners.add(this);
        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            //开始投屏后，去掉背景大图的路径，下次进入锁屏时读取默认路径
            LockScreenActivity.setBackgroundImgPath("");
            BDLog.i(TAG, "Projection success");
            // Removing itself keeps handleConnectLostEvent from failing a launch that already
            // succeeded.
            mListeners.remove(this);
            ReportHelper.reportLocalProjectionSuccess(reportType,
                ControllerManager.instance.getModelName());
        }

        @Override
        public void onError(ServiceCommandError error) {
            BDLog.w(TAG, "Projection failure: " + error);
            mListeners.remove(this);
            // Reports failure with the original type string, while onSuccess uses the numeric
            // code.
            ReportHelper.reportLocalProjectionFail(strType, error.getMessage(),
                ControllerManager.instance.getModelName());
        }
    }
}
