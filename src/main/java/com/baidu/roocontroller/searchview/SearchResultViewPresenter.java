/*
 * Connects the result view to SearchController. The presenter registers as the controller's data
 * listener on entering scope, reposts each fetch result onto the EventBus, and handles it on the
 * main thread. The handler finishes the view's load-more state, tracks the paging cursor, reports
 * an outcome code to the activity callback, and then binds the data to the view. Load-more
 * requests run after a 500 ms delay and continue from the cursor of the last non-empty page, and
 * the controller overload is chosen by whether the request key differs from the displayed text.
 */
package com.baidu.roocontroller.searchview;

import android.os.Handler;

import com.baidu.roocontroller.controller.SearchController;
import com.baidu.roocontroller.controller.SearchRequest;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.SearchResult;
import com.baidu.roocontroller.utils.KeyboardUtil;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.lang.ref.WeakReference;

import mortar.MortarScope;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索结果视图的Presenter
 */
public class SearchResultViewPresenter extends SearchViewPresenterBase<SearchResultView>
        implements SearchRequest.DataChangeListener {
    /**
     * Cursor of the last non-empty response; a successful empty response resets it to 0.
     * continueSearch sends it as the next page's start.
     */
    private int mCursor = 0;

    /**
     * Number of results requested per page.
     */
    private static final int SINGLESEARCHSIZE = 10;

    public SearchResultViewPresenter(ActivityCallBack callBack) {
        super(callBack);
    }

    @Override
    public SubViewType getType() {
        return SubViewType.ResultView;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Makes this presenter the receiver of onFetchComplete for the requests it issues.
        SearchController.instance.setListener(this);
    }

    void loadMoreData(String lastSearchKey, String searchShowText) {
        // The Handler is bound to the calling thread's looper, and the runnable holds only weak
        // references, so a presenter that is no longer referenced is not kept alive for the delay.
        new Handler().postDelayed(new LoadMoreRunnable(this, lastSearchKey, searchShowText),
                500);
    }

    void newSearch(String key, String showText, boolean isNewSearch) {
        // When the request key differs from the shown text, the isNewSearch flag is not passed; it
        // is used only when the two are equal.
        if (key.compareTo(showText) != 0) {
            SearchController.instance.newSearch(key, SINGLESEARCHSIZE);
        } else {
            SearchController.instance.newSearch(key, isNewSearch, SINGLESEARCHSIZE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataChangeEvent(DataChangeEvent dataChangeEvent) {
        // Events may arrive after the view was dropped; they are then discarded.
        if (getView() == null) {
            return;
        }

        int beforeDataSize = dataChangeEvent.videos.list.size();
        // Ends the list's load-more footer before any data is bound.
        getView().loadMoreComplete(dataChangeEvent.result.success);
        if (beforeDataSize > 0) {
            //如果搜索内容大于0，关闭软键盘
            KeyboardUtil.hideKeyboard(getView().getContext());
            mCursor = dataChangeEvent.videos.cursor;
            if (!dataChangeEvent.result.append) {
                //上报第一页数据
                ReportHelper.reportSearchResult(dataChangeEvent.videos.sum + "");
            }
            // Codes sent to the activity here: 1 for non-empty results, 2 for an empty reply with
            // network, 3 for no network and no rows shown, and 0 on reconnection.
            onSearchResultCallback(1);
        } else {
            if (dataChangeEvent.result.success) {
                mCursor = 0;
            } else {
                boolean isNetConnected = NetStatus.checkIsConnected(getView().getContext());
                boolean noData = getView().getItemCount() == 0;
                // Without network but with rows already shown, no code is sent and the existing
                // list stays.
                if (!isNetConnected && noData) {
                    //无网络且没有数据
                    onSearchResultCallback(3);
                } else if (isNetConnected) {
                    //网络是好的并且返回一条数据也没有
                    onSearchResultCallback(2);
                    ReportHelper.reportSearchResult("0");
                }
            }
        }
        // Always binds, even empty or failed responses, so the view's isLoading flag is always
        // cleared.
        getView().bindData(dataChangeEvent.videos, dataChangeEvent.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetStatusEvent(NetStatus.NetStatusEvent netStatusEvent) {
        if (netStatusEvent.isConnected()) {
            onSearchResultCallback(0);
        }
    }

    @Override
    public void onFetchComplete(CommonVideo.Videos videos, SearchResult result) {
        // Posting through the EventBus moves handling onto the main thread, whatever thread the
        // controller calls back on.
        EventBus.getDefault().post(new DataChangeEvent(videos, result));
    }

    private void continueSearch(String lastSearchKey, String searchShowText) {
        // Uses the same key-versus-text choice as newSearch, passing the saved cursor as the
        // start.
        if (lastSearchKey.compareTo(searchShowText) != 0) {
            SearchController.instance.continueSearch(mCursor, SINGLESEARCHSIZE, lastSearchKey);
        } else {
            SearchController.instance.continueSearch(lastSearchKey, mCursor, SINGLESEARCHSIZE);
        }
    }

    private static class DataChangeEvent {
        CommonVideo.Videos videos;
        private SearchResult result;

        DataChangeEvent(CommonVideo.Videos videos, SearchResult result){
            this.videos = videos;
            this.result = result;
        }
    }

    private static class LoadMoreRunnable implements Runnable {
        /**
         * Weak references let the presenter be collected while the runnable waits; run does
         * nothing if any reference has been cleared.
         */
        private WeakReference<SearchResultViewPresenter> presenter;
        private WeakReference<String> lastSearchKey;
        private WeakReference<String> showText;

        LoadMoreRunnable(SearchResultViewPresenter p, String key, String showText) {
            presenter = new WeakReference<>(p);
            lastSearchKey = new WeakReference<>(key);
            this.showText = new WeakReference<>(showText);
        }

        @Override
        public void run() {
            if (presenter.get() != null && lastSearchKey.get() != null && showText.get() != null) {
                presenter.get().continueSearch(lastSearchKey.get(), showText.get());
            }
        }
    }
}
