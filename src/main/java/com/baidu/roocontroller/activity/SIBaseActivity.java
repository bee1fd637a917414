/*
 * Acts as the base activity. Its onCreate initialises LocalDisplay, tints the status bar in
 * portrait, sends volume keys to the music stream and registers with EventBus, and onDestroy
 * unregisters. It tracks pause and destroy state and reports resume and pause to StatService.
 * Static helpers switch the status-bar icons to dark through two vendor-specific window hooks
 * found by reflection, falling back to the platform light-status-bar flag on API 23 and above.
 * statusBarLightMode returns a code for the path that worked, and statusBarDarkMode takes that
 * code to undo it.
 */
package com.baidu.roocontroller.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.common.LocalDisplay;
import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.R;
import com.baidu.roocore.utils.BDLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class SIBaseActivity extends AppCompatActivity {
    private boolean mIsPause;
    private boolean mIsDestroyed;
    /**
     * Subclasses must set this before calling super.onCreate, because initSystemBar reads it
     * there.
     */
    private int mTintColor = R.color.colorTitle;

    public int getTintColor() {
        return mTintColor;
    }

    public void setTintColor(int tintColor) {
        mTintColor = tintColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsPause = false;
        super.onCreate(savedInstanceState);

        // LocalDisplay is initialised before a subclass's code after super.onCreate reads its
        // screen sizes.
        LocalDisplay.init(this);
        initSystemBar();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The guard avoids a second registration, which EventBus rejects with an exception; any
        // failure is swallowed so that the screen still opens.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (Throwable e){/**忽略注册异常**/}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInteractiveEventEvent(Foo event) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * True once onDestroy has run. A screen's Mortar scope, destroyed with it, is then not built
     * again for the lookups that come later, such as its window's removal.
     */
    boolean wasDestroyed() {
        return mIsDestroyed;
    }

    static private class Foo {
    }

    @Override
    protected void onResume() {
        BDLog.i("BaseActivity", "onResume");
        super.onResume();
        // The flag is cleared after super.onResume and set before super.onPause, so isPause reads
        // true from the start of a pause until a resume completes.
        mIsPause = false;
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        BDLog.i("BaseActivity", "onPause");
        StatService.onPause(this);
        mIsPause = true;
        super.onPause();
    }

    public boolean isPause() {
        return mIsPause;
    }

    private void initSystemBar() {
        //沉浸状态栏
        if (getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE) {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19.
            if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);

            tintManager.setStatusBarTintColor(mTintColor);
            // Both calls get a colour resource id; the later resource call resolves the id, so it
            // sets the final tint.
            tintManager.setStatusBarTintResource(mTintColor);

            tintManager.setStatusBarAlpha(1.0f);
            //设置状态栏图标及字体的颜色为黑色
            statusBarLightMode(this);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only this bit changes, and the other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Android状态栏微调，浅色模式即状态栏字体为黑色
     *
     * @param activity
     * @return 1:MIUI 6       2:Flyme       3:android6.0  0:其他列
     */
    public static int statusBarLightMode(Activity activity) {

        int result = 0;
        // Below API 19 it tries nothing and returns 0.
        if (Build.VERSION.SDK_INT >= 19) {

            // The first path that succeeds wins, and the codes 1, 2 and 3 are the same ones
            // statusBarDarkMode accepts.
            if (miUISetStatusBarLightMode(activity.getWindow(), true)) {
                result = 1;
            } else if (flymeSetStatusBarLightMode(activity.getWindow(), true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // setSystemUiVisibility replaces the earlier flags, and this call adds the
                // layout-fullscreen flag alongside the light status bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                result = 3;
            } else {
                result = 0;
            }

        }

        return result;

    }

    /**
     * Type 0 or any unknown code does nothing, and type 3 clears every system UI visibility flag.
     */
    public static void statusBarDarkMode(Activity activity, int type) {

        if (type == 1) {
            miUISetStatusBarLightMode(activity.getWindow(), false);
        } else if (type == 2) {
            flymeSetStatusBarLightMode(activity.getWindow(), false);
        } else if (type == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * This reads a static flag bit and an instance flags field of LayoutParams by reflection; if
     * either is missing, the exception makes it return false, which is how statusBarLightMode
     * moves on to the next path.
     */
    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                BDLog.i("sibase", "");
            }
        }
        return result;
    }

    /**
     * setExtraFlags takes a value and a mask: dark mode passes the flag as both to set it, and
     * light mode passes 0 with the flag as mask to clear it; if the class or method is missing, it
     * returns false.
     */
    public static boolean miUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0,  darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                BDLog.i("sibase", "");
            }
        }
        return result;
    }
}
