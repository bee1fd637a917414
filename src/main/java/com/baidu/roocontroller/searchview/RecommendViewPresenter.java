/*
 * Loads recommended videos for RecommendView and keeps the view in step with the network. Each
 * time the presenter enters its scope, and each time the network reports connected, it asks
 * RecommendRequest for REQUSTSIZE items. The listener posts each result as a RecDataFecthEvent,
 * and the MAIN-thread subscriber binds it to the view only if a view is attached.
 */
package com.baidu.roocontroller.searchview;

import com.baidu.roocontroller.controller.RecommendRequest;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.SearchResult;
import com.baidu.roocontroller.utils.NetStatus;

import mortar.MortarScope;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class RecommendViewPresenter extends SearchViewPresenterBase<RecommendView> {
    /**
     * The number of recommendations asked for in each fetch.
     */
    private static final int REQUSTSIZE = 9;
    private final RecommendRequest request = new RecommendRequest();
    // The request holds its listener weakly, so the presenter keeps it.
    private final RecommendRequest.DataChangeListener listener = new RecommendRequest.DataChangeListener() {
        @Override
        public void onFetchComplete(CommonVideo.Videos videos, SearchResult searchResult) {
            // The result goes through EventBus, so handleRecDataFecthEvent touches the view on the
            // main thread whatever thread the request calls back on.
            EventBus.getDefault().post(new RecDataFecthEvent(videos, searchResult));
        }
    };

    public RecommendViewPresenter(ActivityCallBack activityCallBack) {
        super(activityCallBack);
    }

    @Override
    public SubViewType getType() {
        return SubViewType.RecommendView;
    }


    @Override
    protected void onEnterScope(MortarScope a) {
        super.onEnterScope(a);
        pullData();
    }

    public void setNoRecord() {
        if (getView() != null) {
            getView().setNoRecord();
        }
    }

    private void pullData() {
        // The listener is set again before every fetch, and a fetch runs both on scope entry and
        // on reconnect.
        request.setListener(listener);
        request.fetchData(REQUSTSIZE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecDataFecthEvent(RecDataFecthEvent event) {
        // A result that arrives after the view has detached is dropped.
        if (getView() != null) {
            getView().bindData(event.videos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
        if (event.isConnected()) {
            pullData();
        }
    }


    private static class RecDataFecthEvent {
        CommonVideo.Videos videos;
        SearchResult result;

        RecDataFecthEvent(CommonVideo.Videos v, SearchResult r) {
            videos = v;
            result = r;
        }
    }
}
