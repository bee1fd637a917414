package com.baidu.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.baidu.roocore.utils.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public enum AddOtherBitmapUtil {
    INSTANCE;

    /**
     * Draws the drawable resource into the bottom-right corner of the image, paddingRight and
     * paddingBottom pixels from its edges, and writes the result back to the same file as JPEG.
     */
    public boolean createWaterMaskBitmap(File image, int watermarkRes, int paddingRight, int paddingBottom) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap src = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        Bitmap mark = BitmapFactory.decodeResource(ContextHolder.getAppContext().getResources(), watermarkRes);
        if (src == null || mark == null) {
            return false;
        }
        Bitmap out = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(mark, out.getWidth() - mark.getWidth() - paddingRight,
                out.getHeight() - mark.getHeight() - paddingBottom, null);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(image);
            return out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
