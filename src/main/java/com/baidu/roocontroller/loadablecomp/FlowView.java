/*
 * A pull-to-refresh list whose request path and header layout come from XML attributes. After
 * inflation it sets up its adapter and starts loading at once. The state decides which header
 * shows: the custom header when OK, and the error view while loading or after a failure. While
 * attached it listens on EventBus and reloads when the network comes back after an error.
 */
package com.baidu.roocontroller.loadablecomp;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.common.MainThreadUtil;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.RecyclerViewEx;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.viewpresenter.ErrorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Describe : container view
 */

public class FlowView extends RecyclerViewEx {

    public enum State {
        LOADING,
        ERROR,
        OK
    }

    FlowPresenter presenter = new FlowPresenter(this);
    FlowView.State state;
    FlowAdapter adapter;
    int header;
    View headerView;
    ErrorView errorView;

    public FlowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.FlowView);
        // Attribute 0 is the request path for FlowModel and the adapter. Attribute 1 is the header
        // layout, and 0 when it is absent.
        String base = ta.getString(0);
        header = ta.getResourceId(1, 0);
        ta.recycle();
        adapter = new FlowAdapter();
        adapter.base = base;
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLoadingListener(presenter);
    }

    void setState(final FlowView.State newState) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                state = newState;
                // Only one header shows at a time, so all headers are removed before the one for
                // the new state is added.
                clearHeaderViews();
                switch (state) {
                    case OK:
                        addHeaderView(headerView);
                        refreshComplete(true);
                        break;
                    case LOADING:
                        addHeaderView(errorView);
                        errorView.setState(ErrorView.State.LOADING);
                        break;
                    case ERROR:
                        addHeaderView(errorView);
                        refreshComplete(false);
                        errorView.setState(ErrorView.State.ERROR);
                        break;
                }
            }
        });
    }

    public void loadItems(List<String> item) {
        adapter.update(item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLayoutManager(new LinearLayoutManager(getContext()));
        if (header != 0) {
            headerView = LayoutInflater.from(getContext()).
                    inflate(header, this, false);
        }
        errorView = (ErrorView) LayoutInflater.from(getContext()).
                inflate(R.layout.video_error_view, this, false);

        setAdapter(adapter);

        // Loading starts here rather than in the constructor because setState needs errorView,
        // which exists only after this inflation.
        loadData();
    }

    void loadData() {
        setState(FlowView.State.LOADING);
        presenter.getData(adapter.base);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice, so a repeated attach is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
        // Only an error state triggers a reload; a list that is loading or OK is left alone.
        if (event.isConnected() && state == FlowView.State.ERROR) {
            loadData();
        }
    }

}
