package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void stop() {
        StartTest.serverDown();
    }

    // The server's picture with its countdown on the next start; a tap opens home, which follows the jump URL to the theme page.
    @Test
    public void serverPictureLeadsToItsTheme() throws Exception {
        StartTest.serverUp();
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.VISIBLE, first.get().logo.getVisibility());
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return !AppConfig.INSTANCE.getValue("https://daishuapi.baidu.com/api/sundry?subject=boot_screen&version=2.6", "uselogo").equals("uselogo");
            }
        });
        first.pause().stop().destroy();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartTest.idle(0);
        assertEquals(View.INVISIBLE, second.logo.getVisibility());
        assertEquals("3 跳过", second.directIn.getText().toString());
        assertTrue(second.splashImg.isShown() && second.directIn.isShown());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 跳过", second.directIn.getText().toString());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        second.splashImg.performClick();
        Intent main = Shadows.shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent theme = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        final ThemeActivity page = Robolectric.buildActivity(ThemeActivity.class, theme).setup().get();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return ((TextView) page.findViewById(R.id.theme_title)).getText().toString().equals("周末影院");
            }
        });
        assertTrue(StartTest.shows(page.getWindow().getDecorView(), "时间之门"));
    }
}
