/*
 * Builds the search start page, which has two sections of tappable text chips in flow layouts:
 * recent searches and hot keywords. Each chip keeps its search key in its tag and shows its label
 * as text. A tap reports analytics by the chip's id, then passes both strings to the presenter's
 * onSearchCallback. The presenter supplies the data through bindHistoryData and bindHotSearchData.
 * The clear button asks it to empty the history.
 */
package com.baidu.roocontroller.searchview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.FlowLayout;
import com.baidu.roocontroller.pojo.HotVideo;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeView extends SearchViewBase {
    private View historyLayout;
    private View hotResourceLayout;
    private ImageButton clearBtn;
    private FlowLayout historyList;
    private FlowLayout hotResList;

    private OnClickListener listener = new ClickListener();
    private SearchHomeViewPresenter viewPresenter;

    public SearchHomeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Keeps the base class's presenter cast to SearchHomeViewPresenter, so the clear button
        // can call clearHistoryData.
        viewPresenter = (SearchHomeViewPresenter)presenter;
    }

    @Override
    String getServiceName() {
        return SearchHomeViewPresenter.class.getName();
    }

    @Override
    void showView(boolean show) {
        super.showView(show);
        // The history section is shown only when the page is shown and at least one history chip
        // exists.
        historyLayout.setVisibility(show&&historyList.getChildCount() > 0 ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        historyLayout = findViewById(R.id.search_history_layout);
        hotResourceLayout = findViewById(R.id.hot_resource_layout);
        clearBtn = (ImageButton) this.findViewById(R.id.search_history_clear_btn);
        historyList = (FlowLayout) this.findViewById(R.id.search_history_listview);
        hotResList = (FlowLayout) findViewById(R.id.hot_resource_listview);
        // This runs after the views are looked up, because the clear button must already be found.
        setControlListener();
    }

    //viewlist顺序为从左到右，从上到下
    void bindHistoryData(List<android.support.v4.util.Pair<String, String>> dataList) {
        historyList.removeAllViews();
        historyLayout.setVisibility(dataList.size() > 0 ? VISIBLE : GONE);//更新可见性
        // The list is walked from its end, so the newest entry, which the presenter appends last,
        // comes first. For example, [a, b, c] shows as c, b, a.
        for (int i = dataList.size() - 1; i >= 0; --i) {
            android.support.v4.util.Pair<String, String> pair = dataList.get(i);

            // The chip is inflated with no parent, so the FlowLayout supplies its layout params
            // when it is added.
            TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.search_history_item, null, false);
            if (text != null) {
                text.setText(pair.first);
                // A history chip's tag is the pair's second string, which is the key used for the
                // search; its text is the first string.
                text.setTag(pair.second);
                text.setOnClickListener(listener);
            }
            historyList.addView(text);
        }
    }

    void bindHotSearchData(HotVideo.Videos videos) {
        hotResList.removeAllViews();
        List<String> dataList = new ArrayList<>();
        for (HotVideo.Video video : videos.list) {
            dataList.add(video.title);
        }
        for (String data : dataList) {
            TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.hot_resource_item, null, false);
            if (text != null) {
                text.setText(data);
                // A hot keyword searches with the same text it shows.
                text.setTag(data);
                text.setOnClickListener(listener);
            }
            hotResList.addView(text);
        }
        // The hot section is hidden when the server returned no keywords.
        hotResourceLayout.setVisibility(dataList.size() > 0 ? VISIBLE : GONE);
    }

    private void setControlListener(){
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPresenter.clearHistoryData();
            }
        });
    }

    private void onSearch(String tag, String title,boolean isHistoryReq) {
        presenter.onSearchCallback(tag, title, isHistoryReq);
    }


    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView text = (TextView) v;
            if (text != null) {
                // The key comes from the tag and the label from the text, matching how both bind
                // methods set up the chips.
                final String enterName = v.getTag().toString();
                final String showlName = text.getText().toString();
                reportMtj(text);
                // The history flag is passed as true for chips from either section.
                onSearch(enterName, showlName,true);
            }
        }

        private void reportMtj(TextView text) {
            // The chip's id tells hot keywords from history items, and any other id reports
            // nothing.
            switch (text.getId()) {
                case R.id.hot_key_text:
                    ReportHelper.reportHotSearch(text.getText().toString());
                    break;
                case R.id.his_key_text:
                    ReportHelper.reportClickHisSearch();
                    break;
            }
        }
    }

}
