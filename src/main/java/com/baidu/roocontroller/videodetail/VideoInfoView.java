/*
 * Fills the text rows of a video's description panel and opens the complaint screen. bindData
 * stores the id and title, writes each non-empty field with its label, hides type, actors and
 * director for the Zongyi source type and makes the panel visible. The complaint link later sends
 * the stored id and title in its Intent. initView runs from onFinishInflate, so bindData must come
 * after inflation.
 */
package com.baidu.roocontroller.videodetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ComplainActivity;
import com.baidu.roocontroller.pojo.CommonVideo;

public class VideoInfoView extends VideoBaseView {

    private static final String TAG = "VideoInfoView";
    private TextView tvIntroduce, tvType, tvActors, tvDirector, tvRegion, tvYear;
    private String id, title;

    public VideoInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        Log.i(TAG, "initView");
        tvIntroduce = (TextView) findViewById(R.id.tv_video_introduction);
        tvType = (TextView) findViewById(R.id.tv_video_type);
        tvActors = (TextView) findViewById(R.id.tv_video_actors);
        tvDirector = (TextView) findViewById(R.id.tv_video_director);
        tvRegion = (TextView) findViewById(R.id.tv_video_region);
        tvYear = (TextView) findViewById(R.id.tv_video_year);
        findViewById(R.id.tv_complain).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startComplainActivity();
            }
        });
    }

    private void startComplainActivity() {
        // The view's context must be an Activity; any other context makes this cast throw.
        final Activity activity = (Activity) getContext();
        final Intent intent = new Intent(activity, ComplainActivity.class);
        // Before bindData has run, id and title are still null here.
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.activity_no_anim);
    }

    @Override
    void bindData(String type, CommonVideo.Video data) {
        Log.i(TAG, "bindData");
        id = data.id;
        title = data.title;
        // An empty field leaves the row's earlier or layout-defined text in place instead of
        // clearing it.
        if (!data.introduction.isEmpty()) {
            tvIntroduce.setText(data.introduction);
        }
        if (!data.type.isEmpty()) {
            tvType.setText("类型：" + data.type);
        }
        if (!data.actors.isEmpty()) {
            tvActors.setText("主演：" + data.actors);
        }
        if (!data.directors.isEmpty()) {
            tvDirector.setText("导演：" + data.directors);
        }
        if (!data.region.isEmpty()) {
            tvRegion.setText("地区：" + data.region);
        }
        if (!data.year.isEmpty()) {
            tvYear.setText("年代：" + data.year);
        }

        // No path in this class sets these rows back to visible.
        if (data.getType() == CommonVideo.SourceType.Zongyi) {
            tvType.setVisibility(GONE);
            tvActors.setVisibility(GONE);
            tvDirector.setVisibility(GONE);
        }
        show(true);
        invalidate();
    }

    @Override
    void show(boolean show) {
        // Hiding uses INVISIBLE rather than GONE, so the panel keeps its space in the layout.
        setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
