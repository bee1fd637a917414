/*
 * Holds one video's media-store id, file path, file name and formatted duration as an immutable
 * serializable record, assembled by VideoTools through the chained Builder.
 */
package com.baidu.roocontroller.local.video;

import java.io.Serializable;

public class VideoInfo implements Serializable {


    private final int videoId;
    private final String videoPath;
    private final String videoName;
    /**
     * Text already formatted by VideoTools, such as "01:02:03", or null when the store returned no
     * duration.
     */
    private final String videoTime;

    private VideoInfo(Builder builder) {
        videoId = builder.videoId;
        videoPath = builder.videoPath;
        videoName = builder.videoName;
        videoTime = builder.videoTime;
    }

    private static VideoInfo newInstance(Builder builder) {
        return new VideoInfo(builder);
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Each build() call creates a new VideoInfo from the current values; fields that were not set
     * stay 0 or null.
     */
    static class Builder {
        private int videoId;
        private String videoPath;
        private String videoName;
        private String videoTime;

        Builder videoId(int videoId) {
            this.videoId = videoId;
            return this;
        }

        Builder videoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        Builder videoName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        Builder videoTime(String videoTime) {
            this.videoTime = videoTime;
            return this;
        }

        VideoInfo build() {
            return VideoInfo.newInstance(this);
        }
    }
}
