package com.baidu.roocontroller.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the drive's playlist to the one local file that the phone's media server hands to the TV.
 * The web process writes it first and the main process's re-fetch loop (KeepDragingUtil) keeps it
 * up to date, so its name holds nothing of either process.
 */
public class FileUtil {

    public static String writeM3U8File(Context context, String body) {
        File file = new File(context.getFilesDir(), "play.m3u8");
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
