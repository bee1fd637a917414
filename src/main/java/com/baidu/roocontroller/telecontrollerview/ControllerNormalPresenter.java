/*
 * A presenter for the normal remote view. It shows or hides the view and refreshes its header to
 * the connected or unconnected state reported by ControllerManager.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.view.View;

import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;

public class ControllerNormalPresenter extends ControllerBasePresenter<ControllerNormalView> {
    public ControllerNormalPresenter(ICallBack callBack) {
        super(callBack);
    }

    /**
     * The view is used without a null check; the only caller, showView, runs this after confirming
     * a view is attached.
     */
    private void upDateTitle() {
        if (ControllerManager.instance.isConnect()) {
            getView().showConnected();
        } else {
            getView().showUnConnected();
        }

    }

    /**
     * Showing the view resets the reporting flag and reports mode 0; hiding it uses GONE and makes
     * it unclickable. The header is refreshed in both cases, and nothing happens without a view.
     */
    public void showView(boolean visiable) {
        if (getView() != null) {
            if (visiable) {
                getView().setVisibility(View.VISIBLE);
                getView().setClickable(true);
                ReportHelper.USED_NORMAL_CONTROLLER = false;
                ReportHelper.reportControlModelShow(0);
            } else {
                getView().setVisibility(View.GONE);
                getView().setClickable(false);
            }
            upDateTitle();
        }

    }
}
