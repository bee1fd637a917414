/*
 * Shows the Mj list as a three-column grid with pull-to-refresh and load-more, keeping the paging
 * cursors startId and endId. The list's loading listener calls the presenter's pullData and
 * updateData with those cursors. The presenter answers through onPullDataCallback and
 * onUpdateDataCallback, which finish the list's loading state, toggle the error view and hand the
 * response to the adapter. Binding replaces the adapter's whole data and moves the cursors to the
 * response's non-empty ids, so each request starts from the last bound response.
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
import com.baidu.roocontroller.pojo.DsjVideo;
import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.utils.NumberUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;

public class MjTabView extends VideoTabViewBase {
    RecyclerViewEx listView;

    /**
     * Both cursors stay "0" until a bound response supplies a non-empty id.
     */
    String startId = "0";
    String endId = "0";

    final MjVideoAdapter mjVideoAdapter = new MjVideoAdapter();

    public MjTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    CommonVideo.VideoType getType() {
        return CommonVideo.VideoType.Mj;
    }

    @Override
    boolean isCheckBelowVer19() {
        return true;
    }

    @Override
    String getPresenterName() {
        return MjTabViewPresenter.class.getName();
    }

    boolean showUpdateView() {
        return true;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (RecyclerViewEx) findViewById(R.id.video_view);
        // 3dp spacing for the divider, whose column count of 3 matches the grid's span.
        int offset = LocalDisplay.dp2px(3);
        listView.setAdapter(mjVideoAdapter);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        listView.addItemDecoration(new DividerItemDecoration(offset, 0, 3, true));
        listView.setOnScrollListener(presenter.getScrollListener());
        listView.setLoadingListener(new RecyclerViewEx.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh asks relative to endId, so it is skipped while endId is still the
                // initial "0".
                if (endId.compareTo("0") != 0) {
                    presenter.updateData("-1", endId);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more pages from startId, with "-1" in the other cursor, mirroring the "-1"
                // startId used by onRefresh.
                presenter.pullData(startId, "-1");
            }
        });

    }

    @Override
    void clearAnimate() {
        listView.clearAnim();
    }

    @Override
    void resetPosition(boolean smooth) {
        listView.scrollToPosition(0);
        if (smooth) {
            listView.smoothScrollToPosition(0);
        }
    }

    public void onPullDataCallback(DsjVideo.Videos data, Result result) {
        // Proceeds unless the request failed with an empty list. For example, if load-more fails
        // with 36 items shown, the items stay and the error view stays hidden, and if getNew is
        // false, setNoMore(false) is called.
        if (result.success || mjVideoAdapter.getItemCount() != 0) {
            showErrorView(false);
            // New data finishes the load-more footer and replaces the adapter contents; otherwise
            // the no-more state is set only when there are items to show.
            if (result.getNew) {
                listView.loadMoreComplete(result.success);
                mjVideoAdapter.bindData(data);
            } else {
                if (mjVideoAdapter.getItemCount() > 0) {
                    listView.setNoMore(result.success);
                }
            }
        } else {
            // Nothing to show: the error view covers the empty grid and the list's loading state
            // is reset.
            showErrorView(true);
            listView.reset(false);
        }
    }

    public void onUpdateDataCallback(DsjVideo.Videos data, Result result) {
        // Called before any branch, so the refresh indicator ends whether or not the update
        // succeeded.
        listView.refreshComplete(result.success);
        if (result.success || mjVideoAdapter.getItemCount() != 0) {
            showErrorView(false);
            // Unlike a pull, a refresh binds only when it both succeeded and brought new data.
            if (result.success && result.getNew) {
                mjVideoAdapter.bindData(data);
            }
        } else {
            showErrorView(true);
        }

    }

    @Override
    void rePullData() {
        // Retries only on an empty grid, restarting from "0","0" as on first load.
        if (mjVideoAdapter.getItemCount() <= 0) {
            presenter.pullData("0", "0");
        }
    }


    private class MjVideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private DsjVideo.Videos mVideos = new DsjVideo.Videos();

        public void bindData(DsjVideo.Videos videos) {
            mVideos = videos;
            // Empty ids leave the cursors unchanged, so a response with startId "" keeps the
            // previous startId for the next load-more.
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
            return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_outline_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, int position) {
            final DsjVideo.Video vm = mVideos.list.get(position);
            holder.mVideoTitle.setText(vm.title);
            if (showUpdateView()) {
                String title;
                // Both counts are parsed with fallback 0. For example, totalcount "40" and epinum
                // "12" give 40 > 12 and an episode-progress label, while "40" and "40" give the
                // finished label.
                if (NumberUtil.parseInt(vm.totalcount, 0) > NumberUtil.parseInt(vm.epinum, 0)) {
                    title = "更新至第" + vm.epinum + "集";
                } else {
                    title = "已完结";
                }
                holder.mVideoUpdateInfo.setText(title);
            } else {
                holder.mVideoUpdateInfo.setVisibility(View.INVISIBLE);
            }
            // The cover URL is the response-wide imgUrl prefix plus the item's imageMD5 and
            // ".jpg", and the same string is passed to the detail screen.
            final Uri pathUri = Uri.parse(mVideos.imgUrl + vm.imageMD5 + ".jpg");
            GlideApp.with(holder.mImageView.getContext())
                    .load(pathUri)
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder_small)
                    .error(R.drawable.ic_placeholder_small)
                    .into(holder.mImageView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The scale type is set before the detail screen is opened, because that
                    // screen receives this image view together with the cover URL.
                    holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    showVideoDetail(vm.id, getType(), holder.mImageView, pathUri.toString());
                    ReportHelper.reportVideoClick(false, getType(), vm.id, vm.title);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mVideos.list.size();
        }
    }

}
