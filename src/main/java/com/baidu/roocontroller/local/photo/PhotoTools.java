/*
 * Reads every image in the shared media-store image collection, newest taken first, and groups the
 * images into one PhotoFolderInfo per bucket id. A SparseArray finds each bucket's folder, while a
 * list keeps folders in first-seen order, and that order is returned. Exceptions are printed and
 * swallowed, so the caller gets the folders built so far, possibly none.
 */
package com.baidu.roocontroller.local.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.baidu.roocontroller.local.IGetLocalTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoTools implements IGetLocalTool<PhotoFolderInfo> {

    private PhotoTools() {
    }

    public static PhotoTools newInstance() {
        return new PhotoTools();
    }

    @Override
    public List<PhotoFolderInfo> getResource(Context context) {
        List<PhotoFolderInfo> resultList = new ArrayList<>();
        String columns[] = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        List<PhotoFolderInfo> folderList = new ArrayList<>();
        SparseArray<PhotoFolderInfo> folderMap = new SparseArray<>();
        // 获取cursor对象
        Cursor cursor = null;
        try {
            // Because of the descending DATE_TAKEN sort, the first usable image met in a bucket is
            // its newest one, and it becomes the folder's cover.
            cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "",
                    null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                final int nameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                final int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                // 获取文件夹信息
                while (cursor.moveToNext()) {
                    int bucketId = cursor.getInt(bucketIdColumnIndex);
                    String bucketName = cursor.getString(nameColumnIndex);
                    int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(pathIndex);
                    PhotoInfo photoInfo = new PhotoInfo.Builder().photoId(imageId).photoPath(path).builder();
                    PhotoFolderInfo folder = folderMap.get(bucketId);
                    // A folder is created only when the image that would be its cover exists on
                    // disk with non-zero length; otherwise that image is skipped and the bucket's
                    // next image is tried. Once the folder exists, later images join without this
                    // check. For example, if a bucket's newest file is gone but the second
                    // remains, the second becomes the cover and the first is left out.
                    if (folder == null) {
                        boolean isFileExist = isFileExist(path);
                        if (isFileExist) {
                            folder = new PhotoFolderInfo.Builder().photoList(new ArrayList<PhotoInfo>()).folderId(bucketId).folderName(bucketName).coverPhoto(photoInfo).builder();
                            folderMap.put(bucketId, folder);
                            folderList.add(folder);
                        } else {
                            continue;
                        }
                    }
                    List<PhotoInfo> photoList = folder.getPhotoList();
                    // The cover is also the list's first entry, since it is added here right after
                    // its folder is created.
                    photoList.add(photoInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        resultList.addAll(folderList);
        return resultList;
    }

    /**
     * A zero-length file counts as missing.
     */
    private boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists() && (file.length() > 0);
    }
}
