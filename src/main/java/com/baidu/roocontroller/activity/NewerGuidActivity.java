package com.baidu.roocontroller.activity;

import android.os.Bundle;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.GuideFrameView;

/**
 * First-run guide; the exit button of its last page opens MainActivity.
 */
public class NewerGuidActivity extends SIBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newer_guide);
        ((GuideFrameView) findViewById(R.id.guide_frame)).createFirstLaunchExplan(this);
    }
}
