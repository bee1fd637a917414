/*
 * Shows a variety-show episode list as one column of check boxes labelled with time and title, and
 * reports the chosen entry to the presenter. bindData and updateData parse each non-empty
 * play-list string into a map with StringUtil.getStrMap, drop maps whose values are all empty and
 * keep the raw strings and maps side by side. onCheckItem then clamps the index, sends pos, url,
 * history and time in a Bundle and redraws the list. A tap on a box calls onCheckItem with click
 * set to true.
 */
package com.baidu.roocontroller.videodetail;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.utils.NumberUtil;
import com.baidu.roocontroller.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZySeriesView extends VideoBaseView {

    /**
     * Parsed entries, index-aligned with seriesStrings; both lists are filled and cleared
     * together, so an index valid in one is valid in the other.
     */
    List<Map<String, String>> seriesList = new ArrayList<>();
    /**
     * Raw play-list strings; the one at the selected index is sent as the url.
     */
    List<String> seriesStrings = new ArrayList<>();

    RecyclerView listView;
    int selectPos;
    VideoAdapter adapter = new VideoAdapter();

    public ZySeriesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void show(boolean show) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    void bindData(String type, CommonVideo.Video data) {
        List<String> playList = data.getPlayList(type);
        seriesList.clear();
        seriesStrings.clear();
        for (String item : playList) {
            if (!TextUtils.isEmpty(item)) {
                Map<String, String> result = StringUtil.getStrMap(item, "\\$", "\\>");
                if (!checkNullField(result)) {
                    // Inserting at 0 reverses the play-list order: a, b, c becomes c, b, a, so
                    // index 0 is the last usable play-list item.
                    seriesStrings.add(0, item);
                    seriesList.add(0, result);
                }
            }
        }
        // 根据上次播放记录, 选定上次播放的集数
        int lastIndex = NumberUtil.parseInt(AppConfig.INSTANCE.getValue("video" + data.id, "-1"), -1);
        // The stored index is applied to the reversed list; -1 or a value that fails to parse
        // selects entry 0 with history false.
        onCheckItem(lastIndex < 0 ? 0 : lastIndex, lastIndex >= 0, false);
    }

    @Override
    public void updateData(String type, CommonVideo.Video data) {
        List<String> playList = data.getPlayList(type);
        seriesList.clear();
        seriesStrings.clear();
        for (String item : playList) {
            if (!TextUtils.isEmpty(item)) {
                Map<String, String> result = StringUtil.getStrMap(item, "\\$", "\\>");
                if (!checkNullField(result)) {
                    seriesStrings.add(0, item);
                    seriesList.add(0, result);
                }
            }
        }
        // Keeps the current index, which falls back to 0 if the new list is shorter, and reports
        // it without history or click.
        onCheckItem(selectPos, false, false);
    }

    private void initView() {
        listView = (RecyclerView) findViewById(R.id.video_series_list);

        int dividerHeight = LocalDisplay.dp2px(8);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        listView.setLayoutManager(gridLayoutManager);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only items after the first get the gap, so rows are 8dp apart with no space
                // above the top row.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top += dividerHeight;
                }
            }
        });
        listView.setAdapter(adapter);
    }


    private void onCheckItem(int pos, boolean history, boolean click) {
        if (pos < 0 || pos >= seriesList.size()) {
            pos = 0;
        }
        if (!seriesList.isEmpty()) {
            selectPos = pos;
            // An entry without a time key is sent with an empty time string rather than null.
            String time = seriesList.get(pos).get("time");
            if (time == null) {
                time = "";
            }
            Bundle bundle = new Bundle();
            bundle.putInt("pos", pos);
            bundle.putString("url", seriesStrings.get(pos));
            bundle.putBoolean("history", history);
            bundle.putString("time", time);
            if (presenter != null) {
                presenter.onCallback(bundle, click);
            }
        }
        // Runs even when the list is empty; bindData and updateData do not notify the adapter
        // themselves and depend on this call to redraw the cleared or refilled list.
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_set_item_zy, parent, false);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            Map<String, String> item = seriesList.get(position);
            String title = item.get("title");
            String time = item.get("time");
            if (time == null) {
                time = "";
            }

            if (title == null) {
                title = "";
            }
            // For example, time E1 and title a-b give the label "E1   a  b".
            title = title.replace("-", "  ");
            holder.checkBox.setText(time + "   " + title);
            holder.checkBox.setChecked(position == selectPos);
        }

        @Override
        public int getItemCount() {
            return seriesList.size();
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        public VideoHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.set_text);
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckItem(getPosition(), false, true);
                }
            });
        }
    }

    // true when every value in the parsed item is empty
    private boolean checkNullField(Map<String, String> item) {
        for (Map.Entry<String, String> entry : item.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

}
