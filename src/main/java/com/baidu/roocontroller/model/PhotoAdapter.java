/*
 * A grid adapter for the photos of one folder that also drives a full-screen ViewPager. Tapping a
 * thumbnail records its position and asks LocalActivityPresenter to project the photo. Only if
 * that returns true does it open the presenter's pager at that position over the same list and
 * send the neighbours through projectionNext. Swiping the pager then projects each newly selected
 * page. projectPosition is shared by the click handler and the page listener.
 */
package com.baidu.roocontroller.model;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.local.photo.PhotoInfo;
import com.baidu.roocontroller.presenter.LocalActivityPresenter;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocore.utils.BDLog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片文件夹内具体图片适配器
 *
 */

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private static final String TAG = PhotoAdapter.class.getSimpleName();

    /**
     * Replaced wholesale by setData and held by reference, so the grid and the pager read the same
     * list.
     */
    private List<PhotoInfo> dataList = new LinkedList<>();
    private final LocalActivityPresenter presenter;
    /**
     * -1 means no pending tapped page; the click sets it and any pager scroll clears it.
     */
    private int projectPosition = -1;

    public PhotoAdapter(LocalActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * No change notification is sent here; the list is only swapped.
     */
    public void setData(List<PhotoInfo> dataList) {
        this.dataList = dataList;
    }

    public List<PhotoInfo> getData() {
        return this.dataList;
    }

    public int getDataListSize() {
        return this.dataList.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_list_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // Captured as final so the click listener below projects this bind's photo.
        final String path = dataList.get(position).getPhotoPath();

        // 图片内容
        if (holder.photo != null) {
            BDLog.i(TAG, path);
            GlideApp.with(holder.photo.getContext().getApplicationContext())
                    .load(path)
                    .centerCrop()
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .override(185, 185)
                    .into(holder.photo);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    projectPosition = position;
                    // projection returns a boolean; the pager is built and shown only when it
                    // returns true.
                    if (presenter.projection(path, "photo")) {
                        presenter.setLocalActivityPhotoViewPager(position);
                        // Sends the neighbours of the tapped photo ahead of time, as cacheImage
                        // describes.
                        cacheImage(position);
                        // A new PagerAdapter is created on each successful tap; it reads dataList
                        // live, so its count follows the current list.
                        PagerAdapter pagerAdapter = new PagerAdapter() {
                            @Override
                            public int getCount() {
                                return dataList.size();
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                // Out-of-range requests fall back to the last photo: with 5
                                // photos, a request for page 5 loads index 4.
                                if (position >= dataList.size()) {
                                    position = dataList.size() - 1;
                                }
                                ImageView view = new ImageView(holder.photo.getContext());
                                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                BDLog.i(TAG, dataList.get(position).getPhotoPath());
                                //获取viewPager的宽高
                                int imgWidth = presenter.getViewPager().getWidth();
                                int imgHeight = presenter.getViewPager().getHeight();
                                GlideApp.with(holder.photo.getContext().getApplicationContext())
                                        .load(dataList.get(position).getPhotoPath())
                                        .fitCenter()
                                        .transition(new DrawableTransitionOptions().crossFade(500))
                                        .override(imgWidth, imgHeight)
                                        .into(view);
                                // The ImageView itself is returned as the page key, which is why
                                // isViewFromObject compares by identity.
                                container.addView(view, 0);
                                return view;
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView((View) object);
                            }
                        };
                        presenter.getViewPager().setAdapter(pagerAdapter);
                        presenter.getViewPager().setCurrentItem(position);
                        // Installed after setCurrentItem, and it replaces any listener left from
                        // an earlier tap.
                        presenter.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // Any scroll resets the marker. So after tapping photo 2 and
                                // swiping to 3, page 3 is projected, and swiping back projects 2
                                // again.
                                projectPosition = -1;
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // viewPager滑动投屏
                                if (projectPosition != position) {
                                    // For position 2 in a list of 10, the title reads "3/10".
                                    presenter.setTitleContent((position + 1) + "/" + dataList.size());
                                    if (position < dataList.size()) {
                                        presenter.projection(dataList.get(position).getPhotoPath(), "photo");
                                        cacheImage(position);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 前后图片缓存
     *
     * @param position
     */

    private void cacheImage(int position) {
        // With 10 photos, position 0 sends only index 1, position 9 sends only index 8, and
        // position 4 sends both 5 and 3.
        if (position + 1 < dataList.size()) {
            presenter.projectionNext(dataList.get(position + 1).getPhotoPath(), "photo");
        }
        if (position > 0) {
            presenter.projectionNext(dataList.get(position - 1).getPhotoPath(), "photo");
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.item_img);
        }
    }

}
