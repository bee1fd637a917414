/*
 * Shows six settings checkboxes, each mirroring a boolean AppConfig entry that reads as true when
 * unset. onCreate loads every stored value into its box first and attaches the shared listener
 * last, so the initial setChecked calls neither write back nor report. After that, each toggle
 * goes through CheckChangeListener, which stores the new value and, for some boxes, sends a report
 * or opens or closes the push SDK. Toggling lock-screen control also animates the hands-up wake-up
 * row between zero height and layoutHeight, and the row starts collapsed when lock-screen control
 * is stored as off.
 */
package com.baidu.roocontroller.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.receiver.BDPushSDKUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;

public class SubSettingActivity extends SIBaseActivity {

    private CheckBox mKeySoundCheck;
    private CheckBox mKeyVibrateCheck;
    private CheckBox mHandsUpWakeUpCheck;
    private CheckBox mLockScreenCtrlCheck;
    private CheckBox mQuickCtrlCheck;
    private CheckBox mBDYPushCheck;
    private View wakeupLayout;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CheckChangeListener();
    /**
     * Full pixel height of the wake-up row, set on each onCreate; static, so it is shared by every
     * instance of this screen.
     */
    private static int layoutHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTintColor(R.color.colorMainTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_setting);

        layoutHeight = LocalDisplay.dp2px(56);

        mKeySoundCheck = (CheckBox) findViewById(R.id.cbx_setting_voice);
        boolean value = AppConfig.INSTANCE.getValue(AppConfig.Type.KeyVoice, true);
        mKeySoundCheck.setChecked(value);

        mKeyVibrateCheck = (CheckBox) findViewById(R.id.cbx_setting_vibrate);
        value = AppConfig.INSTANCE.getValue(AppConfig.Type.KeyVibrate, true);
        mKeyVibrateCheck.setChecked(value);

        mQuickCtrlCheck = (CheckBox) findViewById(R.id.cbx_quickctrl);
        value = AppConfig.INSTANCE.getValue(AppConfig.Type.QuickCtrl, true);
        mQuickCtrlCheck.setChecked(value);

        // Kept in its own variable because it also decides below whether the wake-up row starts
        // collapsed.
        boolean lockScreenCtrl = AppConfig.INSTANCE.getValue(AppConfig.Type.LockScreenCtrl, true);
        mLockScreenCtrlCheck = (CheckBox) findViewById(R.id.cbx_lockscreenctrl);
        mLockScreenCtrlCheck.setChecked(lockScreenCtrl);

        mBDYPushCheck = (CheckBox) findViewById(R.id.cbx_setting_bdypush);
        value = AppConfig.INSTANCE.getValue(AppConfig.Type.BDYPushService, true);
        mBDYPushCheck.setChecked(value);

        wakeupLayout = findViewById(R.id.wakeup_layout);
        mHandsUpWakeUpCheck = (CheckBox) findViewById(R.id.cbx_wakeup);
        value = AppConfig.INSTANCE.getValue(AppConfig.Type.HandsUpWakeup, true);
        mHandsUpWakeUpCheck.setChecked(value);

        // Collapses the row at once, without animation; when the option is on, the row keeps
        // whatever height the layout gives it.
        if (!lockScreenCtrl) {
            setWakeupLayoutHeight(0);
        }
        // Attached only after every box holds its stored state, so none of those setChecked calls
        // reach the listener.
        setListener();
    }

    public void onClick(View view)
    {
        // Only the back button and the about row do anything; any other view id is ignored.
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.rl_setting_about:
        {
            startActivity(new Intent(this, AboutActivity.class));
            break;
        }
        default:
            break;
        }
    }

    private void setListener() {
        mKeySoundCheck.setOnCheckedChangeListener(checkedListener);
        mKeyVibrateCheck.setOnCheckedChangeListener(checkedListener);
        mHandsUpWakeUpCheck.setOnCheckedChangeListener(checkedListener);
        mLockScreenCtrlCheck.setOnCheckedChangeListener(checkedListener);
        mQuickCtrlCheck.setOnCheckedChangeListener(checkedListener);
        mBDYPushCheck.setOnCheckedChangeListener(checkedListener);
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // One listener serves all six boxes, so the box is told apart by comparing view ids.
            int id = compoundButton.getId();
            if (id == mKeySoundCheck.getId()) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.KeyVoice, isChecked);
            } else if (id == mKeyVibrateCheck.getId()) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.KeyVibrate, isChecked);
            } else if (id == mHandsUpWakeUpCheck.getId()) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.HandsUpWakeup, isChecked);
                ReportHelper.reportOnOrOffAwaken(isChecked);
            } else if (id == mLockScreenCtrlCheck.getId()) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.LockScreenCtrl, isChecked);
                // The report carries the wake-up box's current state along with the new
                // lock-screen state.
                ReportHelper.reportOnOrOffLockController(isChecked, mHandsUpWakeUpCheck.isChecked());
                showHandsUpWakeupLayout(isChecked);
                // When lock-screen control is re-enabled, the wake-up box is re-synced from
                // storage. setChecked calls the listener again only if the state actually changes,
                // and then it stores the same value and reports it.
                if (isChecked) {
                    boolean value = AppConfig.INSTANCE.getValue(AppConfig.Type.HandsUpWakeup, true);
                    mHandsUpWakeUpCheck.setChecked(value);
                }
            } else if (id == mQuickCtrlCheck.getId()) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.QuickCtrl, isChecked);
                ReportHelper.reportOnOrOffNotifyController(isChecked);
            } else if (id == mBDYPushCheck.getId()) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.BDYPushService, isChecked);
                // The push SDK is opened or closed to match the box, right after the value is
                // stored.
                if (isChecked) {
                    BDPushSDKUtil.INSTANCE.open();
                } else {
                    BDPushSDKUtil.INSTANCE.close();
                }
            }
        }
    }

    private void showHandsUpWakeupLayout(boolean show) {
        int height = show ? layoutHeight : 0;
        smoothScrollTo(height);
    }

    /**
     * 以动画方式把 wakeupLayout 的高度变为给定 height
     * @param height 目标高度
     */
    private void smoothScrollTo(int height)
    {
        ValueAnimator animator = ValueAnimator.ofInt(getWakeupLayoutHeight(), height);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setWakeupLayoutHeight((Integer)animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setWakeupLayoutHeight(int height) {
        // Negative values, such as the layout-params constants for match_parent and wrap_content,
        // become 0.
        int newHeight = height < 0 ? 0 : height;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wakeupLayout.getLayoutParams();
        layoutParams.height = newHeight;
        wakeupLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns the raw layout-params height, which can be a negative layout constant rather than a
     * pixel size.
     */
    private int getWakeupLayoutHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wakeupLayout.getLayoutParams();
        return layoutParams.height;
    }

}
