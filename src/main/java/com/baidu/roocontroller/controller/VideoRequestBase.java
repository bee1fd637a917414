/*
 * Runs every video request the same way: fetchData or updateData takes a URL from the subclass
 * getUrl and hands it to HttpClient with the subclass callback, which later parses the reply and
 * notifies the weakly held listener.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocore.utils.HttpClient;

import java.lang.ref.WeakReference;

import okhttp3.Callback;

/**
 *
 * 抽象基类. 定义通用方法,具体实现由子类实现
 *
 */
public abstract class VideoRequestBase {

    /**
     * Weak, so a request object never keeps its listener alive.
     */
    protected WeakReference<DataChangeListener> listener;

    public void setListener(DataChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Reads the listener once, so a listener collected between a check and a call cannot be
     * missed. Null when none was set or it was collected.
     */
    protected DataChangeListener getListener() {
        return listener != null ? listener.get() : null;
    }

    public void fetchData(String startId, String endId, int count,  boolean isFetch) {
        // isFetch only decides whether the cache is cleared first; the URL below is always built
        // with isFetch true.
        if (isFetch)
            clearHistory();

        String url = getUrl(startId, endId, count, true);
        HttpClient.instance.get(url, getFetchCallback());
    }

    public void updateData(String startId, String endId, int count) {
        // Update URLs use isFetch false, which the shown subclasses turn into action=flush.
        String url = getUrl(startId, endId, count, false);
        HttpClient.instance.get(url, getUpdateCallback());
    }

    abstract String getUrl(String startId, String endId, int count, boolean isFetch);

    abstract void clearHistory();
    abstract  Callback getFetchCallback();
    abstract Callback getUpdateCallback();

    public interface DataChangeListener<T> {
        void onDataFetchComplete(T videos, Result result);
        void onDataUpdateComplete(T videos, Result result);
    }
}
