/*
 * Polls a playlist URL and saves each response to an m3u8 file, requesting again until a response
 * holds the #EXT-X-ENDLIST end marker or shouldStop is set. Callers fill in url, refer and cookie
 * through the setters before calling startDraging. Every later request is started from the
 * previous request's HTTP callback. originalUrl is only logged, and title is only stored.
 */
package com.baidu.roocontroller.utils;

import android.content.Context;

import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public enum KeepDragingUtil{
    INSTANCE;
    private static final String TAG = "KeepDragingUtil";

    /**
     * Checked before each request and before each file write, so setting it true ends the chain at
     * its next step; nothing here sets it back to false.
     */
    Boolean shouldStop = false;

    public Boolean getShouldStop() {
        return shouldStop;
    }

    String cookie;
    String url;
    String originalUrl;
    String refer;
    String title;

    public void setShouldStop(Boolean shouldStop) {
        this.shouldStop = shouldStop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public void startDraging() {
        if (!shouldStop) {
            // Each response starts the next request, with no delay between them, so this forms a
            // polling loop.
            HttpClient.instance.get(url,refer, cookie, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    BDLog.i(TAG, "onResponse response" + response.toString());
                    // string() reads the whole body, and OkHttp allows that only once per
                    // response.
                    String responseStr = response.body().string();
                    BDLog.i(TAG, originalUrl);
                    //结束了
                    if (responseStr.contains("#EXT-X-ENDLIST")) {
                        writeFileAndDrag(responseStr, false);
                    } else {
                        writeFileAndDrag(responseStr, true);
                    }
                }

            });
        }
    }

    /**
     * The file is written before deciding whether to fetch again, so the final playlist is saved
     * as long as shouldStop is still false.
     */
    void writeFileAndDrag(String responseStr, Boolean shouldDrag) {
        if (!shouldStop) {
            String absolutePath = FileUtil.writeM3U8File(RooControllerApp.getAppContext().getApplicationContext(), responseStr);
            BDLog.i(TAG, "getAbsolutePath " + absolutePath);
            if (shouldDrag) {
                startDraging();
            } else {
                BDLog.i(TAG, "its over ");
            }
        }
    }

    public void init(Context context) {
    }
}
