package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertTrue;

import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SIBaseActivityTest {

    static boolean recorded(String kind, String id, String label) {
        synchronized (StatService.RECORDS) {
            for (StatService.Record r : StatService.RECORDS) {
                if (r.kind.equals(kind) && r.id.equals(id) && (label == null || label.equals(r.label))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Page starts and ends and the ReportHelper events reach Mobstat.
    @Test
    public void pagesAndEventsReachMobstat() {
        StatService.RECORDS.clear();
        AppConfig.INSTANCE.setBool(AppConfig.Type.KeyVibrate, false);
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        StartTest.launch(1);
        assertTrue(recorded("event", "set", "voice_on"));
        assertTrue(recorded("event", "set", "shock_off"));
        assertTrue(recorded("pageStart", MainActivity.class.getName(), null));

        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        setting.get().findViewById(R.id.rl_setting).performClick();
        assertTrue(recorded("event", "my_page_click", "set"));
        setting.pause();
        assertTrue(recorded("pageStart", SettingActivity.class.getName(), null));
        assertTrue(recorded("pageEnd", SettingActivity.class.getName(), null));
    }
}
