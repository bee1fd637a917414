/*
 * Builds request addresses from a fixed base, a path and any entries in params, then sends GET
 * requests through the shared HttpClient. workWithPath makes this object the OkHttp callback, so
 * onFailure and onResponse report to the NetCallback given at construction.
 * workWithPathAndCallback passes the response to the caller's own Callback instead, bypassing the
 * NetCallback and the cache.
 */
package com.baidu.roocontroller.loadablecomp;

import android.util.Log;

import com.baidu.roocontroller.utils.UrlCache;
import com.baidu.roocore.utils.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Requester implements Callback {
    NetCallback callback;
    Map<String, String> params = new HashMap<>();

    public Requester(NetCallback callback) {
        this.callback = callback;
    }

    public void workWithPathAndCallback(String path, Callback cb) {
        String url = buildUrl(path);
        HttpClient.instance.get(url, cb);
    }

    public void workWithPath(String path) {
        String url = buildUrl(path);
        Log.e("Requester", "req " + url);
        HttpClient.instance.get(url, this);
    }

    /**
     * Each params entry is appended as key=value followed by "&", in HashMap iteration order, so
     * the order of several entries is not fixed.
     */
    public String buildUrl(String path) {
        String url = "https://daishuapi.baidu.com/api/" + path;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url += entry.getKey() + "=" + entry.getValue() + "&";
        }
        return url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures reach the NetCallback as code -10, which cannot be confused with an
        // HTTP status.
        callback.failCallback(-10);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        // Only a 200 body is read, cached under the request's string form and delivered. Any other
        // status closes the body unread and passes the status code on.
        if (code == 200) {
            String data = response.body().string();
            UrlCache.INSTANCE.record(response.request().toString(), data);
            callback.arriveCallback(data);
        } else {
            response.body().close();
            callback.failCallback(code);
        }
    }

    public interface NetCallback {
        void arriveCallback(String data);

        void failCallback(int code);
    }
}
