/*
 * Shared logic for the movie requests, built like DsjRequest. Subclasses give getUrl, and replies
 * are parsed into Data<MovieVideo.Videos>, filtered by checkEmpty and merged into the cache under
 * this object's lock. Update replies go to the front of the cache, fetch replies to the back, and
 * the listener receives a copy of the whole cache.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.MovieVideo;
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
 *     获取电影的分发类,实现对数据的通用操作
 */
abstract class MovieRequest extends VideoRequestBase {
    private static final String TAG = "MovieRequest";
    /**
     * Movie endpoint with its version parameter; both movie subclasses append their query to it.
     */
    static final String SERVER = "https://videoapi.example/api/movie?version=2.3&";
    protected MovieVideo.Videos videos = new MovieVideo.Videos();


    // 同步方法,主要是为了最后获取video对象时,不被其他辅助线程操作该对象
    protected MovieVideo.Videos getVideos() {
        synchronized (this) {
            MovieVideo.Videos videos = new MovieVideo.Videos();
            videos.copyFrom(this.videos);
            return videos;
        }
    }

    // 检查没有用的Video对象
    boolean checkEmpty(MovieVideo.Video video) {
        // An item is kept only if title, imgMD5 and introduction are all non-null and non-empty; a
        // movie with a title and image but no introduction is dropped.
        return null == video.title
                || video.title.isEmpty()
                || null == video.imgMD5
                || video.imgMD5.isEmpty()
                || null == video.introduction
                || video.introduction.isEmpty();
    }

    private void appendVideos(MovieVideo.Videos videos) {
        synchronized (this) {
            for (MovieVideo.Video video : videos.list) {
                if (checkEmpty(video))
                    continue;

                MovieVideo.Video item = new MovieVideo.Video();
                item.copyFrom(video);
                // Each kept item is copied and appended, keeping reply order.
                this.videos.list.add(item);
            }
            // count follows the cache size, so after two appends of 5 kept items each, with no
            // clear between them, it is 10.
            this.videos.count = this.videos.list.size();
            this.videos.startId = videos.startId;
            this.videos.endId = videos.endId;
            this.videos.imgUrl = videos.imgUrl;
        }
    }


    private void updateVideos(MovieVideo.Videos videos) {
        synchronized (this) {
            for (MovieVideo.Video video : videos.list) {
                if (checkEmpty(video))
                    continue;
                // Index 0 inserts reverse the batch: cache [X] plus reply [A, B] gives [B, A, X].
                this.videos.list.add(0, video);
            }
            // The paging ids and image URL always come from the newest reply.
            this.videos.endId = videos.endId;
            this.videos.startId = videos.startId;
            this.videos.imgUrl = videos.imgUrl;
            this.videos.count = this.videos.list.size();
        }
    }


    // 清空缓存的数据
    @Override
    void clearHistory() {
        synchronized (this) {
            this.videos.list.clear();
            // count is reset too, so it matches the empty list (0).
            this.videos.count = this.videos.list.size();
        }
    }


    // 返回增加数据的回调
    @Override
    Callback getFetchCallback() {
        // A fresh callback is made per request, so each parses into its own object.
        return new FetchDataCallback();
    }


    // 返回取最新数据的回调
    @Override
    Callback getUpdateCallback() {
        return new UpdateDataCallback();
    }


    // 取最新数据的回调处理
    private class UpdateDataCallback implements Callback {
        /**
         * Receives the parsed reply; it stays empty if the request fails or the reply is rejected.
         */
        MovieVideo.Videos tmpVideos;
        UpdateDataCallback() {
            tmpVideos = new MovieVideo.Videos();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataUpdateComplete(tmpVideos, new Result(false, false));
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException{
            // Parse errors are only printed. The listener below is still called, with a first flag
            // telling whether the reply could be parsed; a nonzero errno (no more items) counts.
            boolean ok = false;
            try {
                String videoStr = response.body().string();
                Type type = new TypeToken<Data<MovieVideo.Videos>>() {}.getType();
                Data<MovieVideo.Videos> data = GsonIns.INS.getGson().fromJson(videoStr, type);
                // Only errno 0 merges the reply into the cache; any other parsed reply leaves the
                // cache unchanged.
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

            // The snapshot covers the whole cache, while the second flag reflects only this
            // reply's count.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataUpdateComplete(getVideos(),  new Result(ok, tmpVideos.count > 0));
        }
    }

    // 增加数据的回调处理
    private class FetchDataCallback implements Callback {
        MovieVideo.Videos videos;
        FetchDataCallback() {
            videos = new MovieVideo.Videos();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Unlike the update path, a failed fetch still hands the listener the current cached
            // copy.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataFetchComplete((getVideos()), new Result(false, false));
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException{
            // Same steps as the update handler, but kept items are appended to the end.
            boolean ok = false;
            try {
                String videoStr = response.body().string();

                Type type = new TypeToken<Data<MovieVideo.Videos>>() {}.getType();
                Data<MovieVideo.Videos> data = GsonIns.INS.getGson().fromJson(videoStr, type);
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

            // The second flag is true when the reply's list was non-empty before filtering.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataFetchComplete((getVideos()), new Result(ok, videos.list.size() > 0));
        }
    }
}
