/*
 * Shows the about screen with the app version as the checkbox label. Clicks either go back, open
 * the privacy statement in a browser the user picks, or count taps toward a hidden unlock. Five
 * quick taps on the version checkbox turn on super mode and open the test-tools screen. The tap
 * count and the last tap time persist in instance fields between clicks.
 */
package com.baidu.roocontroller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.roocontroller.R;
import com.baidu.roocore.utils.DebugUtil;
import com.baidu.roocore.utils.VersionHelper;

/**
 * 关于
 */
public final class AboutActivity extends SIBaseActivity {

    private static final String url = "https://www.baidu.com/duty/yinsiquan.html";

    private int downCount = 0;
    private long previousDownTime = 0;

    /**
     * Maximum gap in milliseconds for a tap to continue the current run; a gap of exactly 500
     * starts a new run.
     */
    private static long downTimeDistance = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorMainTitle);
        super.onCreate(savedInstanceState);
        String appVersion = getResources().getText(R.string.app_name_andSpace)
                + VersionHelper.getAppVersion();

        setContentView(R.layout.activity_about);
        CheckBox bgCb = (CheckBox) findViewById(R.id.cb_about_bg);
        bgCb.setText(appVersion);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // 后退
            case R.id.btn_about_back:
                finish();
                break;

            // 隐私权声明
            case R.id.privacy:
                startBrowserPrivacy();
                break;

            // 彩蛋
            case R.id.cb_about_bg:
                showTestTools();
                break;
        }
    }

    /**
     * 显示调试工具
     */
    private void showTestTools() {
        long currentDownTime = System.currentTimeMillis();

        // Example: taps at 0, 300, 600, 900 and 1200 ms each come within 500 ms of the previous
        // one, so the count reaches 5 on the last tap.
        if (previousDownTime == 0 || currentDownTime - previousDownTime >= downTimeDistance) {
            downCount = 1;
        } else {
            downCount++;
        }

        previousDownTime = currentDownTime;

        if (downCount == 5) {
            DebugUtil.setSuperMode(true);

            Intent intent = new Intent(this, ShowTestToolsActivity.class);
            startActivity(intent);

            // Clearing both fields means the next unlock needs five fresh quick taps.
            previousDownTime = 0;
            downCount = 0;
        }
    }

    /**
     * 启动浏览器访问隐私权声明页面
     */
    private void startBrowserPrivacy() {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // The chooser shows on every call; any exception from starting it, such as no app
            // handling the link, is only printed.
            Intent chooseIntent = Intent.createChooser(webIntent, "请选择浏览器");
            startActivity(chooseIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
