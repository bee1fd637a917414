package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocore.utils.HttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the manifest's launcher and follows the activities it opens; returns the last one. */
    static Activity launch(int hops) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        for (int i = 0; i < hops; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            assertNotNull(current.getClass().getSimpleName() + " opened nothing", next);
            ActivityController<?> c = Robolectric.buildActivity(classOf(next), next).setup();
            current = (Activity) c.get();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric empties the main looper between the tests of a class, which may drop the message
     * EventBus's main-thread poster is waiting for; the poster would then deliver nothing more.
     * Each test starts with an idle poster and none of the last test's events.
     */
    public static void idleMainThreadPoster() throws Exception {
        Object poster = field(EventBus.getDefault(), EventBus.class, "mainThreadPoster");
        Object queue = field(poster, poster.getClass(), "queue");
        Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (poster) {
            while (poll.invoke(queue) != null) {
            }
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster, false);
        }
    }

    private static Object field(Object of, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    static void serverUp() throws Exception {
        CatalogueServer.start(8800);
    }

    /** Stops the stand-in and drops the app's kept-alive connections to it. */
    static void serverDown() {
        CatalogueServer.stop();
        HttpClient.instance.client().connectionPool().evictAll();
    }

    interface Check {
        boolean ok();
    }

    /** Runs the main looper until the check holds; fails after about 5 s. */
    static void until(Check check) {
        for (int i = 0; i < 50 && !check.ok(); i++) {
            idle(100);
        }
        assertTrue(check.ok());
    }

    static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The clock moves too, so layout passes (frames) run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether a TextView under the view shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The launcher shows the splash logo, then the home screen opens.
    @Test
    public void launcherLeadsHome() throws Exception {
        serverUp();
        try {
            AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
            assertEquals(MainActivity.class, launch(1).getClass());
        } finally {
            serverDown();
        }
    }
}
