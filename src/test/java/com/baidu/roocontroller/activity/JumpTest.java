package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.utils.JumpFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    private static Intent jump(Activity from, String info) {
        JumpFactory.INSTANCE.getJumper(from, info).onClick(null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    // Jump strings of banners and posters: a bare id and a detail link open the detail page of the id, a
    // topic link (even one naming detail_page too) the theme page, any other link the web page.
    @Test
    public void jumpStringsReachTheirPages() {
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent bare = jump(home, "1006");
        assertEquals(VideoDetailActivity.class.getName(), bare.getComponent().getClassName());
        assertEquals("1006", bare.getStringExtra("id"));
        Intent detail = jump(home, "https://media.example/api/resourceinfo?scene=detail_page&version=2.6&id=2005");
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2005", detail.getStringExtra("id"));
        String topic = "https://daishuapi.baidu.com/api/sundry?subject=special_topic&scene=detail_page&id=1";
        Intent theme = jump(home, topic);
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(topic, theme.getStringExtra("theme_url"));
        Intent web = jump(home, "https://www.example.com/promo");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/promo", web.getStringExtra(WebActivity.EXTRA_URL));
    }
}
