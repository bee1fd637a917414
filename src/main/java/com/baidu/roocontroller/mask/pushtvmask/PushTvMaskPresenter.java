package com.baidu.roocontroller.mask.pushtvmask;

import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.mask.managebanner.ManageBanner;

import mortar.a_2;
import mortar.d;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.c;
import org.greenrobot.eventbus.i;

public class PushTvMaskPresenter extends d<PushTvMaskView> {


    @Override
    protected void onLoad(Bundle savedInstanceState) {

    }

    @Override
    protected void onEnterScope(a_2 scope) {
        super.onEnterScope(scope);
        if (!c.a().b(this))
            c.a().a(this);
    }

    @Override
    protected void onExitScope() {
        c.a().c(this);
        super.onExitScope();
    }

    /**
     * False whenever no view is taken.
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
            // Below 0.01 the mask counts as faded out, and making it unclickable keeps the
            // invisible view from catching touches.
            if (alpha < 0.01)
                getView().setClickable(false);
            else
                getView().setClickable(true);
        }
    }

    @i(a = ThreadMode.MAIN)
    public void handleDisplayEvent(DisplayEvent event){
        if (getView() != null){
            // Posted to the view so the change runs from the view's message queue, after work
            // already queued there.
            getView().post(new VisibleRunner(event.bShow));
        }
    }

    /**
     * Sent to ask the mask to show (true) or hide (false).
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
            if (getView() != null) {
                // The spinner runs only while the mask is shown; hiding also stops it.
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
