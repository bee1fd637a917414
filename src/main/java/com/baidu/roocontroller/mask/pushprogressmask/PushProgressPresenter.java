/*
 * Shows an install-progress banner while a connection is up. Each ProgressEvent from the EventBus
 * arrives on the main thread, updates the attached PushProgressView's text and restarts a
 * ten-second hide timer. A progress of -1, no connection, a lost-connection event or the timer
 * firing hides the banner instead. The presenter stays registered with the EventBus for as long as
 * its Mortar scope lives.
 */
package com.baidu.roocontroller.mask.pushprogressmask;

import android.os.Handler;

import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.udp.command.VideoInfoCmmand;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PushProgressPresenter extends ViewPresenter<PushProgressView> {
    /**
     * Created on the thread that builds the presenter and bound to its looper; it only schedules
     * autoClose.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The isRegistered check stops a repeated scope entry from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onExitScope() {
        EventBus.getDefault().unregister(this);
        super.onExitScope();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProgressEvent(VideoInfoCmmand.ProgressEvent event) {
        if (getView() != null) {
            if (ControllerManager.instance.isConnect() && event.prog != -1) {
                getView().showProg("正在电视上安装" + event.name + event.prog + '%');

                getView().name = event.name;
                // Removing the pending callback before posting keeps only the latest timer, so the
                // banner hides 10 s after the last update; updates at 0 s and 4 s hide it at 14 s.
                mHandler.removeCallbacks(autoClose);
                mHandler.postDelayed(autoClose, 1000 * 10);
            } else{
                getView().hideProg();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLost(AutoConnectService.ConnectLostEvent event){
        if (getView() != null){
            getView().hideProg();
        }
    }

    /**
     * Runs from mHandler after the delay; the view may have been dropped by then, hence the null
     * check.
     */
    Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                getView().hideProg();
            }
        }
    };

}
