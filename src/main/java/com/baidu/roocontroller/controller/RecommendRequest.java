/*
 * Requests hot resources by count and passes the parsed CommonVideo.Videos to a weakly held
 * listener with a SearchResult. It stands apart from VideoRequestBase: it has no paging ids, no
 * cache and its own listener interface. Each fetchData creates a new callback, so separate
 * requests never share a result list.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.SearchResult;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RecommendRequest {
    private static final String TAG = "RecommendRequest";
    private static final String RECOMMENDURL = "https://videoapi.example/api/searchnew?action=hotresources&count=";
    /**
     * Weak, so this object does not keep the listener alive; once the listener is collected,
     * results are dropped.
     */
    private WeakReference<DataChangeListener> listener;

    public void setListener(DataChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    public void fetchData(int count) {
        String url = RECOMMENDURL + count;
        // count goes straight into the query; for example, 8 gives a URL ending in count=8.
        HttpClient.instance.get(url, new FetchVideoCallback());
    }

    public interface DataChangeListener {
        void onFetchComplete(CommonVideo.Videos videos, SearchResult searchResult);
    }

    private class FetchVideoCallback implements Callback {
        private CommonVideo.Videos videos;
        /**
         * Starts at -1, so the first SearchResult flag stays false unless a reply with errno 0 was
         * read.
         */
        private int retCode;

        FetchVideoCallback() {
            videos = new CommonVideo.Videos();
            retCode = -1;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            BDLog.e(TAG, "error search videos" + e);
            // The lock is the callback object itself, so it only orders this callback's own
            // notifications.
            synchronized (this) {
                DataChangeListener current = listener != null ? listener.get() : null;
                if (current != null)
                    current.onFetchComplete(videos, new SearchResult(false, false, false));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String videoStr = response.body().string();
                Type type = new TypeToken<Data<CommonVideo.Videos>>() {}.getType();
                Data<CommonVideo.Videos> data = GsonIns.INS.getGson().fromJson(videoStr, type);

                retCode = data.errno;
                if (data != null && data.errno == 0) {
                    videos.copyFrom(data.t);
                } else {
                    BDLog.w(TAG, "no data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (this) {
                // The flags are: the reply's errno was 0, the list holds at least one item, and a
                // third flag that is always false here.
                DataChangeListener current = listener != null ? listener.get() : null;
                if (current != null)
                    current.onFetchComplete(videos, new SearchResult(retCode == 0, videos != null && videos.list != null && videos.list.size() > 0, false));
            }
        }
    }
}
