/*
 * Shows or hides the install-TV mask view based on TV and controller state. Loading, resuming and
 * each TV-state callback call update(), which posts a runnable on the view. That runnable posts an
 * UpdateMaskEvent on the default EventBus, and this presenter receives it on the main thread to
 * set visibility. The EventBus subscription and the RooTVHelper listener are added in onEnterScope
 * and removed in onExitScope. setDisconnectMaskPresenter must be called first, because while that
 * presenter is null the mask stays invisible.
 */
package com.baidu.roocontroller.installtvmask;

import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.disconnectmask.DisconnectMaskPresenter;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InstallTvMaskPresenter extends ViewPresenter<InstallTvMaskView> {

    private DisconnectMaskPresenter disconnectMaskPresenter;

    /**
     * Registered with RooTVHelper in onInit and removed in unInit, so every alive/dead change
     * re-evaluates the mask while the presenter is in scope.
     */
    private final RooTVHelper.CallBack callBack = new RooTVHelper.CallBack() {
        @Override
        public void onTvStateChange(boolean alive) {
            update();
        }
    };

    public void setDisconnectMaskPresenter(DisconnectMaskPresenter disconnectMaskPresenter) {
        this.disconnectMaskPresenter = disconnectMaskPresenter;
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        update();
    }

    @Override
    protected void onSave(Bundle outState) {

    }

    public void onResume() {
        update();
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // EventBus throws if the same subscriber registers twice, so re-entering a scope checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        onInit();
    }

    private void onInit() {
        RooTVHelper.instance.addListener(callBack);
    }

    @Override
    protected void onExitScope() {
        EventBus.getDefault().unregister(this);
        super.onExitScope();

        unInit();
    }

    private void unInit() {
        RooTVHelper.instance.removeListener(callBack);
    }

    public void update() {
        // With no view attached nothing is posted, so a state change while detached is only
        // applied on the next onLoad or onResume.
        if (getView() == null) {
            return;
        }
        getView().post(new UpdateRunnable());
    }

    /**
     * Reports false when no view is attached.
     */
    public boolean isVisible() {
        return getView() == null ? false : getView().getVisibility() == View.VISIBLE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateMaskEvent(UpdateMaskEvent event) {
        if (getView() == null) {
            return;
        }
        // Example: TV not alive, not launching, disconnect presenter set and its mask hidden gives
        // VISIBLE. If any one of these flips, or disconnectMaskPresenter is null, the result is
        // INVISIBLE, so the two masks are never both shown.
        if (RooTVHelper.instance.isAlive() || ControllerManager.instance.isLaunching()
                || disconnectMaskPresenter == null || disconnectMaskPresenter.isVisible()) {
            getView().setVisibility(View.INVISIBLE);
        } else {
            getView().setVisibility(View.VISIBLE);
        }
    }

    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new UpdateMaskEvent());
        }
    }

    public static class UpdateMaskEvent {

    }


}
