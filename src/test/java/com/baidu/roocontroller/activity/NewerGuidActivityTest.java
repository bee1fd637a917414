package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.baidu.roocontroller.R;

@RunWith(RobolectricTestRunner.class)
public class NewerGuidActivityTest {

    // The first start shows the guide, its exit button leads home, the next start goes straight home.
    @Test
    public void guideShowsOnceAndLeadsHome() {
        Activity guide = StartTest.launch(1);
        assertEquals(NewerGuidActivity.class, guide.getClass());

        ((ViewPager) guide.findViewById(R.id.scroll_pic)).setCurrentItem(3, false);
        guide.findViewById(R.id.first_launch_explan_exit).performClick();
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();

        assertEquals(MainActivity.class, StartTest.launch(1).getClass());
    }
}
