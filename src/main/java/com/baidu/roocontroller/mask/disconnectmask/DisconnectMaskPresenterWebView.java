/*
 * Presenter for a web-view disconnect mask that follows the controller's connection state itself
 * rather than waiting for ManageBanner. On scope entry it adds a connect listener to
 * ControllerManager. The listener posts the private ShowUiEvent: hide on success, show on failure
 * or loss. handleShowUiEvent receives that event on the main thread and sets visibility without
 * animation. Visibility at load comes from initConnectState, which setConnectState has to set
 * before the view loads. onInit and unInit are empty hooks called after scope entry and exit.
 */
package com.baidu.roocontroller.mask.disconnectmask;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.imp.ControllerManager;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisconnectMaskPresenterWebView extends ViewPresenter<DisconnectMaskViewWebView> {
    /**
     * The default false means the mask starts out shown.
     */
    protected boolean initConnectState = false;
    /**
     * No callback touches the view directly; each one posts a ShowUiEvent, which reaches
     * handleShowUiEvent on the main thread.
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

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        if (!initConnectState) {
            // Not connected at load shows the mask; connected hides it.
            getView().post(new VisibleRunner(true));
        } else {
            getView().post(new VisibleRunner(false));
        }
    }

    // 打开配对页面
    void startConnectActivity() {
        if (getView() != null) {
            final Context context = getView().getContext();
            if (context != null && context instanceof Activity) {
                ConnectActivity.startActivityForResult(context, 1);
            }
        }
    }

    public void setConnectState(boolean connectState) {
        // Affects only the next onLoad. Later changes come from the connect listener.
        initConnectState = connectState;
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
        // Paired with removeConnectListener in onExitScope, so the listener is only active while
        // the presenter is in scope.
        ControllerManager.instance.addConnectListener(callBack);
        onInit();
    }

    protected void onInit() {
    }

    @Override
    protected void onExitScope() {
        EventBus.getDefault().unregister(this);
        // The listener is removed here so connection changes after scope exit post no more events.
        ControllerManager.instance.removeConnectListener(callBack);
        super.onExitScope();
        unInit();
    }

    protected void unInit() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowUiEvent(ShowUiEvent event) {
        if (getView() != null) {
            // Every registered instance of this class receives the event, not only the one whose
            // listener posted it.
            getView().post(new VisibleRunner(event.bShow));
        }
    }

    public boolean isVisible() {
        boolean result = false;
        if (getView() != null) {
            result = getView().getVisibility() == View.VISIBLE;
        }
        return result;
    }

    /**
     * Unlike the animated runner in DisconnectMaskPresenter, this switches at once between VISIBLE
     * and INVISIBLE. INVISIBLE keeps the view's layout space.
     */
    public class VisibleRunner implements Runnable {
        private boolean showView;

        VisibleRunner(boolean showView) {
            this.showView = showView;
        }

        @Override
        public void run() {
            if (getView() != null) {
                getView().setVisibility(showView ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void flash() {
        if (getView() != null) {
            getView().flash();
        }
    }

    /**
     * Goes through EventBus instead of setting visibility directly, so calls from any thread end
     * up on the main thread.
     */
    public void show() {
        EventBus.getDefault().post(new ShowUiEvent(true));
    }

    public void hide() {
        EventBus.getDefault().post(new ShowUiEvent(false));
    }

    /**
     * Private, so only this class posts and receives it.
     */
    private static class ShowUiEvent {
        boolean bShow;

        ShowUiEvent(boolean b) {
            this.bShow = b;
        }
    }
}
