/*
 * Starts an app on a device with an HTTP GET to port 8087, whose path is a URL-encoded JSON
 * open_app command carrying the package name and a timestamp. launchApk stores ip, package and
 * callback in fields and then calls doLaunch, which reads them. The request therefore runs on the
 * caller's thread, and the result reaches the weakly held callback before launchApk returns 0.
 */
package com.baidu.roocore.launcher;

import android.content.Context;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class XunfeiLauncher implements ILauncher {
    private WeakReference<ICallBack> callBackWeakReference;
    private String ip;
    private String pkgName;


    private XunfeiLauncher() {
    }

    public static XunfeiLauncher newInstance() {
        return new XunfeiLauncher();
    }



    private void doLaunch() {
        HttpURLConnection httpURLConnection = null;
        try {
            String urlStr = "http://" + ip + ":8087/";
            // The timestamp is milliseconds since the epoch, in decimal, taken at send time.
            String longTime = "" + System.currentTimeMillis();

            //{"packagename":"<pkgName>","cmd":"open_app","ts":"<longTime>"}
            String query = "%7B%22packagename%22:%22" + pkgName +
                    "%22,%22cmd%22:%22open_app%22,%22ts%22:%22" + longTime + "%22%7d";
            // The encoded JSON is appended right after the trailing slash, so it forms the whole
            // request path.
            urlStr += query;
            URL url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url
                    .openConnection();

            httpURLConnection.setUseCaches(false);
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();

            // Only HTTP 200 counts as launched. An IOException, including a refused connection, is
            // printed and reported to the callback as not launched.
            ICallBack iCallBack = callBackWeakReference.get();
            if(iCallBack != null) {
                iCallBack.onLaunched(responseCode == HttpURLConnection.HTTP_OK );
            }


        } catch (IOException e) {
            e.printStackTrace();
            ICallBack iCallBack = callBackWeakReference.get();
            if(iCallBack != null) {
                iCallBack.onLaunched(false);
            }
        } finally {
            // Runs on success and failure alike, so each call releases its connection.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    @Override
    public int launchApk(String ip, String pkgName, Context context, ICallBack callBack) {
        this.ip = ip;
        this.pkgName = pkgName;
        this.callBackWeakReference = new WeakReference<ICallBack>(callBack);

        doLaunch();

        return 0;
    }
}
