package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.service.LockscreenDetectService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private ServiceController<LockscreenDetectService> detect;

    @After
    public void tearDown() {
        if (detect != null) {
            detect.destroy();
        }
        ConnectActivityTest.stopAll();
    }

    // Screen off while connected opens LockScreenActivity, whose remote sends keys.
    @Test
    public void screenOffOpensTheLockScreenRemote() throws Exception {
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("Media Renderer");
        ConnectActivityTest.connect(main);
        Application app = RuntimeEnvironment.getApplication();
        detect = Robolectric.buildService(LockscreenDetectService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(LockScreenActivity.class, next).setup().get();
        TelecontrollerActivityTest.touch(lock.findViewById(R.id.btn_volumedown), 5, 5);
        ConnectActivityTest.await("tcl keys", 5, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.keys("tcl").toString().equals("[22]");
            }
        });
    }
}
