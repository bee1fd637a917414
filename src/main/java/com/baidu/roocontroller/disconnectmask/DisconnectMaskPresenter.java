/*
 * Shows a mask view over the screen while the controller is disconnected and hides it once a
 * connection succeeds. On load it asks ControllerManager.instance.isConnect() for the starting
 * state. While its Mortar scope is alive it is registered on the default EventBus.
 * Connection-lost/fail and success events call show() or hide(), which post a private ShowUiEvent;
 * the main-thread handler then sets the view's visibility and refreshes the install-TV presenter.
 * Clicking the mask opens ConnectActivity. The DisconnectListener attach/detach callbacks take and
 * drop the view, so getView() can be null between them, and every method that touches the view
 * checks for that first.
 */
package com.baidu.roocontroller.disconnectmask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.installtvmask.InstallTvMaskPresenter;
import com.baidu.roocore.imp.ControllerManager;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisconnectMaskPresenter extends ViewPresenter<DisconnectMaskView> implements DisconnectListener {

    /**
     * Posted onto the view so the visibility change runs later on the view's message queue, not
     * inside onLoad; it also refreshes the install-TV presenter so that presenter sees the new
     * visibility.
     */
    public class VisibleRunner implements Runnable {
        private boolean showView;

        VisibleRunner(boolean showView) {
            this.showView = showView;
        }

        @Override
        public void run() {
            // The view may have been dropped between posting this runnable and running it.
            if (DisconnectMaskPresenter.this.getView() != null) {
                DisconnectMaskPresenter.this.getView().setVisibility(this.showView ? View.VISIBLE : View.INVISIBLE);
            }
            if (DisconnectMaskPresenter.this.installTvMaskPresenter != null) {
                DisconnectMaskPresenter.this.installTvMaskPresenter.update();
            }
        }
    }

    public static class ConnectLostOrFailEvent {
    }

    public static class ConnectSucEvent {
    }

    /**
     * Optional collaborator set through setInstallTvMaskPresenter; while it is null, visibility
     * changes simply skip its update().
     */
    private InstallTvMaskPresenter installTvMaskPresenter;

    /**
     * Private, so only show() and hide() create it; every registered instance of this presenter
     * receives each posted event.
     */
    private static class ShowUiEvent {
        boolean bShow;

        ShowUiEvent(boolean bShow) {
            this.bShow = bShow;
        }
    }

    public void setInstallTvMaskPresenter(InstallTvMaskPresenter installTvMaskPresenter) {
        this.installTvMaskPresenter = installTvMaskPresenter;
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Disconnected maps to VISIBLE and connected maps to INVISIBLE.
        if (!ControllerManager.instance.isConnect()) {
            this.getView().post(new VisibleRunner(true));
        } else {
            this.getView().post(new VisibleRunner(false));
        }
    }

    @Override
    protected void onSave(Bundle outState) {
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Registering the same subscriber twice makes EventBus throw, so re-entering a scope must
        // not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onExitScope() {
        // Without this, the bus would keep delivering events to a presenter whose scope has ended.
        EventBus.getDefault().unregister(this);
        super.onExitScope();
    }

    @Override
    public void onMaskClicked() {
        startConnectActivity();
    }

    @Override
    public void onAttached(DisconnectMaskView view) {
        takeView(view);
    }

    @Override
    public void onDetached(DisconnectMaskView view) {
        dropView(view);
    }

    /**
     * Does nothing when there is no view or when its context is not an Activity, because the
     * intent is started through Activity.startActivity.
     */
    void startConnectActivity() {
        if (this.getView() == null) {
            return;
        }
        Context ctx = this.getView().getContext();
        if (ctx == null) {
            return;
        }
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivity(new Intent(ctx, ConnectActivity.class));
        }
    }

    /**
     * Going through the bus means a call from any thread still changes visibility on the main
     * thread, inside handleShowUiEvent.
     */
    public void show() {
        EventBus.getDefault().post(new ShowUiEvent(true));
    }

    public void hide() {
        EventBus.getDefault().post(new ShowUiEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowUiEvent(ShowUiEvent event) {
        if (this.getView() == null) {
            return;
        }
        if (event.bShow) {
            this.getView().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the mask but keeps its layout space.
            this.getView().setVisibility(View.INVISIBLE);
        }
        if (this.installTvMaskPresenter != null) {
            this.installTvMaskPresenter.update();
        }
    }

    /**
     * Reports false when no view is attached.
     */
    public boolean isVisible() {
        if (this.getView() != null) {
            return this.getView().getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLostEvent(ConnectLostOrFailEvent event) {
        this.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectSucEvent(ConnectSucEvent event) {
        this.hide();
    }

    /**
     * Forwards to the view and is a no-op while detached.
     */
    public void flash() {
        if (getView() != null) {
            getView().flash();
        }
    }

}
