/*
 * An adapter for local videos, one row per VideoInfo from the given list. Each row shows a
 * thumbnail loaded from the video file and the duration text. Tapping the thumbnail asks
 * LocalActivityPresenter to project the path, passing the video's name as the second argument.
 * Clicks are not throttled here.
 */
package com.baidu.roocontroller.model;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.local.video.VideoInfo;
import com.baidu.roocontroller.presenter.LocalActivityPresenter;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.List;

/**
 * 视频适配
 *
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private static final String TAG = VideoAdapter.class.getSimpleName();

    /**
     * Every element must be a VideoInfo, because onBindViewHolder casts each one.
     */
    private final List<?> dataList;
    private final LocalActivityPresenter presenter;

    public VideoAdapter(List<?> dataList, LocalActivityPresenter presenter) {
        this.dataList = dataList;
        this.presenter = presenter;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final VideoInfo videoInfo = (VideoInfo) dataList.get(position);
        // path must not be null: new File(null) below throws NullPointerException.
        final String path = videoInfo.getVideoPath();

        // 视频封面图片
        if (holder.videoCoverPhoto != null) {
            // The file path is wrapped as a file Uri and decoded at 185x185 with a centre-crop.
            // The video icon shows while loading and on error.
            GlideApp.with(holder.videoCoverPhoto.getContext().getApplicationContext())
                    .load(Uri.fromFile(new File(path)))
                    .override(185, 185)
                    .centerCrop()
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .placeholder(R.mipmap.ic_native_video)
                    .error(R.mipmap.ic_native_video)
                    .into(holder.videoCoverPhoto);
            holder.videoCoverPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument is the video's name here, not a fixed type string like
                    // "music" or "photo".
                    presenter.projection(path, videoInfo.getVideoName());
                }
            });
        }

        // 视频播放时间
        if (holder.videoTime != null) {
            // Shows the duration text exactly as VideoInfo supplies it, with no formatting here.
            holder.videoTime.setText(videoInfo.getVideoTime());
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView videoCoverPhoto;
        TextView videoTime;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoCoverPhoto = itemView.findViewById(R.id.item_video_img);
            videoTime = itemView.findViewById(R.id.item_video_time);
        }
    }
}
