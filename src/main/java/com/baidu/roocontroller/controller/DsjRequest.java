/*
 * Shared logic for the teleplay-style requests. Subclasses supply getUrl, and each reply is parsed
 * by Gson into Data<DsjVideo.Videos>, filtered by checkEmpty and merged into the cached videos
 * under this object's lock. Update replies go to the front of the cache and fetch replies go to
 * the back. The listener then gets a copy from getVideos together with a Result.
 */
package com.baidu.roocontroller.controller;

import android.text.TextUtils;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.DsjVideo;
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
 * 实现数据更新和获取的通用方法,供子类使用
 * 电视剧和综艺
 *
 */
abstract class DsjRequest extends VideoRequestBase {
    private static final String TAG = "DsjRequest";
    /**
     * Teleplay endpoint with its fixed version parameter; GcjRequest and MjRequest append their
     * query to it, while ZyRequest uses its own endpoint.
     */
    static final String SERVER = "https://videoapi.example/api/teleplay?version=2.3&";

    /**
     * The cache of accumulated items; every read or change of it here happens inside synchronized
     * (this).
     */
    protected DsjVideo.Videos videos = new DsjVideo.Videos();

    // 同步方法,主要是为了最后获取video对象时,不被其他辅助线程操作该对象
    protected DsjVideo.Videos getVideos() {
        synchronized (this) {
            // A copy is handed out, so a listener holding it is not affected when a later reply
            // changes the cache.
            DsjVideo.Videos videos = new DsjVideo.Videos();
            videos.copyFrom(this.videos);
            return videos;
        }
    }

    // 检查没有用的Video对象
    boolean checkEmpty(DsjVideo.Video video) {
        // An item is dropped when title, imageMD5 or epinum is null or empty, or when epinum
        // equals "0"; for example, epinum "12" is kept and "0" is dropped.
        return TextUtils.isEmpty(video.title)
                || TextUtils.isEmpty(video.imageMD5)
                || TextUtils.isEmpty(video.epinum) || video.epinum.compareTo("0") == 0;
    }

    // 更新视频时,把新数据插到list前面
    private void updateVideos(DsjVideo.Videos videos) {
        synchronized (this) {
            for (DsjVideo.Video video : videos.list) {
                if (checkEmpty(video))
                    continue;
                // Inserting each kept item at index 0 reverses the batch: cache [X] plus reply [A,
                // B] becomes [B, A, X].
                this.videos.list.add(0, video);

            }
            this.videos.endId = videos.endId;
            this.videos.startId = videos.startId;
            this.videos.imgUrl = videos.imgUrl;
            this.videos.count = this.videos.list.size();
        }
    }

    // 增加videos时,增加list
    private void appendVideos(DsjVideo.Videos videos) {
        synchronized (this) {
            for (DsjVideo.Video video : videos.list) {
                if (checkEmpty(video))
                    continue;

                DsjVideo.Video item = new DsjVideo.Video();
                item.copyFrom(video);
                this.videos.list.add(item);
            }
            // Here count is the size of the reply's list, skipped items included, while
            // updateVideos uses the cache size.
            this.videos.count = videos.list.size();
            this.videos.startId = videos.startId;
            this.videos.endId = videos.endId;
            this.videos.imgUrl = videos.imgUrl;
        }
    }

    // 返回增加数据的回调
    @Override
    Callback getFetchCallback() {
        // A new callback is made per request, so each has its own tmpVideos.
        return new FetchDataCallback();
    }


    // 返回取最新数据的回调
    @Override
    Callback getUpdateCallback() {
        return new UpdateDataCallback();
    }


    // 清空缓存的数据
    @Override
    void clearHistory() {
        // Only the list is emptied; count, the ids and imgUrl keep their last values.
        synchronized (this) {
            this.videos.list.clear();
        }
    }

    // 取最新数据的回调处理
    private class UpdateDataCallback implements Callback {
        DsjVideo.Videos tmpVideos;
        UpdateDataCallback() {
            tmpVideos = new DsjVideo.Videos();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataUpdateComplete(tmpVideos, new Result(false, false));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Parse errors are only printed. The listener below is still called, with a first flag
            // telling whether the reply could be parsed; a nonzero errno (no more items) counts.
            boolean ok = false;
            try {
                String videoStr = response.body().string();
                Type type = new TypeToken<Data<DsjVideo.Videos>>() {}.getType();
                Data<DsjVideo.Videos> data = GsonIns.INS.getGson().fromJson(videoStr, type);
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

            // The listener gets a snapshot of the whole cache, while the second flag looks at
            // tmpVideos, which holds only this reply.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataUpdateComplete(getVideos(), new Result(ok, tmpVideos.count > 0));
        }
    }

    // 增加数据的回调处理
    private class FetchDataCallback implements Callback {
        DsjVideo.Videos tmpVideos;
        FetchDataCallback() {
            tmpVideos = new DsjVideo.Videos();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // On a transport failure the listener gets the empty tmpVideos rather than the cache.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataFetchComplete(tmpVideos, new Result(false, false));
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException{
            // Same flow as UpdateDataCallback, but kept items are appended to the end of the
            // cache.
            boolean ok = false;
            try {
                String videoStr = response.body().string();
                Type type = new TypeToken<Data<DsjVideo.Videos>>() {}.getType();
                Data<DsjVideo.Videos> data = GsonIns.INS.getGson().fromJson(videoStr, type);
                if (data != null && data.errno == 0) {
                    tmpVideos.copyFrom(data.t);
                    appendVideos(tmpVideos);
                } else {
                    BDLog.w(TAG, "no data");
                }
                ok = data != null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Here the second flag is whether the reply's list is non-empty, counted before
            // checkEmpty filtering.
            DataChangeListener current = getListener();
            if (current != null)
                current.onDataFetchComplete(getVideos(), new Result(ok, tmpVideos.list.size() > 0));
        }
    }
}
