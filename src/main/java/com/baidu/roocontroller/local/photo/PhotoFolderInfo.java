/*
 * Groups the photos of one media-store bucket: its id, display name, a cover photo and the photo
 * list. It is created once through the Builder, and PhotoTools then fills its list in place.
 */
package com.baidu.roocontroller.local.photo;

import java.io.Serializable;
import java.util.List;

public class PhotoFolderInfo implements Serializable {

    private final int folderId;
    private final String folderName;

    private final PhotoInfo coverPhoto;
    /**
     * Only the reference is final: the builder's list is stored as is, and PhotoTools adds photos
     * to it after the folder is built.
     */
    private final List<PhotoInfo> photoList;

    private PhotoFolderInfo(Builder builder) {
        folderId = builder.folderId;
        folderName = builder.folderName;
        coverPhoto = builder.coverPhoto;
        photoList = builder.photoList;
    }

    private static PhotoFolderInfo newInstance(Builder builder) {
        return new PhotoFolderInfo(builder);
    }

    /**
     * Package-private accessor for the bucket id that PhotoTools uses as the grouping key.
     */
    int getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    /**
     * Each setter returns the same builder for chaining. builder() creates a new folder from the
     * current values, and unset fields stay null or 0.
     */
    static class Builder {

        private int folderId;
        private String folderName;

        private PhotoInfo coverPhoto;
        private List<PhotoInfo> photoList;

        Builder folderId(int folderId) {
            this.folderId = folderId;
            return this;
        }

        Builder folderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        Builder coverPhoto(PhotoInfo coverPhoto) {
            this.coverPhoto = coverPhoto;
            return this;
        }

        Builder photoList(List<PhotoInfo> photoList) {
            this.photoList = photoList;
            return this;
        }

        PhotoFolderInfo builder() {
            return PhotoFolderInfo.newInstance(this);
        }
    }

}
