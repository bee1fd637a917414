/*
 * Lets the user file a complaint about a video whose id and title arrive as intent extras. The
 * user enters contact text and taps commit, which needs non-blank text and a network connection.
 * On success it swaps the commit frame for the success frame and sends the report; otherwise a
 * toast explains the problem. Back, the back button and the success button all hide the keyboard
 * and finish after a 200 ms delay.
 */
package com.baidu.roocontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.KeyboardUtil;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ComplainActivity extends SIBaseActivity {
    private static final String TAG = "ComplainActivity";

    private EditText contactType;
    private View commitFrame;
    private View commitSucceedFrame;

    /**
     * Holds the commit and success frames so showSucceed can make exactly one of them visible.
     */
    private ArrayList<View> frames = new ArrayList<>();

    private String videoId;
    private String videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.activity_complain);

        // 联系方式编辑框
        contactType = (EditText) findViewById(R.id.contact_type);

        // 视频投诉提交框
        commitFrame = findViewById(R.id.commit_frame);
        frames.add(commitFrame);

        // 视频投诉成功后提交框
        commitSucceedFrame = findViewById(R.id.succeed_frame);
        frames.add(commitSucceedFrame);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra leaves null, and that null is passed as-is to the report.
        videoId = intent.getStringExtra("id");
        videoTitle = intent.getStringExtra("title");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.btn_back:
                // 投诉成功
            case R.id.complain_succeed:
                // Back and complain-succeed share this branch by falling through from the back
                // case.
                closeActivity();
                break;

            // 提交
            case R.id.complain_commit:
                verifyContact();
                break;

            default:
                BDLog.i(TAG, "Error click id");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Static, with a weak reference, so the delayed post does not keep a destroyed activity alive;
     * if the activity has been collected, run does nothing.
     */
    private static class CloseActivityRunnable implements Runnable {
        private WeakReference<Activity> activity;

        CloseActivityRunnable(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activity.get() != null) {
                activity.get().finish();
                // Called right after finish to replace the exit animation with a slide to the
                // right.
                activity.get().overridePendingTransition(R.anim.activity_no_anim,
                        R.anim.slide_out_to_right);
            }
        }
    }

    /** 关闭Activity */
    private void closeActivity() {
        KeyboardUtil.hideKeyboard(this);
        CloseActivityRunnable runnable = new CloseActivityRunnable(this);
        // Each call posts its own delayed close, so repeated presses within 200 ms post several.
        new Handler().postDelayed(runnable, 200);
    }

    /**
     * 校验联系方式
     */
    private void verifyContact() {
        String content = contactType.getText().toString();
        // Whitespace-only input, such as three spaces, trims to empty and gets the empty-contact
        // toast.
        if (content.compareTo("") != 0 && !content.trim().isEmpty()) {
            if(NetStatus.checkIsConnected(this)) {
                // The success frame is shown before the report call is made.
                showSucceed(R.id.succeed_frame);
                // 上报投诉
                ReportHelper.reportComplain(videoId, videoTitle, content);
            } else {
                ToastHelper.showToast(
                        new ToastHelper.ToastBuilder(this).text(R.string.text_network_disconnect),
                        true);
            }

        } else {
            ToastHelper.showToast(
                    new ToastHelper.ToastBuilder(this).text(R.string.text_empty_contact), true);
        }
    }

    /**
     * 隐藏键盘并只显示指定的框
     */
    private void showSucceed(int viewId) {
        KeyboardUtil.hideKeyboard(this);
        for (View view : frames) {
            if (viewId == view.getId()) {
                view.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the hidden frame's layout space, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
