package com.baidu.roocontroller.capture;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Folders on external storage that hold the TV screenshots.
 */
public class LoadFolderResource {

    public static void createDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Files of the folder, oldest first; null when the folder can't be listed.
     */
    public static File[] getAllFileList(String name) {
        File[] files = new File(Environment.getExternalStorageDirectory(), name).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int byTime = Long.compare(a.lastModified(), b.lastModified());
                    return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
                }
            });
        }
        return files;
    }
}
