package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocore.utils.DebugUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubSettingActivityTest {

    static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(StartTest.classOf(next), next).setup().get();
    }

    static CheckBox box(Activity a, int id) {
        return (CheckBox) a.findViewById(id);
    }

    // Each switch is kept and acted on; five taps on About open the test tools.
    @Test
    public void switchesKeptAndActedOn() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity sub = open(setting, R.id.rl_setting);
        int[] boxes = {R.id.cbx_setting_voice, R.id.cbx_setting_vibrate, R.id.cbx_quickctrl, R.id.cbx_wakeup,
                R.id.cbx_lockscreenctrl, R.id.cbx_setting_bdypush};
        PushManager.startWork(sub, 0, "key");
        for (int id : boxes) {
            assertTrue(box(sub, id).isChecked());
            box(sub, id).performClick();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(PushManager.started);
        assertFalse(AppConfig.INSTANCE.getValue(AppConfig.Type.HandsUpWakeup, true));
        assertEquals(0, sub.findViewById(R.id.wakeup_layout).getLayoutParams().height);

        Activity again = Robolectric.buildActivity(SubSettingActivity.class).setup().get();
        for (int id : boxes) {
            assertFalse(box(again, id).isChecked());
        }
        box(again, R.id.cbx_setting_bdypush).performClick();
        assertTrue(PushManager.started);

        // Key vibration off: a remote key press does not vibrate.
        Activity remote = Robolectric.buildActivity(TelecontrollerActivity.class).setup().get();
        remote.findViewById(R.id.btn_home).performClick();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        box(again, R.id.cbx_setting_vibrate).performClick();
        remote.findViewById(R.id.btn_home).performClick();
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());

        Activity about = open(again, R.id.rl_setting_about);
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.cb_about_bg).performClick();
        }
        assertEquals(ShowTestToolsActivity.class.getName(),
                Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DebugUtil.isSuperMode());
    }

    // The test tools open the net test, whose ping of an address on this machine shows its result.
    @Test
    public void netTestPingsThisMachine() {
        Activity tools = Robolectric.buildActivity(ShowTestToolsActivity.class).setup().get();
        Activity net = open(tools, R.id.net_test);
        ViewGroup page = (ViewGroup) net.findViewById(R.id.ip1).getParent().getParent();
        View ping = page.getChildAt(page.getChildCount() - 1);
        ping.performClick();
        assertEquals("请填充ip", ShadowToast.getTextOfLatestToast());
        final Toast empty = ShadowToast.getLatestToast();
        String[] parts = {"127", "0", "0", "1"};
        int[] fields = {R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) net.findViewById(fields[i])).setText(parts[i]);
        }
        ping.performClick();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return ShadowToast.getLatestToast() != empty && "通过".equals(ShareTest.toast());
            }
        });
    }

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void leaveSuperMode() {
        DebugUtil.setSuperMode(false);
    }
}
