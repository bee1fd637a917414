// Stands in for Connect SDK's MediaInfo (not served): the media that a renderer is asked to play.
package com.connectsdk.core;

import java.util.List;

public class MediaInfo {
    private final String url;
    private final String mimeType;
    private String title;
    private String description;
    private SubtitleInfo subtitleInfo;
    private List<ImageInfo> images;

    private MediaInfo(Builder builder) {
        url = builder.url;
        mimeType = builder.mimeType;
        title = builder.title;
        description = builder.description;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public SubtitleInfo getSubtitleInfo() {
        return subtitleInfo;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public static class Builder {
        private final String url;
        private final String mimeType;
        private String title;
        private String description;

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
