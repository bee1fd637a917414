package com.baidu.roocontroller.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.FeedbackActivity;
import com.baidu.roocontroller.activity.LocalEntranceActivity;
import com.baidu.roocontroller.activity.MainActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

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

    @Before
    public void idlePoster() throws Exception {
        com.baidu.roocontroller.activity.StartTest.idleMainThreadPoster();
    }

    // Home starts the push service; a notification click opens the page its custom content names.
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

    // A push naming a video shows a notification in the app's layout; tapping it opens the video's detail
    // page, and the arrival and the open are reported.
    @Test
    public void pushShowsANotificationThatOpensTheVideo() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        StatService.RECORDS.clear();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "新片上线").putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "点此观看")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"video_detail\",\"id\":\"123\",\"videotype\":\"Movie\"}"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // The shade, drawn over home.
        ViewGroup screen = (ViewGroup) main.findViewById(android.R.id.content);
        View shade = notification.contentView.apply(app, screen);
        screen.addView(shade);
        TextView title = (TextView) shade.findViewById(R.id.notification_title);
        assertTrue(title.isShown() && shade.findViewById(R.id.notification_text).isShown());
        assertEquals("新片上线", title.getText().toString());
        assertEquals("点此观看", ((TextView) shade.findViewById(R.id.notification_text)).getText().toString());

        Shadows.shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent detail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("123", detail.getStringExtra("id"));
        List<String> events = new ArrayList<String>();
        for (StatService.Record r : StatService.RECORDS) {
            if (r.kind.equals("event")) {
                events.add(r.id);
            }
        }
        assertEquals("[push_arrive, open_push]", events.toString());
    }
}
