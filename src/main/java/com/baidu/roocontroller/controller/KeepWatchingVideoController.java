/*
 * Keeps a cached list of series to keep watching and refreshes it from a paged endpoint. fetchData
 * adds a page at the end of the list through FetchVideoCallback and appendVideos and reports
 * through onDataFetchComplete. updateData pulls newer items to the front through
 * UpdateVideoCallback and updateVideos and reports through onDataUpdateComplete. The cache, the
 * listener and the pending-update counter are shared between the public methods and the callbacks,
 * and every change to them happens while the lock on the enum constant is held. getVideos returns
 * a copy taken under that lock, and at most one update request is pending at a time.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.KeepWatchingVideo;
import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public enum KeepWatchingVideoController {

    instance;

    private static final String SERVER = "https://daishuapi.baidu.com/api/teleplay?";
    private static final String TAG    = "KeepWatchingVideoController";

    /**
     * Null until setListener is called; each callback checks both the field and the referenced
     * listener before delivering, so an unset or collected listener simply gets nothing.
     */
    private WeakReference<DataChangeListener> mListener = null;

    /**
     * Shared cache. It is changed only under the instance lock, by the merge methods or by the
     * clearing in fetchData.
     */
    private KeepWatchingVideo.Videos mVideos = new KeepWatchingVideo.Videos();

    /**
     * Nonzero while an update request is pending. It rises in updateData and falls in either
     * UpdateVideoCallback method, so after a completed update it is 0 again.
     */
    private volatile int mEnterCount = 0;

    public interface DataChangeListener {
        void onDataUpdateComplete(KeepWatchingVideo.Videos videos, Result result);

        void onDataFetchComplete(KeepWatchingVideo.Videos videos, Result result);
    }

    public void setListener(DataChangeListener listener) {
        synchronized (instance) {
            mListener = new WeakReference<>(listener);
        }
    }

    /**
     * The copy is taken inside the lock, so the caller's object does not change when a later
     * response is merged.
     */
    public KeepWatchingVideo.Videos getVideos() {
        KeepWatchingVideo.Videos ret = new KeepWatchingVideo.Videos();
        synchronized (instance) {
            ret.copyFrom(mVideos);
        }
        return ret;
    }

    public void fetchData(String startId, String endId, int count) {
        synchronized (instance) {
            String url = getUrl(startId, endId, count, true);
            HttpClient.instance.get(url,
                    new FetchVideoCallback());
        }
    }

    /**
     * Passing update true empties the cache first, so the fetched page replaces the list instead
     * of extending it.
     */
    public void fetchData(String startId, String endId, int count, boolean update) {
        synchronized (instance) {
            if (update) {
                mVideos.list.clear();
            }
            String url = getUrl(startId, endId, count, true);
            HttpClient.instance.get(url,
                    new FetchVideoCallback());
        }
    }

    public void updateData(String startId, String endId, int count) {
        synchronized (instance) {
            // A second update while one is pending returns at once without sending a request, and
            // nothing is queued for later.
            if (mEnterCount > 0) {
                return;
            }
            ++mEnterCount;
            String url = getUrl(startId, endId, count, false);
            HttpClient.instance.get(url,
                    new UpdateVideoCallback());
        }
    }

    /**
     * For example, getUrl("5", "9", 10, false) gives the server prefix followed by
     * "start=5&end=9&action=flush&count=10", and true selects "more".
     */
    private String getUrl(String startId, String endId, int count, boolean action) {
        return SERVER + "start=" + startId + "&end=" + endId + "&action="
                + (action ? "more" : "flush") + "&count=" + count;
    }

    private class UpdateVideoCallback implements Callback {
        /**
         * A fresh object per request that holds only this response's items before they are merged.
         */
        private KeepWatchingVideo.Videos tmpVideos = new KeepWatchingVideo.Videos();

        @Override
        public void onFailure(Call call, IOException e) {
            BDLog.e(TAG, "error search keepwatching videos" + e);
            DataChangeListener listener = mListener != null ? mListener.get() : null;
            if (listener != null) {
                // Unlike the fetch failure path, this reports a copy of the current cache, which
                // the failed request left unchanged.
                listener.onDataUpdateComplete(getVideos(), new Result(false, false));
            }
            // The counter is released after the listener returns, so an updateData call made from
            // inside onDataUpdateComplete is still rejected.
            synchronized (instance) {
                --mEnterCount;
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            synchronized (instance) {
                boolean ok = false;
                try {
                    String str = response.body().string();
                    Data<KeepWatchingVideo.Videos> data = GsonIns.INS.getGson().fromJson(str,
                            new TypeToken<Data<KeepWatchingVideo.Videos>>() {
                            }.getType());
                    if (data != null && data.errno == 0) {
                        tmpVideos.copyFrom(data.t);
                        updateVideos(tmpVideos);
                    } else {
                        BDLog.w(TAG, "no data");
                    }
                    ok = data != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DataChangeListener listener = mListener != null ? mListener.get() : null;
                if (listener != null) {
                    // The first flag is true whenever the response parses. The second flag uses the
                    // number of items in the response list, including items that updateVideos
                    // skipped.
                    listener.onDataUpdateComplete(getVideos(), new Result(ok, tmpVideos.list.size() > 0));
                }
                // Placed after the catch block, so an exception while reading or parsing the body
                // still releases the counter.
                --mEnterCount;
            }
        }
    }

    private class FetchVideoCallback implements Callback {
        private KeepWatchingVideo.Videos videos = new KeepWatchingVideo.Videos();

        @Override
        public void onFailure(Call call, IOException e) {
            BDLog.e(TAG, "error search videos" + e);
            DataChangeListener listener = mListener != null ? mListener.get() : null;
            if (listener != null) {
                // This sends the callback's own empty object, not the cache, together with a
                // failed Result.
                listener.onDataFetchComplete(videos, new Result(false, false));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            synchronized (instance) {
                boolean ok = false;
                try {
                    String str = response.body().string();
                    Data<KeepWatchingVideo.Videos> data = GsonIns.INS.getGson().fromJson(str,
                            new TypeToken<Data<KeepWatchingVideo.Videos>>() {
                            }.getType());

                    if (data != null && data.errno == 0) {
                        videos.copyFrom(data.t);
                        appendVideos(videos);
                    } else {
                        BDLog.w(TAG, "no data");
                    }
                    ok = data != null;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                DataChangeListener listener = mListener != null ? mListener.get() : null;
                if (listener != null) {
                    // The second flag checks this response's list before filtering, so it can be
                    // true even when every item was skipped and the cache did not grow.
                    listener.onDataFetchComplete(getVideos(), new Result(ok, videos.list.size() > 0));
                }
            }
        }
    }

    /**
     * Kept items are pushed to the front one at a time, so a response ordered A, B, C makes the
     * cache start C, B, A, ahead of the older entries. The response's item objects go in directly,
     * and the paging ids, image URL and count are then taken from the response and the new list
     * size.
     */
    private void updateVideos(KeepWatchingVideo.Videos videos) {
        for (KeepWatchingVideo.Video video : videos.list) {
            if (checkEmpty(video)) {
                continue;
            }
            mVideos.list.addFirst(video);
        }
        mVideos.endId = videos.endId;
        mVideos.startId = videos.startId;
        mVideos.imgUrl = videos.imgUrl;
        mVideos.count = mVideos.list.size();
    }

    /**
     * Each kept item is copied into a new Video with copyFrom and added at the end, keeping
     * response order. The start and end ids and the image URL are replaced by the response's
     * values, and count matches the list size.
     */
    private void appendVideos(KeepWatchingVideo.Videos videos) {
        for (KeepWatchingVideo.Video video : videos.list) {
            if (checkEmpty(video)) {
                continue;
            }
            KeepWatchingVideo.Video cache = new KeepWatchingVideo.Video();
            cache.copyFrom(video);
            mVideos.list.add(cache);
        }
        mVideos.count = mVideos.list.size();
        mVideos.startId = videos.startId;
        mVideos.endId = videos.endId;
        mVideos.imgUrl = videos.imgUrl;
    }

    /**
     * True when title, imageMD5 or epinum is null or empty. Both merge methods skip such items, so
     * the cache holds only entries with all three fields set.
     */
    boolean checkEmpty(KeepWatchingVideo.Video video) {
        return
                video.title == null || video.title.isEmpty()
                        || video.imageMD5 == null || video.imageMD5.isEmpty()
                        || video.epinum == null || video.epinum.isEmpty();

    }
}
