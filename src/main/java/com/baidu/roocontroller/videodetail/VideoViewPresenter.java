/*
 * Links one detail panel to a callback: the constructor registers itself on the view, setData,
 * updateData and show forward to the view, and onCallback, called by the view, passes the view and
 * Bundle to ICallback. The callback is held only weakly, so the presenter does not keep it alive.
 * onDestroy unlinks both sides, after which the forwards log an error or do nothing.
 */
package com.baidu.roocontroller.videodetail;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.roocontroller.pojo.CommonVideo;

import java.lang.ref.WeakReference;

public class VideoViewPresenter<T extends VideoBaseView> {

    private T view;
    private WeakReference<ICallback> callback;
    private static final String TAG = "VideoViewPresenter";

    public interface ICallback {
        void onPlayClick(View view, Bundle extra, boolean click);
    }

    public VideoViewPresenter(T view, ICallback callback) {
        this.callback = new WeakReference<>(callback);
        this.view = view;
        this.view.setPresenter(this);
    }

    public void onDestroy() {
        view.setPresenter(null);
        view = null;
        callback = null;
    }

    public View getView() {
        return view;
    }

    public void setData(String type, CommonVideo.Video data) {
        if (view != null) {
            view.bindData(type, data);
        } else {
            Log.e(TAG, "setData null view");
        }
    }

    public void updateData(String type, CommonVideo.Video data) {
        if (view != null) {
            view.updateData(type, data);
        } else {
            Log.e(TAG, "updateData null view");
        }
    }

    public void show(boolean show) {
        if (view != null) {
            view.show(show);
        }
    }

    public void onCallback(Bundle bundle, boolean click) {
        // Does nothing after onDestroy or once the callback object has been collected.
        if (callback != null && callback.get() != null) {
            callback.get().onPlayClick(getView(), bundle, click);
        }
    }
}
