/*
 * Fetches a recommendation list and an optional banner for one FixedRecommendView. It reads
 * UrlCache first and falls back to a network request through Requester. List replies come back
 * through the NetCallback methods and banner replies through an OkHttp callback. Both are parsed
 * with Gson into Data wrappers and reach the view only when errno is 0. The view is held weakly,
 * so a pending request does not keep it alive.
 */
package com.baidu.roocontroller.loadablecomp;

import android.util.Log;

import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.ImageBannerInfo;
import com.baidu.roocontroller.pojo.Profile;
import com.baidu.roocontroller.pojo.RecommendSources;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.UrlCache;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Describe : presenter
 */
public class FixRecommendPresenter implements Requester.NetCallback {
    private Requester requester = new Requester(this);
    private WeakReference<FixedRecommendView> owner;

    FixRecommendPresenter(FixedRecommendView view) {
        owner = new WeakReference<>(view);
    }

    public void setImage(final String url) {
        // A cached body for the same url skips the network and is parsed at once on the calling
        // thread, not on a response thread.
        String result = UrlCache.INSTANCE.getDirectResult(url);
        if (result != null) {
            bannerWork(result);
        } else {
            requester.workWithPathAndCallback(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //ignore
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a 200 response is cached and applied. It is cached under the requested
                    // url, so later cache lookups by that url hit.
                    if (response.code() == 200) {
                        String rt = response.body().string();
                        UrlCache.INSTANCE.record(url, rt);
                        bannerWork(rt);
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Only the first banner in the list is used. An empty or missing list, a nonzero errno or a
     * cleared view leaves the banner as it was.
     */
    private void bannerWork(String result) {
        Data<ImageBannerInfo.InfoList> data = GsonIns.INS.getGson().fromJson(result,
                new TypeToken<Data<ImageBannerInfo.InfoList>>() {
                }.getType());
        if (data.errno == 0) {
            List<ImageBannerInfo.InfoItem> list = data.t.list;
            if (list != null && list.size() > 0) {
                if (owner.get() != null) {
                    owner.get().setImage(list.get(0).picUrl, list.get(0).jumpUrl);
                }
            }
        }
    }

    /**
     * This method records nothing in UrlCache itself. A fetched body reaches dataWork through
     * arriveCallback.
     */
    public void setPath(String path) {
        String result = UrlCache.INSTANCE.getDirectResult(path);
        if (result != null) {
            dataWork(result);
        } else {
            requester.workWithPath(path);
        }
    }

    private void dataWork(String result) {
        // Any parse or mapping error, such as a missing sourceList, is reported as errno 1 through
        // failCallback.
        try {
            Data<RecommendSources> data = GsonIns.INS.getGson().fromJson(result,
                    new TypeToken<Data<RecommendSources>>() {
                    }.getType());
            int errno = data.errno;
            if (data.errno == 0) {
                List<ClickableItem> items = new LinkedList<>();
                for (Profile profile : data.t.sourceList) {
                    ClickableItem clickableItem = new ClickableItem();
                    clickableItem.title = profile.title;
                    clickableItem.id = profile.id;
                    // The image address is the profile's imgMD5 between a fixed prefix and a .jpg
                    // suffix.
                    clickableItem.imgUrl = "https://cdn.example/assets/" +
                            profile.imgMD5 + ".jpg";
                    items.add(clickableItem);
                }
                owner.get().loadData(items);
            } else {
                failCallback(errno);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failCallback(1);
        }
    }

    @Override
    public void arriveCallback(String result) {
        dataWork(result);
    }

    @Override
    public void failCallback(int errno) {
        // Failures are only logged, and the view keeps whatever items it already shows.
        Log.e("dev_one", "fail " + errno);
    }
}
