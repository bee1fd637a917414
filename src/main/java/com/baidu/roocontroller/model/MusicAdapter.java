/*
 * A RecyclerView adapter for local music. Each row binds a MusicInfo from the given list to a
 * cover, a title and an artist. A tap on the play area asks LocalActivityPresenter to project the
 * track's path with the type "music". One click timestamp is shared by every row, so projection is
 * throttled across the whole list, not per row. The list is kept by reference and never changed
 * here.
 */
package com.baidu.roocontroller.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.local.music.MusicInfo;
import com.baidu.roocontroller.presenter.LocalActivityPresenter;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocore.utils.BDLog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

/**
 * 本地音频适配器
 *
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private static final String TAG = MusicAdapter.class.getSimpleName();

    /**
     * Every element must be a MusicInfo, because onBindViewHolder casts each one.
     */
    private final List<?> dataList;
    private final LocalActivityPresenter presenter;
    /**
     * Shared by all rows. It starts at 0, so the first click always passes, since the current time
     * is far above 3000 ms.
     */
    private volatile long lastClickTime = 0;

    public MusicAdapter(List<?> dataList, LocalActivityPresenter presenter) {
        this.dataList = dataList;
        this.presenter = presenter;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // Throws ClassCastException if the element is not a MusicInfo.
        MusicInfo musicInfo = (MusicInfo) dataList.get(position);
        final String path = musicInfo.getPath();
        String imgPath = musicInfo.getMusicCoverPath();

        // 音乐播放器内容
        if (holder.musicPlay != null) {
            // Each holder view is null-checked because findViewById returns null when the layout
            // lacks that id.
            holder.musicPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click at 10000 ms sets the stamp, so a click at 12500 ms (2500 ms later)
                    // is ignored and one at 13000 ms proceeds. Ignored clicks leave the stamp
                    // unchanged.
                    if ((System.currentTimeMillis() - lastClickTime) < 3000) {
                        BDLog.i(TAG, "Projection can not click in 3000 mills");
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    presenter.projection(path, "music");
                }
            });
        }
        // 音乐封面
        if (holder.musicCoverPhoto != null && imgPath != null) {
            // The image is loaded only when a cover path exists. Loading uses the application
            // context and a 117x117 centre-crop with a 500 ms cross-fade. The default music icon
            // shows while loading and on error.
            GlideApp.with(holder.musicCoverPhoto.getContext().getApplicationContext())
                    .load(imgPath)
                    .override(117, 117)
                    .centerCrop()
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .placeholder(R.mipmap.ic_native_music)
                    .error(R.mipmap.ic_native_music)
                    .into(holder.musicCoverPhoto);
        }
        // 音乐标题
        if (holder.musicTitle != null) {
            holder.musicTitle.setText(musicInfo.getMusicTitle());
        }
        // 音乐歌手
        if (holder.musicArt != null) {
            holder.musicArt.setText(musicInfo.getMusicArt());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    class MusicViewHolder extends RecyclerView.ViewHolder {
        LinearLayout musicPlay;
        ImageView musicCoverPhoto;
        TextView musicArt;
        TextView musicTitle;

        MusicViewHolder(View itemView) {
            super(itemView);
            musicPlay = itemView.findViewById(R.id.play_music);
            musicCoverPhoto = itemView.findViewById(R.id.music_pic);
            musicArt = itemView.findViewById(R.id.music_art);
            musicTitle = itemView.findViewById(R.id.music_title);
        }
    }

}
