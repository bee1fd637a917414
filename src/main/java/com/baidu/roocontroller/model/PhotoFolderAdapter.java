/*
 * An adapter listing photo folders, one row per PhotoFolderInfo. Each row shows the folder cover
 * and its name with its photo count. Tapping the cover copies the folder's photo list into a new
 * list and hands it to LocalActivityPresenter.setLocalActivityPhotoView. Elements of dataList must
 * be PhotoFolderInfo, since each is cast.
 */
package com.baidu.roocontroller.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.local.photo.PhotoFolderInfo;
import com.baidu.roocontroller.local.photo.PhotoInfo;
import com.baidu.roocontroller.presenter.LocalActivityPresenter;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocore.utils.BDLog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片RecycleView展示适配
 *
 */
public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.PhotoFolderViewHolder> {
    private static final String TAG = PhotoFolderAdapter.class.getSimpleName();

    private final List<?> dataList;
    private final LocalActivityPresenter presenter;

    public PhotoFolderAdapter(List<?> dataList, LocalActivityPresenter presenter) {
        this.dataList = dataList;
        this.presenter = presenter;
    }

    @Override
    public PhotoFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_folder_list_item, parent, false);
        return new PhotoFolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoFolderViewHolder holder, final int curPosition) {
        PhotoFolderInfo folderInfo = (PhotoFolderInfo) dataList.get(curPosition);
        // Without a cover photo, coverPath keeps this initial value and is still passed to the
        // load below.
        String coverPath = "";
        PhotoInfo photoInfo = folderInfo.getCoverPhoto();
        if (photoInfo != null) {
            coverPath = photoInfo.getPhotoPath();
        }

        // 封面图片
        if (holder.coverPhoto != null) {
            BDLog.i(TAG, coverPath);
            // Loading uses the application context and a 325x325 centre-crop with a 500 ms
            // cross-fade. No placeholder or error image is set.
            GlideApp.with(holder.coverPhoto.getContext().getApplicationContext())
                    .load(coverPath)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .override(325, 325)
                    .centerCrop()
                    .into(holder.coverPhoto);
            holder.coverPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the element at click time using the position captured when the row
                    // was bound.
                    PhotoFolderInfo photoFolderInfo = (PhotoFolderInfo) dataList.get(curPosition);
                    // A new list lets the receiver change it without altering the folder's own
                    // list; the PhotoInfo objects are shared, not copied.
                    List<PhotoInfo> photoInfoList = new ArrayList<>();
                    photoInfoList.addAll(photoFolderInfo.getPhotoList());
                    presenter.setLocalActivityPhotoView(photoInfoList);
                }
            });
        }
        // 文件名称加上文件夹图片数量
        if (holder.folderName != null) {
            // A folder named Camera holding 42 photos shows "Camera | 42".
            holder.folderName.setText(folderInfo.getFolderName() + " | " + folderInfo.getPhotoList().size());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    class PhotoFolderViewHolder extends RecyclerView.ViewHolder {
        ImageView coverPhoto;
        TextView folderName;

        PhotoFolderViewHolder(View itemView) {
            super(itemView);
            coverPhoto = itemView.findViewById(R.id.item_img);
            folderName = itemView.findViewById(R.id.item_name_num);
        }
    }
}
