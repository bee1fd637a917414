/*
 * Shows the episodes of one video as a six-column grid of numbered cells. Tapping a cell, or the
 * play button for the first entry, opens WebActivity with that entry's link when projection is
 * possible, and records history and a report. The id, title, extract code, image path and link
 * list come from the intent on first creation and from the saved bundle after that. A Mortar child
 * scope named after the class supplies the disconnect and install-TV presenters through
 * getSystemService. onCreate fetches them and registers them with the banner manager, which
 * follows resume, pause and destroy.
 */
package com.baidu.roocontroller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.mask.disconnectmask.DisconnectMaskPresenter;
import com.baidu.roocontroller.mask.installtvmask.InstallTvMaskPresenter;
import com.baidu.roocontroller.mask.managebanner.ManageBanner;
import com.baidu.roocontroller.utils.HistoryUtil;
import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.imp.ControllerManager;

import java.util.ArrayList;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class VideoSeriesActivity extends SIBaseActivity {

    private RecyclerView mListView;
    private ArrayList<String> mSeries;
    /**
     * Keys shared by startActivity, onCreate and onSaveInstanceState; the extract code and image
     * path use literal keys in the same three places.
     */
    private static final String series = "series";
    private static final String title = "title";
    private static final String id = "id";
    private String mVideoId;
    private String mVideoTitle;
    /**
     * getStringExtra can set these back to null when the extra is absent, and onSaveInstanceState
     * then skips them.
     */
    private String bdYunExtraCode = "";
    private String projectImgPath = "";

    /**
     * videoList becomes the grid's data; getItemCount calls size on it, so it must not be null.
     */
    public static void startActivity(Context context, String videoId, String videoTitle,
            String extractCode, String imgPath, ArrayList<String> videoList) {
        Intent intent = new Intent(context, VideoSeriesActivity.class);
        intent.putExtra(id, videoId);
        intent.putExtra(title, videoTitle);
        intent.putExtra(series, videoList);
        intent.putExtra("EXTRACT_CODE", extractCode);
        intent.putExtra("PROJECT_IMG", imgPath);
        context.startActivity(intent);
    }

    /**
     * These instances go into the scope only when it is first built; onCreate then replaces the
     * fields with what the scope returns, which are older instances if a scope from an earlier
     * activity still exists.
     */
    private DisconnectMaskPresenter disconnectMaskPresenter =
            new DisconnectMaskPresenter();
    private InstallTvMaskPresenter installTvMaskPresenter =
            new InstallTvMaskPresenter();
    private final ManageBanner manageBanner = new ManageBanner();

    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope scope =
                MortarScope.findChild(getApplicationContext(),
                        getScopeName());
        // Once wasDestroyed is true, a missing scope is not rebuilt and the lookup falls back to
        // the platform.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(DisconnectMaskPresenter.class.getName(),
                            disconnectMaskPresenter)
                    .withService(InstallTvMaskPresenter.class.getName(),
                            installTvMaskPresenter)
                    .build(getScopeName());
        }
        // Names the scope does not hold, such as platform services, go to the normal lookup.
        if (scope.hasService(name)) {
            return scope.getService(name);
        }
        return super.getSystemService(name);
    }

    private String getScopeName() {
        // The scope key is the class name, so every instance of this activity shares one scope
        // while it exists.
        return getClass().getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        manageBanner.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manageBanner.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_series);
        // First service lookups of this instance: on a fresh start they build the scope from the
        // field presenters; after a recreation they return the presenters kept in the surviving
        // scope.
        disconnectMaskPresenter = (DisconnectMaskPresenter) getSystemService(
                DisconnectMaskPresenter.class.getName());
        installTvMaskPresenter = (InstallTvMaskPresenter) getSystemService(
                InstallTvMaskPresenter.class.getName());
        manageBanner.registerBanner(ManageBanner.Type.CONNECT, disconnectMaskPresenter);
        manageBanner.registerBanner(ManageBanner.Type.INSTALL, installTvMaskPresenter);
        // Mortar finds the runner through this activity's getSystemService, so this needs the
        // scope that the lookups above have already built.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the values come from the intent extras.
        if (savedInstanceState == null) {
            mSeries = getIntent().getStringArrayListExtra(series);
            mVideoId = getIntent().getStringExtra(id);
            mVideoTitle = getIntent().getStringExtra(title);
            bdYunExtraCode = getIntent().getStringExtra("EXTRACT_CODE");
            projectImgPath = getIntent().getStringExtra("PROJECT_IMG");
        } else {
            mSeries = savedInstanceState.getStringArrayList(series);
            mVideoId = savedInstanceState.getString(id);
            mVideoTitle = savedInstanceState.getString(title);
            bdYunExtraCode = savedInstanceState.getString("EXTRACT_CODE");
            projectImgPath = savedInstanceState.getString("PROJECT_IMG");
        }
        mListView = (RecyclerView) findViewById(R.id.video_series_list);
        // 8 dp between cells; with 6 columns, a list of 14 links fills two full rows and two cells
        // of a third.
        final int spacing = LocalDisplay.dp2px(8.0F);
        final int spanCount = 6;
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, spanCount);
        mListView.addItemDecoration(new DividerItemDecoration(spacing, spanCount, true));
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(new VideoAdapter());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are left out, so the restore path in onCreate reads null for them.
        if (mSeries != null) {
            outState.putStringArrayList(series, mSeries);
        }
        if (mVideoId != null) {
            outState.putString(id, mVideoId);
        }
        if (mVideoTitle != null) {
            outState.putString(title, mVideoTitle);
        }
        if (bdYunExtraCode != null) {
            outState.putString("EXTRACT_CODE", bdYunExtraCode);
        }
        if (projectImgPath != null) {
            outState.putString("PROJECT_IMG", projectImgPath);
        }
    }

    @Override
    protected void onDestroy() {
        manageBanner.release();
        super.onDestroy();
        // Only when the activity is really finishing, and after super.onDestroy, whose service
        // lookups would build the scope again. A recreated instance looks up the same scope by
        // class name and finds it still registered.
        if (isFinishing()) {
            MortarScope scope =
                    MortarScope.findChild(getApplicationContext(), getScopeName());
            if (scope != null) {
                scope.destroy();
            }
        }
    }

    /**
     * When projection is not possible, nothing happens here: no activity starts and no history or
     * report is recorded.
     */
    private void playVideo(String link) {
        if (ProjectionUtil.INSTANCE.isProjectable()) {
            // The model name is read from the controller manager at tap time, not when the screen
            // opens.
            WebActivity.startActivity(this,
                ControllerManager.instance.getModelName(),
                    link,
                    mVideoId,
                    bdYunExtraCode,
                    mVideoTitle,
                    projectImgPath,
                    true);
            HistoryUtil.INSTANCE.addVideoHistory(mVideoId, true, mVideoTitle);
            ReportHelper.reportChantingRes(true, mVideoId, mVideoTitle);
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder {

        TextView mText;

        public VideoHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.set_text);
            mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the link set in onBindViewHolder, so a recycled holder plays
                    // whichever position it was last bound to.
                    playVideo(mText.getTag().toString());
                }
            });
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view =
                    getLayoutInflater().inflate(R.layout.video_set_item2, viewGroup, false);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(final VideoHolder videoHolder, final int i) {
            // Labels count from 1: position 0 shows "1" and position 4 shows "5".
            videoHolder.mText.setText("" + (i + 1));
            videoHolder.mText.setTag(mSeries.get(i));
        }

        @Override
        public int getItemCount() {
            return mSeries.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFlashEvent(ProjectionUtil.FlashEvent event) {
        // Delivered on the main thread by EventBus and forwarded to the presenter this activity
        // currently holds.
        disconnectMaskPresenter.flash();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleToastEvent(ProjectionUtil.ToastEvent event) {
        ToastHelper.showToast(
                new ToastHelper.ToastBuilder(this).text(event.getStr()),
                true);
    }

    /**
     * Dispatches by view id; back finishes the activity, and play uses the first link.
     */
    public void onClickEvent(View view) {
        switch (view.getId()) {

            case R.id.btn_about_back:
                finish();
                break;

            case R.id.btn_palyvideo:
                // An empty list makes the play button do nothing.
                if (mSeries.size() > 0) {
                    playVideo(mSeries.get(0));
                }
                break;

            default:
                break;
        }
    }
}
