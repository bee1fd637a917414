/*
 * Connects the Mj tab view to the requester for the Mj type. The presenter loads an 18-item first
 * page on entering its Mortar scope, and it relays the base presenter's pull and update requests
 * as fetchData and updateData calls. Completions are posted to the default EventBus as private
 * events, then delivered on the main thread to MjTabView's callbacks.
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

public class MjTabViewPresenter extends VideoTabViewBasePresenter<MjTabView> implements VideoRequestBase.DataChangeListener<DsjVideo.Videos> {
    /**
     * EventBus routes by event class, and these classes are private to this presenter, so its
     * handlers never receive Gcj or Movie results.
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


    VideoRequester requester = VideoController.instance.get(CommonVideo.VideoType.Mj);

    public MjTabViewPresenter() {
        // The listener is set at construction, so it is already in place when onEnterScope issues
        // the first fetch.
        requester.setListener(this);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // First page from cursors "0","0", with 18 items; this is the only fetch here with true as
        // its last argument.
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
        // The requester's callback thread does not matter here: the ThreadMode.MAIN handler below
        // is what reaches the view.
        EventBus.getDefault().post(new PullDataEvent(data, result));
    }

    @Override
    public void onDataUpdateComplete(DsjVideo.Videos data, Result result) {
        EventBus.getDefault().post(new UpdateDataEvent(data, result));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePullDataEvent(PullDataEvent event) {
        // If no view is attached at delivery, the result is dropped without being stored.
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
