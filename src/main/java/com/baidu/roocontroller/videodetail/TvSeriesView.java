/*
 * Shows a video's episodes as a six-column grid of numbered check boxes and reports the chosen
 * episode to the presenter. bindData and updateData replace the URL list from the video's play
 * list for the given type, then go through onCheckItem, which clamps the index, sends pos, url and
 * history in a Bundle and redraws so only the chosen box is checked. initView runs from
 * onFinishInflate, so the grid must be inflated before data arrives.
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

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class TvSeriesView extends VideoBaseView {

    /**
     * Episode URLs in display order; the adapter's item count and each cell's label come from this
     * list.
     */
    List<String> seriesList = new ArrayList<>();

    RecyclerView listView;
    /**
     * Index of the checked episode; it is kept across updateData so a refreshed list keeps the
     * same selection while it is still in range.
     */
    int selectPos;
    VideoAdapter adapter = new VideoAdapter();

    public TvSeriesView(Context context, @Nullable AttributeSet attrs) {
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
        seriesList = data.getPlayList(type);
        adapter.notifyDataSetChanged();
        // 根据上次播放记录, 选定上次播放的集数
        int lastIndex = NumberUtil.parseInt(AppConfig.INSTANCE.getValue("video" + data.id, "-1"), -1);
        // A stored value of -1 or one that fails to parse selects episode 0 with history false; a
        // stored 3 selects the fourth episode with history true.
        onCheckItem(lastIndex < 0 ? 0 : lastIndex, lastIndex >= 0, false);
    }

    @Override
    public void updateData(String type, CommonVideo.Video data) {
        seriesList = data.getPlayList(type);
        adapter.notifyDataSetChanged();
        // Reselects the current index without history or click, so the presenter still gets a
        // callback after a refresh.
        onCheckItem(selectPos, false, false);
    }

    private void initView() {
        listView = (RecyclerView) findViewById(R.id.video_series_list);

        // Splits the width left over by six 48dp cells across seven gaps; if dp2px(48) is 144 on a
        // 1080-pixel screen, the margin is (1080 - 864) / 7 = 30 pixels.
        int margin = (getResources().getDisplayMetrics().widthPixels - LocalDisplay.dp2px(48) * 6) / 7;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        listView.addItemDecoration(new DividerItemDecoration(margin, margin, 6));
        listView.setLayoutManager(gridLayoutManager);
        listView.setAdapter(adapter);
    }

    private void onCheckItem(int pos, boolean history, boolean click){
        // Out-of-range indexes, such as a stored index past the end of a shorter list, fall back
        // to the first episode.
        if(pos < 0 ||pos >= seriesList.size()) {
            pos = 0;
        }
        // With no episodes nothing is sent and selectPos keeps its old value.
        if (!seriesList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("pos", pos);
            bundle.putString("url", seriesList.get(pos));
            bundle.putBoolean("history", history);
            if (presenter != null) {
                presenter.onCallback(bundle, click);
            }
            selectPos = pos;
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_set_item, parent, false);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            // Labels are one-based, so position 0 shows 1.
            holder.checkBox.setText(position + 1 + "");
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
}
