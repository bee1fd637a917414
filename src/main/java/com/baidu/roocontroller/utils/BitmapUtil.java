package com.baidu.roocontroller.utils;

import android.graphics.Bitmap;

import com.baidu.roocore.utils.ThreadManager;

/**
 * Background blur: the picture is scaled down and box-blurred three times on a worker thread.
 */
public class BitmapUtil {
    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public interface ICallback {
        void onBlurComplete(Bitmap blurred);
    }

    public static void blurBitmapAsyn(final Bitmap src, final ICallback callback) {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                callback.onBlurComplete(blur(src));
            }
        });
    }

    static Bitmap blur(Bitmap src) {
        int w = Math.max(1, src.getWidth() / SCALE);
        int h = Math.max(1, src.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, tmp, w, h, true);
            boxBlur(tmp, pixels, w, h, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                out[idx] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
