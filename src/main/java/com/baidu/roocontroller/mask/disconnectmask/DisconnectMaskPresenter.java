/*
 * Presenter for the disconnect mask view. While it is in its Mortar scope, it listens on the
 * default EventBus for DisplayEvent, which ManageBanner posts, and fades its view in or out with
 * ManageBanner's animations. ManageBanner also calls setAlpha through alphaShow while CONNECT is
 * the current mask. startConnectActivity opens the pairing screen from the view's Activity.
 */
package com.baidu.roocontroller.mask.disconnectmask;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.mask.managebanner.ManageBanner;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisconnectMaskPresenter extends ViewPresenter<DisconnectMaskView> {

    @Override
    protected void onLoad(Bundle savedInstanceState) {

    }

    @Override
    protected void onSave(Bundle outState) {

    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // greenrobot EventBus throws if the same subscriber is registered twice, so entering the
        // scope again must not register it a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onExitScope() {
        // Unregistering before super.onExitScope stops events from reaching a presenter whose
        // scope is gone.
        EventBus.getDefault().unregister(this);
        super.onExitScope();
    }

    // 打开配对页面
    void startConnectActivity() {
        if (getView() != null) {
            final Context context = getView().getContext();
            if (context != null && context instanceof Activity) {
                // Request code 1 is used for this launch. Nothing happens when no view is attached
                // or its context is not an Activity.
                ConnectActivity.startActivityForResult(context, 1);
            }
        }
    }

    public boolean isVisible() {
        // Returns false when no view is attached.
        boolean result = false;
        if (getView() != null) {
            result = getView().getVisibility() == View.VISIBLE;
        }
        return result;
    }


    public void setAlpha(float f) {
        //设置遮罩透明度
        if (getView() != null) {
            getView().setAlpha(f);
            // Below 0.01 the mask stops taking clicks, so an almost transparent mask does not
            // block taps. For example, 0.005 turns clicking off and 0.01 keeps it on.
            if (f<0.01){
                getView().setClickable(false);
            }else{
                getView().setClickable(true);
            }
        }
    }

    public void flash() {
        if (getView() != null) {
            getView().flash();
        }
    }

    /**
     * Carries the show or hide decision. ManageBanner.displayDisConMask posts it, and every
     * registered DisconnectMaskPresenter receives it.
     */
    public static class DisplayEvent {
        boolean bShow;

        public DisplayEvent(boolean bShow) {
            this.bShow = bShow;
        }
    }

    /**
     * Runs on the view's message queue and fades the view in when showView is true, or out when it
     * is false.
     */
    private class VisibleRunner implements Runnable {
        private boolean showView;

        VisibleRunner(boolean showView) {
            this.showView = showView;
        }

        @Override
        public void run() {
            if (getView() != null) {
                if (showView) {
                    ManageBanner.showWithAnim(getView());
                } else {
                    ManageBanner.hideWithAnimation(getView());
                }
            }
        }
    }

    //为了方便管理，遮罩的出现，隐藏都由事件导致
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDisplayEvent(DisplayEvent event) {
        if (getView() != null) {
            // Posting to the view runs the animation on the view's own queue instead of inside the
            // event dispatch.
            getView().post(new VisibleRunner(event.bShow));
        }
    }
}
