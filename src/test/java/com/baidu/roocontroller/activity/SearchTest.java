package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void stop() {
        StartTest.serverDown();
    }

    // From home's search bar, a typed word lists the matching titles; a word nothing matches shows "no result"
    // and the server's recommendations.
    @Test
    public void typedSearchShowsResultsOrNothing() throws Exception {
        StartTest.serverUp();
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onClickSearch(null);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_key_text)).setText("纽约");
        search.findViewById(R.id.search_enter_btn).performClick();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return StartTest.shows(search.findViewById(R.id.search_content_listview), "纽约夜班");
            }
        });
        ((EditText) search.findViewById(R.id.search_key_text)).setText("无此片名");
        search.findViewById(R.id.search_enter_btn).performClick();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return search.findViewById(R.id.tv_note).isShown()
                        && StartTest.shows(search.findViewById(R.id.recommend_listview), "长河明月");
            }
        });
        assertTrue(search.findViewById(R.id.recommend_listview).isShown());
    }

    // A misspelt word shows the corrected one in a tip; the next search, found as typed, shows no tip.
    @Test
    public void correctionTipGoesWithTheNextSearch() throws Exception {
        StartTest.serverUp();
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_key_text)).setText("纽约夜斑");
        search.findViewById(R.id.search_enter_btn).performClick();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return search.findViewById(R.id.text_note).isShown()
                        && StartTest.shows(search.findViewById(R.id.text_note), "已为您搜索纽约夜班，仍然搜索 纽约夜斑");
            }
        });
        ((EditText) search.findViewById(R.id.search_key_text)).setText("长河");
        search.findViewById(R.id.search_enter_btn).performClick();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return StartTest.shows(search.findViewById(R.id.search_content_listview), "长河明月");
            }
        });
        assertFalse(search.findViewById(R.id.text_note).isShown());
    }

    // A spoken search for films from a year on (a begin with no end) opens with its words shown.
    @Test
    public void spokenSearchFromAYearIsShown() throws Exception {
        StartTest.serverUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("multikey", "&category=movie&begin=2010");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("电影 2010", ((EditText) search.findViewById(R.id.search_key_text)).getText().toString());
    }
}
