/*
 * Reveals the voice guide only while the network is connected and the FirstShowVoiceGuide flag
 * (default true) is still set, clearing the flag before showing the view.
 */
package com.baidu.roocontroller.guide;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.utils.NetStatus;

import mortar.ViewPresenter;

public class VoiceGuideViewPresenter extends ViewPresenter<VoiceGuideView> {
    void showGuide() {
        VoiceGuideView view = getView();
        if (view == null) {
            return;
        }
        if (NetStatus.checkIsConnected(view.getContext())
                && AppConfig.INSTANCE.getValue(AppConfig.Type.FirstShowVoiceGuide, true)) {
            AppConfig.INSTANCE.setBool(AppConfig.Type.FirstShowVoiceGuide, false);
            getView().show(true);
        }
    }
}
