package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @After
    public void stop() {
        StartTest.serverDown();
    }

    // "美剧" on home's TV tab opens the filter page with the American series.
    @Test
    public void filterFromHomeListsItsTitles() throws Exception {
        StartTest.serverUp();
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "美剧" button on the TV tab (dsj_header) calls MainActivity.onClick with its id.
        View button = new View(home);
        button.setId(R.id.to_america_tv);
        home.onClick(button);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        final FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return StartTest.shows(filter.findViewById(R.id.filter_content), "纽约夜班")
                        && !StartTest.shows(filter.findViewById(R.id.filter_content), "长河明月")
                        && filter.findViewById(R.id.default_region_check) != null;
            }
        });
        assertEquals("美国", ((RadioButton) filter.findViewById(R.id.default_region_check)).getText().toString());
        assertTrue(((RadioButton) filter.findViewById(R.id.default_region_check)).isChecked());
    }
}
