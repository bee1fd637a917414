package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.roocontroller.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import standin.CatalogueServer;
import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    static void press(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** Holds the remote's speak button while the engine hears the text, then releases it. */
    static void say(Activity remote, String text) {
        System.setProperty("speech.text", text);
        View speak = remote.findViewById(R.id.btn_speak);
        press(speak, MotionEvent.ACTION_DOWN);
        StartTest.idle(600);
        press(speak, MotionEvent.ACTION_UP);
    }

    /** Home, connected to a Dumi TV with the helper, with the catalogue up and the microphone allowed; returns the remote. */
    static Activity connectedRemote() throws Exception {
        StartTest.serverUp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("RooMediaRender");
        ConnectActivityTest.connect(main);
        return TelecontrollerActivityTest.openRemote(main);
    }

    static int commands() {
        int n = 0;
        for (CatalogueServer.Request r : CatalogueServer.requests()) {
            n += r.path.endsWith("/roocommand") ? 1 : 0;
        }
        return n;
    }

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
        StartTest.serverDown();
    }

    // J16: the microphone is asked for, no TV leads to connect; then spoken commands reach the TV
    // as keys, a search opens SearchActivity with the voice fields, and a short press cancels.
    @Test
    public void spokenCommandsReachTheTv() throws Exception {
        Activity main = ConnectActivityTest.home();
        Activity remote = TelecontrollerActivityTest.openRemote(main);
        View speak = remote.findViewById(R.id.btn_speak);
        press(speak, MotionEvent.ACTION_DOWN);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(remote).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StartTest.idle(600);
        press(speak, MotionEvent.ACTION_DOWN);
        assertEquals(ConnectActivity.class.getName(), Shadows.shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        ConnectActivityTest.close(remote);

        StartTest.serverUp();
        ConnectActivityTest.restart("RooMediaRender");
        ConnectActivityTest.connect(main);
        remote = TelecontrollerActivityTest.openRemote(main);
        say(remote, "音量增加两格");
        ConnectActivityTest.await("two volume-up keys and the executed notice", 5, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.keys("dumi").toString().equals("[509, 509]")
                        && TvServer.received.toString().contains("\"intent\":1,\"title\":\"已执行<b>音量增加两格");
            }
        });

        final Activity r = remote;
        final Intent[] search = new Intent[1];
        say(remote, "搜索林清远的电视剧");
        ConnectActivityTest.await("SearchActivity", 5, new Callable<Boolean>() {
            public Boolean call() {
                for (Intent next; search[0] == null && (next = Shadows.shadowOf(r).getNextStartedActivity()) != null; ) {
                    search[0] = next.getComponent() != null && next.getComponent().getClassName().equals(SearchActivity.class.getName()) ? next : null;
                }
                return search[0] != null;
            }
        });
        assertEquals("&actors=林清远&category=tv", search[0].getStringExtra("multikey"));

        int before = commands();
        TvServer.received.clear();
        StartTest.idle(3000);
        System.setProperty("speech.text", "音量增加");
        press(speak = remote.findViewById(R.id.btn_speak), MotionEvent.ACTION_DOWN);
        press(speak, MotionEvent.ACTION_UP);
        ConnectActivityTest.await("the hide notice", 5, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.received.toString().contains("\"intent\":2");
            }
        });
        StartTest.idle(1000);
        assertEquals(before, commands());
        assertTrue(TvServer.keys("dumi").isEmpty());
    }
}
