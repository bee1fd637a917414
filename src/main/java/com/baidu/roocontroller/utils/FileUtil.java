package com.baidu.roocontroller.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes playlists to local files that the phone's media server hands to the TV.
 */
public class FileUtil {

    public static String writeM3U8File(Context context, String body) {
        File file = new File(context.getFilesDir(), "play_" + android.os.Process.myPid() + ".m3u8");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(body.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }
}
