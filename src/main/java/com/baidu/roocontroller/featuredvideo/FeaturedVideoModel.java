/*
 * Holds the featured video list as a singleton: init loads the list saved in SharedPreferences and
 * falls back to five built-in entries when nothing is stored. pull fetches a JSON list over HTTP,
 * sorts it, replaces the in-memory list, saves it and hands a copy to the weakly held listener.
 * init must run before pull, because write uses the preferences it opens. The listener is read and
 * replaced only while holding the lock on instance.
 */
package com.baidu.roocontroller.featuredvideo;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.FeaturedVideo;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 推荐视频 数据model
 * 1 提供从本地获取的默认数据
 * 2 提供拉取网络数据并保存的能力，数据更新通过VideosListener 回调
 */

public enum FeaturedVideoModel {
    instance;

    /**
     * Held weakly so the model does not keep the listener alive; it starts as an empty reference,
     * so get() returns null instead of the field being null.
     */
    private WeakReference<VideosListener> listener;
    private FeaturedVideo.Videos videos;
    private SharedPreferences preferences;
    private static final String TAG = "FeaturedVideoModel";
    private static final String SERVER = "https://api.videoservice.example/api/touping_list";

    private FeaturedVideoModel() {
        videos = new FeaturedVideo.Videos();
        listener = new WeakReference<>(null);

    }

    /**
     * Each video is stored under a key plus its index, for example list_title0 and list_title1,
     * with list_total giving the count.
     */
    private static final String LIST_TOTAL = "list_total";
    private static final String LIST_TITLE = "list_title";
    private static final String LIST_IMAGE = "list_image";
    private static final String LIST_MD5 = "list_md5";
    private static final String LIST_LINK = "list_link";
    private static final String LIST_PAGE = "list_page";
    private static final String LIST_ID = "list_id";
    private static final String LIST_TIME = "list_time";

    public void init(Context context) {
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        read();

        // Defaults are used only when nothing was stored; they are not written back.
        if (videos.list.size() == 0) {
            defaultData();
        }
    }

    private void read() {
        videos.total = preferences.getInt(LIST_TOTAL, 0);
        // With a stored total of 0 the list stays empty and init falls back to the defaults.
        videos.list = new ArrayList<>();
        for (int i = 0; i < videos.total; i++) {
            String title = preferences.getString(LIST_TITLE + i, "");
            String image = preferences.getString(LIST_IMAGE + i, "");
            String md5 = preferences.getString(LIST_MD5 + i, "");
            String link = preferences.getString(LIST_LINK + i, "");
            FeaturedVideo.Video video = new FeaturedVideo.Video(title, image, md5, link);
            video.id = preferences.getInt(LIST_ID + i, 0);
            video.updateTime = preferences.getString(LIST_TIME + i, "");
            videos.list.add(video);
        }
    }

    private void write() {
        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites indices 0..size-1; keys left from an earlier, longer list remain, but read
        // ignores them because it stops at list_total.
        int size = videos.list.size();
        editor.putInt(LIST_TOTAL, size);
        editor.putInt(LIST_PAGE, videos.page);
        for (int i = 0; i < size; i++) {
            editor.putString(LIST_TITLE + i, videos.list.get(i).title);
            editor.putString(LIST_IMAGE + i, videos.list.get(i).image);
            editor.putString(LIST_MD5 + i, videos.list.get(i).imageMd5);
            editor.putString(LIST_LINK + i, videos.list.get(i).link);
            editor.putInt(LIST_ID + i, videos.list.get(i).id);
            editor.putString(LIST_TIME + i, videos.list.get(i).updateTime);
        }
        // apply saves in the background without returning a result.
        editor.apply();
    }


    private void defaultData() {
        // Each default entry loads its image from assets and has an empty md5.
        videos.list = new ArrayList<FeaturedVideo.Video>() {{
            add(new FeaturedVideo.Video("神盾局特工", "asset:///tv_01.jpg", "", "http://m.le.com/vplay_27226427.html"));
            add(new FeaturedVideo.Video("破产姐妹", "asset:///tv_02.jpg", "", "http://m.tv.sohu.com/20161109/n472747076.shtml?txid=10ad708cb3c0cfcd5ea81608c0a558de&landingrefer=http%3A%2F%2Fm.v.baidu.com%2F"));
            add(new FeaturedVideo.Video("生活大爆炸", "asset:///tv_03.jpg", "", "http://m.tv.sohu.com/20160713/n459066382.shtml?txid=10ad708cb3c0cfcd5ea81608c0a558de&landingrefer=http%3A%2F%2Fm.v.baidu.com%2F"));
            add(new FeaturedVideo.Video("大话大师", "asset:///tv_04.jpg", "", "http://m.pptv.com/show/sVQicvCSKibjiabGeU.html?rcc_id=wap_020&fromvsogou=1"));
            add(new FeaturedVideo.Video("腾讯大师", "asset:///tv_05.jpg", "", "http://m.tv.sohu.com/v3537776.shtml?fromvsogou=1&src=12050001"));
        }};
        // Five entries, so total becomes 5.
        videos.total = videos.list.size();
    }

    public void setListener(VideosListener listener) {
        // Passing null clears the listener.
        synchronized (instance) {
            this.listener = new WeakReference<>(listener);
        }
    }

    public FeaturedVideo.Videos getVideos() {
        FeaturedVideo.Videos tmp = new FeaturedVideo.Videos();
        // A new list, so callers cannot change the model's list; the Video objects themselves are
        // the same instances.
        tmp.list = new ArrayList<>(videos.list);
        tmp.page = videos.page;
        tmp.total = videos.total;
        return tmp;
    }

    public void pull() {
        HttpClient.instance.get(SERVER, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only logs, leaving the current list in place.
                LogUtil.error(TAG, "error in get featured videos" + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Type type = new TypeToken<Data<FeaturedVideo.Videos>>() {
                    }.getType();
                    Object[] tmp;
                    Data<FeaturedVideo.Videos> data = (Data<FeaturedVideo.Videos>) GsonIns.INS.getGson().fromJson(response.body().string(), type);
                    // Success needs errno 0 and a non-empty result; otherwise the failure is
                    // logged below and the list is kept.
                    if (null != data && data.errno == 0) {
                        if (null == data.t || data.t.total == 0) {
                            LogUtil.warn(TAG, "total is zero!");
                            return;
                        }

                        //按sort降序排序，sort相同时按更新时间降序
                        videos = data.t;
                        // Copied to an array first, because videos.list is the same list as
                        // data.t.list and is cleared below.
                        tmp = data.t.list.toArray();
                        Arrays.sort(tmp, new Comparator<Object>() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                // Descending by sort: lhs 3 and rhs 5 give 2, so the entry with 5
                                // comes first. Ties compare updateTime as strings, newest string
                                // first.
                                int ret = ((FeaturedVideo.Video) rhs).sort - ((FeaturedVideo.Video) lhs).sort;
                                if (ret == 0) {
                                    ret = (((FeaturedVideo.Video) rhs).updateTime.compareTo(((FeaturedVideo.Video) lhs).updateTime));
                                }
                                return ret;
                            }
                        });

                        videos.list.clear();

                        for (Object tmp1 : tmp) {
                            videos.list.add(((FeaturedVideo.Video) tmp1));
                        }

                        // The count is taken from the list actually received, not from the total
                        // the server sent.
                        videos.total = videos.list.size();
                        write();
                        synchronized (instance) {
                            VideosListener l = listener.get();
                            if (null != l) {
                                // The listener gets a copy made by getVideos, not the model's own
                                // list.
                                l.onVideosUpdated(getVideos());
                            }
                        }
                        return;
                    }
                    if (null == data) {
                        LogUtil.error(TAG, "error in pull featured video, data is null");
                    } else {
                        LogUtil.error(TAG, "error in pull featured video, ec : " + data.errno + "ermsg : " + data.msg);
                    }
                } catch (Exception e) {
                    // Parse, cast or body errors end here, printed and not passed on.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Called from pull after a successful update, with a copy of the new list.
     */
    interface VideosListener {
        void onVideosUpdated(FeaturedVideo.Videos videos);
    }
}
