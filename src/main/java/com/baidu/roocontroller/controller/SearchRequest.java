/*
 * Runs video searches over HTTP and reports each result to one weakly held listener. The newSearch
 * forms ask for cursor 0 and mark the callback as not appending. The continueSearch forms pass a
 * cursor for pagination and mark it as appending, so the listener can tell whether to replace its
 * list or extend it. Each callback parses the JSON body with Gson and copies the videos when errno
 * is 0. It then reports them with a SearchResult built from success, non-empty and append flags.
 */
package com.baidu.roocontroller.controller;

import android.net.Uri;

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

public class SearchRequest {

  private static final String TAG = "SearchRequest";

  private static final String SEARCH_URL =
      "https://media.example/api/searchnew?action=search&version=2.6";

  private WeakReference<DataChangeListener> listener;

  void setListener(DataChangeListener listener) {
    this.listener = new WeakReference<DataChangeListener>(listener);
  }

  /**
   * Only key goes through Uri.encode; the other values go in as their string forms. For example,
   * key "a b", false and 20 give &key=a%20b&correction=false&cursor=0&count=20.
   */
  void newSearch(String key, boolean enableCorrection, int count) {
    String url = SEARCH_URL
        + "&key=" + Uri.encode(key)
        + "&correction=" + enableCorrection
        + "&cursor=0&count=" + count;
    HttpClient.instance.get(url, new FetchVideoCallback(false));
  }

  /**
   * Appends key directly after the base URL, without encoding, and always asks for correction.
   */
  void newSearch(String key, int count) {
    String url = SEARCH_URL
        + key
        + "&correction=" + "true"
        + "&cursor=0&count=" + count;
    HttpClient.instance.get(url, new FetchVideoCallback(false));
  }

  void continueSearch(String key,  int cursor, int count) {
    String url = SEARCH_URL
        + "&key=" + Uri.encode(key)
        + "&cursor=" + cursor
        + "&correction=" + "true"
        + "&count=" + count;
    HttpClient.instance.get(url, new FetchVideoCallback(true));
  }

  /**
   * Like the other continueSearch, but key is appended directly after the base URL, unencoded.
   */
  void continueSearch(int cursor, int count, String key) {
    String url = SEARCH_URL
        + key
        + "&cursor=" + cursor
        + "&correction=" + "true"
        + "&count=" + count;
    HttpClient.instance.get(url, new FetchVideoCallback(true));
  }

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
      // -1 marks a read or parse failure, so success is reported as false.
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
      DataChangeListener current = listener != null ? listener.get() : null;
      if (current != null) {
        // Treats a missing list as zero results, so the second flag comes out false instead of
        // throwing.
        int count = videos == null || videos.list == null ? 0 : videos.list.size();
        current.onFetchComplete(videos, new SearchResult(
            errorCode == 0, count > 0, mAppendResult));
      }
    }
  }

  public interface DataChangeListener {
    public void onFetchComplete(CommonVideo.Videos result, SearchResult status);
  }
}
