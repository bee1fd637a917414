/*
 * Single shared OkHttp client that sends GET requests and downloads images to disk. Every request
 * made through client() or the get and download methods passes through the ToServer interceptor,
 * which may rewrite the host via server() before the request leaves. Calls come in two kinds:
 * asynchronous ones that hand their result to an OkHttp Callback, and a blocking one that returns
 * the Response. downLoadFile saves the body to a timestamped .jpg, stamps a watermark on it and
 * reports the outcome as a CaptureResultEvent on the default EventBus.
 */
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public enum HttpClient {
    instance;
    private static final String TAG = "HttpClient";
    private final OkHttpClient mHttpClient;


    /**
     * Connection failures are not retried, so a call that loses its connection goes straight to
     * onFailure or throws. The interceptor is added as an application interceptor, so it runs once
     * for each call.
     */
    HttpClient() {
        // 30s, 30s and 10s timeouts
        mHttpClient = new OkHttpClient().newBuilder()
                .retryOnConnectionFailure(false)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(new ToServer())
                .build();
    }

    /** With the System property roo.server set, requests to named hosts (the servers, not TVs) go to that address. */
    public static class ToServer implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Only the URL is swapped, and the rebuilt request keeps the original method, headers
            // and body.
            return chain.proceed(chain.request().newBuilder().url(server(chain.request().url().toString())).build());
        }
    }

    public static String server(String url) {
        HttpUrl u = HttpUrl.parse(url);
        HttpUrl to = HttpUrl.parse(System.getProperty("roo.server", ""));
        if (u == null || to == null || u.host().matches("[0-9.]+|.*:.*")) {
            return url;
        }
        return u.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public OkHttpClient client() {
        return mHttpClient;
    }


    public void get(@NonNull String url, @NonNull Callback callback) {
        Request request = new Request.Builder().url(url).build();
        mHttpClient.newCall(request).enqueue(callback);
    }


    /**
     * Blocks the calling thread. An IOException is printed and null is returned, so callers must
     * check for null and close any Response they get.
     */
    public Response get(@NonNull String url) {
        Request request = new Request.Builder().url(url).build();
        Call call = mHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public void get(@NonNull String url,
                    @NonNull String referer, @NonNull String cookie,
                    @NonNull Callback callback) {
        Request request = new Request.Builder()
                .addHeader("Referer", referer)
                .addHeader("Cookie", cookie)
                .url(url).build();
        mHttpClient.newCall(request).enqueue(callback);
    }

    public <T> void downLoadFile(String url, String localPath) {
        // The name is built from the current milliseconds, so two downloads in the same
        // millisecond write the same file.
        String fileNAme = "roo" + System.currentTimeMillis() + ".jpg";
        final File file = new File(localPath, fileNAme);
        Request request = new Request.Builder().url(url).build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BDLog.e(TAG, e.toString());
                BDLog.e(TAG, "下载失败");
                EventBus.getDefault().post(new CaptureResultEvent(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status is turned into an IOException so that it goes down the same
                    // failure path, which logs and posts false.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    BDLog.i(TAG, "total------>" + response.body().contentLength());
                    long current = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        BDLog.v(TAG, "current------>" + current);
                    }
                    // The file has to be flushed before the watermark step, which reads the file
                    // back from disk.
                    fos.flush();
                    // 添加水印
                    boolean succeed = AddOtherBitmapUtil.INSTANCE.createWaterMaskBitmap(file, R.drawable.logo_watermark,
                            LocalDisplay.dp2px(10.0F), LocalDisplay.dp2px(5.0F));
                    // Only a successful watermark posts true. If it returns false, false is
                    // posted.
                    if (succeed) {
                        EventBus.getDefault().post(new CaptureResultEvent(true));
                    } else {
                        EventBus.getDefault().post(new CaptureResultEvent(false));
                    }
                } catch (IOException e) {
                    BDLog.e(TAG, e.toString());
                    BDLog.e(TAG, "下载失败");
                    EventBus.getDefault().post(new CaptureResultEvent(false));
                } finally {
                    // Both streams are closed here on every path, including after a failed
                    // watermark or HTTP error.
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
