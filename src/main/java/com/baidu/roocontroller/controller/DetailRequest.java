/*
 * Fetches a video's detail data over HTTP and reports it to one weakly held listener. fetchData
 * builds the URL from the id and hands a new callback to HttpClient. The callback parses the JSON
 * body with Gson into a Data wrapper and copies the videos when errno is 0. It then passes the
 * collected videos and a SearchResult to the listener, if the listener is still reachable. Because
 * the listener is held weakly, it can be collected without being unset first.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.SearchResult;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DetailRequest {

  private static final String TAG = "DetailRequest";

  private WeakReference<DataChangeListener> listener;

  /**
   * Protected, so a subclass can override it; the id is appended without encoding.
   */
  protected String getUrl(String id) {
    return "https://media.example/api/resourceinfo?scene=detail_page&version=2.6&id="+ id;
  }

  public void setListener(DataChangeListener listener) {
    this.listener = new WeakReference<DataChangeListener>(listener);
  }

  public void fetchData(String id) {
    String url = getUrl(id);
    HttpClient.instance.get(url, new FetchVideoCallback(false));
  }

  /**
   * Each request gets its own callback, so its videos object starts empty and a failed or empty
   * reply reports an empty list.
   */
  private class FetchVideoCallback implements Callback {
    private boolean mAppendResult = true;
    private CommonVideo.Videos videos = new CommonVideo.Videos();

    FetchVideoCallback(boolean mAppendResult) {
      this.mAppendResult = mAppendResult;

    }

    @Override
    public void onFailure(Call call, IOException e) {
      BDLog.e(TAG, "error search videos" + e);
      DataChangeListener current = listener != null ? listener.get() : null;
      if (current != null) {
        current.onFetchComplete(videos, new SearchResult(
            false, false, mAppendResult));
      }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      // Stays -1 if reading or parsing throws, so the reported success flag is false.
      int errorCode = -1;
      try {
        String videosResult = response.body().string();
        Data<CommonVideo.Videos> resp =
            GsonIns.INS.getGson().fromJson(videosResult,
                new TypeToken<Data<CommonVideo.Videos>>() {}
                    .getType());
        errorCode = resp.errno;
        if (resp != null && resp.errno == 0) {
          videos.copyFrom(resp.t);
        } else {
          BDLog.w(TAG, "no data");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The listener may never have been set or may have been collected; in either case the result
      // is dropped.
      DataChangeListener current = listener != null ? listener.get() : null;
      if (current != null) {
        current.onFetchComplete(videos, new SearchResult(
            errorCode == 0, videos.list.size() > 0, mAppendResult));
      }
    }
  }

  public interface DataChangeListener {
    public void onFetchComplete(CommonVideo.Videos result, SearchResult status);
  }
}
