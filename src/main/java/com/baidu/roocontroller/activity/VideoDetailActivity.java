/*
 * Shows the detail page of one video, looked up by id, and projects the chosen episode onto a TV.
 * onCreate reads the id and open path from the intent or the saved state, binds views and
 * listeners, and starts a fetch through DetailController. The result comes back in onFetchComplete
 * and is reposted on the EventBus as a DataFetchEvent tagged with this activity's hash code;
 * handleDataFetchEvent then builds the pager pages, the source spinner and the play state. The
 * shared Bundle playingParam holds the chosen position, url and time: the pages, the spinner and
 * onPlayClick write it, and playVideo reads it. A Mortar scope named after the activity exposes
 * the presenters to child views until onDestroy destroys it.
 */
package com.baidu.roocontroller.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.controller.DetailController;
import com.baidu.roocontroller.controller.DetailRequest;
import com.baidu.roocontroller.customerview.LoadingView;
import com.baidu.roocontroller.mask.pushprogressmask.PushProgressPresenter;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.pojo.PlaySrcData;
import com.baidu.roocontroller.pojo.SearchResult;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.share.listener.IShareCallback;
import com.baidu.roocontroller.share.logical.WebDoShare;
import com.baidu.roocontroller.share.presenter.PopSharePresenter;
import com.baidu.roocontroller.share.presenter.SharePresenter;
import com.baidu.roocontroller.speech.SpeechView;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.transition.ActivityTransition;
import com.baidu.roocontroller.transition.ActivityTransitionOption;
import com.baidu.roocontroller.utils.BitmapUtil;
import com.baidu.roocontroller.utils.HistoryUtil;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.NewContentUtil;
import com.baidu.roocontroller.utils.NumberUtil;
import com.baidu.roocontroller.utils.PathRecorder;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.utils.report.SHReporter;
import com.baidu.roocontroller.videodetail.VideoBaseView;
import com.baidu.roocontroller.videodetail.VideoViewPresenter;
import com.baidu.roocontroller.videoplayer.VideoPlayer;
import com.baidu.roocontroller.videoplayer.VideoPlayerHelper;
import com.baidu.roocore.event.ShowToastEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives fetch results through DataChangeListener, share outcomes through IShareCallback,
 * episode clicks from the page presenters through ICallback, and share permission results through
 * PermissionCallbacks.
 */
public class VideoDetailActivity extends SIBaseActivity implements DetailRequest.DataChangeListener
        , IShareCallback , VideoViewPresenter.ICallback, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "VideoDetailActivity";
    /**
     * onBackPressed checks this mask first, so a visible speech mask is hidden instead of closing
     * the page.
     */
    SpeechView speechView;

    //life_cycle

    @Override
    public Object getSystemService(@NonNull String name) {
        // The scope is found by this instance's name and built lazily on the first lookup that
        // misses, so any context lookup can be the one that creates it.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // Once the activity is destroyed, a missing scope is not rebuilt, because onDestroy has
        // already run and nothing would destroy a new one; platform services are returned instead.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if(scope==null){
             // Each presenter is registered under its class name, which is the key callers must
             // pass. The share presenter is registered twice: once directly, and once through the
             // presenter PopSharePresenter wraps.
             scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .withService(PushProgressPresenter.class.getName(), pushProgressPresenter)
                    .withService(SharePresenter.class.getName(), popSharePresenter.getSharePresenter())
                    .withService(PopSharePresenter.class.getName(), popSharePresenter)
                    .build(getScopeName());
        }
        // Names the scope does not hold, such as platform services, fall through to the normal
        // Activity lookup.
        if(scope.hasService(name)){
            return scope.getService(name);
        }else {
            return super.getSystemService(name);
        }
    }

    private String getScopeName(){
        // The same name is used to build, find and destroy the scope, so all three calls must
        // agree on it.
        return toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before any content is added, so this must come
        // before super.onCreate and setContentView.
        this.setTintColor(R.color.colorBlack30);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // Gives the presenters registered in the scope their saved bundle state.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // A fresh start reads the intent extras. A recreation reads the values stored by
        // onSaveInstanceState, including playingParam, so the chosen episode survives. The open
        // path must be the name of a PageOpenPath constant, or valueOf throws.
        if(savedInstanceState == null){
            mId = getIntent().getStringExtra("id");
            mActivityFrom = PageOpenPath.valueOf(getIntent().getStringExtra("openpath"));
        }else {
            mId = savedInstanceState.getString("id");
            mActivityFrom = PageOpenPath.valueOf(savedInstanceState.getString("openpath"));
            playingParam = savedInstanceState.getBundle("bundle");
        }
        ReportHelper.reportDetailSrc_Open(mActivityFrom.toString());
        setContentView(R.layout.activity_video_detail);
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mPlayView = findViewById(R.id.view_play);
        mImageView = (ImageView) findViewById(R.id.video_image_view);
        mImageShadow = (ImageView) findViewById(R.id.video_image_shadow);
        mBkImageView = (ImageView) findViewById(R.id.video_bk_image);
        mLoadingView = (LoadingView) findViewById(R.id.layout_loading);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        spinner = (Spinner) findViewById(R.id.spinner);
        speechView = (SpeechView) findViewById(R.id.speech_mask);
        // Listeners are registered before initData starts the fetch, so the fetch result has a
        // receiver.
        setListener();
        initData();
    }

    /**
     * Builds the pager pages in order. Zongyi and TVset get a series page at index 0 and the info
     * page at index 1. Movie gets only the info page, and its radio group is cut down to one
     * button.
     */
    private void initView(CommonVideo.SourceType mediaType, String defPlaySrc) {
        if (mediaType == CommonVideo.SourceType.Movie) {
            if (mRadioGroup.getChildCount() == 3) {
                // The higher index is removed first, so index 0 still points to the original first
                // child; the original third child is the one that stays.
                mRadioGroup.removeViewAt(1);
                mRadioGroup.removeViewAt(0);
            }
            RadioButton rbInfo = (RadioButton) mRadioGroup.getChildAt(0);
            // The one remaining button is relabelled "film info" and checked.
            rbInfo.setText("影片信息");
            rbInfo.setChecked(true);
            // Movies have no episode update line.
            findViewById(R.id.tv_video_update_info).setVisibility(View.GONE);
        } else if (mediaType == CommonVideo.SourceType.Zongyi) {
            VideoBaseView view = (VideoBaseView) LayoutInflater.from(this).inflate(R.layout.zy_series_layout, mViewPager, false);
            // The presenter fills the page for the default source and reports episode clicks back
            // to this activity through onPlayClick.
            new VideoViewPresenter<>(view, this).setData(defPlaySrc, mVideo);
            playViews.add(view);
        } else if (mediaType == CommonVideo.SourceType.TVset) {
            VideoBaseView seriesView = (VideoBaseView) LayoutInflater.from(this).inflate(R.layout.tv_series_layout, mViewPager, false);
            new VideoViewPresenter<>(seriesView, this).setData(defPlaySrc, mVideo);
            playViews.add(seriesView);
        }
        {
            VideoBaseView infoView = (VideoBaseView) LayoutInflater.from(this).inflate(R.layout.video_info_layout, mViewPager, false);
            new VideoViewPresenter<>(infoView, this).setData(defPlaySrc, mVideo);
            playViews.add(infoView);
        }
        // On the first build the adapter is still null, because setPlayContent runs afterwards;
        // this only matters when an adapter is already set.
        if (mViewPager != null && mViewPager.getAdapter() != null)
            mViewPager.getAdapter().notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the Mortar scope created for this activity, after super.onDestroy, whose
        // service lookups would build it again.
        MortarScope mortarScope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (mortarScope != null) {
            mortarScope.destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when the activity is recreated.
        outState.putString("id", mId);
        outState.putString("openpath", mActivityFrom.toString());
        outState.putBundle("bundle", playingParam);
    }

    /**
     * The pager serves the page views straight from playViews. instantiateItem returns the view
     * itself, so isViewFromObject compares identity, and destroyItem only detaches the view,
     * leaving it in the list for reuse.
     */
    private void setPlayContent() {
        mPlayView.setOnClickListener(mListener);
        mBtnPlay.setOnClickListener(mListener);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return playViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = playViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(playViews.get(position));
            }
        });
        // Wires the pager and radio buttons both ways. A page swipe checks the matching button,
        // and a button check moves the pager through RadioCheckListener.
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectRadioView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setListener() {
        DetailController.instance.setListener(this);
        findViewById(R.id.btn_about_back).setOnClickListener(mListener);
        findViewById(R.id.btn_back).setOnClickListener(mListener);
        mRadioGroup.setOnCheckedChangeListener(mRadioCheckListener);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter records the position so the drop-down can mark the selected row.
                spinnerAdapter.setSelectedItem(position);
                // The first callback is skipped; a Spinner reports an initial selection once its
                // adapter is set, and that is not a user choice. The flag is never set back, so
                // only the very first callback is ignored.
                if (firstSelect) {
                    firstSelect = false;
                } else {
                    // The spinner lists only sources with a display title (see bindData), so the
                    // position is an index into that same list.
                    List<String> titledSrcs = getTitledSrcList();
                    if (position < titledSrcs.size()) {
                        onVideoSrcChanged(titledSrcs.get(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The sources that have a display title, in the spinner's order. Sources without one are left
     * out of the spinner.
     */
    private List<String> getTitledSrcList() {
        // Keeps the order of getSrcList and drops names with no title. bindData builds the spinner
        // from this same list, so a spinner position indexes it directly.
        List<String> titledSrcs = new ArrayList<>();
        for (String name : mVideo.getSrcList()) {
            if (!TextUtils.isEmpty(PlaySrcData.INSTANCE.srcTitle.get(name))) {
                titledSrcs.add(name);
            }
        }
        return titledSrcs;
    }

    /**
     * The series button maps to page 0 and the info button to page 1; any other id falls back to
     * page 0.
     */
    private void selectPagerView(int id) {
        int position = 0;
        switch (id) {
            case R.id.rb_series:
                position = 0;
                break;
            case R.id.rb_info:
                position = 1;
                break;
        }
        if (mViewPager != null) {
            PagerAdapter pagerAdapter = mViewPager.getAdapter();
            if (pagerAdapter != null) {
                // The adapter is notified before the move, so the pager works with the current
                // page count.
                pagerAdapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * The reverse mapping: page 0 checks the series button and page 1 checks the info button.
     */
    private void selectRadioView(int position) {
        int btnId = 0;
        switch (position) {
            case 0:
                btnId = R.id.rb_series;
                break;
            case 1:
                btnId = R.id.rb_info;
                break;
        }
        // The listener is detached while checking, or the check would call selectPagerView and
        // move the pager again, bouncing between pager and radio group.
        mRadioGroup.setOnCheckedChangeListener(null);
        mRadioGroup.check(btnId);
        mRadioGroup.setOnCheckedChangeListener(mRadioCheckListener);
    }

    /**
     * Has three outcomes. Offline shows the network error view. A missing id shows the no-data
     * view and sets result code -1 for the caller. Otherwise it starts the fetch and shows the
     * loading view.
     */
    private void initData() {
        if (!NetStatus.checkIsConnected(this)) {
            mLoadingView.showNetErrorView(false);
        } else {
            if (mId == null || mId.isEmpty()) {
                mReturnCode = -1;
                mLoadingView.showNoDataView();
            } else {
                DetailController.instance.fetchData(mId);
                // The player helper is also re-initialised in onActivityResult when a child
                // started with request code 0 returns result 0.
                VideoPlayerHelper.instance.init();
                mLoadingView.showLoadingView();
            }
        }
    }

    /**
     * Switches source but keeps the episode index. For example, with playingpos 3 and a new source
     * that has 5 urls, url index 3 is chosen. With only 2 urls the url becomes empty and an error
     * is logged.
     */
    private void onVideoSrcChanged(String defPlaySrc) {
        defPlaySrcName = defPlaySrc;
        setUpdateText(defPlaySrcName, mVideo.getType());
        List<String> playUrls = mVideo.getPlayList(defPlaySrcName);
        int playingPos = playingParam.getInt("playingpos");
        // A movie stores -1; that is clamped to 0 only for this lookup, and the stored position is
        // left unchanged.
        if (playingPos < 0) {
            playingPos = 0;
        }
        String url = "";
        if (playUrls.size() > 0 && playingPos < playUrls.size()) {
            url = playUrls.get(playingPos);
        } else {
            com.umeng.socialize.utils.Log.e(TAG, "playing pos is wrong:" + playingPos);
        }
        playingParam.putString("playingurl", url);
        // Only page 0 is refreshed. That is the series page for Zongyi and TVset, and the info
        // page for Movie.
        playViews.get(0).updateData(defPlaySrcName, mVideo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataFetchEvent(DataFetchEvent event) {
        // Every subscribed detail activity receives the event, so only the instance whose hash
        // code was stamped on it by onFetchComplete handles it.
        if (event.hashCode == this.hashCode()) {
            // Any answer resets the result code; showErrorView may set it back to -1.
            mReturnCode = 0;
            if (event.mVideos == null || event.mVideos.list.size() <= 0) {
                showErrorView(event.mResult);
            } else {
                mVideo = event.mVideos.list.get(0);
                // A video is shown only if it has both play urls and a source string; otherwise
                // the no-data view stays.
                if (mVideo.playUrls.isEmpty() || TextUtils.isEmpty(mVideo.playSrcs)) {
                    mLoadingView.showNoDataView();
                } else {
                    mLoadingView.hide();
                    showImageShadow(true);
                    mPlayView.setVisibility(View.VISIBLE);
                    ArrayList<String> srcs = mVideo.getSrcList();
                    defPlaySrcName = VideoPlayerHelper.instance.sortSrcList(srcs, mVideo);
                    // initView must run before setPlayContent so the adapter sees every page when
                    // it is set. bindData comes after, so the spinner and play state use the
                    // sorted source.
                    // A later fetch keeps the pages already built.
                    if (playViews.isEmpty()) {
                        // The pages are built for the first source in srcs.
                        initView(mVideo.getType(), srcs.get(0));
                        setPlayContent();
                    }
                    bindData(mVideo.getType());
                }
            }
        }
    }

    /**
     * Carries a fetch result and the hash code of the activity that posted it, so the result can
     * be handed to the main thread and matched to its owner.
     */
    private static class DataFetchEvent {
        CommonVideo.Videos mVideos;
        SearchResult mResult;
        int hashCode;

        DataFetchEvent(CommonVideo.Videos videos, SearchResult result, int hashCode) {
            this.mVideos = videos;
            this.mResult = result;
            this.hashCode = hashCode;
        }
    }

    @Override
    public void onFetchComplete(CommonVideo.Videos videos, SearchResult result) {
        // The handler is declared with ThreadMode.MAIN, so posting here moves the result onto the
        // main thread whatever thread called back.
        EventBus.getDefault().post(new DataFetchEvent(videos, result, this.hashCode()));
    }

    /**
     * Called by the page presenters with keys pos, url, time and history. The play button text
     * updates at once, and projection starts only when projected is true.
     */
    @Override
    public void onPlayClick(View v, Bundle params, boolean projected) {
        int pos = params.getInt("pos");
        String url = params.getString("url");
        String time = params.getString("time");
        boolean projectedOnThisItem = params.getBoolean("history");
        // A click without a time keeps the time stored earlier.
        if (time != null) {
            playingParam.putString("playingtime", time);
        }
        // Overwrites the position and url that bindData or onVideoSrcChanged stored, so the next
        // playVideo uses the clicked episode.
        playingParam.putInt("playingpos", pos);
        playingParam.putString("playingurl", url);
        updatePlayBtn(projectedOnThisItem, mVideo.getType());
        if (projected)
            playVideo();
    }

    private void showImageShadow(boolean show) {
        if (show) {
            mImageShadow.setVisibility(View.VISIBLE);
            // Fades the shadow in from 10% to full opacity over 300 ms.
            AlphaAnimation animItem = new AlphaAnimation(0.1f, 1.0f);
            animItem.setInterpolator(new AccelerateDecelerateInterpolator());
            animItem.setDuration(300);
            mImageShadow.setAnimation(animItem);
        } else {
            mImageShadow.clearAnimation();
            mImageShadow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads through the application context. The callback sizes the background to the screen width
     * and keeps the bitmap's aspect ratio, with at least 192dp of height. For example, a 1080 px
     * screen and a 540x300 bitmap give 1080 / 540 * 300 = 600 px; the division is done in float.
     */
    private void loadImage(String imageUrl, boolean transit) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return;
        }
        GlideApp.with(this.getApplicationContext()).asBitmap().load(imageUrl).centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mImageView.setImageBitmap(resource);
                int eHeight = resource.getHeight();
                int eWidth = resource.getWidth();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                ViewGroup.LayoutParams layoutParams = mBkImageView.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((float) screenWidth / eWidth * eHeight);
                // If the scaled height is below 192dp in pixels, it is raised to that value. For
                // example, a 1000x400 bitmap on a 1080 px screen gives 432 px; at density 3 the
                // minimum is 576 px, so 576 is used.
                int minHeight = LocalDisplay.dp2px(192);
                if (minHeight > layoutParams.height) {
                    layoutParams.height = minHeight;
                }
                mBkImageView.setLayoutParams(layoutParams);
                // The blurred copy arrives asynchronously and is posted with this activity's hash
                // code, so handleBlurBitmapEvent sets it on the main thread.
                BitmapUtil.blurBitmapAsyn(resource, new BitmapUtil.ICallback() {
                    @Override
                    public void onBlurComplete(Bitmap bitmap) {
                        EventBus.getDefault().post(new BlurBitmapEvent(bitmap, VideoDetailActivity.this.hashCode()));
                    }
                });
            }
        });
        if (transit) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The transition name equals the id, matching the shared element name that
                // startActivity passes to makeSceneTransitionAnimation.
                mImageView.setTransitionName(mId);
            } else {
                ActivityTransition.enter(this, 300, new AccelerateDecelerateInterpolator(), null);
            }
        }
    }

    private void showErrorView(SearchResult result) {
        // Shows the network error view when the request reports success but has no video, or when
        // offline. Only a failure while online shows no data and sets result code -1.
        if (result.success || !NetStatus.checkIsConnected(this)) {
            mLoadingView.showNetErrorView(false);
        } else {
            mLoadingView.showNoDataView();
            mReturnCode = -1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBlurBitmapEvent(BlurBitmapEvent event) {
        if (event.hashCode == hashCode()) {
            mBkImageView.setImageBitmap(event.bitmap);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
        // Refetches only when the connection is Wi-Fi, not mobile data.
        if (event.isConnected() && NetStatus.checkIsWifi(this)) {
            DetailController.instance.fetchData(mId);
        }
    }

    private static class BlurBitmapEvent {
        Bitmap bitmap;
        int hashCode;

        BlurBitmapEvent(Bitmap bitmap, int code) {
            this.bitmap = bitmap;
            this.hashCode = code;
        }
    }

    /**
     * Fills the header, spinner, image and default play state once data has arrived. Only video
     * titles that are not empty replace the layout's title text.
     */
    private void bindData(CommonVideo.SourceType type) {
        TextView titleText = (TextView) findViewById(R.id.tv_video_title);
        if (!mVideo.title.isEmpty())
            titleText.setText(mVideo.title);
        setUpdateText(defPlaySrcName, type);
        List<String> srcDisplayNames = new ArrayList<>();
        for (String name : getTitledSrcList()) {
            srcDisplayNames.add(PlaySrcData.INSTANCE.srcTitle.get(name));
        }

        // The adapter is created on the first bind only and keeps the list it was built with.
        if (spinnerAdapter == null) {
            spinnerAdapter = new MySpinnerAdapter(this, R.layout.videosrc_spinner_layout, srcDisplayNames);
        }
        spinnerAdapter.setDropDownViewResource(R.layout.videosrc_spinner_list_item);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
        loadImage("https://images.example/video/" + mVideo.imgMD5 + ".jpg", false);
        // Every type starts at position 0 with the first url of the default source. A movie with
        // urls gets -1 instead, which makes playVideo report no episode number and skip saving a
        // position.
        playingParam.putInt("playingpos", 0);
        List<String> playUrls = mVideo.getPlayList(defPlaySrcName);
        if (playUrls.size() > 0) {
            if (type == CommonVideo.SourceType.Movie) {
                playingParam.putInt("playingpos", -1);
            }
            String url = playUrls.get(0);
            playingParam.putString("playingurl", url);
        }
        mRadioGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.title_view).setVisibility(View.VISIBLE);
        SHReporter.getInstance().reportClickVideoDetail(mId, mVideo.title);
    }

    /**
     * Movies get no update line. For Zongyi the text is "updated to" plus the update number. For
     * other types the update number is compared with totalcount: with total "40" and update "32"
     * it shows "updated to episode 32", and when total is reached or cannot be parsed to more than
     * the update number it shows "finished".
     */
    private void setUpdateText(String defPlaySrc, CommonVideo.SourceType type) {
        if (type == CommonVideo.SourceType.Movie) {
            return;
        }
        String updateNum = mVideo.getUpdateNum(defPlaySrc);
        if (TextUtils.isEmpty(updateNum)) {
            updateNum = "";
        }
        TextView updateInfo = (TextView) findViewById(R.id.tv_video_update_info);
        String updateText;
        if (type == CommonVideo.SourceType.Zongyi) {
            updateText = "更新至" + updateNum;
            // One source name always gets an empty update text for Zongyi; the check reads the
            // field, which is what callers pass in.
            if (defPlaySrcName.compareTo("云视听") == 0) {
                updateText = "";
            }
        } else {
            int totalCount = NumberUtil.parseInt(mVideo.totalcount, 0);
            int currentCount = NumberUtil.parseInt(updateNum, 0);
            if (currentCount < totalCount) {
                updateText = "更新至第" + updateNum + "集";
            } else {
                updateText = "已完结";
            }
        }
        updateInfo.setText(updateText);
        // When both exist, the forecast is placed before the update text with a full-width comma.
        if (!TextUtils.isEmpty(mVideo.forecast) && !TextUtils.isEmpty(updateText)) {
            updateText = mVideo.forecast + "，" + updateText;
            updateInfo.setText(updateText);
        }
    }

    /**
     * Marks the stored row as activated in the drop-down, so its layout can style the selected
     * source through state.
     */
    private class MySpinnerAdapter extends ArrayAdapter<String> {

        int defPos = 0;

        MySpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        void setSelectedItem(int pos) {
            defPos = pos;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            view.setActivated(position == defPos);
            return view;
        }
    }

    //onResume

    @Override
    protected void onResume() {
        super.onResume();
        // A stored playing id is used once: it is cleared here, and if it matches this video the
        // play button shows the continue text.
        String playingId = AppConfig.INSTANCE.getValue(AppConfig.Type.PlayingId, "");
        if (playingId != null && playingId.length() > 0) {
            AppConfig.INSTANCE.setString(AppConfig.Type.PlayingId, "");
            if (mId.compareTo(playingId) == 0) {
                updatePlayBtn(true, mVideo.getType());
            }
        }
    }
 //click
 public void onClickEvent(View view){
     // Only the share button is handled here.
     switch (view.getId()){
         case R.id.btn_share:
             showShareView();
             break;
     }
 }
    /**
     * A single instance serves both back buttons and both play targets.
     */
    private class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                case R.id.btn_about_back:
                    onBackPressed();
                    break;
                case R.id.view_play:
                case R.id.btn_play:
                    playVideo();
                    break;
            }
        }
    }

    /**
     * Returns true only when the player reports success. When not projectable, only a failure
     * report is made. A second attempt within 1500 ms of the last accepted one shows a
     * too-frequent toast. For example, clicks at 0 s and 1.2 s give one play and one toast.
     */
    private boolean playVideo() {
        boolean ok = false;
        ReportHelper.reportDetailSrc_Project(mActivityFrom.toString(), defPlaySrcName);
        if (!ProjectionUtil.INSTANCE.isProjectable()) {
            ReportHelper.reportDetailSrc_ProjectFail(VideoPlayer.Result.NoConnect.toString());
        } else if (System.currentTimeMillis() - lastPlayedTime < 1500) {
            String txt = getText(R.string.text_too_frequently_op).toString();
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(txt));
        } else {
            // The time is stored before the play call, so a failed projection still starts the
            // 1500 ms window.
            lastPlayedTime = System.currentTimeMillis();
            int playingPos = playingParam.getInt("playingpos");
            String playingUrl = playingParam.getString("playingurl");
            String deviceName = ControllerManager.instance.getModelName();
            Bundle param = new Bundle();
            param.putString("srcname", defPlaySrcName);
            param.putString("playinfo", playingUrl);
            param.putString("modename", deviceName);
            param.putString("type", mVideo.getType().toString());
            param.putString("picpath", "https://images.example/video/" + mVideo.imgMD5 + ".jpg");
            // The index is -1 for a movie after bindData.
            param.putInt("index", playingPos);
            AppConfig.INSTANCE.setString(AppConfig.Type.PlayingId, "");
            // Reports a 1-based episode number, for example position 4 as "5".
            if (playingPos >= 0) {
                SHReporter.getInstance().reportVideoDetailProjection(mVideo.id, mVideo.title
                        , String.valueOf(playingPos + 1));
            } else {
                SHReporter.getInstance().reportVideoDetailProjection(mVideo.id, mVideo.title, "");
            }
            if (getIntent() != null && getIntent().getBooleanExtra("reportpush", false)) {
                ReportHelper.reportOpenPushAndProjection();
            }
            VideoPlayer.Result result = VideoPlayerHelper.instance.play(this, mVideo, param);
            if (VideoPlayer.Result.Success.compareTo(result) == 0) {
                HistoryUtil.INSTANCE.addVideoHistory(mId, mVideo.title, "https://images.example/video/" + mVideo.imgMD5 + ".jpg", mVideo.epinum);
                // Remembers the chosen source under the title and id joined by a dot.
                AppConfig.INSTANCE.setValue(mVideo.title + "." + mVideo.id, defPlaySrcName);
                AppConfig.INSTANCE.setString(AppConfig.Type.LastWatchID, mVideo.id);
                // Marks the video as new content when the played position lies within 3 of the
                // newest episode. With epinum "1|2|10", position 8 passes because 8 > 7.
                if (playingPos >= 0 && playingPos > getNewestEpinum(mVideo.epinum) - 3) {
                    NewContentUtil.add(mVideo.id);
                }
                if (playingPos >= 0) {
                    // Stores the last played position under "video" plus the id; movies at -1
                    // store nothing.
                    AppConfig.INSTANCE.setValue("video" + mVideo.id, playingPos);
                }
                ReportHelper.reportDetailSrc_ProjectSuccess(mActivityFrom.toString(), defPlaySrcName);
                if (mActivityFrom.compareTo(PageOpenPath.Search) == 0) {
                    ReportHelper.reportMiddleClick(mVideo.id, mVideo.title);
                }
                LockScreenActivity.setBackgroundImgPath("https://images.example/video/" + mVideo.imgMD5 + ".jpg");
                showToast(defPlaySrcName);
                ok = true;
            } else {
                ReportHelper.reportDetailSrc_ProjectFail(result.toString());
            }
        }
        return ok;
    }


    /**
     * Returns the largest of the "|"-separated numbers, with newlines removed. An empty string
     * gives 0, so any position of 0 or more passes the check in playVideo. Any non-number gives
     * Integer.MAX_VALUE, so that check never passes.
     */
    private int getNewestEpinum(String epinum) {
        int ret = 0;
        try {
            if (!TextUtils.isEmpty(epinum)) {
                String[] splits = epinum.split("\\|");
                for (String s : splits) {
                    ret = Math.max(ret, Integer.parseInt(s.replaceAll("\n", "")));
                }
            }
        } catch (NumberFormatException e) {
            ret = Integer.MAX_VALUE;
        }
        return ret;
    }
    /**
     * Shows an "opening the video on the TV" toast, except for an empty name and two listed source
     * names.
     */
    private void showToast(String defPlaySrc) {
        if (defPlaySrc != null && !defPlaySrc.isEmpty()
                && defPlaySrc.compareTo("百度云") != 0
                && defPlaySrc.compareTo("网页") != 0) {
            ToastHelper.showToast(new ToastHelper.ToastBuilder(this).
                    text("正在电视上打开视频"), true);
        }
    }


    private class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            selectPagerView(checkedId);
        }
    }
    /**
     * Starts at 0, so the first play is never throttled.
     */
    private long lastPlayedTime = 0L;

    /**
     * Zongyi shows the stored play time after "continue watching" or "watch on TV". TVset shows
     * the 1-based episode, for example position 4 as episode 5. Other types keep the plain "watch
     * on TV" text.
     */
    private void updatePlayBtn(boolean hasClickOnThis, CommonVideo.SourceType type) {
        int playingPos = playingParam.getInt("playingpos");
        String text = "在电视上观看";
        if (CommonVideo.SourceType.Zongyi == type) {
            String playedTime = playingParam.getString("playingtime");
            if (playedTime == null) {
                playedTime = "";
            }
            if (hasClickOnThis) {
                text = "继续观看" + playedTime;
            } else {
                text = "在电视上观看" + playedTime;
            }
        } else if (CommonVideo.SourceType.TVset == type) {
            if (hasClickOnThis) {
                text = "继续观看第" + (playingPos + 1) + "集";
            } else {
                text = "在电视上观看第" + (playingPos + 1) + "集";
            }
        }
        mBtnPlay.setText(text);
    }

    private String mId;
    private PageOpenPath mActivityFrom;
    /**
     * Shared play state, keyed by playingpos, playingtime and playingurl; it is saved in
     * onSaveInstanceState.
     */
    private Bundle playingParam = new Bundle();
    private boolean firstSelect = true;
    private String defPlaySrcName = "";
    private final PushProgressPresenter pushProgressPresenter = new PushProgressPresenter();

    private final StickyButtonPresenter stickyButtonPresenter =  new StickyButtonPresenter();
    private PopSharePresenter popSharePresenter;
    {
        // Created at construction, so the presenter exists before getSystemService registers it in
        // the scope.
        popSharePresenter = PopSharePresenter.newInstance();
    }

    private RadioGroup.OnCheckedChangeListener mRadioCheckListener = new RadioCheckListener();
    private ViewPager mViewPager;
    private MySpinnerAdapter spinnerAdapter;
    private Button mBtnPlay;
    private ImageView mImageView;
    private ImageView mImageShadow;
    private ImageView mBkImageView;
    private View mPlayView;
    private LoadingView mLoadingView;
    private RadioGroup mRadioGroup;
    List<VideoBaseView> playViews = new ArrayList<>();
    /**
     * A blank video is the default, so code reading it before the fetch completes gets an empty
     * object rather than null.
     */
    private CommonVideo.Video mVideo = new CommonVideo.Video();
    private Spinner spinner;
    private static final String PLAYINGPOS = "playingpos";
    private static final String PLAYINGTIME = "playingtime";
    private static final String PLAYINGURL = "playingurl";
    /**
     * Returned to the caller by closeActivity: 0 after a fetch answer, -1 when no data was shown.
     */
    private int mReturnCode = 0;
    private final BtnClickListener mListener = new BtnClickListener();
    /**
     * Links the permission request in showShareView to the AfterPermissionGranted method, which
     * EasyPermissions runs again once every permission is granted.
     */
    private static final int RC_SHARE_PERM = 374;

    /**
     * 启动详情页
     *
     * @param context
     * @param id
     * @param from
     */
    public static void startActivity(Context context, String id, PageOpenPath from) {
        // The context is cast to Activity, so it must be one. The Other path is replaced by the
        // last recorded path, and request code 0 is what onActivityResult tests for.
        Intent starter = new Intent(context, VideoDetailActivity.class);
        starter.putExtra("id", id);
        if (from.equals(PageOpenPath.Other)) {
            starter.putExtra("openpath", PathRecorder.INSTANCE.getLast().toString());
        } else {
            starter.putExtra("openpath", from.toString());
        }
        ((Activity) context).startActivityForResult(starter, 0);
    }

    /**
     * On API 21 and up the clicked view becomes a shared element named by the id. Below that, the
     * custom transition helper runs with these four animation resources.
     */
    public static void startActivity(Activity activity, View view, String id, PageOpenPath from) {
        Intent intent = new Intent(activity, VideoDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("openpath", from.toString());
        if (Build.VERSION.SDK_INT >= 21) {
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, id).toBundle());
        } else {
            ActivityTransitionOption option = ActivityTransitionOption.makeTransitionOptions(activity, view);
            ActivityTransition.setAnimResId(R.anim.activity_videodetail_start_enter
                    , R.anim.activity_videodetail_start_exit
                    , R.anim.activity_videodetail_close_enter
                    , R.anim.activity_videodetail_close_exit);
            ActivityTransition.startActivity(intent, option);
        }
    }

    /**
     * The type and image path are not used.
     */
    public static void startActivity(Activity activity, View view, String id, CommonVideo.VideoType type,
                                     String imagePath, PageOpenPath from) {
        startActivity(activity, view, id, from);
    }

    /**
     * Always records Recommend as the open path.
     */
    public static void startActivity(Activity activity, View view, String id, boolean isCurrent, String imagePath) {
        startActivity(activity, view, id, PageOpenPath.Recommend);
    }

    /**
     * Opens the page only if the id matches a history entry, once for each matching entry.
     */
    public static void startActivityWithHistoryId(Context activity, String id, PageOpenPath from) {
        for (String history : HistoryUtil.INSTANCE.getHistories()) {
            String hid = HistoryUtil.parse(history).get("id");
            if (id.compareTo(hid) == 0) {
                startActivity(activity, id, from);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the granted or denied callbacks and the
        // annotated share method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        BDLog.i(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        BDLog.i(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * From API 23 all three permissions are required. If any is missing, they are requested and a
     * "no permission" toast is shown; exceptions are printed and dropped.
     */
    private void showShareView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.READ_PHONE_STATE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    doShareClick();
                } else {
                    EasyPermissions.requestPermissions(this, "获取分享权限"
                            , RC_SHARE_PERM, perms);
                    ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                            .text("没有权限，请到设置中进行设置"), true);
                }
            } else {
                doShareClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 0 that returns result 0 re-initialises the player
        // helper.
        if (requestCode == 0 && resultCode == 0) {
            VideoPlayerHelper.instance.init();
        }
        // Every result is also forwarded to the share presenter.
        popSharePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @AfterPermissionGranted(RC_SHARE_PERM)
    private void doShareClick() {
        popSharePresenter.setVisible(View.VISIBLE);
        String title = mVideo.title;
        // Long titles are cut, so a 12-character title keeps its first 10 characters plus "...".
        if (title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        String desc = "电视大屏看【" + title + "】，就用袋鼠遥控APP";
        popSharePresenter.setShare(new WebDoShare(VideoDetailActivity.this,desc, "http://app.example/?from=control"));
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA share_media) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).
                text("分享成功"), true);
    }

    @Override
    public void onShareCancel(SHARE_MEDIA share_media) {

    }

    @Override
    public void onShareFailure(SHARE_MEDIA share_media, String message) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).
                text(message), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartConnEvent(ProjectionUtil.StartConnectEvent event) {
        // The toast uses the application context, then the connect page is opened with request
        // code 3.
        ToastHelper.showToast(new ToastHelper.ToastBuilder(RooControllerApp.getAppContext()).
                        text(R.string.text_toast_unconn_video),
                true);
        ConnectActivity.startActivityForResult(this, 3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleToastEvent(ProjectionUtil.ToastEvent event) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(event.getStr()), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowToastEvent(ShowToastEvent event) {
        // The sticky event is removed first, so it is shown once and not delivered again on a
        // later registration.
        EventBus.getDefault().removeStickyEvent(event);
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(event.str).duration(event.duration), event.exclusive);
    }

    @Override
    public void onBackPressed() {
        // Back first hides the speech mask; only a second press closes the page.
        if (speechView.isVisable()) {
            speechView.hide();
        } else {
            closeActivity();
        }
    }

    /**
     * Returns the result code and id to the caller. On API 21 and up it uses
     * finishAfterTransition, so the shared image animates back; below that the custom exit runs
     * for 500 ms.
     */
    private void closeActivity() {
        mLoadingView.close();
        // Clears the shadow animation and hides the shadow before the exit transition starts.
        showImageShadow(false);
        Intent intent = new Intent();
        intent.putExtra("id", mId);
        setResult(mReturnCode, intent);
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition();
        } else {
            ActivityTransition.exit(this, 500, new AccelerateInterpolator());
        }
    }

}
