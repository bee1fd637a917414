/*
 * Holds the media-store id and file path of one image as an immutable serializable value, created
 * through the chained Builder.
 */
package com.baidu.roocontroller.local.photo;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private final int photoId;
    private final String photoPath;

    private PhotoInfo(Builder builder) {
        photoId = builder.photoId;
        photoPath = builder.photoPath;
    }

    private static PhotoInfo newInstance(Builder builder) {
        return new PhotoInfo(builder);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    int getPhotoId() {
        return photoId;
    }

    /**
     * Each builder() call returns a new PhotoInfo from the current id and path; an unset path
     * stays null and an unset id stays 0.
     */
    static class Builder {

        private int photoId;
        private String photoPath;

        Builder photoId(int photoId) {
            this.photoId = photoId;
            return this;
        }

        Builder photoPath(String photoPath) {
            this.photoPath = photoPath;
            return this;
        }

        PhotoInfo builder() {
            return PhotoInfo.newInstance(this);
        }
    }
}
