package com.baidu.roocore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ProjectionServerTest {

    private static HttpURLConnection open(String path, String range) throws Exception {
        for (int i = 0; ; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ProjectionServer.PORT + path).openConnection();
            if (range != null) c.setRequestProperty("Range", range);
            try {
                c.getResponseCode();
                return c;
            } catch (ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    // The TV fetches the phone's files from the server that MainActivity binds, seeking by range.
    @Test
    public void servesWholeFilesAndRangesAndRefusesWhatIsNotThere() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        File f = File.createTempFile("movie", ".mp4", Environment.getExternalStorageDirectory());
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write("0123456789".getBytes("UTF-8"));
        }
        ServiceController<ProjectionServer> service = Robolectric.buildService(ProjectionServer.class).create();
        try {
            HttpURLConnection whole = open(f.getAbsolutePath(), null);
            assertEquals(200, whole.getResponseCode());
            assertEquals("0123456789", read(whole.getInputStream()));

            HttpURLConnection part = open(f.getAbsolutePath(), "bytes=2-5");
            assertEquals(206, part.getResponseCode());
            assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
            assertEquals("2345", read(part.getInputStream()));

            assertEquals(206, open(f.getAbsolutePath(), "bytes=-3").getResponseCode());
            assertEquals(416, open(f.getAbsolutePath(), "bytes=20-").getResponseCode());
            assertEquals(404, open(f.getAbsolutePath() + ".none", null).getResponseCode());
        } finally {
            service.destroy();
            f.delete();
        }
    }

    // A file whose name ends in a type from the app's own table, such as rmvb, is served as that video type.
    @Test
    public void servesRmvbAsVideo() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        File f = File.createTempFile("movie", ".rmvb", Environment.getExternalStorageDirectory());
        ServiceController<ProjectionServer> service = Robolectric.buildService(ProjectionServer.class).create();
        try {
            assertEquals("video/rmvb", open(f.getAbsolutePath(), null).getContentType());
        } finally {
            service.destroy();
            f.delete();
        }
    }

    // A server destroyed before it starts listening stops serving files.
    @Test
    public void destroyedServerServesNothing() throws Exception {
        Robolectric.buildService(ProjectionServer.class).create().destroy();
        Thread.sleep(1000);
        try {
            new Socket("127.0.0.1", ProjectionServer.PORT).close();
            fail("still serving after destroy");
        } catch (ConnectException expected) {
        }
    }

    private static String read(InputStream in) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int b; (b = in.read()) != -1; ) s.append((char) b);
        return s.toString();
    }
}
