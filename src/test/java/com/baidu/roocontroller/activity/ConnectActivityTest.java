package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    static ServiceController<AutoConnectService> autoConnect;

    /** Puts the phone on a Wi-Fi whose address is 127.0.0.1, opens home and starts the service home binds. */
    static Activity home() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        Shadows.shadowOf(info).setSSID("standin");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wm).setConnectionInfo(info);
        AppConfig.INSTANCE.setValue(MainActivity.NEW_USER_GUIDE_MASK, MainActivity.CURRENT_GUIDE);
        AppConfig.INSTANCE.setStringList("ConnectedDevices", new ArrayList<String>());
        Activity main = StartTest.launch(1);
        autoConnect = Robolectric.buildService(AutoConnectService.class).create();
        return main;
    }

    static void stopAll() {
        for (Activity a : new ArrayList<Activity>(opened.keySet())) {
            close(a);
        }
        if (autoConnect != null) {
            autoConnect.destroy();
            autoConnect = null;
        }
        ControllerManager.instance.disconnect();
        TvServer.stop();
        DiscoveryHelper.instance.uninit();
        DiscoveryHelper.instance.discoveredDevices.clear();
    }

    /** Forgets what was discovered and starts discovery again against a TV of this model. */
    static void restart(String model) throws Exception {
        stopAll();
        DiscoveryHelper.instance.init(RuntimeEnvironment.getApplication());
        TvServer.start(model);
        autoConnect = Robolectric.buildService(AutoConnectService.class).create();
    }

    /** Polls cond with main-looper idling, up to seconds. */
    static void await(String what, int seconds, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; TV got " + TvServer.received);
            }
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static final Map<Activity, ActivityController<?>> opened = new HashMap<Activity, ActivityController<?>>();

    static Activity open(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        ActivityController<?> c = Robolectric.buildActivity(StartTest.classOf(next), next).setup();
        opened.put((Activity) c.get(), c);
        return (Activity) c.get();
    }

    /** Finishes and destroys an activity that open() started. */
    static void close(Activity a) {
        a.finish();
        opened.remove(a).pause().stop().destroy();
    }

    /** Opens ConnectActivity as the settings page does, taps the listed TV and waits for the connection. */
    static Activity connect(Activity from) throws Exception {
        ConnectActivity.startActivityForResult(from, 4);
        final Activity connect = open(from);
        final RecyclerView list = (RecyclerView) connect.findViewById(R.id.devicelist);
        await("the TV in the list", 30, new Callable<Boolean>() {
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals("Standin TV", ((TextView) list.getChildAt(0).findViewById(R.id.tv_listitemname)).getText().toString());
        list.getChildAt(0).findViewById(R.id.list_container).performClick();
        await("the connection", 30, new Callable<Boolean>() {
            public Boolean call() {
                return ControllerManager.instance.isConnect() && connect.isFinishing();
            }
        });
        close(connect);
        return connect;
    }

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void tearDown() {
        stopAll();
    }

    // ConnectActivity lists the TV found; a tap connects, the TV gets the hello and the phone shows a toast.
    @Test
    public void listsAndConnects() throws Exception {
        TvServer.start("RooMediaRender");
        connect(home());
        await("hello and helper checks", 5, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.received.toString().contains("\"id\":7") && TvServer.received.contains("http /rooapi/isAlive");
            }
        });
        assertTrue(TvServer.received.toString(), TvServer.received.toString().contains("got dumi connect"));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已连接Standin TV设备", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
    }

    // After a restart the app connects to the saved TV by itself.
    @Test
    public void reconnectsToTheSavedTv() throws Exception {
        TvServer.start("Media Renderer");
        connect(home());
        restart("Media Renderer");
        assertTrue(!ControllerManager.instance.isConnect());
        await("the reconnection", 30, new Callable<Boolean>() {
            public Boolean call() {
                return ControllerManager.instance.isConnect() && TvServer.received.contains("got tcl 159>>null");
            }
        });
    }
}
