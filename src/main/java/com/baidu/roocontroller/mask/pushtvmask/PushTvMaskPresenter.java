/*
 * Controls a mask shown while pushing to the TV. DisplayEvents from the EventBus arrive on the
 * main thread and are forwarded through a Runnable posted on the view. That Runnable starts or
 * stops the view's spinning icon and animates the mask in or out with ManageBanner. Other code can
 * ask whether the mask is visible and fade it with setAlpha. EventBus registration spans the
 * Mortar scope's lifetime.
 */
package com.baidu.roocontroller.mask.pushtvmask;

import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.mask.managebanner.ManageBanner;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PushTvMaskPresenter extends ViewPresenter<PushTvMaskView> {


    @Override
    protected void onLoad(Bundle savedInstanceState) {

    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Guarding with isRegistered avoids the exception EventBus throws on a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onExitScope() {
        EventBus.getDefault().unregister(this);
        super.onExitScope();
    }

    /**
     * Returns false when no view is attached, so callers need not check for one.
     */
    public boolean isVisible(){
        if (getView() != null){
            return getView().getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void setAlpha(float alpha){
        if (getView() != null){
            getView().setAlpha(alpha);
            // Below 0.01 alpha the mask counts as hidden and stops taking clicks: 0.005 disables
            // clicks, 0.5 enables them.
            if (alpha < 0.01)
                getView().setClickable(false);
            else
                getView().setClickable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDisplayEvent(DisplayEvent event){
        if (getView() != null){
            // Posting onto the view's queue defers the animation until the current main-thread
            // work finishes.
            getView().post(new VisibleRunner(event.bShow));
        }
    }

    /**
     * Carries the show or hide flag: true shows the mask, false hides it.
     */
    public static class DisplayEvent{
        boolean bShow;
        public DisplayEvent(boolean bShow){
            this.bShow = bShow;
        }
    }

    private class VisibleRunner implements Runnable{
        private boolean showView;

        /**
         * Instantiates a new Visible runner.
         *
         * @param showView the show view
         */
        VisibleRunner(boolean showView) {
            this.showView = showView;
        }

        @Override
        public void run() {
            // The view may be dropped between posting and running, so it is checked again here.
            if (getView() != null) {
                // The spinner starts before the show animation and is cleared before the hide
                // animation.
                getView().startAnimation(showView);
                if (showView) {
                    ManageBanner.showWithAnim(getView());
                } else {
                    ManageBanner.hideWithAnimation(getView());
                }
            }
        }
    }
}
