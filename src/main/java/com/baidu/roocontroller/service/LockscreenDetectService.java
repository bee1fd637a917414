/*
 * Runs a service that reacts to screen and unlock broadcasts while a controller connection is up.
 * On screen-off it opens LockScreenActivity. On unlock with a secure keyguard it asks that
 * activity to finish. On screen-on it records a report. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the service.
 */
package com.baidu.roocontroller.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.utils.PhoneUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;

import org.greenrobot.eventbus.EventBus;

public class LockscreenDetectService extends Service {

    private String TAG = "LockscreenDetectService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BDLog.i(TAG, "onCreate");
        initScreenOffReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BDLog.i(TAG, "onDestroy");
        cancelScreenOffReceiver();
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is gated on all of these: connected, key control supported,
            // clickLockActivityClose unset, the LockScreenCtrl setting on (it defaults to true),
            // no music playing, and the manufacturer check false.
            if (ControllerManager.instance.isConnect() && ControllerManager.instance.isSupportKeyControl()
                    && !ControllerManager.instance.clickLockActivityClose
                    && AppConfig.INSTANCE.getValue(AppConfig.Type.LockScreenCtrl, true)
                    && !isMusicPlay() && !isMiPhone()) {

                //close the double lock screen.
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The API level check guards isKeyguardSecure, which needs Jelly Bean. Only a
                    // secure keyguard triggers the finish event.
                    KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    boolean secure = mKeyguardManager.isKeyguardSecure();
                    if (secure) {
                        EventBus.getDefault().post(new LockScreenActivity.FinishEvent());
                    }
                }

                //展示 lockscreen activity
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    BDLog.i(TAG, "LockscreenDetectService ACTION_SCREEN_OFF");
                    Intent lockScreenIntent = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK is needed to start an activity from a service context.
                    // EXCLUDE_FROM_RECENTS keeps the lock activity out of the recent apps list.
                    lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    LockscreenDetectService.this.startActivity(lockScreenIntent);
                    // Resets two ReportHelper flags each time the lock screen is shown.
                    ReportHelper.isHandUpAwake = false;
                    ReportHelper.USED_LOCK_WHEN_SHOW = false;
                }

                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    ReportHelper.reportLockControlModelShow();
                }

            }


        }
    };

    private void initScreenOffReceiver() {
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        // 监听锁屏操作
        screenOffFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // the receiver is registered here rather than in the manifest.
        LockscreenDetectService.this.registerReceiver(this.screenOffReceiver, screenOffFilter);
    }

    private void cancelScreenOffReceiver() {
        unregisterReceiver(this.screenOffReceiver);
    }

    /**
     * Any active music stream counts as playing and suppresses the lock screen.
     */
    private boolean isMusicPlay() {
        boolean isPlaying = false;
        AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager.isMusicActive()) {
            BDLog.i(TAG, "Music is playing");
            isPlaying = true;
        } else {
            BDLog.i(TAG, "Music is not playing");
        }
        return isPlaying;
    }

    /**
     * Compares the manufacturer string exactly, case-sensitively, against a fixed value.
     */
    private boolean isMiPhone() {
        boolean isMiPhone = false;
        String brand = PhoneUtil.getManufacturer();
        if (brand.compareTo("Xiaomi") == 0) {
            BDLog.i(TAG, "It is Mi Phone");
            isMiPhone = true;
        } else {
            BDLog.i(TAG, "It is not Mi Phone");
        }
        return isMiPhone;
    }
}
