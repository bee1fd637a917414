/*
 * Hosts two three-column video grids, a featured list and a keep-watching list, inside a drag
 * layout, and passes user actions to a FeaturedVideoPresenter taken from the context. The
 * presenter is attached only while the view is in a window. Each list's refresh and load-more
 * callbacks ask it for data using start and end ids that the adapters record from each page they
 * bind. The presenter answers through updateData for refreshes and pushData for loaded pages. Tabs
 * in the fixed action bar pick which grid is shown, and drag progress switches two headers and is
 * also sent to the presenter. Scrolling pauses image loading, makes a sticky button's background
 * transparent and can show a one-time hint.
 */
package com.baidu.roocontroller.featuredvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.SearchActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.customerview.DragLayout;
import com.baidu.roocontroller.customerview.RecyclerViewEx;
import com.baidu.roocontroller.pojo.FeaturedVideo;
import com.baidu.roocontroller.pojo.KeepWatchingVideo;
import com.baidu.roocontroller.pojo.Result;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FeaturedVideoView extends FrameLayout {
    private DragLayout dragLayout;
    private RadioGroup floatingRadioGroup;
    private RadioGroup fixedRadioGroup;
    private RecyclerViewEx featuredVideoList;
    private RecyclerViewEx keepWatchingVideoList;
    private View errorView;
    private View listViewHeader1;
    private View listViewHeader2;
    private View fixedActionBar;

    /**
     * Time of the last tap on a grid item, read and updated by showVideoDetail to drop quick
     * repeat taps; 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    /**
     * Paging ids start at "0". Adapter bindData replaces them only with non-empty ids from each
     * page. Refresh is skipped while an end id is still "0", so a list can't be refreshed before
     * its first page has been bound.
     */
    private String featureStartId = "0";
    private String keepWatchStartId = "0";

    private String featureEndId = "0";
    private String keepWatchEndId = "0";

    /**
     * Both adapters are inner classes, so their bindData writes the paging ids of this view
     * directly.
     */
    private final FeaturedVideoAdapter featuredVideoAdapter = new FeaturedVideoAdapter();
    private final KeepWatchingVideoAdapter keepWatchingAdapter = new KeepWatchingVideoAdapter();

    private final FeaturedVideoPresenter videoPresenter;
    private final StickyButtonPresenter stickyBtnPresenter;

    public FeaturedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both presenters are looked up with getSystemService, keyed by their class names, so the
        // hosting context must answer these keys with the right instances for the casts to
        // succeed.
        videoPresenter = (FeaturedVideoPresenter) context
                .getSystemService(FeaturedVideoPresenter.class.getName());
        stickyBtnPresenter = (StickyButtonPresenter) context.getSystemService(
                StickyButtonPresenter.class.getName());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        videoPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The presenter is dropped before super runs, mirroring takeView after super in
        // onAttachedToWindow, so it holds this view only while it is attached.
        videoPresenter.dropView(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The headers, drag layout and fixed action bar must be found before the init calls below:
        // initTabView reads radio groups from listViewHeader2 and fixedActionBar, and
        // setControlListener uses dragLayout, fixedActionBar and both lists.
        errorView = findViewById(R.id.error_page);

        listViewHeader1 = findViewById(R.id.video_header1);
        // Tapping the first header asks the presenter to open the drawer rather than opening
        // dragLayout here.
        listViewHeader1.setOnClickListener(new MyClickListener());

        listViewHeader2 = findViewById(R.id.video_header2);
        dragLayout = (DragLayout) findViewById(R.id.drag_layout);

        fixedActionBar = findViewById(R.id.video_fixed_actionbar);

        initVideoListView();
        initTabView();

        setControlListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void setControlListener() {

        dragLayout.setDragListener(new DragLayout.OnDragListener() {

            @Override
            public void onOpened() {
                // When fully open, the fixed action bar replaces the first header.
                fixedActionBar.setVisibility(View.VISIBLE);
                listViewHeader1.setVisibility(View.INVISIBLE);
                videoPresenter.onOpening();
            }

            @Override
            public void onClosed() {
                // Each list first jumps to the top, then a smooth scroll to position 0 is also
                // requested, so both grids start from the top when the drawer opens again.
                featuredVideoList.scrollToPosition(0);
                featuredVideoList.smoothScrollToPosition(0);
                keepWatchingVideoList.scrollToPosition(0);
                keepWatchingVideoList.smoothScrollToPosition(0);
                videoPresenter.onClosing();
                listViewHeader1.setVisibility(View.VISIBLE);
                fixedActionBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDragging(float dragPercent) {

                // Headers follow drag progress. For example, 0.1 shows header2 and hides header1;
                // 0.5 shows header1 and hides header2; 0 or below hides both.
                if ((dragPercent > 0.0f) && (dragPercent <= 0.2f)) {
                    listViewHeader1.setVisibility(View.INVISIBLE);
                    listViewHeader2.setVisibility(View.VISIBLE);
                } else if (dragPercent > 0.2f) {
                    listViewHeader2.setVisibility(View.INVISIBLE);
                    listViewHeader1.setVisibility(View.VISIBLE);
                } else {
                    listViewHeader2.setVisibility(View.INVISIBLE);
                    listViewHeader1.setVisibility(View.INVISIBLE);
                }

                videoPresenter.onDragging(dragPercent);
            }
        });
        fixedActionBar.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        fixedActionBar.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Tapping the bar itself, outside the back and search buttons, sends the visible list back
        // to the top.
        fixedActionBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPosition();
            }
        });
    }

    private void resetPosition() {
        // If no fixed tab is checked the id is -1, neither branch matches and nothing scrolls.
        int btnId = fixedRadioGroup.getCheckedRadioButtonId();
        if (btnId == R.id.rb_page_featured) {
            featuredVideoList.scrollToPosition(0);
            featuredVideoList.smoothScrollToPosition(0);
        } else if (btnId == R.id.rb_page_keepwatching) {
            keepWatchingVideoList.scrollToPosition(0);
            keepWatchingVideoList.smoothScrollToPosition(0);
        }
    }

    private void showVideoView(boolean bShowKeepwatching) {
        // The animation is cleared on the list that is about to be hidden.
        if (bShowKeepwatching) {
            featuredVideoList.clearAnim();
        } else {
            keepWatchingVideoList.clearAnim();
        }
        keepWatchingVideoList.setVisibility(bShowKeepwatching ? View.VISIBLE : View.INVISIBLE);
        featuredVideoList.setVisibility(bShowKeepwatching ? View.INVISIBLE : View.VISIBLE);
        // The floating tabs in the second header are kept in step with the list shown here. Only
        // the fixed group has a change listener, so this check does not call back into this
        // method.
        floatingRadioGroup.check(
                bShowKeepwatching ? R.id.rb_page_keepwatching_float : R.id.rb_page_featured_float);
    }

    private void initVideoListView() {

        // Both grids share the same layout: three columns with 2 dp dividers, converted to pixels
        // once here.
        int dividerSizeInPixel = LocalDisplay.dp2px(2.0f);
        keepWatchingVideoList = (RecyclerViewEx) findViewById(R.id.keepwatching_listview);
        keepWatchingVideoList.setAdapter(keepWatchingAdapter);
        keepWatchingVideoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        keepWatchingVideoList.addItemDecoration(
                new DividerItemDecoration(dividerSizeInPixel, 3, true, true));
        keepWatchingVideoList.setLoadingListener(
                new RecyclerViewEx.LoadingListener() {

                    @Override
                    public void onRefresh() {
                        // Refresh passes "-1" as the start id and the last known end id. It is
                        // skipped until bindData has stored an end id other than "0".
                        if (keepWatchEndId.compareTo("0") != 0) {
                            videoPresenter.onUpdateData(
                                    FeaturedVideoPresenter.VideoType.KeepWatching,
                                    "-1",
                                    keepWatchEndId);
                        }
                    }

                    @Override
                    public void onLoadMore() {
                        // Load-more passes the last known start id with "-1" as the end id. The
                        // answer comes back through pushData.
                        videoPresenter.onFetchData(
                                FeaturedVideoPresenter.VideoType.KeepWatching,
                                keepWatchStartId,
                                "-1");
                    }
                });

        featuredVideoList = (RecyclerViewEx) findViewById(R.id.featured_listview);
        featuredVideoList.setAdapter(featuredVideoAdapter);
        featuredVideoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        featuredVideoList
                .addItemDecoration(
                        new DividerItemDecoration(dividerSizeInPixel, 3, true, true));
        featuredVideoList.setLoadingListener(
                new RecyclerViewEx.LoadingListener() {

                    @Override
                    public void onRefresh() {
                        if (featureEndId.compareTo("0") != 0) {
                            videoPresenter
                                    .onUpdateData(
                                            FeaturedVideoPresenter.VideoType.Featured,
                                            "-1",
                                            featureEndId);
                        }
                    }

                    @Override
                    public void onLoadMore() {

                        videoPresenter
                                .onFetchData(
                                        FeaturedVideoPresenter.VideoType.Featured,
                                        featureStartId,
                                        "-1");
                    }
                });

        // Each list gets its own listener instance, and the same logic applies to both.
        featuredVideoList.setOnScrollListener(new MyScrollListener());
        keepWatchingVideoList.setOnScrollListener(new MyScrollListener());
    }

    public void updateData(KeepWatchingVideo.Videos videos, Result result) {

        // refreshComplete runs first, on success or failure, so the list's refresh state always
        // ends here.
        keepWatchingVideoList.refreshComplete(result.success);

        // The error page appears only when the request failed and nothing is shown yet. A failed
        // refresh over existing items keeps them on screen.
        if (!result.success && keepWatchingAdapter.getItemCount() == 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.INVISIBLE);
            // The adapter's data is replaced only when the call succeeded and reports new data.
            if (result.success && result.getNew) {
                keepWatchingAdapter.bindData(videos);
            }
            // This is also called for featured data; it switches to the keep-watching grid unless
            // the featured tab is checked.
            makeKeepWatchViewVisible();
        }
    }

    public void updateData(FeaturedVideo.Videos videos, Result result) {

        featuredVideoList.refreshComplete(result.success);
        if (!result.success && featuredVideoAdapter.getItemCount() == 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.INVISIBLE);
            if (result.success && result.getNew) {
                featuredVideoAdapter.bindData(videos);
            }
            makeKeepWatchViewVisible();
        }
    }

    public void pushData(KeepWatchingVideo.Videos videos, Result result) {
        // A failed first page resets the list's loading state with reset(false) and shows the
        // error page instead.
        if (!result.success && keepWatchingAdapter.getItemCount() == 0) {
            errorView.setVisibility(View.VISIBLE);
            keepWatchingVideoList.reset(false);
        } else {
            errorView.setVisibility(View.INVISIBLE);
            // With new data, loading is marked complete and the page is bound without checking
            // result.success. Otherwise, if items are already shown, setNoMore gets
            // result.success.
            if (result.getNew) {
                keepWatchingVideoList.loadMoreComplete(result.success);
                keepWatchingAdapter.bindData(videos);
            } else if (keepWatchingAdapter.getItemCount() > 0) {
                keepWatchingVideoList.setNoMore(result.success);
            }
            makeKeepWatchViewVisible();
        }
    }

    public void pushData(FeaturedVideo.Videos videos, Result result) {
        if (!result.success && featuredVideoAdapter.getItemCount() == 0) {
            // As for keep-watching: a failure with nothing bound resets loading and shows the
            // error page.
            featuredVideoList.reset(false);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.INVISIBLE);
            // New data marks loading complete and binds the page. Without new data,
            // setNoMore(result.success) applies only when items exist.
            if (result.getNew) {
                featuredVideoList.loadMoreComplete(result.success);
                featuredVideoAdapter.bindData(videos);
            } else if (featuredVideoAdapter.getItemCount() > 0) {
                featuredVideoList.setNoMore(result.success);
            }
            makeKeepWatchViewVisible();
        }
    }

    private void initTabView() {
        floatingRadioGroup = (RadioGroup) listViewHeader2
                .findViewById(R.id.rg_page_tabs_floating);
        fixedRadioGroup = (RadioGroup) fixedActionBar
                .findViewById(R.id.rg_page_tabs);
        // Only the fixed group drives which list is visible. Selecting keep-watching reports 6 and
        // any other button reports 7.
        fixedRadioGroup
                .setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(RadioGroup group,
                                    @IdRes int checkedId) {
                                showVideoView(checkedId == R.id.rb_page_keepwatching);
                                if (checkedId == R.id.rb_page_keepwatching) {
                                    ReportHelper.reportMainMenuClick(6);
                                } else {
                                    ReportHelper.reportMainMenuClick(7);
                                }
                            }
                        });
        // The keep-watching grid is shown at start-up before any tab is checked in the fixed
        // group, so until a tab is chosen the make*Visible checks both pass.
        showVideoView(true);
    }

    /**
     * If no fixed tab is checked, getCheckedRadioButtonId returns -1, so this test and the one in
     * makeKeepWatchViewVisible both pass.
     */
    private void makeFeatureViewVisible() {
        if (fixedRadioGroup.getCheckedRadioButtonId() != R.id.rb_page_keepwatching) {
            keepWatchingVideoList.setVisibility(View.INVISIBLE);
            featuredVideoList.setVisibility(View.VISIBLE);
        }
    }

    private void makeKeepWatchViewVisible() {
        // When the featured tab is checked this does nothing, so arriving data leaves the featured
        // grid on screen. With no tab checked (-1) keep-watching is shown.
        if (fixedRadioGroup.getCheckedRadioButtonId() != R.id.rb_page_featured) {
            keepWatchingVideoList.setVisibility(View.VISIBLE);
            featuredVideoList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used only for the first header. It routes the tap through the presenter.
     */
    private class MyClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            videoPresenter.openDrawer();
        }
    }

    /**
     * Holds one featured page at a time and reads its list, image base URL and ids from it.
     */
    class FeaturedVideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private FeaturedVideo.Videos videos = new FeaturedVideo.Videos();

        public void bindData(FeaturedVideo.Videos videos) {
            // The whole page replaces the previous one by reference, and notifyDataSetChanged
            // redraws every row.
            this.videos = videos;

            // Empty ids are ignored, so a page without ids keeps the previous paging position.
            if (!videos.endId.isEmpty()) {
                featureEndId = videos.endId;
            }
            if (!videos.startId.isEmpty()) {
                featureStartId = videos.startId;
            }

            notifyDataSetChanged();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View videoView = layoutInflater.inflate(R.layout.featured_video_item, parent, false);
            VideoViewHolder holder = new VideoViewHolder(videoView);

            return holder;
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, int position) {
            // position indexes the current page's list directly, so the item count must match
            // getItemCount at bind time.
            final FeaturedVideo.Video vm = videos.list.get(position);
            holder.mVideoTitle.setText(vm.title);
            holder.mVideoIntroduction.setText(vm.introduction);
            // Featured items have no episode info; the field is hidden but keeps its space.
            holder.mVideoUpdateInfo.setVisibility(View.INVISIBLE);

            // The image URL is built as the page's imgUrl plus the item's imgMD5 plus ".jpg", and
            // the same string is passed to the detail screen.
            final Uri pathUri = Uri.parse(videos.imgUrl + vm.imgMD5 + ".jpg");
            // The decode is sized to 119x166 and progressive rendering is off.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(pathUri)
                    .setResizeOptions(new ResizeOptions(119, 166))
                    .setProgressiveRenderingEnabled(false)
                    .build();
            // Passing the holder's old controller lets Fresco reuse it when the row is recycled.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.mImageView.getController())
                    .setImageRequest(imageRequest)
                    .build();
            holder.mImageView.setController(controller);
            holder.itemView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Featured items open details with isCurrent false.
                            showVideoDetail(vm.id, false, holder.mImageView, pathUri.toString());
                            ReportHelper.reportSelectRes(false, vm.id, vm.title);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return videos.list.size();
        }
    }

    /**
     * Works like FeaturedVideoAdapter but for keep-watching pages, writing keepWatchStartId and
     * keepWatchEndId.
     */
    private class KeepWatchingVideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private KeepWatchingVideo.Videos mVideos = new KeepWatchingVideo.Videos();

        public void bindData(KeepWatchingVideo.Videos videos) {
            // The list is replaced wholesale, and non-empty ids overwrite the stored paging ids.
            mVideos = videos;
            if (!videos.endId.isEmpty()) {
                keepWatchEndId = videos.endId;
            }
            if (!videos.startId.isEmpty()) {
                keepWatchStartId = videos.startId;
            }
            notifyDataSetChanged();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View videoView = layoutInflater
                    .inflate(R.layout.keepwatching_video_item, parent, false);
            VideoViewHolder holder = new VideoViewHolder(videoView);

            return holder;
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, int position) {
            final KeepWatchingVideo.Video vm = mVideos.list.get(position);
            holder.mVideoTitle.setText(vm.title);
            // Builds the update label from the item's epinum. The introduction field is not set
            // for these items.
            String status = "更新至" + vm.epinum + "集";
            holder.mVideoUpdateInfo.setText(status);

            // The URL is built as imgUrl plus imageMD5 plus ".jpg". This model's field name
            // differs from the featured one.
            final Uri pathUri = Uri.parse(mVideos.imgUrl + vm.imageMD5 + ".jpg");
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(pathUri)
                    .setResizeOptions(new ResizeOptions(119, 166))
                    .setProgressiveRenderingEnabled(false)
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.mImageView.getController())
                    .setImageRequest(imageRequest)
                    .build();
            holder.mImageView.setController(controller);
            holder.itemView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Keep-watching items open details with isCurrent true and report
                            // through reportChantingRes.
                            showVideoDetail(vm.id, true, holder.mImageView, pathUri.toString());
                            ReportHelper.reportChantingRes(false, vm.id, vm.title);
                        }
                    });

        }

        @Override
        public int getItemCount() {
            return mVideos.list.size();
        }
    }

    /**
     * Shared by both item layouts, so each layout must hold all four ids. A missing id leaves a
     * null field that fails when the adapter sets it.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView mVideoTitle;
        TextView mVideoIntroduction;
        TextView mVideoUpdateInfo;
        SimpleDraweeView mImageView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mVideoTitle = (TextView) itemView.findViewById(R.id.video_title);
            mVideoIntroduction = (TextView) itemView.findViewById(R.id.video_introduction);
            mVideoUpdateInfo = (TextView) itemView.findViewById(R.id.video_update_info);
            mImageView = (SimpleDraweeView) itemView
                    .findViewById(R.id.video_image_view);

        }
    }

    private class MyScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Image requests are paused while a list is dragged or flinging and resumed once it is
            // idle. Both lists share the global pipeline.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Fresco.getImagePipeline().resume();
            } else {
                Fresco.getImagePipeline().pause();
            }
            // The sticky button's background is transparent in any non-idle state and opaque when
            // idle.
            stickyBtnPresenter.setBkTransparent(newState != RecyclerView.SCROLL_STATE_IDLE);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a downward scroll of more than 10 pixels in one callback can trigger the hint.
            // Upward or small moves never do.
            if (dy > 10) {
                showScrollTextNote();
            }
        }
    }

    /**
     * Casts the context to Activity, so this view must sit inside an Activity for the detail
     * screen to start.
     */
    private void showVideoDetail(String videoId, boolean isCurrent, View imageView, String imagePath) {
        // ignore clicks that follow the previous one within 800 ms
        if ((System.currentTimeMillis() - lastClickTime) > 800) {
            VideoDetailActivity.startActivity((Activity) getContext(),
                    imageView, videoId, isCurrent, imagePath);
        }
        // The time is stored even for ignored taps, so steady tapping keeps extending the window.
        // Taps at 1000, 1500 and 2000 ms after the last opening are all dropped.
        lastClickTime = System.currentTimeMillis();
    }

    private void search() {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        getContext().startActivity(intent);
    }

    private void showScrollTextNote() {
        // The flag defaults to true and is cleared before the hint shows, so it appears at most
        // once until the stored value changes.
        if (AppConfig.INSTANCE.getValue(AppConfig.Type.FirstShowScrollNote, true)) {
            AppConfig.INSTANCE.setBool(AppConfig.Type.FirstShowScrollNote, false);
            final View v = findViewById(R.id.text_note);
            v.setVisibility(View.VISIBLE);
            // The pulse runs 600 ms and repeats 4 times in reverse, 5 runs in total, which is 3000
            // ms and matches the delay below.
            AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
            animation.setDuration(600);
            animation.setFillBefore(true);
            animation.setRepeatCount(4);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setInterpolator(new LinearInterpolator());
            v.setAnimation(animation);

            // The Handler is bound to the thread that calls this method, the one delivering scroll
            // callbacks, so the hide step runs there after 3 s.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The note is hidden, and a fade from 0.8 to 0 over 800 ms is attached to it.
                    v.setVisibility(View.INVISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0.8f, 0.0f);
                    animation.setDuration(800);
                    v.setAnimation(animation);
                }
            }, 3000);
        }
    }

    public void close() {
        // Animations are cleared and both lists jump to the top before the drag layout closes, and
        // the fixed bar is hidden right away.
        featuredVideoList.clearAnim();
        featuredVideoList.scrollToPosition(0);
        keepWatchingVideoList.clearAnim();
        keepWatchingVideoList.scrollToPosition(0);
        dragLayout.close();
        fixedActionBar.setVisibility(View.INVISIBLE);
    }

    public void onReFetchData() {
        // Each list is fetched from "0","0" only when its adapter is empty, so lists that already
        // show items are not reloaded.
        if (keepWatchingAdapter.getItemCount() <= 0) {
            videoPresenter.onFetchData(FeaturedVideoPresenter.VideoType.KeepWatching, "0", "0");
        }
        if (featuredVideoAdapter.getItemCount() <= 0) {
            videoPresenter.onFetchData(FeaturedVideoPresenter.VideoType.Featured, "0", "0");
        }
    }

    public void open() {
        // Opens the drag layout with true. The drag listener's onOpened handles showing the fixed
        // bar.
        dragLayout.open(true);
    }

    public boolean isOpen() {
        return dragLayout.isOpen();
    }

}
