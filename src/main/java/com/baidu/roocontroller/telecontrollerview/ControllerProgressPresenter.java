/*
 * Drives the controller's progress panel: it shows or hides the view, keeps the next-episode
 * button and the quality spinner in step with the TV, and re-projects a chosen quality. A
 * duration-change event starts a background loop that asks the TV for media info four times. Each
 * reply is parsed from JSON into QualityData and posted through EventBus as UpdateDistinctEvent,
 * which is handled on the main thread. handleDistinctEvent caches the accepted data in
 * presenterData, and projection reads that cache to find the chosen quality and rebuild the
 * quality list sent with the new projection.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.view.View;

import com.baidu.roocontroller.interact.ProjectionManager;
import com.baidu.roocontroller.pojo.QualityData;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.projector.ProjectionArguments;
import com.baidu.roocore.projector.QualityInfo;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * getView may return null here, so the public and event methods check it before touching the view.
 */
public class ControllerProgressPresenter extends ControllerBasePresenter<ControllerProgressView> {
    private static final String TAG = "ControllerProgressPresenter";

    /**
     * Last quality data shown in the spinner. It is null until the first non-empty reply and is
     * reset whenever the view is shown, so the next reply always rebuilds the spinner.
     */
    private QualityData<QualityData.Quality> presenterData;

    public ControllerProgressPresenter(ICallBack call) {
        super(call);
    }

    /**
     * Showing the view resets the title, hides the quality spinner and drops the cache. It then
     * reports either an unsupported TV (alive but without key control) or control model 1.
     */
    public void showView(boolean show) {
        if (this.getView() != null) {
            if (show) {
                this.getView().setVisibility(View.VISIBLE);
                this.getView().setTvTitle();
                getView().setSpinnerDistinctVisible(false);// 初始化清晰度控件为不显示
                presenterData = null;

                ReportHelper.USED_PROGRESS_CONTROLLER = false;
                if (RooTVHelper.instance.isAlive() && !ControllerManager.instance.isSupportKeyControl()) {// TV不支持
                    ReportHelper.reportNonsupportCount();
                } else {
                    ReportHelper.reportControlModelShow(1);
                }
            } else {
                this.getView().setVisibility(View.GONE);
            }
        }
    }

    // duration变化后，重新获取清晰度和下一集按钮状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateClarityAndEpisodeEvent(ProgressBarPresenter.DurationStateChangeEvent event) {
        RooTVHelper.instance.getNextEpisodePlayBtnVisible();// 获取下一集可见
        // 每隔2秒获取一次清晰度，共4次
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                // count starts at 5 and is decremented before each test, so the body runs with 4,
                // 3, 2 and 1: four queries, each followed by a 2 s sleep. An interrupt is only
                // printed and the loop goes on.
                for (int count = 5; --count > 0; ) {
                    getClarity();
                    BDLog.i(TAG, "count : " + count);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 恢复下一集按钮
        if (this.getView() != null) {
            // Runs as soon as the loop has been started, not after it ends, because the loop runs
            // on another thread.
            this.getView().recoverNextEpisode();
        }
    }


    /**
     * Starts another background task that requests next-episode visibility and media info. The
     * listener parses the description as QualityData JSON and posts it; a null info or a parse
     * exception posts nothing, so the spinner keeps its state.
     */
    private static void getClarity() {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                RooTVHelper.instance.getNextEpisodePlayBtnVisible();// 获取下一集可见
                ControllerManager.instance.getMediaInfo(new MediaPlayer.MediaInfoListener() {
                    @Override
                    public void onSuccess(final MediaInfo mediaInfo) {
                        if (mediaInfo != null) {
                            try {
                                BDLog.i(TAG, mediaInfo.getDescription());
                                QualityData<QualityData.Quality> data =
                                        GsonIns.INS.getGson().fromJson(mediaInfo.getDescription()
                                                , new TypeToken<QualityData<QualityData.Quality>>() {
                                                }.getType());
                                // Posting hands the parsed data to the main-thread subscriber
                                // handleDistinctEvent.
                                EventBus.getDefault().post(new UpdateDistinctEvent(data));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        BDLog.i(TAG, "fail with: " + error);
                    }
                });
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNextEpisodePlayBtnVisibleEvent(RooTVHelper.NextEpisodePlayBtnVisibleEvent event) {
        if (this.getView() != null) {
            this.getView().setNextEpisodeVisible(event.visible);
        }
    }

    /**
     * Carries parsed quality data from the background listener to handleDistinctEvent.
     */
    private static class UpdateDistinctEvent {
        QualityData<QualityData.Quality> data;

        UpdateDistinctEvent(QualityData<QualityData.Quality> data) {
            this.data = data;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDistinctEvent(UpdateDistinctEvent event) {
        if (this.getView() != null) {
            // A missing or empty current quality hides the spinner and leaves the cache unchanged.
            if (event.data == null || event.data.quality == null) {
                this.getView().setSpinnerDistinctVisible(false);
            } else if (event.data.quality.isEmpty() || event.data.quality.compareTo("") == 0) {
                this.getView().setSpinnerDistinctVisible(false);
            } else {
                // Only the current quality name is compared with the cache. For example, two
                // replies with "HD" rebuild the spinner once, and a reply with "SD" rebuilds it
                // again.
                if (presenterData == null || presenterData.quality.compareTo(event.data.quality) != 0) {
                    this.getView().setSpinnerDistinctVisible(true);
                    updateSpinnerDistinctData(event);
                    presenterData = event.data;// 保存缓存便于下次判断是否重复
                }
            }
        }
    }

    /**
     * Puts the current quality first, then each desc from t in order, skipping repeats: current
     * "HD" with descs SD, HD, FHD gives HD, SD, FHD.
     */
    private void updateSpinnerDistinctData(UpdateDistinctEvent event) {
        List<String> distinct = new LinkedList<>();
        distinct.add(event.data.quality);
        for (QualityData.Quality q : event.data.t) {
            if (!distinct.contains(q.desc)) {
                distinct.add(q.desc);
            }
        }
        this.getView().updateSpinnerDistinct(distinct);// 数据更新到视图
    }


    /**
     * Both answers come from the view's state, so each returns false when there is no view.
     */
    public boolean isDistinct() {
        return (this.getView() != null && this.getView().isSpinnerDistinctVisible());
    }

    public boolean isNextable() {
        return (this.getView() != null && this.getView().isNextVisible());
    }

    /**
     * Runs on a background thread and reads presenterData set by an earlier reply. It does nothing
     * if the choice equals the current quality or no desc in t matches. Otherwise it reports the
     * click, converts every quality in t to JSON, and projects the chosen url and mimetype with
     * the video id and an empty title.
     */
    public void projection(final String playDistinct) {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                if (presenterData.quality.compareTo(playDistinct) != 0) {
                    ReportHelper.reportFunctionClick(14,
                            ControllerProgressPresenter.class.getSimpleName());

                    QualityData.Quality quality = null;
                    for (QualityData.Quality q : presenterData.t) {
                        if (q.desc.compareTo(playDistinct) == 0) {
                            quality = q;
                            break;
                        }
                    }
                    if (quality != null) {
                        ArrayList<QualityInfo> list = new ArrayList<>();
                        for (QualityData.Quality v : presenterData.t) {
                            QualityInfo info = new QualityInfo(v.desc, v.url, v.mimetype);
                            list.add(info);
                        }
                        Gson gson = new Gson();
                        String qualityJson = gson.toJson(list, new TypeToken<ArrayList<QualityInfo>>() {
                        }.getType());
                        final ProjectionArguments projectionArguments =
                                new ProjectionArguments.Builder().url(quality.url)
                                        .mimetype(quality.mimetype)
                                        .videoID(presenterData.videoid)
                                        .title("")
                                        .qualityJson(qualityJson)
                                        .build();
                        ProjectionManager.INSTANCE.doDLNAProjection(projectionArguments,
                                new MediaPlayer.LaunchListener() {
                                    @Override
                                    public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                                        // After a successful launch, media info is requested again
                                        // so the spinner can pick up the new current quality;
                                        // launch errors are ignored.
                                        getClarity();
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                    }
                                });
                    }
                }
            }
        });
    }
}
