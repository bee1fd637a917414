package com.baidu.roocontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.CatalogueServer;
import standin.TvServer;

/**
 * The README's run: starts the app from its launcher with the stand-ins running, lets its timers
 * run, and writes a PNG of each screen it reaches and their names to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensRun {

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        CatalogueServer.start(8800);
        TvServer.start("RooMediaRender");
        try (FileWriter names = new FileWriter(new File(dir, "screens.txt"))) {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The first start shows the guide; the second goes home.
            for (int start = 1; start <= 2; start++) {
            Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            for (int i = 0; current != null && i < 4; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                String name = start + "." + (i + 1) + "-" + current.getClass().getSimpleName();
                shot(current, new File(dir, name + ".png"));
                names.write(name + "\n");
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Intent next = Shadows.shadowOf(current).getNextStartedActivity();
                current = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(StartTest.classOf(next), next).setup().get();
            }
            }
        } finally {
            CatalogueServer.stop();
            TvServer.stop();
        }
    }

    static void shot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
