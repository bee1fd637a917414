package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.stickybutton.StickyButtonView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mortar.MortarScope;
import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class TelecontrollerActivityTest {

    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps home's sticky remote button and opens the screen it starts. */
    static Activity openRemote(Activity main) {
        touch(find(main.getWindow().getDecorView(), StickyButtonView.class), 5, 5);
        return ConnectActivityTest.open(main);
    }

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
    }

    // Recreated for a configuration change, the remote and the local photos screen still show their
    // views, and each old screen's scope, with the presenters that hold it, goes with it.
    @Test
    public void recreatedScreensLeaveNoScopeBehind() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<TelecontrollerActivity> remote = Robolectric.buildActivity(TelecontrollerActivity.class).setup();
        ActivityController<LocalActivity> local = Robolectric.buildActivity(LocalActivity.class,
                new Intent().putExtra(LocalEntranceActivity.LCL_BTN, R.id.photo)).setup();
        for (ActivityController<? extends Activity> screen : Arrays.<ActivityController<? extends Activity>>asList(remote, local)) {
            String old = screen.get().toString();
            screen.recreate();
            ConnectActivityTest.opened.put(screen.get(), screen);
            assertNull(MortarScope.findChild(app, old));
        }
        assertTrue(remote.get().findViewById(R.id.btn_control_close).isShown());
        assertTrue(local.get().findViewById(R.id.local_title).isShown());
    }

    // Not connected, a key leads to ConnectActivity; connected, the keypad's keys reach the TV as the brand's frames.
    @Test
    public void keysReachTheTvAsEachBrandsFrames() throws Exception {
        Activity main = ConnectActivityTest.home();
        Activity remote = openRemote(main);
        remote.findViewById(R.id.btn_back).performClick();
        assertEquals(ConnectActivity.class.getName(), Shadows.shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        ConnectActivityTest.close(remote);

        String[][] brands = {
                {"RooMediaRender", "dumi", "[505, 506, 511, 509, 500, 504]"},
                {"Media Renderer", "tcl", "[16, 19, 18, 21, 11, 15]"},
                {"Xiaomi MiTV", "mi", "[4, 3, 82, 24, 19, 66]"},
        };
        for (final String[] brand : brands) {
            ConnectActivityTest.restart(brand[0]);
            ConnectActivityTest.connect(main);
            remote = openRemote(main);
            remote.findViewById(R.id.btn_back).performClick();
            remote.findViewById(R.id.btn_home).performClick();
            remote.findViewById(R.id.btn_menu).performClick();
            touch(remote.findViewById(R.id.btn_volumeup), 5, 5);
            View pad = remote.findViewById(R.id.view_control_controller);
            touch(pad, pad.getWidth() / 2f, pad.getHeight() * 0.1f);
            touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
            ConnectActivityTest.await(brand[1] + " keys", 5, new Callable<Boolean>() {
                public Boolean call() {
                    return TvServer.keys(brand[1]).toString().equals(brand[2]);
                }
            });
            ConnectActivityTest.close(remote);
        }
    }

    // A TV with no key support and no helper: the remote shows the unsupported dialog, whose button closes it.
    @Test
    public void tvWithoutKeysShowsTheUnsupportedDialog() throws Exception {
        TvServer.start("default", false);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.connect(main);
        final AppCompatActivity remote = (AppCompatActivity) openRemote(main);
        ConnectActivityTest.await("the dialog", 5, new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) remote.getSupportFragmentManager().findFragmentByTag("unsupport");
                return dialog != null && dialog.getView() != null && StartTest.shows(dialog.getView(),
                        "很抱歉，当前设备“Standin TV”暂不支持手机遥控，但您仍可使用投屏播放功能，尽享影视资源");
            }
        });
        DialogFragment dialog = (DialogFragment) remote.getSupportFragmentManager().findFragmentByTag("unsupport");
        dialog.getView().findViewById(R.id.sure_button).performClick();
        assertTrue(remote.isFinishing());
    }

    // On connect the notification remote appears; its buttons send keys and its icon opens the remote.
    @Test
    public void notificationRemoteSendsKeys() throws Exception {
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("konka-tv");
        ConnectActivityTest.connect(main);
        Context app = RuntimeEnvironment.getApplication();
        Notification n = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14);
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        big.findViewById(R.id.btn_right).performClick();
        big.findViewById(R.id.btn_volumeup).performClick();
        ConnectActivityTest.await("konka keys", 5, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.keys("konka").toString().equals("[106, 115]");
            }
        });
        big.findViewById(R.id.iv_icon).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelecontrollerActivity.class.getName(), Shadows.shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    // When a Xiaomi, Tmall or TCL TV closes the connection, the app notices at once: its reconnect fails and it
    // falls back to casting only, which it announces as connected.
    @Test
    public void aClosedTvIsNoticedAtOnce() throws Exception {
        Activity main = ConnectActivityTest.home();
        for (String model : new String[]{"Xiaomi MiTV", "MagicBox", "Media Renderer"}) {
            ConnectActivityTest.restart(model);
            ConnectActivityTest.connect(main);
            ShadowToast.reset();
            TvServer.stop();
            ConnectActivityTest.await(model + " lost", 3, new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null && ShareTest.toast().equals("已连接Standin TV设备");
                }
            });
        }
    }

    // The progress view follows the TV's position; a seek on it reaches the TV.
    @Test
    public void progressFollowsTheTvAndSeeks() throws Exception {
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("Media Renderer");
        ConnectActivityTest.connect(main);
        TvServer.play("http://127.0.0.1:51535/video.mp4", 90000);
        final Activity remote = openRemote(main);
        final TextView position = (TextView) remote.findViewById(R.id.tv_control_position);
        ConnectActivityTest.await("the TV's position", 8, new Callable<Boolean>() {
            public Boolean call() {
                return position.getText().toString().startsWith("00:01:3")
                        && ((TextView) remote.findViewById(R.id.tv_control_duration)).getText().toString().equals("01:00:00");
            }
        });
        SeekBar bar = (SeekBar) remote.findViewById(R.id.sb_control_progress);
        bar.setProgress(50);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ConnectActivityTest.await("the seek", 8, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.received.toString().contains("<Target>00:30:00</Target>") && position.getText().toString().startsWith("00:30:0");
            }
        });
    }
}
