package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.mask.disconnectmask.DisconnectMaskView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DisconnectMaskTest {

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
    }

    // With no TV the home screen shows the disconnect mask; a tap opens ConnectActivity (entrance 1) and is reported.
    @Test
    public void maskOpensConnect() throws Exception {
        Activity main = ConnectActivityTest.home();
        final View mask = find(main.getWindow().getDecorView(), DisconnectMaskView.class);
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return mask.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(StartTest.shows(mask, "未连接电视，点击连接"));
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
        }
        StatService.RECORDS.clear();
        mask.performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("entrance", -1));
        assertEquals("non connect window", StatService.RECORDS.get(0).label);
    }
}
