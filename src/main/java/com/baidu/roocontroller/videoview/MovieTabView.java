/*
 * Shows the movie list in a three-column grid with pull-to-refresh and load-more, paging with the
 * startId and endId cursors. Refresh and load-more call the presenter with those cursors. Results
 * return through onPullDataCallback and onUpdateDataCallback, which end the list's loading state,
 * show or hide the error view, and give new data to the adapter. Each bind replaces the adapter's
 * data and takes over the response's non-empty cursors.
 */
package com.baidu.roocontroller.videoview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.customerview.RecyclerViewEx;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.MovieVideo;
import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.report.ReportHelper;

public class MovieTabView extends VideoTabViewBase {
    RecyclerViewEx listView;

    /**
     * Both cursors start at "0", and each is replaced only by a non-empty id from a bound
     * response.
     */
    String startId = "0";
    String endId = "0";

    final MovieVideoAdapter movieVideoAdapter = new MovieVideoAdapter();

    public MovieTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    CommonVideo.VideoType getType() {
        return CommonVideo.VideoType.WdMovie;
    }

    @Override
    String getPresenterName() {
        return MovieTabViewPresenter.class.getName();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (RecyclerViewEx) findViewById(R.id.video_view);

        listView.setAdapter(movieVideoAdapter);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        listView.addItemDecoration(new DividerItemDecoration(offset, 0, 3, true));
        listView.setOnScrollListener(presenter.getScrollListener());
        listView.setLoadingListener(new RecyclerViewEx.LoadingListener() {
            @Override
            public void onRefresh() {
                // While endId is still "0", no response has set it, so the refresh sends no
                // request.
                if (endId.compareTo("0") != 0) {
                    presenter.updateData("-1", endId);
                }
            }

            @Override
            public void onLoadMore() {
                // Continues from startId, with "-1" as the other cursor.
                presenter.pullData(startId, "-1");
            }
        });

    }

    @Override
    void clearAnimate() {
        listView.clearAnim();
    }

    @Override
    boolean isCheckBelowVer19() {
        return true;
    }

    @Override
    void resetPosition(boolean smooth) {
        listView.scrollToPosition(0);
        if (smooth) {
            listView.smoothScrollToPosition(0);
        }
    }

    public void onPullDataCallback(MovieVideo.Videos data, Result result) {
        // Handles success, or failure with items already shown. In the failure case the grid keeps
        // its items and no error view appears; only a failure on an empty grid reaches the else
        // branch.
        if (result.success || movieVideoAdapter.getItemCount() != 0) {
            showErrorView(false);
            // A response without new data binds nothing; with items present it only sets the
            // no-more state from success.
            if (result.getNew) {
                listView.loadMoreComplete(result.success);
                movieVideoAdapter.bindData(data);
            } else {
                if (movieVideoAdapter.getItemCount() > 0) {
                    listView.setNoMore(result.success);
                }
            }
        } else {
            // The list's loading state is reset and the error view covers the empty grid.
            listView.reset(false);
            showErrorView(true);
        }
    }

    public void onUpdateDataCallback(MovieVideo.Videos data, Result result) {
        // Ends the refresh indicator first, regardless of outcome.
        listView.refreshComplete(result.success);
        if (result.success || movieVideoAdapter.getItemCount() != 0) {
            showErrorView(false);
            // Only a successful refresh that brought new data is bound; otherwise the current
            // items stay.
            if (result.success && result.getNew) {
                movieVideoAdapter.bindData(data);
            }
        } else {
            showErrorView(true);
        }
    }


    @Override
    void rePullData() {
        // Reloads from "0","0" only when the grid is empty, leaving a populated grid untouched.
        if (movieVideoAdapter.getItemCount() <= 0) {
            presenter.pullData("0", "0");
        }
    }

    class MovieVideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        /**
         * Replaced as a whole by bindData; getItemCount reports its list size.
         */
        private MovieVideo.Videos videos = new MovieVideo.Videos();

        public void bindData(MovieVideo.Videos videos) {
            this.videos = videos;
            // A response with an empty endId or startId keeps the previous cursor, so paging does
            // not lose its position.
            if (!videos.endId.isEmpty()) {
                endId = videos.endId;
            }
            if (!videos.startId.isEmpty()) {
                startId = videos.startId;
            }
            notifyDataSetChanged();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.video_outline_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, int position) {
            final MovieVideo.Video vm = videos.list.get(position);
            holder.mVideoTitle.setText(vm.title);
            // Movie items have no episode label, so it is hidden on every bind.
            holder.mVideoUpdateInfo.setVisibility(View.INVISIBLE);
            // Cover address built from the response's imgUrl plus the item's imgMD5 and ".jpg",
            // and reused for the detail screen.
            final Uri pathUri = Uri.parse(videos.imgUrl + vm.imgMD5 + ".jpg");
            GlideApp.with(holder.mImageView.getContext())
                    .load(pathUri)
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder_small)
                    .error(R.drawable.ic_placeholder_small)
                    .into(holder.mImageView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the scale type before handing this image view and the cover URL to
                    // showVideoDetail, then reports the click.
                    holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    showVideoDetail(vm.id, getType(), holder.mImageView, pathUri.toString());
                    ReportHelper.reportVideoClick(false, getType(), vm.id, vm.title);
                }
            });

        }

        @Override
        public int getItemCount() {
            return videos.list.size();
        }
    }

}
