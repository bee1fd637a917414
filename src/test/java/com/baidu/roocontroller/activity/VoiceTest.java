package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.DialogFragment;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.service.LockscreenDetectService;
import com.baidu.roocontroller.stickybutton.StickyButtonView;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.rootv.RooTVHelper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** Waits until the app knows the TV helper is alive and of this TV's version. */
    static void helperReady() throws Exception {
        ConnectActivityTest.await("the TV helper", 10, new Callable<Boolean>() {
            public Boolean call() {
                return RooTVHelper.instance.isAlive() && TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0");
            }
        });
    }

    static int count(String line) {
        int n = 0;
        for (String r : TvServer.received) {
            n += r.contains(line) ? 1 : 0;
        }
        return n;
    }

    static int commands() {
        int n = 0;
        for (CatalogueServer.Request r : CatalogueServer.requests()) {
            n += r.path.endsWith("/roocommand") ? 1 : 0;
        }
        return n;
    }

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void tearDown() {
        System.clearProperty("speech.text");
        ConnectActivityTest.stopAll();
        StartTest.serverDown();
    }

    // The microphone is asked for, no TV leads to connect; then spoken commands reach the TV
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

    // On a TV with no key support and no helper, holding home's sticky button shows the
    // unsupported dialog and sends nothing.
    @Test
    public void tvWithoutKeysRefusesSpeech() throws Exception {
        StartTest.serverUp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TvServer.start("default", false);
        AppCompatActivity main = (AppCompatActivity) ConnectActivityTest.home();
        ConnectActivityTest.connect(main);
        System.setProperty("speech.text", "音量增加");
        View sticky = TelecontrollerActivityTest.find(main.getWindow().getDecorView(), StickyButtonView.class);
        press(sticky, MotionEvent.ACTION_DOWN);
        sticky.performLongClick();
        StartTest.idle(600);
        press(sticky, MotionEvent.ACTION_UP);
        StartTest.idle(1000);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("unsupport");
        assertTrue(StartTest.shows(dialog.getView(), "当前设备不支持语音控制，但您仍可使用袋鼠遥控观看影视资源"));
        assertEquals(0, commands());
        assertEquals(0, count("\"id\":4"));
    }

    // The lock-screen remote's speak button sends the spoken command to the TV as the remote does.
    @Test
    public void lockScreenSpeechReachesTheTv() throws Exception {
        StartTest.serverUp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("RooMediaRender");
        ConnectActivityTest.connect(main);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LockscreenDetectService> detect = Robolectric.buildService(LockscreenDetectService.class).create();
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            StartTest.idle(100);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, next).setup();
            ConnectActivityTest.opened.put(lock.get(), lock);
            say(lock.get(), "音量增加两格");
            ConnectActivityTest.await("two volume-up keys", 5, new Callable<Boolean>() {
                public Boolean call() {
                    return TvServer.keys("dumi").toString().equals("[509, 509]");
                }
            });
        } finally {
            detect.destroy();
        }
    }

    // The capture button asks the TV once within 500 ms; the TV's picture is downloaded,
    // watermarked and saved, and its pop-up opens the gallery of both screenshots; the one shown,
    // deleted from the folder, leaves the gallery when the user tries to share it.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureIsSavedAndListed() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity remote = connectedRemote();
        helperReady();
        View capture = remote.findViewById(R.id.btn_capture);
        capture.performClick();
        capture.performClick();
        ConnectActivityTest.await("the capture pop-up", 5, new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop != null && pop.isShowing();
            }
        });
        assertEquals(1, count("udp {\"id\":6,"));
        File[] shots = new File(Environment.getExternalStorageDirectory(), "袋鼠遥控截图").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("roo\\d+\\.jpg"));
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        assertEquals(640, shot.getWidth());
        assertTrue(Color.blue(shot.getPixel(10, 10)) > 200 && Color.red(shot.getPixel(10, 10)) < 50);
        int marked = 0;
        for (int x = 560; x < 640; x++) {
            for (int y = 320; y < 360; y++) {
                marked += Color.green(shot.getPixel(x, y)) > 60 ? 1 : 0;
            }
        }
        assertTrue(marked > 0);

        final PopupWindow first = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StartTest.idle(600);
        capture.performClick();
        ConnectActivityTest.await("the second pop-up", 5, new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop != first && pop.isShowing();
            }
        });
        assertEquals(2, count("udp {\"id\":6,"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Activity gallery = ConnectActivityTest.open(remote);
        assertEquals(ShowCaptureActivity.class, gallery.getClass());
        StartTest.idle(100);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.capture_viewpager);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.has_files).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        shots = new File(Environment.getExternalStorageDirectory(), "袋鼠遥控截图").listFiles();
        assertTrue((shots[0].getName().compareTo(shots[1].getName()) > 0 ? shots[0] : shots[1]).delete());
        ((RecyclerView) gallery.findViewById(R.id.share_list)).getChildAt(1).findViewById(R.id.share_container).performClick();
        StartTest.idle(100);
        assertEquals("资源被删除，正在刷新哦~", ShareTest.toast());
        assertEquals(1, pager.getAdapter().getCount());
    }

    // A TV helper older than 1.4.0 gets the update dialog instead of a capture request.
    @Test
    public void captureNeedsHelper140() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("RooMediaRender");
        TvServer.helperVersion = "1.3.0";
        ConnectActivityTest.connect(main);
        ConnectActivityTest.await("the helper's version", 10, new Callable<Boolean>() {
            public Boolean call() {
                return !TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0");
            }
        });
        AppCompatActivity remote = (AppCompatActivity) TelecontrollerActivityTest.openRemote(main);
        remote.findViewById(R.id.btn_capture).performClick();
        StartTest.idle(200);
        assertTrue(StartTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                remote.getString(R.string.text_capture_tvversion_notmatch)));
        assertEquals(0, count("udp {\"id\":6,"));
    }

    // "这是谁" and a face-value contest start on the TV; the helper's results (UDP ids 8 and 9)
    // come back, and its AI-mode error shows as a toast.
    @Test
    public void recognitionAndContestResults() throws Exception {
        final Activity remote = connectedRemote();
        helperReady();
        final View mask = remote.findViewById(R.id.speech_mask);
        say(remote, "颜值比拼");
        ConnectActivityTest.await("the contest started", 5, new Callable<Boolean>() {
            public Boolean call() {
                return StartTest.shows(mask, "大众评审正在投票中") && TvServer.received.toString().contains("\"title\":\"大众评审正在投票中\"");
            }
        });
        StartTest.idle(3000);
        assertTrue(!ShareTest.toast().contains("失败"));
        TvServer.aiResult = "{\"isSuc\":false,\"errMsg\":\"智能模式才可体验该功能，详情见手机帮助文档\"}";
        say(remote, "这是谁");
        ConnectActivityTest.await("the recognition error", 5, new Callable<Boolean>() {
            public Boolean call() {
                return StartTest.shows(mask, "正在尝试识别中") && ShadowToast.getLatestToast() != null
                        && "识别失败，详情请见帮助文档".equals(ShareTest.toast());
            }
        });
    }
}
