// Stands in for Connect SDK's SubtitleInfo (not served): a subtitle track of a MediaInfo.
package com.connectsdk.core;

public class SubtitleInfo {
    private final String url;
    private final String mimeType;

    public SubtitleInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }
}
