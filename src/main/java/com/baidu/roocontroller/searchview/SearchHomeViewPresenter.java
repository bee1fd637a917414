/*
 * Keeps the search page's recent-search history and loads its hot keywords. The history is a list
 * of at most five (shown text, key) pairs, newest last, saved in AppConfig as a single string. On
 * scope entry the saved history is read and bound, and hot keywords are requested over HTTP; a
 * network reconnect requests them again. A parsed HTTP result is posted as a PullDataEvent stamped
 * with this presenter's hashCode, and only the matching presenter binds it on the main thread.
 * onSearching records qualifying searches, and setVisible rebinds the history before showing the
 * view.
 */
package com.baidu.roocontroller.searchview;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.HotVideo;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchHomeViewPresenter extends SearchViewPresenterBase<SearchHomeView> {
    private static final String TAG = "SearchHomeViewPresenter";

    /**
     * When the list grows past this cap, the oldest entries at the front are dropped.
     */
    private static final int MAXHISTORYITEMSIZE = 5;

    private List<Pair<String,String>> historyDataList = new ArrayList<>();

    public SearchHomeViewPresenter(ActivityCallBack activityCallBack) {
        super(activityCallBack);
    }

    @Override
    public SubViewType getType() {
        return SubViewType.HomeView;
    }

    @Override
    protected void onEnterScope(MortarScope a) {
        super.onEnterScope(a);
        initData();
    }

    private void initData() {
        initHistoryData();
        initHotSearchData();
    }

    /**
     * The stored format is "first+second" per entry, joined by "|". For example, [("Up","k1"),
     * ("Cars","k2")] is stored as "Up+k1|Cars+k2".
     */
    private void saveHistory() {
        StringBuilder historyStr = new StringBuilder();
        for(Pair<String,String> pair:historyDataList){
            historyStr.append(pair.first);
            historyStr.append("+");
            historyStr.append(pair.second);
            historyStr.append("|");
        }
        if (historyStr.length()>0){
            // Removes the trailing "|" added after the last entry.
            historyStr.deleteCharAt(historyStr.length()-1);
        }

        String history = historyStr.toString();
        AppConfig.INSTANCE.setString(AppConfig.Type.SearchHistory, history);
    }

    @Override
    public void setVisible(boolean visible) {
        if (getView() != null) {
            if (visible) {
                // The history is rebound before showing, so showView's check for history chips
                // sees the current list.
                getView().bindHistoryData(historyDataList);
            }
            getView().showView(visible);
        }
    }

    void clearHistoryData(){
        historyDataList.clear();
        getView().bindHistoryData(historyDataList);
        //同时请在AppConfig中更新数据。
        AppConfig.INSTANCE.setString(AppConfig.Type.SearchHistory, "");
    }

    /**
     * Any earlier entry with the same shown text is removed, searching from the newest, so a
     * repeated search moves to the end instead of appearing twice. For example, with [A, B, C],
     * inserting B gives [A, C, B]. The list is then trimmed from the front to five entries and
     * saved.
     */
    private void insertHistoryItem(String titleK, String titleV) {
        // 去重功能
        for (int i = historyDataList.size() - 1; i >= 0; --i) {
            if (!(historyDataList.get(i).first.compareTo(titleV) == 0)) {
                continue;
            }
            historyDataList.remove(i);
            break;
        }
        Pair<String, String> pair = new Pair<>(titleV, titleK);
        historyDataList.add(pair);
        while (historyDataList.size() > MAXHISTORYITEMSIZE) {
            historyDataList.remove(0);
        }
        //同时请在AppConfig中更新数据。
        saveHistory();
    }

    private void initHistoryData() {
        String data = AppConfig.INSTANCE.getValue(AppConfig.Type.SearchHistory, "");
        BDLog.i(TAG,"history_init="+data);
        if (!data.isEmpty()) {
            // The delimiters are escaped because split takes a regex. An entry with no "+" uses
            // its one part as both text and key, so "Up+k1|Cars" loads as ("Up","k1") and
            // ("Cars","Cars"). Entries whose text is empty are skipped.
            String[] valueAndTagList = data.split("\\|");
            for (String item : valueAndTagList) {
                String[] valueAndTag = item.split("\\+");
                if (valueAndTag.length>0){
                    String value;
                    String tag;
                    if (valueAndTag.length<=1){
                        value = tag = valueAndTag[0];
                    }else {
                        value = valueAndTag[0];
                        tag = valueAndTag[1];
                    }
                    if (!TextUtils.isEmpty(value)){
                        historyDataList.add(new Pair<>(value, tag));
                    }
                }
            }
        }
        getView().bindHistoryData(historyDataList);
    }

    private void initHotSearchData() {
        final String url = "https://api.videosearch.example/api/searchnew?action=hotkeys&count=10&version=2.6";
        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a 200 response, reading the body to a string also closes it. Other codes
                // close the response directly. Only a payload with errno 0 is posted.
                if (response.code() == 200) {
                    String jsonStr = response.body().string();
                    Data<HotVideo.Videos> netData = GsonIns.INS
                            .getGson().fromJson(jsonStr, new com.google.gson.reflect.TypeToken<Data<HotVideo.Videos>>() {
                        }.getType());
                    if (netData.errno == 0) {
                        HotVideo.Videos videos = netData.t;
                        // The hashCode stamp lets handlePullDataEvent ignore results requested by
                        // other presenter instances.
                        EventBus.getDefault().post(new PullDataEvent(videos, SearchHomeViewPresenter.this.hashCode()));
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
        if(event.isConnected()){
            initHotSearchData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePullDataEvent(PullDataEvent event) {
        int code = hashCode();
        // The event is dropped if no view is attached or if it came from another instance's
        // request.
        if (getView() != null && code == event.hashCode) {
            getView().bindHotSearchData(event.videos);
        }
    }

    @Override
    public void onSearching(String itemName, String currentInputStr, boolean isHisReq) {
        // Only non-empty keys without a space are added to the history.
        if (getView() != null && !TextUtils.isEmpty(itemName) && !itemName.contains(" ")) {
            insertHistoryItem(itemName, currentInputStr);
        }
    }

    private static class PullDataEvent {
        HotVideo.Videos videos;
        int hashCode;

        PullDataEvent(HotVideo.Videos v, int code) {
            videos = v;
            hashCode = code;
        }
    }
}
