/*
 * Fetches the hot search keywords and passes the parsed list straight to the listener. Nothing is
 * cached, so clearHistory is empty and there is no update path. A new FetchCallBack is made for
 * each request, so every result list is fresh.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.HotVideo;
import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.BDLog;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *
 * 获取热搜词数据
 *
 */
class HotRequest extends VideoRequestBase{
    private static final String TAG = "HotRequest";
    /**
     * Only a count is appended; for example, count 10 ends the URL with count=10.
     */
    private static final String URL = "https://videoapi.example/api/searchnew?action=hotkeys&count=";

    @Override
    String getUrl(String start, String end, int count, boolean isFetch) {
        // start, end and isFetch are ignored; only count shapes the request.
        return URL + count;
    }

    // 热搜词不需要缓存. 因此不存在清空缓存数据的情况
    @Override
    void clearHistory() {

    }

    // 获取热搜词数据的回调
    @Override
    Callback getFetchCallback() {
        return new FetchCallBack();
    }

    // 热搜词不支持更新,返回null
    @Override
    Callback getUpdateCallback() {
        // No update callback exists; updateData passes this null on to HttpClient.
        return null;
    }

    private class FetchCallBack implements Callback {
        /**
         * Holds this request's parsed keywords; it is what the listener receives, and it is empty
         * after a failure.
         */
        protected HotVideo.Videos videos;

        FetchCallBack() {
            videos = new HotVideo.Videos();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataFetchComplete(videos, new Result(false, false));
        }

        @Override
        public void onResponse(Call call, Response  response) throws IOException {
            // Parse errors are only printed. The listener is still notified, with a first flag
            // telling whether the reply could be parsed; a nonzero errno (no more items) counts.
            boolean ok = false;
            try {
                String videoStr = response.body().string();
                Type type = new TypeToken<Data<HotVideo.Videos>>() {}.getType();
                Data<HotVideo.Videos> data = GsonIns.INS.getGson().fromJson(videoStr, type);
                // Only errno 0 copies the reply's data into the list.
                if (data != null && data.errno == 0) {
                    videos.copyFrom(data.t);
                } else {
                    BDLog.w(TAG, "no data");
                }
                ok = data != null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The second flag tells whether any keywords arrived.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataFetchComplete(videos, new Result(ok, videos.list.size() > 0));
        }
    }
}
