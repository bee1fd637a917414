package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.HistoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void stop() {
        StartTest.serverDown();
    }

    // A title watched on the TV is listed in the history opened from settings; a tap opens its
    // detail page, and "clear" empties the list.
    @Test
    public void historyListsOpensAndClears() {
        // What the detail page records after "watch on TV" succeeds.
        HistoryUtil.INSTANCE.addVideoHistory("1002", "伦敦迷雾", "https://images.example/video/p1002.jpg", "3");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_history_about).performClick();
        final Activity history = ConnectActivityTest.open(setting);
        assertEquals(HistoryActivity.class, history.getClass());
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.video_history);
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return StartTest.shows(list, "伦敦迷雾");
            }
        });
        list.getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("id"));

        history.findViewById(R.id.history_video_delete).performClick();
        StartTest.idle(100);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) history).getSupportFragmentManager()
                .findFragmentByTag("deletehis");
        dialog.getDialog().findViewById(R.id.sure_button).performClick();
        StartTest.idle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(HistoryUtil.INSTANCE.getHistories().isEmpty());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.history_video_delete).getVisibility());
        ConnectActivityTest.close(history);
    }

    // A title the server no longer has shows no data on its page, and leaving that page by its
    // back button drops it from the history.
    @Test
    public void aDroppedTitleLeavesTheHistory() throws Exception {
        StartTest.serverUp();
        HistoryUtil.INSTANCE.addVideoHistory("9001", "已下架", "https://images.example/video/p9001.jpg", "1");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_history_about).performClick();
        final Activity history = ConnectActivityTest.open(setting);
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.video_history);
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return StartTest.shows(list, "已下架");
            }
        });
        list.getChildAt(0).performClick();
        final Activity detail = ConnectActivityTest.open(history);
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return detail.findViewById(R.id.sub_dataerrorview).isShown();
            }
        });
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
        Shadows.shadowOf(history).receiveResult(detail.getIntent(), Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        StartTest.idle(100);
        assertTrue(HistoryUtil.INSTANCE.getHistories().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
