package com.baidu.roocontroller.utils;

/**
 * The normal and HD streams of the Baidu Yun video being cast, for switching quality later.
 */
public enum BDYunQualitySwitcher {
    INSTANCE;

    private String normalUrl;
    private String normalMimeType;
    private String hdUrl;
    private String hdMimeType;

    public synchronized void setParams(String normalUrl, String normalMimeType, String hdUrl, String hdMimeType) {
        this.normalUrl = normalUrl;
        this.normalMimeType = normalMimeType;
        this.hdUrl = hdUrl;
        this.hdMimeType = hdMimeType;
    }
}
