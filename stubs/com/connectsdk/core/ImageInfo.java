// Stands in for Connect SDK's ImageInfo (not served): an image (icon) of a MediaInfo.
package com.connectsdk.core;

public class ImageInfo {
    private final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
