package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.utils.HistoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void stop() {
        ConnectActivityTest.stopAll();
        StartTest.serverDown();
    }

    /** Opens the detail page of the id as a poster on home does, and waits for the server's data. */
    static VideoDetailActivity detail(Activity from, String id, final String title) {
        VideoDetailActivity.startActivity(from, id, PageOpenPath.Recommend);
        final VideoDetailActivity page = (VideoDetailActivity) ConnectActivityTest.open(from);
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return ((TextView) page.findViewById(R.id.tv_video_title)).getText().toString().equals(title);
            }
        });
        return page;
    }

    // The detail page shows the server's info, sources and episodes; its "watch on TV" button with
    // no TV connected opens ConnectActivity.
    @Test
    public void detailShowsTheTitleAndAsksForATv() throws Exception {
        StartTest.serverUp();
        VideoDetailActivity page = detail(StartTest.launch(1), "1006", "长河明月");
        assertEquals(2, ((Spinner) page.findViewById(R.id.spinner)).getAdapter().getCount());
        assertEquals("每周一至周四更新，更新至第6集",
                ((TextView) page.findViewById(R.id.tv_video_update_info)).getText().toString());
        RecyclerView episodes = (RecyclerView) page.findViewById(R.id.video_series_list);
        assertEquals(6, episodes.getAdapter().getItemCount());
        assertTrue(StartTest.shows(page.findViewById(R.id.view_pager), "边城少年与女医官的江湖故事。"));
        assertTrue(page.findViewById(R.id.btn_play).isShown());
        page.findViewById(R.id.btn_play).performClick();
        StartTest.idle(100);
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("entrance", 0));
    }

    // With a TV connected, the "watch on TV" button on a title whose source is a web page opens that page
    // in WebActivity, and the title goes into the history.
    @Test
    public void watchingAWebSourceOpensItsPage() throws Exception {
        StartTest.serverUp();
        TvServer.start("RooMediaRender");
        Activity home = ConnectActivityTest.home();
        ConnectActivityTest.connect(home);
        VideoDetailActivity page = detail(home, "1002", "伦敦迷雾");
        assertTrue(page.findViewById(R.id.btn_play).isShown());
        page.findViewById(R.id.btn_play).performClick();
        StartTest.idle(100);
        Intent web = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://v.example/tv/1002/1.html", web.getStringExtra(WebActivity.EXTRA_URL));
        assertTrue(HistoryUtil.INSTANCE.getHistories().toString().contains("id=1002&title="));
    }

    // The complaint page opened from the detail's info tab refuses an empty contact and reports a
    // filled one.
    @Test
    public void complaintNeedsAContact() throws Exception {
        StartTest.serverUp();
        VideoDetailActivity page = detail(StartTest.launch(1), "2005", "时间之门");
        page.findViewById(R.id.tv_complain).performClick();
        Activity complain = ConnectActivityTest.open(page);
        assertEquals(ComplainActivity.class, complain.getClass());
        complain.findViewById(R.id.complain_commit).performClick();
        assertEquals(complain.getString(R.string.text_empty_contact), text(ShadowToast.getLatestToast()));
        ((EditText) complain.findViewById(R.id.contact_type)).setText("reader@example.com");
        complain.findViewById(R.id.complain_commit).performClick();
        assertTrue(complain.findViewById(R.id.succeed_frame).isShown());
        boolean reported = false;
        for (StatService.Record r : StatService.RECORDS) {
            reported |= "copyright_complaint".equals(r.id) && "2005**时间之门**reader@example.com".equals(r.label);
        }
        assertTrue(reported);
    }

    // A variety show's source that has no episodes yet, chosen in the source list, empties the
    // episode list.
    @Test
    public void aSourceWithoutEpisodesEmptiesTheList() throws Exception {
        StartTest.serverUp();
        VideoDetailActivity page = detail(StartTest.launch(1), "3001", "笑声不断");
        RecyclerView episodes = (RecyclerView) page.findViewById(R.id.video_series_list);
        StartTest.idle(100);
        assertEquals(2, episodes.getChildCount());
        ((Spinner) page.findViewById(R.id.spinner)).setSelection(1);
        StartTest.idle(100);
        assertEquals(0, episodes.getChildCount());
    }

    static String text(android.widget.Toast toast) {
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
