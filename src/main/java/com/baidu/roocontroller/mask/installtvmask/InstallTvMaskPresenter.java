/*
 * Presenter for the install-TV mask, built like the disconnect mask presenter but without the
 * pairing launcher. While in scope, it listens on the default EventBus for DisplayEvent and fades
 * its view in or out with ManageBanner's animations. ManageBanner.showOnlyMask posts that event on
 * every mask change, with true only for the INSTALL type. ManageBanner.alphaShow calls setAlpha
 * when INSTALL is the current mask.
 */
package com.baidu.roocontroller.mask.installtvmask;

import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.mask.managebanner.ManageBanner;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InstallTvMaskPresenter extends ViewPresenter<InstallTvMaskView> {

    @Override
    protected void onLoad(Bundle savedInstanceState) {

    }

    @Override
    protected void onSave(Bundle outState) {

    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The guard avoids the exception greenrobot EventBus throws on a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onExitScope() {
        // Unregistered before super.onExitScope so no DisplayEvent arrives after the scope ends.
        EventBus.getDefault().unregister(this);
        super.onExitScope();
    }

    public boolean isVisible() {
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
            // Below 0.01 the mask stops being clickable. For example, 0.005 lets taps go unclaimed
            // and 0.5 keeps the mask clickable.
            if (f<0.01){
                getView().setClickable(false);
            }else{
                getView().setClickable(true);
            }
        }
    }


    /**
     * The show flag is true only when the install mask should be on screen.
     */
    public static class DisplayEvent {
        boolean bShow;

        public DisplayEvent(boolean bShow) {
            this.bShow = bShow;
        }
    }

    /**
     * Posted to the view and run from its queue, where it chooses a fade-in or fade-out.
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
            // Nothing is done when no view is attached, so a hide that arrives then is lost.
            getView().post(new VisibleRunner(event.bShow));
        }
    }
}
