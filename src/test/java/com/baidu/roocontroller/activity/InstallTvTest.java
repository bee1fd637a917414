package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.service.ProjectionServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTvTest {
    private ServiceController<ProjectionServer> files;

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
        // InstallManager lives as long as the process, as on a phone, where there is one
        // application; here each test has a new one, and the file server serves its files.
        Field context = InstallManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(InstallManager.INSTANCE, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
        if (files != null) {
            files.destroy();
        }
    }

    // A Skyworth box without the helper: on connect the app tries the brand's launcher, pushes the package
    // from its file server with the brand's pusher, launches it, shows the progress, and then asks the helper's version.
    @Test
    public void pushesAndLaunchesTheHelper() throws Exception {
        TvServer.start("Skybox-standin", false);
        // The file server that MainActivity binds (bindService does not create it here).
        files = Robolectric.buildService(ProjectionServer.class).create();
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.connect(main);
        final TextView progress = (TextView) main.findViewById(R.id.progress_content);
        ConnectActivityTest.await("the install progress", 10, new Callable<Boolean>() {
            public Boolean call() {
                return progress.getText().toString().startsWith("正在电视上安装袋鼠电视助手");
            }
        });
        ConnectActivityTest.await("the helper and its version", 20, new Callable<Boolean>() {
            public Boolean call() {
                return RooTVHelper.instance.isAlive() && TvServer.received.contains("http /rooapi/getRooTvInfo");
            }
        });
        List<String> steps = new ArrayList<String>();
        for (String line : TvServer.received) {
            if (line.startsWith("got launch") || line.startsWith("got install")) {
                steps.add(line.replaceAll("http://127.0.0.1:51535/\\S*/", "/"));
            }
        }
        String bytes = RuntimeEnvironment.getApplication().getAssets().open("rootv.pkg").available() + " bytes";
        assertEquals("[got launch com.baidu.rootv (not installed), got install /assets_rootv.apk " + bytes
                + ", got launch com.baidu.rootv]", steps.toString());
    }

    // The helper's version is checked: a helper older than 1.4.0 gets the upgrade notice instead of a capture.
    @Test
    public void oldHelperGetsTheUpgradeNotice() throws Exception {
        TvServer.start("RooMediaRender");
        TvServer.helperVersion = "1.3.0";
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.connect(main);
        ConnectActivityTest.await("the version learnt", 10, new Callable<Boolean>() {
            public Boolean call() {
                return !TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0");
            }
        });
        final AppCompatActivity remote = (AppCompatActivity) TelecontrollerActivityTest.openRemote(main);
        remote.findViewById(R.id.btn_capture).performClick();
        ConnectActivityTest.await("the notice", 5, new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment notice = (DialogFragment) remote.getSupportFragmentManager().findFragmentByTag("showVideoTag");
                return notice != null && notice.getView() != null
                        && StartTest.shows(notice.getView(), remote.getString(R.string.text_capture_tvversion_notmatch));
            }
        });
        assertTrue(TvServer.received.toString(), !TvServer.received.toString().contains("\"id\":6"));
    }

    // When the TV cannot fetch the helper (the phone's file server is down) the push fails, and the
    // install-method window shows over the screen in front; its button opens the help page.
    @Test
    public void failedPushShowsTheInstallMethod() throws Exception {
        TvServer.start("Skybox-standin", false);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.connect(main);
        final AppCompatActivity remote = (AppCompatActivity) TelecontrollerActivityTest.openRemote(main);
        ConnectActivityTest.await("the install-method window", 20, new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment window = (DialogFragment) remote.getSupportFragmentManager().findFragmentByTag("installTv");
                return window != null && window.getView() != null && window.getView().findViewById(R.id.sure_button).isShown();
            }
        });
        assertTrue(TvServer.received.toString(), TvServer.received.toString().contains("got install"));
        Button sure = (Button) remote.getSupportFragmentManager().findFragmentByTag("installTv").getView().findViewById(R.id.sure_button);
        assertEquals("查看安装方法", sure.getText().toString());
        sure.performClick();
        Intent help = Shadows.shadowOf(remote).getNextStartedActivity();
        assertEquals(HelpWebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://helpsite.example/?from=controlhelp_award", help.getStringExtra("url"));
    }
}
