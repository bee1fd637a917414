/*
 * Scans the shared audio collection of the media store and turns each row into a MusicInfo. For
 * every track it runs a second query, keyed by album id, to look up a cover path. Any exception
 * during the scan is printed and swallowed, so callers get the tracks read before the failure,
 * possibly an empty list, never null.
 */
package com.baidu.roocontroller.local.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.roocontroller.local.IGetLocalTool;

import java.util.ArrayList;
import java.util.List;

public class MusicTools implements IGetLocalTool {

    private MusicTools() {
    }

    public static MusicTools newInstance() {
        return new MusicTools();
    }

    /**
     * getMusicCoverPath runs once per row, so a library of n tracks issues n + 1 queries.
     */
    @Override
    public List<MusicInfo> getResource(Context context) {
        List<MusicInfo> musicInfoList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection requests every column; ordering by TITLE_KEY sorts tracks by the
            // store's normalized title.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final int musicdata = cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA);
                    final int musicid = cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID);
                    final int musicalbum = cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    final int musictitle = cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE);
                    final int musictype = cursor
                            .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                    final int albumId = cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int id = cursor.getInt(musicid);
                    // musicArt receives this ARTIST column value.
                    String artist = cursor.getString(musicalbum);
                    String title = cursor.getString(musictitle);
                    String mime = cursor.getString(musictype);
                    String cover = getMusicCoverPath(resolver, cursor.getLong(albumId));
                    String path = cursor.getString(musicdata);
                    musicInfoList.add(new MusicInfo.Builder()
                            .musicId(id)
                            .musicArt(artist)
                            .musicTitle(title)
                            .path(path)
                            .musicType(mime)
                            .musicCoverPath(cover)
                            .builder());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when a row throws midway.
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicInfoList;
    }

    /**
     * Queries the album row at the albums URI with the album id appended; for example, id 42 gives
     * .../albums/42. It returns album_art from the first row, or null when no cursor or no row
     * comes back. Exceptions are not caught here, so they reach getResource's catch and end the
     * whole scan.
     */
    private static String getMusicCoverPath(ContentResolver resolver,
                                            long albumId) {
        String coverPath = null;
        Cursor cursor = resolver.query(Uri.parse("content://media/external/audio/albums/"
                + albumId), new String[]{"album_art"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext() && cursor.getColumnCount() > 0) {
                coverPath = cursor.getString(0);
            }
            cursor.close();
        }
        return coverPath;
    }
}
