/*
 * Links a FlowView to FlowModel and handles its pull gestures, holding the view weakly. A loaded
 * list is posted to the view and moves it to OK; a failure moves it to ERROR.
 */
package com.baidu.roocontroller.loadablecomp;

import com.baidu.roocontroller.customerview.RecyclerViewEx;

import java.lang.ref.WeakReference;
import java.util.List;

public class FlowPresenter implements RecyclerViewEx.LoadingListener {
    private FlowModel.Callback callback = new FlowModel.Callback() {
        @Override
        public void onSuccess(final List<String> data) {
            final FlowView view = owner.get();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadItems(data);
                        view.setState(FlowView.State.OK);
                    }
                });
            }
        }

        @Override
        public void onFailure() {
            final FlowView view = owner.get();
            if (view != null) {
                // setState switches to the main thread itself, so no post is needed here.
                view.setState(FlowView.State.ERROR);
            }
        }
    };


    private WeakReference<FlowView> owner;

    FlowPresenter(FlowView view) {
        owner = new WeakReference<>(view);
    }

    void getData(String base) {
        FlowModel.INSTANCE.request(base, callback);
    }

    /**
     * Pulling down retries only after an error. Otherwise the list stays as it is, and the refresh
     * indicator closes after 500 ms.
     */
    @Override
    public void onRefresh() {
        final FlowView view = owner.get();
        if (view != null) {
            if (view.state == FlowView.State.ERROR) {
                view.loadData();
            } else {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshComplete(true);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // There is no paging: each load-more request is answered with no more data.
        owner.get().setNoMore(true);
    }

}
