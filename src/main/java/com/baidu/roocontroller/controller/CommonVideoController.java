/*
 * Builds search and detail requests for movies and TV series, sends them through the shared
 * HttpClient, and hands each parsed result to one registered listener. QueryData, newSearch and
 * continueSearch each create a fresh FetchVideoCallback, so every request fills its own result
 * object and no result list is shared between requests. The callback parses the body with Gson
 * into Data<CommonVideo.Videos>, copies the payload when errno is 0, and reports a SearchResult
 * built from the errno, whether any items came back, and the callback's append flag. The listener
 * is held weakly, so its owner must keep it alive after setListener to receive results.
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
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public enum CommonVideoController {
    instance;

    private static final String SEARCH_URL  = "https://daishuapi.baidu.com/api/search?key=";
    private static final String TV_URL      = "https://daishuapi.baidu.com/api/teleplayinfo?id=";
    private static final String MOVIE_URL   = "https://daishuapi.baidu.com/api/movieinfo?id=";
    private static final String TAG           = "SearchVideoController";

    /**
     * A weak reference lets the listener be collected. Each callback reads it with get() and skips
     * delivery when the field or its target is null, so results that arrive after the listener is
     * gone are dropped.
     */
    private WeakReference<DataChangeListener> mListener = null;

    public interface DataChangeListener {
        void onFetchComplete(CommonVideo.Videos videos, SearchResult result);
    }

    /**
     * Percent-encodes the key as UTF-8 so spaces and non-ASCII text survive in the query string;
     * for example "a b" becomes "a+b". If the encoding exception is thrown, the raw key is
     * returned unchanged.
     */
    private static String encodeKey(String key) {
        try {
            return URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }

    public void setListener(DataChangeListener listener) {
        synchronized (instance) {
            mListener = new WeakReference<>(listener);
        }
    }

    /**
     * The id is appended as given, without encoding, and isTv picks the series or the movie
     * endpoint. The callback is built with append false, so the result is marked as a replacement.
     */
    public void QueryData(String id, boolean isTv) {
        synchronized (instance) {
            String url = isTv ? TV_URL + id : MOVIE_URL + id;
            HttpClient.instance.get(url, new FetchVideoCallback(false));
        }
    }

    /**
     * Starts a search for the key from the first movie and tv result.
     */
    public void newSearch(String key, int count) {
        synchronized (instance) {
            String url = SEARCH_URL + encodeKey(key) + "&movie_startid=0&tv_startid=0&count=" + count;
            HttpClient.instance.get(url, new FetchVideoCallback(false));
        }
    }

    /**
     * The offsets are inserted as given, with no encoding, and the callback is built with append
     * true so the listener can add these items to what it already shows.
     */
    public void continueSearch(String key, String movieOffset, String tvOffset, int count) {
        String url = SEARCH_URL + encodeKey(key) + "&movie_startid=" + movieOffset + "&tv_startid=" + tvOffset + "&count=" + count;
        HttpClient.instance.get(url, new FetchVideoCallback(true));
    }

    private class FetchVideoCallback implements Callback {
        /**
         * Filled only by a successful response. On a network failure or a nonzero errno it stays
         * empty and is still sent to the listener.
         */
        private CommonVideo.Videos videos = new CommonVideo.Videos();
        private boolean mAppendResult = true;

        FetchVideoCallback(boolean append) {
            mAppendResult = append;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            BDLog.e(TAG, "error search videos" + e);
            DataChangeListener listener = mListener != null ? mListener.get() : null;
            if(listener != null) {
                listener.onFetchComplete(videos, new SearchResult(false, false, mAppendResult));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            synchronized (instance) {
                // Starts at -1, so a parse failure or any exception in the try block leaves the
                // success flag false.
                int code = -1;
                try {
                    String str = response.body().string();
                    Data<CommonVideo.Videos> data = GsonIns.INS.getGson().fromJson(str,
                            new TypeToken<Data<CommonVideo.Videos>>() {
                            }.getType());
                    code = data.errno;
                    if (data != null && data.errno == 0) {
                        videos.copyFrom(data.t);
                    } else {
                        BDLog.w(TAG, "no data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                DataChangeListener listener = mListener != null ? mListener.get() : null;
                if(listener != null) {
                    // For example, errno 0 with three items gives SearchResult(true, true,
                    // append), and errno 0 with an empty list gives SearchResult(true, false,
                    // append).
                    listener.onFetchComplete(videos, new SearchResult(code == 0, videos.list.size() > 0, mAppendResult));
                }
            }
        }

    }
}
