/*
 * Lists watch-history records newest first. bindData keeps each non-empty string that contains
 * "id", and onBindViewHolder reads the list from its end and parses each string with
 * HistoryUtil.parse into a map with title, img and id keys. Tapping a row opens the video detail
 * page for that id and increments a stored usage counter.
 */
package com.baidu.roocontroller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.HistoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private Context context;
    private List<String> dataList = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    // 更新数据
    public void bindData(List<String> list) {
        // The list is replaced, not appended to, and the whole view is refreshed afterwards.
        dataList.clear();
        for(String data : list){
            if(!TextUtils.isEmpty(data)){
                // A plain substring test: any text containing "id" anywhere passes, and entries
                // without it are dropped.
                if(data.contains("id")){
                    dataList.add(data);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Reverse index, so the last stored record comes first: with 3 records, position 0 reads
        // index 2 and position 2 reads index 0.
        final HashMap<String, String> map = HistoryUtil.parse(dataList.get(dataList.size() - position - 1));
        if (holder.videoTitle != null) {
            holder.videoTitle.setText(map.get("title"));
        }
        if (holder.frontImg != null) {
            GlideApp
                    .with(holder.frontImg.getContext().getApplicationContext())
                    .load(map.get("img"))
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder_small)
                    .error(R.drawable.ic_placeholder_small)
                    .into(holder.frontImg);
        }
        if (holder.contiLook != null) {
            holder.contiLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoId = map.get("id");
                    VideoDetailActivity.startActivity(context, videoId, PageOpenPath.Record);
                    // Reads the history-use count with a default of 0 and stores it plus one, so
                    // the first click stores 1.
                    int count = AppConfig.INSTANCE.getValue(AppConfig.Type.HISTORY_USETIME, 0);
                    AppConfig.INSTANCE.setInt(AppConfig.Type.HISTORY_USETIME, ++count);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView videoTitle;
        ImageView frontImg;
        View contiLook;

        HistoryViewHolder(View itemView) {
            super(itemView);

            frontImg = (ImageView) itemView.findViewById(R.id.record_pic);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
            // The whole row is the click target for continuing playback.
            contiLook = itemView;
        }
    }
}
