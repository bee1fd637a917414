/*
 * Binds the video-tab presenter base to NdjxTabView, and each of its four overridden hooks has an
 * empty body, so calls to them change nothing here.
 */
package com.baidu.roocontroller.videoview;

public class NdjxTabViewPresenter extends VideoTabViewBasePresenter<NdjxTabView> {

    @Override
    protected void onEnter() {
    }

    @Override
    protected void onExit() {
    }

    @Override
    protected void onPullData(String startIndex, String endIndex, int sum) {
    }

    @Override
    protected void onUpdateData(String newStartIndex, String newEndIndex, int sum) {
    }
}
