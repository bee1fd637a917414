/*
 * Pages through a recommendation list for one StrechableView. setPath resets the paging state and
 * requests the first page, more asks for the next one, and arriveCallback parses each reply into
 * ClickableItems and hands them to the view. maxid and cursor carry the paging position between
 * requests, and hasMore stops further requests once the server answers errno -1. The view is held
 * weakly, and the callbacks check that it still exists before touching it.
 */
package com.baidu.roocontroller.loadablecomp;

import com.baidu.roocontroller.customerview.RecyclerViewEx;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.Profile;
import com.baidu.roocontroller.pojo.RecommendSources;
import com.baidu.roocontroller.utils.GsonIns;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class StrechablePresenter implements RecyclerViewEx.LoadingListener, Requester.NetCallback {
    String path;
    Requester requester = new Requester(this);
    /**
     * Id supplied by the server with the last page and sent back with the next request; it is -1
     * before the first page.
     */
    int maxid = -1;
    /**
     * Number of items received so far, used as the offset of the next page.
     */
    int cursor = 0;
    boolean hasMore = true;
    WeakReference<StrechableView> owner;

    public StrechablePresenter(StrechableView view) {
        owner = new WeakReference<>(view);
    }

    /**
     * A null path leaves the current paging state alone and sends no request.
     */
    void setPath(String path) {
        if (path != null) {
            hasMore = true;
            this.path = path;
            maxid = -1;
            cursor = 0;
            more();
        }
    }

    /**
     * The path must already hold a query string, since this appends with "&"; "list?tag=2" at the
     * start gives "list?tag=2&count=10&cursor=0&maxid=-1". Nothing is asked once errno -1 ended the paging.
     */
    void more() {
        if (hasMore) {
            requester.workWithPath(path + "&count=10&cursor=" + cursor + "&maxid=" + maxid);
        }
    }

    @Override
    public void arriveCallback(String data) {
        if (owner.get() != null) {
            try {
                Data<RecommendSources> dataOb = GsonIns.INS.getGson().fromJson(data, new TypeToken<Data<RecommendSources>>() {
                }.getType());
                if (dataOb != null) {
                    if (dataOb.errno == 0) {
                        List<ClickableItem> dataList = new LinkedList<>();
                        for (Profile profile : dataOb.t.sourceList) {
                            ClickableItem item = new ClickableItem();
                            item.title = profile.title;
                            item.id = profile.id;
                            // The image address is built from the profile's image hash on a fixed
                            // base.
                            item.imgUrl = "https://shurufacdn.baidu.com/shurufa/" + profile.imgMD5 + ".jpg";
                            dataList.add(item);
                        }
                        maxid = dataOb.t.maxId;
                        // With pages of 10 and then 12 items, cursor goes 0, 10, 22.
                        cursor += dataOb.t.sourceList.size();
                        owner.get().loadData(dataList);
                    } else if (dataOb.errno == -1) {
                        hasMore = false;
                        owner.get().loadData(new LinkedList<ClickableItem>());
                    }
                    // Any other errno leaves the data and the paging unchanged but still marks the
                    // view OK.
                    owner.get().setState(StrechableView.State.OK);
                } else {
                    // Null JSON, and any exception below, both end in the error state;
                    // failCallback does not read the code values.
                    failCallback(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failCallback(1);
            }
        }
    }

    @Override
    public void failCallback(int code) {
        if (owner.get() != null) {
            owner.get().setState(StrechableView.State.ERROR);
        }
    }

    @Override
    public void onRefresh() {
        if (owner.get() != null) {
            owner.get().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            owner.get().refreshComplete(true);
                                        }
                                    }
                    , 500);
        }
    }

    @Override
    public void onLoadMore() {
        if (owner.get() != null && hasMore) {
            owner.get().setNoMore(true);
        }
    }
}
