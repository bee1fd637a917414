package com.baidu.roocontroller.webprocessbar;

import android.os.Bundle;

import mortar.ViewPresenter;

/**
 * Passes the page-load progress (0-100) of the web pages to their progress bar.
 */
public class WebProcessBarPresenter extends ViewPresenter<WebProcessBarView> {
    private int process = 0;

    public WebProcessBarPresenter() {
    }

    public void setProcess(int process) {
        this.process = process;
        if (getView() != null) {
            getView().setProcess(process);
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        getView().setProcess(process);
    }
}
