/*
 * Drives the Gcj video tab: it loads the first page when the presenter enters its Mortar scope,
 * and it forwards paging and refresh requests from the base presenter to the Gcj requester.
 * Requester callbacks are wrapped in private events and posted to the default EventBus. The
 * main-thread subscribers then pass them to the attached GcjTabView.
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

public class GcjTabViewPresenter extends VideoTabViewBasePresenter<GcjTabView> implements VideoRequestBase.DataChangeListener<DsjVideo.Videos> {
    /**
     * Private to this presenter, and EventBus matches subscribers by event class, so these events
     * reach only this presenter's handlers and never those of the Mj or Movie presenters.
     */
    private static class PullDataEvent {
        DsjVideo.Videos videos;
        Result result;

        PullDataEvent(DsjVideo.Videos videos, Result result) {
            this.videos = videos;
            this.result = result;
        }
    }

    private static class UpdateDataEvent {
        DsjVideo.Videos videos;
        Result result;

        UpdateDataEvent(DsjVideo.Videos videos, Result result) {
            this.videos = videos;
            this.result = result;
        }
    }


    private VideoRequester requester = VideoController.instance.get(CommonVideo.VideoType.Gcj);

    public GcjTabViewPresenter() {
        // Registering here means the results of the fetch started in onEnterScope come back to
        // this presenter.
        requester.setListener(this);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Cursors "0","0" with 18 items request the first page, and only this call passes true.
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
    public void onDataFetchComplete(DsjVideo.Videos data, Result result) {
        // The result is posted rather than applied directly, so the view is touched only by the
        // ThreadMode.MAIN subscriber below, whatever thread the requester calls from.
        EventBus.getDefault().post(new PullDataEvent(data, result));
    }

    @Override
    public void onDataUpdateComplete(DsjVideo.Videos data, Result result) {
        EventBus.getDefault().post(new UpdateDataEvent(data, result));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePullDataEvent(PullDataEvent event) {
        // If the view has detached by delivery time, the result is discarded, not kept for later.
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
