/*
 * Feeds the movie tab from the requester for the WdMovie type. When the presenter enters its
 * Mortar scope it requests the first 18 items, and later pull and update requests from the base
 * presenter go to fetchData and updateData. Results arrive through the listener methods, are
 * posted to the default EventBus as private events, and reach MovieTabView on the main thread.
 */
package com.baidu.roocontroller.videoview;

import com.baidu.roocontroller.controller.VideoController;
import com.baidu.roocontroller.controller.VideoRequestBase;
import com.baidu.roocontroller.controller.VideoRequester;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.MovieVideo;
import com.baidu.roocontroller.pojo.Result;

import mortar.MortarScope;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MovieTabViewPresenter extends VideoTabViewBasePresenter<MovieTabView> implements VideoRequestBase.DataChangeListener<MovieVideo.Videos> {
    /**
     * Obtained at construction so the constructor can register this presenter as its listener
     * before any fetch.
     */
    VideoRequester requester = VideoController.instance.get(CommonVideo.VideoType.WdMovie);

    public MovieTabViewPresenter() {
        requester.setListener(this);
    }

    /**
     * Declared privately here, so EventBus, which dispatches by class, delivers these only to this
     * presenter and not to the Gcj or Mj presenters.
     */
    private static class PullDataEvent {
        MovieVideo.Videos videos;
        Result result;

        PullDataEvent(MovieVideo.Videos videos, Result result) {
            this.videos = videos;
            this.result = result;
        }
    }

    private static class UpdateDataEvent {
        MovieVideo.Videos videos;
        Result result;

        UpdateDataEvent(MovieVideo.Videos videos, Result result) {
            this.videos = videos;
            this.result = result;
        }
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The first page starts from cursors "0","0" with 18 items; paging fetches pass false in
        // the last position instead.
        requester.fetchData("0", "0", 18, true);
    }

    @Override
    protected void onPullData(String startId, String endId, int num) {
        requester.fetchData(startId, endId, num, false);
    }

    @Override
    protected void onUpdateData(String startId, String endId, int num) {
        requester.updateData(startId, endId, num);
    }

    @Override
    public void onDataFetchComplete(MovieVideo.Videos data, Result result) {
        // Posting hands the result to the main-thread subscriber, so the view is updated on the
        // main thread regardless of the requester's calling thread.
        EventBus.getDefault().post(new PullDataEvent(data, result));
    }

    @Override
    public void onDataUpdateComplete(MovieVideo.Videos data, Result result) {
        EventBus.getDefault().post(new UpdateDataEvent(data, result));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePullDataEvent(PullDataEvent event) {
        // A result that arrives while no view is attached is dropped rather than stored.
        if (getView() != null) {
            getView().onPullDataCallback(event.videos, event.result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateDataEvent(UpdateDataEvent event) {
        if (getView() != null) {
            getView().onUpdateDataCallback(event.videos, event.result);
        }
    }
}
