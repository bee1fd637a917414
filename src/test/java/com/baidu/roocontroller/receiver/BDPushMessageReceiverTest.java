package com.baidu.roocontroller.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.roocontroller.activity.FeedbackActivity;
import com.baidu.roocontroller.activity.LocalEntranceActivity;
import com.baidu.roocontroller.activity.MainActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BDPushMessageReceiverTest {

    static Intent click(String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "t").putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "d")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    // J25: home starts the push service; a notification click opens the page its custom content names.
    @Test
    public void pushStartsAndClicksOpenPages() {
        PushManager.stopWork(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushManager.started);
        assertFalse(BDPushMessageReceiver.getChannelId().isEmpty());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent detail = click("{\"type\":\"video_detail\",\"id\":\"123\",\"videotype\":\"Movie\"}");
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("123", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("reportpush", false));

        Intent web = click("{\"type\":\"external_links\",\"url\":\"http://127.0.0.1:1/page\"}");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/page", web.getStringExtra(WebActivity.EXTRA_URL));

        Intent feedback = click("{\"type\":\"internal_page\",\"page\":\"feedback\"}");
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        Robolectric.buildActivity(FeedbackActivity.class, feedback).setup();

        Intent local = click("{\"type\":\"internal_page\",\"page\":\"local\"}");
        assertEquals(LocalEntranceActivity.class.getName(), local.getComponent().getClassName());
        Robolectric.buildActivity(LocalEntranceActivity.class, local).setup();

        assertNull(click("{\"type\":\"internal_page\",\"page\":\"other\"}"));
    }
}
