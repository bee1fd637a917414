package com.baidu.roocore.utils;

import android.support.annotation.NonNull;

import com.baidu.common.AddOtherBitmapUtil;
import com.baidu.common.LocalDisplay;
import com.baidu.roocore.R;
import com.baidu.roocore.event.CaptureResultEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.e;
import okhttp3.f;
import okhttp3.t;
import okhttp3.v;
import okhttp3.x;

import org.greenrobot.eventbus.c;

/**
 * Single shared instance; every request below goes through the one client built in this
 * constructor.
 */
public enum HttpClient {
    instance;
    private static final String TAG = "HttpClient";
    private final t mHttpClient;


    HttpClient() {
        // 30s, 30s and 10s timeouts
        mHttpClient = new t().x()
                .a(false)
                .b(30L, TimeUnit.SECONDS)
                .c(30L, TimeUnit.SECONDS)
                .a(10L, TimeUnit.SECONDS)
                .a();
    }

    public t client() {
        return mHttpClient;
    }


    public void get(@NonNull String url, @NonNull f callback) {
        v request = new v.a_2().a(url).a();
        mHttpClient.a(request).a(callback);
    }


    /**
     * Blocks the calling thread until the call completes, and returns null when it throws
     * IOException, so callers must check for null.
     */
    public x get(@NonNull String url) {
        v request = new v.a_2().a(url).a();
        e call = mHttpClient.a(request);
        x response = null;
        try {
            response = call.a();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public void get(@NonNull String url,
                    @NonNull String referer, @NonNull String cookie,
                    @NonNull f callback) {
        v request = new v.a_2()
                .b("Referer", referer)
                .b("Cookie", cookie)
                .a(url).a();
        mHttpClient.a(request).a(callback);
    }

    public <T> void downLoadFile(String url, String localPath) {
        // Names are unique per millisecond only, e.g. roo123456789.jpg. Two downloads started in
        // the same millisecond write the same file, and the later one overwrites it.
        String fileNAme = "roo" + System.currentTimeMillis() + ".jpg";
        final File file = new File(localPath, fileNAme);
        v request = new v.a_2().a(url).a();
        mHttpClient.a(request).a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                BDLog.e(TAG, e.toString());
                BDLog.e(TAG, "下载失败");
                // A request that fails before any bytes arrive reports false to subscribers, the
                // same as a write error below.
                c.a().d(new CaptureResultEvent(false));
            }

            @Override
            public void onResponse(e call, x response) throws IOException {
                InputStream is = null;
                // Copies in 2048-byte chunks. current counts the bytes written so far, for the
                // verbose log only.
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    BDLog.i(TAG, "total------>" + response.f().b());
                    long current = 0;
                    is = response.f().c();
                    // A missing localPath directory throws here and is reported as a failed
                    // download.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        BDLog.v(TAG, "current------>" + current);
                    }
                    // The file must be fully written before the watermark step reads it back.
                    fos.flush();
                    // 添加水印
                    boolean succeed = AddOtherBitmapUtil.INSTANCE.createWaterMaskBitmap(file, R.drawable.logo_watermark,
                            LocalDisplay.dp2px(10.0F), LocalDisplay.dp2px(5.0F));
                    // Only a successful watermark posts true. If it returns false, no event is
                    // posted at all.
                    if (succeed) {
                        c.a().d(new CaptureResultEvent(true));
                    }
                } catch (IOException e) {
                    BDLog.e(TAG, e.toString());
                    BDLog.e(TAG, "下载失败");
                    c.a().d(new CaptureResultEvent(false));
                } finally {
                    // Closes both streams on every path; an error while closing is only logged.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        BDLog.e(TAG, e.toString());
                    }
                }
            }
        });
    }
}
