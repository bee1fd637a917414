/*
 * Uploads image bytes as the form field "file" and reports the result to an ImageUploadListener.
 * The constructor attaches the login's BDUSS as a cookie through mAsyncClient. startUpload then
 * sends the request through mAsyncClient.a with an anonymous d. Its onSuccess pulls data.http_url
 * from the JSON reply, and its onFailure reports IMG_UPLOADFAIL with a null URL. The listener may
 * be null, and is then skipped.
 */
package com.baidu.duersdk.message;

import android.content.Context;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.utils.AppLogger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.b;
import com.loopj.android.http.d;
import com.loopj.android.http.l;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * 上传图片到图片服务器，返回http_url
 */
public class ImageUploadManager {

    private static final String TAG = "ImageUploadTask";

    private ImageUploadListener mImageUploadListener;

    b mAsyncClient;

    String mUrl = "https://images.example/upload";

    public ImageUploadManager(Context context, ImageUploadListener listener) {

        mImageUploadListener = listener;

        mAsyncClient = new b();
        l myCookieStore = new l(context);
        // The BDUSS value is read once here, so logging in or out after construction does not
        // change the cookie sent on later uploads.
        BasicClientCookie bdussCookie = new BasicClientCookie("BDUSS", DuerSDKImpl.getLogin().getBduss());
        bdussCookie.setDomain("images.example");
        myCookieStore.addCookie(bdussCookie);
        mAsyncClient.a(myCookieStore);
    }

    public void startUpload(byte[] data) {
        RequestParams params = new RequestParams();
        try {
            params.put("file", new String(data));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        mAsyncClient.a(mUrl, params, new d() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Only passes progress on to the superclass; the listener is not told about
                // progress.
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String content = new String(data);
                AppLogger.d(TAG, " data from pic_server : " + content);
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // A body that is not JSON or has no "data" object ends in the catch, and the
                    // listener hears of a failure.
                    JSONObject jsonData = jsonObj.optJSONObject("data");
                    // optString returns an empty string rather than throwing when http_url is
                    // absent, so that case is still reported as success.
                    String url = jsonData.optString("http_url");
                    if (mImageUploadListener != null) {
                        mImageUploadListener.imageUploadStatus(ImageUploadListener.ImgUploadStatus.IMG_UPLOADSUCESS, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mImageUploadListener != null) {
                        mImageUploadListener.imageUploadStatus(ImageUploadListener.ImgUploadStatus.IMG_UPLOADFAIL, null);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                if (mImageUploadListener != null) {
                    mImageUploadListener.imageUploadStatus(ImageUploadListener.ImgUploadStatus.IMG_UPLOADFAIL, null);
                }

            }

        });

    }

    public interface ImageUploadListener {
        public enum ImgUploadStatus {
            IMG_UPLOADSUCESS, IMG_UPLOADFAIL
        };

        public void imageUploadStatus(final ImgUploadStatus status, final String remoteImgUrl);// 上传的链接地址
    }

}
