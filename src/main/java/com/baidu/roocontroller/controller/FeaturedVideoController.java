/*
 * Keeps a cached list of featured videos and refreshes it from a paged endpoint, either adding
 * older pages at the end (action "more") or putting newer items at the front (action "flush").
 * fetchData sends a FetchVideoCallback whose response is merged by appendVideos and reported
 * through onDataFetchComplete. updateData sends an UpdateVideoCallback whose response is merged by
 * updateVideos and reported through onDataUpdateComplete. The cache, the listener and the
 * in-flight counter are guarded by locking the enum constant, and getVideos hands out a copy
 * rather than the cache itself. Only one update may be pending at a time, while fetches have no
 * such limit.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.FeaturedVideo;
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

public enum FeaturedVideoController {

    instance;

    private static final String SERVER = "https://daishuapi.baidu.com/api/movie?";
    private static final String TAG    = "FeaturedVideoModel";

    /**
     * Shared cache. It is changed only while the instance lock is held, either inside the response
     * callbacks or when fetchData clears it.
     */
    private FeaturedVideo.Videos mVideos = new FeaturedVideo.Videos();

    /**
     * Counts pending update requests. updateData refuses to start while it is above zero, and both
     * outcomes of UpdateVideoCallback decrement it, so it returns to 0 once the update completes.
     */
    private volatile int mEnterCount = 0;

    /**
     * Starts as a reference to null rather than null itself, so get() can be called before
     * setListener runs.
     */
    private WeakReference<DataChangeListener> listener = new WeakReference<>(null);

    public void setListener(DataChangeListener listener) {
        synchronized (instance) {
            this.listener = new WeakReference<>(listener);
        }
    }

    public interface DataChangeListener {
        void onDataUpdateComplete(FeaturedVideo.Videos videos, Result result);

        void onDataFetchComplete(FeaturedVideo.Videos videos, Result result);
    }

    /**
     * Copying inside the lock gives the caller a snapshot that later merges cannot change while it
     * is being read.
     */
    public FeaturedVideo.Videos getVideos() {
        FeaturedVideo.Videos ret = new FeaturedVideo.Videos();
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
     * With update true the cache is emptied before the request is sent, so the response becomes
     * the whole list instead of being added after the old items.
     */
    public void fetchData(String startId, String endId, int count, boolean update) {
        synchronized (instance) {
            if(update) {
                mVideos.list.clear();
            }
            String url = getUrl(startId, endId, count, true);
            HttpClient.instance.get(url,
                    new FetchVideoCallback());
        }
    }

    public void updateData(String startId, String endId, int count) {
        synchronized (instance) {
            // The call is dropped rather than queued, so a second refresh requested while one is
            // pending does nothing.
            if(mEnterCount > 0) {
                return;
            }
            ++mEnterCount;
            String url = getUrl(startId, endId, count, false);
            HttpClient.instance.get(url,
                    new UpdateVideoCallback());

        }
    }

    /**
     * For example, getUrl("10", "20", 8, true) gives the server prefix followed by
     * "start=10&end=20&action=more&count=8", and false selects "flush" instead.
     */
    private String getUrl(String startId, String endId, int count, boolean action) {
        return SERVER + "start=" + startId + "&end=" + endId + "&action="
                + (action ? "more" : "flush") + "&count=" + count;
    }

    private class UpdateVideoCallback implements Callback {
        /**
         * Holds only this response's items; updateVideos then merges them into the shared cache.
         */
        FeaturedVideo.Videos tmpVideos = new FeaturedVideo.Videos();

        @Override
        public void onFailure(Call call, IOException e) {
            BDLog.e(TAG, "error update featured videos" + e);
            FeaturedVideoController.DataChangeListener listener = FeaturedVideoController.this.listener.get();
            if (listener != null) {
                // On failure this passes the callback's own empty object, while the success path
                // passes a copy of the cache.
                listener.onDataUpdateComplete(tmpVideos, new Result(false, false));
            }
            // The counter drops only after the listener returns, so a listener that calls
            // updateData from inside onDataUpdateComplete is still turned away.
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
                    Data<FeaturedVideo.Videos> data = GsonIns.INS.getGson().fromJson(str,
                            new TypeToken<Data<FeaturedVideo.Videos>>() {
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
                FeaturedVideoController.DataChangeListener listener = FeaturedVideoController.this.listener.get();
                if (listener != null) {
                    // The first flag is true whenever the response parses, even if errno was
                    // nonzero. The second flag uses the count field from the response, not the
                    // size of its list.
                    listener.onDataUpdateComplete(getVideos(), new Result(ok, tmpVideos.count > 0));
                }
                // Placed after the catch block, so the counter is released even when reading or
                // parsing the body throws an exception.
                --mEnterCount;
            }
        }
    }

    private class FetchVideoCallback implements Callback {
        FeaturedVideo.Videos videos = new FeaturedVideo.Videos();

        @Override
        public void onFailure(Call call, IOException e) {
            BDLog.e(TAG, "error search videos" + e);
            FeaturedVideoController.DataChangeListener current = listener != null ? listener.get() : null;
            if(current != null) {
                // The cache is left untouched on a network failure, so the listener receives the
                // existing items together with a failed Result.
                current.onDataFetchComplete(getVideos(), new Result(false, false));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            synchronized (instance) {
                boolean ok = false;
                try {
                    String str = response.body().string();
                    Data<FeaturedVideo.Videos> data = GsonIns.INS.getGson().fromJson(str,
                            new TypeToken<Data<FeaturedVideo.Videos>>() {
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
                FeaturedVideoController.DataChangeListener current = listener != null ? listener.get() : null;
                if(current != null) {
                    // The second flag reflects this response's list before checkEmpty filtering,
                    // so it can be true even when no item was added to the cache.
                    current.onDataFetchComplete(getVideos(), new Result(ok, videos.list.size() > 0));
                }
            }
        }
    }

    /**
     * Each kept item goes to the front, so a response ordered A, B, C leaves the cache starting C,
     * B, A, followed by the older items. The response's own item objects are inserted, the paging
     * ids and image URL are overwritten, and count is recomputed from the list size.
     */
    private void updateVideos(FeaturedVideo.Videos videos) {
        for (FeaturedVideo.Video video : videos.list) {
            if(checkEmpty(video)) {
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
     * Each kept item is copied into a new Video with copyFrom and added at the end in response
     * order. The ids and image URL are then replaced by the response's values.
     */
    private void appendVideos(FeaturedVideo.Videos videos) {
        for (FeaturedVideo.Video video : videos.list) {
            if(checkEmpty(video)) {
                continue;
            }
            FeaturedVideo.Video cache = new FeaturedVideo.Video();
            cache.copyFrom(video);
            mVideos.list.add(cache);
        }
        mVideos.count = mVideos.list.size();
        mVideos.startId = videos.startId;
        mVideos.endId = videos.endId;
        mVideos.imgUrl = videos.imgUrl;
    }

    /**
     * True when title, imgMD5 or introduction is null or empty. Both merge methods skip such
     * items, so they never reach the cache.
     */
    boolean checkEmpty(FeaturedVideo.Video video) {
        return
                video.title == null || video.title.isEmpty()
                || video.imgMD5 == null || video.imgMD5.isEmpty()
                || video.introduction == null || video.introduction.isEmpty();

    }
}
