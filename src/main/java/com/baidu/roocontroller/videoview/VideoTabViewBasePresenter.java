/*
 * Base presenter for the video list tabs: it registers on EventBus while inside a Mortar scope,
 * delays each data request by 500 ms on a Handler before passing it to the subclass's onPullData
 * or onUpdateData with a fixed page size, stores a scroll listener views can share, and on network
 * events asks the current view to reload when connected over Wi-Fi.
 */
package com.baidu.roocontroller.videoview;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.baidu.roocontroller.utils.NetStatus;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页视频list基类
 */
public abstract class VideoTabViewBasePresenter<V extends VideoTabViewBase> extends ViewPresenter<V> {

    /**
     * Number of items asked for on each pull or update request.
     */
    static final int REQUESTSIZE = 18;

    private RecyclerView.OnScrollListener listener;

    VideoTabViewBasePresenter() {
        // onInit runs from the base constructor, before any subclass constructor body or field
        // initialiser.
        onInit();
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        onEnter();
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        onExit();
    }

    void pullData(final String favTime, final String id) {
        // new Handler() binds to the calling thread's Looper, so pullData and updateData must be
        // called on a thread that has one; the request still runs 500 ms later even if the view
        // has gone.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPullData(favTime, id, REQUESTSIZE);
            }
        }, 500);
    }

    void updateData(final String favTime, final String id) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateData(favTime, id, REQUESTSIZE);
            }
        }, 500);
    }

    protected void onInit() {

    }

    /**
     * Overrides must call super so registration here stays paired with the unregister in onExit.
     */
    protected void onEnter() {
        EventBus.getDefault().register(this);
    }

    protected void onExit() {
        EventBus.getDefault().unregister(this);
        // Clearing the listener on scope exit means it must be set again after the scope is
        // re-entered.
        listener = null;
    }

    VideoTabViewBase getMainView() {
        // Returns null while no view is taken.
        return (VideoTabViewBase) getView();
    }

    void setScrollListener(RecyclerView.OnScrollListener l) {
        listener = l;
    }

    RecyclerView.OnScrollListener getScrollListener() {
        return listener;
    }

    protected abstract void onPullData(String favTime, String id, int requestSize);

    protected abstract void onUpdateData(String favTime, String id, int requestSize);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
        //网络改变，连上wifi时重新拉取数据
        if (getView() == null) {
            return;
        }
        // Reload needs both a connected network and Wi-Fi; a connected mobile network does
        // nothing.
        boolean canLoad = event.isConnected() && NetStatus.checkIsWifi(getView().getContext());

        if (canLoad) {
            // Reloads on every connected-and-Wi-Fi network event. Both getView calls run only while
            // a view is currently taken.
            getView().rePullData();
        }
    }
}
