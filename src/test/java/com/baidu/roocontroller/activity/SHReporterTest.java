package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.receiver.BDPushMessageReceiver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CatalogueServer;
import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class SHReporterTest {

    /** The data of the last pack with this cmdid that reached the report endpoint, or null. */
    static JsonObject pack(int cmdid) {
        JsonObject found = null;
        for (CatalogueServer.Request r : CatalogueServer.requests()) {
            if (r.method.equals("POST") && r.path.equals("/report")) {
                JsonObject p = new JsonParser().parse(r.body).getAsJsonObject();
                if (p.get("cmdid").getAsInt() == cmdid) {
                    found = p.getAsJsonObject("data");
                }
            }
        }
        return found;
    }

    static Callable<Boolean> sent(final int cmdid) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return pack(cmdid) != null;
            }
        };
    }

    @After
    public void stop() {
        ConnectActivityTest.stopAll();
        StartTest.serverDown();
    }

    // The start pack, failed while the server is down, is resent once it is up; a detail page's
    // click and projection packs follow.
    @Test
    public void packsReachReportServerAndFailedOneIsResent() throws Exception {
        TvServer.start("RooMediaRender");
        Activity main = ConnectActivityTest.home();
        StartTest.idle(1000);
        StartTest.serverUp();
        ConnectActivityTest.await("the start pack resent", 15, sent(3350));
        assertEquals(1, pack(3350).get("repeat").getAsInt());
        assertEquals("Android", pack(3350).get("o").getAsString());

        ConnectActivityTest.connect(main);
        final Activity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("id", "1004").putExtra("openpath", "Search")).setup().get();
        ConnectActivityTest.await("the detail click pack", 10, sent(3351));
        JsonObject click = pack(3351);
        assertFalse(click.has("repeat"));
        assertEquals("1004", click.get("video_id").getAsString());
        assertEquals("纽约夜班", new String(Base64.decode(click.get("video_name").getAsString(), Base64.NO_WRAP)));
        assertEquals(BDPushMessageReceiver.getChannelId(), click.get("bdy_id").getAsString());

        detail.findViewById(R.id.view_play).performClick();
        ConnectActivityTest.await("the projection pack", 10, sent(3352));
        assertEquals("1", pack(3352).get("video_episodes").getAsString());
    }
}
