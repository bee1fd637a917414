/*
 * Mortar ViewPresenter base for search sub-views. It is registered with the EventBus only while
 * inside its scope, holds the activity callback weakly, and forwards save, load, search and
 * visibility calls to the view whenever one is attached. Each callback helper quietly does nothing
 * once onDestroy has cleared the reference or the callback has been collected.
 */
package com.baidu.roocontroller.searchview;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.EventBus;

public abstract class SearchViewPresenterBase<T extends SearchViewBase> extends ViewPresenter<T> {
    private WeakReference<ActivityCallBack> callBack;

    SearchViewPresenterBase(ActivityCallBack callBack) {
        this.callBack = new WeakReference<>(callBack);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Subscriber methods in subclasses receive events only between entering and exiting the
        // scope.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        EventBus.getDefault().unregister(this);
    }

    void onSearchCallback(String key, String showText, boolean isPlayOnly) {
        if (callBack != null && callBack.get() != null) {
            callBack.get().onSearchCallback(key, showText, isPlayOnly);
        }
    }

    void onSearchResultCallback(int searchResultType) {
        if (callBack != null && callBack.get() != null) {
            callBack.get().onSearchResultCallback(searchResultType);
        }
    }

    void onAttached() {
        if (callBack != null && callBack.get() != null) {
            callBack.get().onSubViewAttached(this);
        }
    }

    void onDetached() {
        if (callBack != null && callBack.get() != null) {
            callBack.get().onSubViewDetached(this);
        }
    }

    public void setVisible(boolean visible) {
        if (getView() != null) {
            getView().showView(visible);
        }
    }

    public void onPause() {}

    public void onDestroy() {
        if (callBack != null) {
            // After this, every callback helper becomes a no-op.
            callBack.clear();
        }

        if (getView() != null) {
            getView().onDestroy();
        }
    }

    @Override
    public void onLoad(Bundle savedInstanceState) {
        if (getView() != null) {
            getView().onLoad(savedInstanceState);
        }
    }

    @Override
    public void onSave(Bundle outState) {
        if (getView() != null) {
            getView().onSave(outState);
        }
    }

    public void onSearching(String key, String searchShowText, boolean isNewSearch) {
        if (getView() != null) {
            getView().onSearching(key, searchShowText, isNewSearch);
        }
    }

    /**
     * Implemented by the hosting activity to receive search requests, result codes and sub-view
     * attach and detach notices.
     */
    public interface ActivityCallBack {
        void onSearchCallback(String key, String searchShowText, boolean isPlayOnly);
        void onSearchResultCallback(int searchResultType);
        void onSubViewAttached(SearchViewPresenterBase p);
        void onSubViewDetached(SearchViewPresenterBase p);
    }

    public enum SubViewType {
        HomeView,
        ResultView,
        RecommendView,
        LookHistoryView,
    }

    /**
     * Tells the activity which sub-view this presenter serves.
     */
    public abstract SubViewType getType();
}
