/*
 * Estimates download bandwidth by fetching a fixed test image while the connection-class sampler
 * counts the traffic. It keeps the latest quality bucket reported to its registered listener.
 * Creating the enum constant registers the listener and starts the first download. If no quality
 * has arrived when a download finishes, it downloads again, up to ten more times. getQuality
 * returns UNKNOWN until the first report.
 */
package com.baidu.roocontroller.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.baidu.roocore.utils.BDLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public enum NetSpeedUtil {
    INSTANCE;

    private static final String TAG = "NetSpeedUtil";
    private String URL = "https://shurufacdn.baidu.com/shurufa/3811f2b6b822d5dda76417df1cc40151.jpg";

    /**
     * Counts repeat downloads; the retry check caps it at 10.
     */
    private int tries = 0;
    private ConnectionQuality quality = ConnectionQuality.UNKNOWN;

    private ConnectionClassManager connectionClassManager = ConnectionClassManager.getInstance();
    private DeviceBandwidthSampler deviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
    private ConnectionChangedListener listener = new ConnectionChangedListener();

    /**
     * The manager calls this when its bandwidth bucket changes. Storing the bucket makes it
     * visible to getQuality and to the retry check.
     */
    private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            quality = bandwidthState;
            double downloadKBitsPerSecond = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
            BDLog.e(TAG, quality + " " + downloadKBitsPerSecond);
        }
    }


    NetSpeedUtil() {
        connectionClassManager.register(listener); // 给connectionClassManager注册监听
        new DownloadImage().execute(URL); // 开始检查网速
    }

    public ConnectionQuality getQuality() {
        return quality;
    }

    // 下载测试图片, 用于采样带宽
    private class DownloadImage extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Sampling brackets the download: it starts here on the UI thread and stops in
            // onPostExecute.
            deviceBandwidthSampler.startSampling();
        }

        @Override
        protected Void doInBackground(String... url) {
            String imageURL = url[0];

            try {
                // Open a stream from the URL
                URLConnection connection = new URL(imageURL).openConnection();
                connection.setUseCaches(false);
                connection.connect();
                InputStream input = connection.getInputStream();

                try {
                    byte[] buffer = new byte[1024];


                    // Read the whole stream while sampling.
                    while (input.read(buffer) != -1) {
                    }
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                // A failed download still reaches onPostExecute, so sampling is stopped and the
                // retry check still runs.
                Log.e(TAG, "Error while downloading image.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            deviceBandwidthSampler.stopSampling();
            // If quality stays UNKNOWN, tries counts 1 to 10, and the chain ends after 11
            // downloads in total.
            if (quality == ConnectionQuality.UNKNOWN && tries < 10) {
                tries++;
                BDLog.e(TAG, tries + " it juSt ok");
                new DownloadImage().execute(URL);
            }
        }
    }


}
