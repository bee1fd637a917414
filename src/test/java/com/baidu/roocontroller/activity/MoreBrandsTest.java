package com.baidu.roocontroller.activity;

import android.app.Activity;
import android.view.View;

import com.baidu.roocontroller.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class MoreBrandsTest {

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
    }

    // The keypad's keys reach a Tmall box (TCP 3988), a Baidu stick (SOAP KeyEvent) and a Damai box (ADB) as their codes.
    @Test
    public void keysReachTmallBaiduAndAdbTvs() throws Exception {
        String[][] brands = {
                {"MagicBox", "tmall", "[1, 172, 139, 115, 103, 28]"},
                {"Baidu", "baidu", "[BACK, WASU_HOME, SETTINGS, VOLUME_UP, DPAD_UP, DPAD_CENTER]"},
                // ADB sends each key from its own thread, so only the set of codes is checked.
                {"rootv_大麦盒子", "adb", "[19, 24, 3, 4, 66, 82]"},
        };
        Activity main = ConnectActivityTest.home();
        for (final String[] brand : brands) {
            ConnectActivityTest.restart(brand[0]);
            ConnectActivityTest.connect(main);
            Activity remote = TelecontrollerActivityTest.openRemote(main);
            remote.findViewById(R.id.btn_back).performClick();
            remote.findViewById(R.id.btn_home).performClick();
            remote.findViewById(R.id.btn_menu).performClick();
            TelecontrollerActivityTest.touch(remote.findViewById(R.id.btn_volumeup), 5, 5);
            View pad = remote.findViewById(R.id.view_control_controller);
            TelecontrollerActivityTest.touch(pad, pad.getWidth() / 2f, pad.getHeight() * 0.1f);
            TelecontrollerActivityTest.touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
            ConnectActivityTest.await(brand[1] + " keys", 10, new Callable<Boolean>() {
                public Boolean call() {
                    List<String> keys = new ArrayList<String>(TvServer.keys(brand[1]));
                    if (brand[1].equals("adb")) {
                        Collections.sort(keys);
                    }
                    return keys.toString().equals(brand[2]);
                }
            });
            ConnectActivityTest.close(remote);
        }
    }
}
