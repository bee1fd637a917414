/*
 * Shows an episode picker as a six-column grid of numbered check boxes, one for each entry of the
 * play list for a given key. bindData restores a saved position, updateData keeps the current one
 * after the list is replaced, and a tap passes the tapped position. All three paths go through
 * onCheckItem, which clamps the index, reports it to the presenter and redraws. The adapter reads
 * seriesList and selectPos directly, so both must be set before notifyDataSetChanged runs.
 */
package com.baidu.roocontroller.videodetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选集选择
 */

public class VideoSeriesView extends VideoBaseView {
    List<String> seriesList = new ArrayList<>();
    /**
     * Index of the highlighted entry, written only by onCheckItem when the list is non-empty.
     */
    int selectPos;

    RecyclerView listView;
    VideoAdapter adapter = new VideoAdapter();

    public VideoSeriesView(Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void bindData(String key, CommonVideo.Video video) {
        seriesList = video.getPlayList(key);

        // Reads the saved position stored under "video" plus the video id, with -1 as the
        // fallback, so a missing or unparsable entry selects entry 0 with history false. A stored
        // "3" selects the fourth entry with history true; this local value is only passed on, and
        // the field is set later in onCheckItem.
        int selectPos = NumberUtil.parseInt(
                AppConfig.INSTANCE.getValue("video" + video.id, "-1"), -1);
        int pos = 0;
        boolean history = false;
        if (selectPos >= 0) {
            pos = selectPos;
            history = true;
        }
        onCheckItem(pos, history, false);
    }

    @Override
    public void updateData(String key, CommonVideo.Video video) {
        seriesList = video.getPlayList(key);
        // Reuses the previous index with history false; if the new list is shorter, onCheckItem
        // falls back to 0.
        onCheckItem(selectPos, false, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    private void initView() {
        listView = (RecyclerView) findViewById(R.id.video_series_list);
        // Takes the screen width in pixels, since six cells are laid out across it.
        int height = getResources().getDisplayMetrics().widthPixels;
        int spanCount = 6;
        // Splits the width left over by six 48dp cells across seven gaps (both edges plus five
        // between), using integer division. If dp2px(48) gives 144 on a 1080px screen, (1080 -
        // 864) / 7 = 30px.
        int dividerH = ((height - spanCount * LocalDisplay.dp2px(48))) / (spanCount + 1);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        listView.addItemDecoration(new DividerItemDecoration(dividerH, dividerH, spanCount));
        listView.setLayoutManager(gridLayoutManager);
        listView.setAdapter(adapter);
    }

    void show(boolean show) {
    }

    private void onCheckItem(int i, boolean history, boolean user) {
        // Any out-of-range index, including the -1 fallback, becomes 0.
        if (i < 0 || i >= seriesList.size()) {
            i = 0;
        }

        // With an empty list, nothing is reported and the selection is left unchanged; the list
        // is redrawn either way.
        if (!seriesList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            bundle.putString("url", seriesList.get(i));
            bundle.putBoolean("history", history);

            if (presenter != null) {
                presenter.onCallback(bundle, user);
            }

            selectPos = i;
        }
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_set_item, parent, false);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            // Labels are 1-based, so position 0 shows "1".
            holder.checkBox.setText("" + (position + 1));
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
                    // Marks the call as user-initiated, with history false, and uses the holder's
                    // current adapter position.
                    onCheckItem(getPosition(), false, true);
                }
            });
        }
    }
}
