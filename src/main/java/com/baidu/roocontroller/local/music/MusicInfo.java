/*
 * Holds one audio track read from the device media store as an immutable, serializable record.
 * MusicTools sets its fields by name, in any order, through the nested Builder and then calls
 * builder().
 */
package com.baidu.roocontroller.local.music;

import java.io.Serializable;

public class MusicInfo implements Serializable {

    private final int musicId;
    private final String musicTitle;
    private final String musicArt;
    private final String path;
    private final String musicType;
    private final String musicCoverPath;

    /**
     * Copies every Builder field; fields never set on the builder keep their defaults, 0 for the
     * id and null for the strings.
     */
    private MusicInfo(Builder builder) {
        musicId = builder.musicId;
        musicTitle = builder.musicTitle;
        musicArt = builder.musicArt;
        path = builder.path;
        musicType = builder.musicType;
        musicCoverPath = builder.musicCoverPath;
    }

    private static MusicInfo newInstance(Builder builder) {
        return new MusicInfo(builder);
    }

    /**
     * Package-private, so only code in this package reads the media-store row id.
     */
    int getMusicId() {
        return musicId;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public String getMusicArt() {
        return musicArt;
    }

    public String getPath() {
        return path;
    }

    public String getMusicCoverPath() {
        return musicCoverPath;
    }

    /**
     * Mutable and reusable: each setter returns the same builder for chaining, and each builder()
     * call creates a new MusicInfo from the current values, so later setter calls leave records
     * already built unchanged.
     */
    static class Builder {
        private int musicId;
        private String musicTitle;
        private String musicArt;
        private String path;
        private String musicType;
        private String musicCoverPath;

        Builder musicId(int musicId) {
            this.musicId = musicId;
            return this;
        }

        Builder musicTitle(String musicTitle) {
            this.musicTitle = musicTitle;
            return this;
        }

        Builder musicArt(String musicArt) {
            this.musicArt = musicArt;
            return this;
        }

        Builder path(String path) {
            this.path = path;
            return this;
        }

        Builder musicType(String musicType) {
            this.musicType = musicType;
            return this;
        }

        Builder musicCoverPath(String musicCoverPath) {
            this.musicCoverPath = musicCoverPath;
            return this;
        }

        MusicInfo builder() {
            return MusicInfo.newInstance(this);
        }
    }
}
