package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.utils.HistoryUtil;
import com.baidu.roocontroller.utils.NewContentUtil;
import com.baidu.roocontroller.viewpresenter.AdView;
import com.baidu.roocontroller.viewpresenter.ImageBannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void stop() {
        StartTest.serverDown();
    }

    /** The first view under root of this class, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TextView under root showing the text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The poster of the grid item that shows this title. */
    static View poster(View title) {
        View item = title;
        while (item.findViewById(R.id.video_image_view) == null) {
            item = (View) item.getParent();
        }
        return item.findViewById(R.id.video_image_view);
    }

    // Home shows the five tabs, the server's rows, banners and new-episode reminder; a poster opens
    // its detail page; the variety tab asks for its next page at its end, and stops at the last.
    @Test
    public void homeShowsTheServersCatalogue() throws Exception {
        StartTest.serverUp();
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        // Episode 3 of 长河明月 was watched; the server has 6.
        HistoryUtil.INSTANCE.addVideoHistory("1006", "长河明月", "", "3");
        NewContentUtil.add("1006");
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.main_scroller);
        assertEquals(5, tabs.getTabCount());
        String[] titles = {"推荐", "电视剧", "电影", "综艺", "少儿"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        final ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                ImageBannerView banner = find(pager.getChildAt(0), ImageBannerView.class);
                AdView ad = find(pager.getChildAt(0), AdView.class);
                return StartTest.shows(pager, "《长河明月》更新到第6集")
                        && StartTest.shows(pager, "极地救援")
                        && banner != null && banner.getVisibility() == View.VISIBLE && banner.getAdapter().getCount() == 2
                        && ad != null && ad.getVisibility() == View.VISIBLE;
            }
        });
        poster(text(pager.getChildAt(0), "极地救援")).performClick();
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2006", detail.getStringExtra("id"));

        // 综艺 has four titles: the first page holds them all, the next ask (cursor 4) gets errno -1 and
        // paging ends there.
        pager.setCurrentItem(3);
        final String next = "category=varietyshow&subcategory=hottest&count=10&cursor=4";
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return StartTest.shows(pager, "厨艺大比拼") && count(next) > 0;
            }
        });
        StartTest.idle(1000);
        assertEquals(1, count(next));
    }

    static int count(String q) {
        int n = 0;
        for (CatalogueServer.Request r : CatalogueServer.requests()) {
            if (r.query.contains(q)) {
                n++;
            }
        }
        return n;
    }
}
