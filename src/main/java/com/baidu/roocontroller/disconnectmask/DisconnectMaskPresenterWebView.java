/*
 * Variant of the disconnect mask for a web-view screen, where the starting connection state is
 * pushed in through setConnectState() instead of being read from a controller manager. Entering
 * the Mortar scope registers the presenter on the default EventBus and then calls the onInit()
 * hook. Exiting unregisters it and then calls unInit(), so subclasses can hook both ends. show()
 * and hide() post a ShowUiEvent, and the main-thread handler applies it by posting a VisibleRunner
 * onto the view. An IConnectable callback maps connect success to hide() and failure or loss to
 * show().
 */
package com.baidu.roocontroller.disconnectmask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocore.controller.IConnectable;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisconnectMaskPresenterWebView extends ViewPresenter<DisconnectMaskViewWebView> {

    public class VisibleRunner implements Runnable {
        private boolean showView;

        VisibleRunner(boolean showView) {
            this.showView = showView;
        }

        @Override
        public void run() {
            if (DisconnectMaskPresenterWebView.this.getView() != null) {
                DisconnectMaskPresenterWebView.this.getView().setVisibility(this.showView ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * onLoad reads this value, so it must be set before the view loads; the default of false shows
     * the mask.
     */
    protected boolean initConnectState = false;

    private static class ShowUiEvent {
        boolean bShow;
        ShowUiEvent(boolean bShow) {
            this.bShow = bShow;
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        if (!initConnectState) {
            this.getView().post(new VisibleRunner(true));
        } else {
            this.getView().post(new VisibleRunner(false));
        }
    }

    void startConnectActivity() {
        if (this.getView() == null) {
            return;
        }
        Context ctx = this.getView().getContext();
        if (ctx == null) {
            return;
        }
        // startActivityForResult with request code 0 sends ConnectActivity's result back to this
        // Activity's onActivityResult.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(new Intent(ctx, ConnectActivity.class), 0);
        }
    }

    public void setConnectState(boolean bConnect) {
        initConnectState = bConnect;
    }

    @Override
    protected void onSave(Bundle outState) {
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after registration, so overrides can already rely on event delivery.
        onInit();
    }

    /**
     * Empty hook meant to be overridden.
     */
    protected void onInit() {

    }

    @Override
    protected void onExitScope() {
        EventBus.getDefault().unregister(this);
        super.onExitScope();
        // Runs after the scope teardown; empty unless overridden.
        unInit();
    }

    protected void unInit() {

    }

    public void show() {
        EventBus.getDefault().post(new ShowUiEvent(true));
    }

    public void hide() {
        EventBus.getDefault().post(new ShowUiEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowUiEvent(ShowUiEvent event) {
        if (this.getView() != null) {
            // Unlike the other mask presenter, visibility is set through a posted runnable and the
            // install-TV presenter is not updated.
            this.getView().post(new VisibleRunner(event.bShow));
        }
    }

    public boolean isVisible() {
        if (this.getView() != null) {
            return this.getView().getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Connect success hides the mask; a failed or lost connection shows it.
     */
    private final IConnectable.ICallBack callBack = new IConnectable.ICallBack() {
        @Override
        public void onConnectSuc() {
            hide();
        }

        @Override
        public void onConnectFailed() {
            show();
        }

        @Override
        public void onConnectLost() {
            show();
        }
    };

    public void flash() {
        if (getView() != null) {
            getView().flash();
        }
    }
}
