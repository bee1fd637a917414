/*
 * Blocking GET helpers built on HttpURLConnection that read the whole response body as text into
 * an HttpResult. Any failure is logged and turns into an empty response with code -1.
 */
package com.baidu.roocore.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * Immutable pair of a body string and a status code. A code of -1 means the request failed
     * before a body could be read.
     */
    public static class HttpResult {
        public final String response;
        public final int code;

        HttpResult(String result, int code) {
            this.response = result;
            this.code = code;
        }
    }

    /**
     * The timeout is in milliseconds and applies to the connect and read phases separately. A
     * timeout of 0 means no limit. For a 4xx or 5xx status, getInputStream throws an IOException,
     * so those responses also come back as ("", -1) rather than with their real code.
     */
    public static HttpResult get(String url_and_params, int timeout) {
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) new URL(url_and_params).openConnection();
            httpConnection.setUseCaches(false);
            //设置超时
            httpConnection.setConnectTimeout(timeout);
            httpConnection.setReadTimeout(timeout);
            //开始connect
            httpConnection.connect();
            //取得response code
            int responseCode = httpConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpConnection.getInputStream()));
            StringBuffer response = new StringBuffer();
            String line;
            // readLine drops the line terminators, so a multi-line body is joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                response.append(new String(line.getBytes("UTF-8")));
            }
            //关闭
            reader.close();
            return new HttpResult(response.toString(), responseCode);
        } catch (IOException e) {
            //取不到response code,返回-1
            BDLog.v(TAG, e.toString());
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return new HttpResult("", -1);
    }

    /**
     * Works the same way as the timeout overload, with a fixed 1000 ms for each phase. It catches
     * every Exception rather than only IOException, so a malformed URL also yields -1 and does not
     * throw.
     */
    public static HttpResult get(String url_and_params) {
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) new URL(url_and_params).openConnection();
            httpConnection.setUseCaches(false);
            //设置1s超时
            httpConnection.setConnectTimeout(1000);
            httpConnection.setReadTimeout(1000);
            //开始connect
            httpConnection.connect();
            //取得response code
            int responseCode = httpConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpConnection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(new String(line.getBytes("UTF-8")));
            }
            //关闭
            reader.close();
            return new HttpResult(response.toString(), responseCode);
        } catch (Exception e) {
            //取不到response code,返回-1
            BDLog.v(TAG, e.toString());
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return new HttpResult("", -1);
    }
}
