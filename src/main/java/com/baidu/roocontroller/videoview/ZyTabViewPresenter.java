/*
 * Presenter for the Zy tab: it takes the Zy requester from VideoController, makes itself that
 * requester's listener, fetches the first page when entering its scope, and relays each completion
 * through EventBus as a private event type. The subscribers receive those events on the main
 * thread and forward them to the current ZyTabView, which gets onPullDataCallback for fetches and
 * onUpdateDataCallback for updates.
 */
package com.baidu.roocontroller.videoview;

import com.baidu.roocontroller.controller.VideoController;
import com.baidu.roocontroller.controller.VideoRequestBase;
import com.baidu.roocontroller.controller.VideoRequester;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.DsjVideo;
import com.baidu.roocontroller.pojo.Result;

import mortar.MortarScope;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 综艺tab视图的presenter
 */
public class ZyTabViewPresenter extends VideoTabViewBasePresenter<ZyTabView> implements VideoRequestBase.DataChangeListener<DsjVideo.Videos> {

    VideoRequester requester;

    public ZyTabViewPresenter() {
        // Setting this presenter as listener routes the requester's completions to
        // onDataFetchComplete and onDataUpdateComplete.
        requester = VideoController.instance.get(CommonVideo.VideoType.Zy);
        requester.setListener(this);
    }


    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // super runs first so this presenter is registered on EventBus before the first result can
        // be posted; this fetch starts from "0", "0" with the flag true, while onPullData passes
        // false.
        requester.fetchData("0","0", REQUESTSIZE, true);
    }

    @Override
    protected void onPullData(String favTime, String id, int requestSize) {
        requester.fetchData(favTime, id, requestSize, false);
    }

    @Override
    protected void onUpdateData(String favTime, String id, int requestSize) {
        requester.updateData(favTime, id, requestSize);
    }

    @Override
    public void onDataFetchComplete(DsjVideo.Videos data, Result result) {
        // Posting instead of calling the view directly lets the MAIN-thread subscriber deliver the
        // result on the main thread.
        EventBus.getDefault().post(new PullDataEvent(data, result));
    }

    @Override
    public void onDataUpdateComplete(DsjVideo.Videos data, Result result) {
        EventBus.getDefault().post(new UpdateDataEvent(data, result));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePullDataEvent(PullDataEvent event) {
        // The result is dropped when no view is taken at arrival.
        ZyTabView view = getView();
        if (view == null) {
            return;
        }
        view.onPullDataCallback(event.videos, event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateDataEvent(UpdateDataEvent event) {
        // Like a pull result, an update is dropped when no view is taken at arrival.
        ZyTabView view = getView();
        if (view == null) {
            return;
        }
        view.onUpdateDataCallback(event.videos, event.result);
    }

    /**
     * Carries an update result from the requester callback to handleUpdateDataEvent.
     */
    private static class UpdateDataEvent {
        DsjVideo.Videos videos;
        Result result;
        UpdateDataEvent(DsjVideo.Videos data, Result r) {
            this.videos = data;
            this.result = r;
        }
    }

    /**
     * Carries a fetch result from the requester callback to handlePullDataEvent.
     */
    private static class PullDataEvent {
        DsjVideo.Videos videos;
        Result result;
        PullDataEvent(DsjVideo.Videos data, Result r) {
            this.videos = data;
            this.result = r;
        }
    }
}
