package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.interact.ProjectionManager;
import com.baidu.roocore.projector.ProjectionArguments;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControlTest {

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
    }

    // A cast video with two qualities: choosing the other quality casts its URL, "重新播放" said to the remote
    // casts it again as a replay, and when the TV plays an episode of a series the next-episode button sends Next.
    @Test
    public void qualityReplayAndNextEpisodeReachTheTv() throws Exception {
        StartTest.serverUp();
        try {
            qualityReplayAndNextEpisode();
        } finally {
            StartTest.serverDown();
        }
    }

    private void qualityReplayAndNextEpisode() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.restart("Media Renderer");
        ConnectActivityTest.connect(main);
        final String hd = "http://127.0.0.1:51535/pcs.baidu/hd.mp4";
        final String smooth = "http://127.0.0.1:51535/com.baidu/smooth.mp4";
        // Cast as the cloud-drive page's request does (ProjectionServerHandler).
        ProjectionManager.INSTANCE.doDLNAProjection(new ProjectionArguments.Builder().url(hd).mimetype("video/mp4").videoID("v1")
                .title("standin").qualityJson("[{\"desc\":\"高清\",\"url\":\"" + hd + "\",\"mimetype\":\"video/mp4\"},"
                        + "{\"desc\":\"流畅\",\"url\":\"" + smooth + "\",\"mimetype\":\"video/mp4\"}]").build(), null);
        final Activity remote = TelecontrollerActivityTest.openRemote(main);
        final Spinner qualities = (Spinner) remote.findViewById(R.id.spinner_distinct);
        ConnectActivityTest.await("the qualities", 10, new Callable<Boolean>() {
            public Boolean call() {
                return qualities.isShown() && qualities.getAdapter() != null && qualities.getAdapter().getCount() == 2;
            }
        });
        assertEquals("流畅", qualities.getAdapter().getItem(1));
        qualities.setSelection(1);
        ConnectActivityTest.await("the smooth cast", 8, new Callable<Boolean>() {
            public Boolean call() {
                return casts(smooth).size() > 0;
            }
        });

        System.setProperty("speech.text", "重新播放");
        View speak = remote.findViewById(R.id.btn_speak);
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        StartTest.idle(600);
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 5, 5, 0));
        ConnectActivityTest.await("the replay", 8, new Callable<Boolean>() {
            public Boolean call() {
                List<String> casts = casts(smooth);
                return casts.get(casts.size() - 1).contains("\"replay\":true");
            }
        });

        TvServer.play("http://127.0.0.1:51535/episode1.mp4", 0, "{\"playertype\":\"YSTMediaPlayer\"}");
        final View next = remote.findViewById(R.id.btn_next_episode);
        ConnectActivityTest.await("the next-episode button", 10, new Callable<Boolean>() {
            public Boolean call() {
                return next.isShown();
            }
        });
        next.performClick();
        ConnectActivityTest.await("Next", 5, new Callable<Boolean>() {
            public Boolean call() {
                return TvServer.received.toString().contains("soap Next ");
            }
        });
    }

    /** The SetAVTransportURI bodies the TV got for this URL. */
    static List<String> casts(String url) {
        List<String> out = new ArrayList<String>();
        for (String line : TvServer.received) {
            if (line.startsWith("soap SetAVTransportURI ") && line.contains("<CurrentURI>" + url + "</CurrentURI>")) {
                out.add(line);
            }
        }
        return out;
    }
}
