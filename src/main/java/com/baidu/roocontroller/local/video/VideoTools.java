/*
 * Lists every video in the shared media-store video collection as VideoInfo records. The display
 * name comes from the last path segment, and the millisecond duration becomes an hh:mm:ss string.
 * Exceptions while reading are printed and swallowed, so the caller receives the videos read so
 * far, possibly an empty list.
 */
package com.baidu.roocontroller.local.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.baidu.roocontroller.local.IGetLocalTool;

import java.util.ArrayList;
import java.util.List;

public class VideoTools implements IGetLocalTool<VideoInfo> {

    private VideoTools() {
    }

    public static VideoTools newInstance() {
        return new VideoTools();
    }

    @Override
    public List<VideoInfo> getResource(Context context) {
        List<VideoInfo> resultList = new ArrayList<>();
        String columns[] = new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DURATION};
        // 获取cursor对象
        Cursor cursor = null;
        try {
            cursor = MediaStore.Video.query(context.getContentResolver(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String time = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    time = millisecondsToTime(time);
                    String path = cursor.getString(columnIndex);
                    // Keeps the text after the last slash, so "/sdcard/Movies/a.mp4" gives
                    // "a.mp4". A path without a slash is kept whole, because lastIndexOf returns
                    // -1.
                    String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    VideoInfo info = new VideoInfo.Builder()
                            .videoId(videoId)
                            .videoPath(path)
                            .videoName(name)
                            .videoTime(time)
                            .build();
                    resultList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, padding each part to two digits. Ten or
     * more hours print unpadded and may grow longer. Under one second, including zero, shows
     * "00:00:01", and null returns null. For example, "3723000" is 3723 seconds: 1 hour, 123 %
     * 3600 / 60 = 2 minutes and 3 seconds, giving "01:02:03".
     */
    private String millisecondsToTime(String time) {
        if (time == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Integer.parseInt throws on non-numeric text or values beyond int range; the exception
        // reaches getResource's catch and stops the scan.
        long dayBy = Integer.parseInt(time);
        if ((dayBy / 1000) <= 0) {
            sb.append("00:00:01");
        } else {
            if ((dayBy / 1000) >= 10 * 60 * 60) {
                sb.append(dayBy / 1000 / 60 / 60);
            } else {
                sb.append("0" + (dayBy / 1000 / 60 / 60));
            }
            sb.append(":");
            if ((dayBy / 1000 % (60 * 60)) >= 10 * 60) {
                sb.append(dayBy / 1000 % (60 * 60) / 60);
            } else {
                sb.append("0" + (dayBy / 1000 % (60 * 60) / 60));
            }
            sb.append(":");
            if ((dayBy / 1000 % (60 * 60) % 60) >= 10) {
                sb.append(dayBy / 1000 % (60 * 60) % 60);
            } else {
                sb.append("0" + (dayBy / 1000 % (60 * 60) % 60));
            }
        }
        time = sb.toString();
        return time;
    }
}
