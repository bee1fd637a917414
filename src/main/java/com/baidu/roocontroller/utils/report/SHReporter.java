/*
 * Builds event records for a single process-wide reporter and posts them as JSON over HTTP. After
 * init has cached the device ids, common header and common data, each public report call becomes a
 * flat key-value map. packageData merges that map into one packet, and reportPackage posts the
 * packet on a five-thread pool. A packet whose post throws or does not return 200 is marked with a
 * repeat flag and queued. The first such failure starts one background thread that resends the
 * oldest queued packet every five seconds until it succeeds.
 */
package com.baidu.roocontroller.utils.report;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.baidu.roocontroller.receiver.BDPushMessageReceiver;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SHReporter {

    private static final String TAG = "SHReporter";

    /*服务ID*/
    private static final int HTTP_REPORT_SERVICE_ID = 10400;

    /*百度云推送相关*/
    private static final String BDYID = "bdy_id";
    private static final String VIDEONAME = "video_name";
    private static final String VIDEOID = "video_id";
    private static final String VIDEOEPISODES = "video_episodes";

    /*日志上报地址*/
    private static final String DEFAULT_REPORT_URL = "https://report.example/report?guid=";
    private static final String TEST_REPORT_URL = "https://test-report.example/report?guid=";

    /*本地存储*/
    private final ArrayList<Map<String, Object>> mPendingPackList = new ArrayList<>();
    //保存公共数据Common信息
    private Map<String, Object> mCommonData;
    //保存header头信息
    private Map<String, Object> mCommonHeader;
    private Context mAppContext;

    //设备信息
    private String mCuid;
    private String mMacID;
    private String mXuid;

    private String mReportUrl;

    /**
     * Holds the retry thread. It is assigned only once, inside the same synchronized block that
     * sets sFirstError.
     */
    private Thread mReReportThread;

    private final static SHReporter INSTANCE = new SHReporter();
    /**
     * Turns true when the first failed post starts the retry thread, so later failures only add to
     * the pending list and never start a second thread.
     */
    private static boolean sFirstError = false;

    /**
     * Milliseconds the retry thread waits after a failed resend and between checks of an empty
     * pending list.
     */
    private static final int SLEEP_TIME = 5000;

    /**
     * Every report post runs on this pool, so at most five posts are in flight at once and the
     * rest wait in its queue.
     */
    private static final ExecutorService mReportThreadPool
            = Executors.newFixedThreadPool(5);


    private SHReporter() {
    }

    public static SHReporter getInstance() {
        return INSTANCE;
    }

    /**
     * The order of steps matters: Utility.init must fill the CUID and MAC before they are read
     * here and used in the URL and xuid, the header and data maps must exist before reportStart
     * packages its packet, and mAppContext must be set before initCommonData uses it.
     */
    public void init(Context ctx, boolean isTest) {
        this.mAppContext = ctx;
        //init tools
        Utility.init(ctx);
        mCuid = Utility.getCuid();
        mMacID = Utility.getMacId();
        mReportUrl = isTest ? TEST_REPORT_URL : DEFAULT_REPORT_URL;
        // The CUID becomes the guid query value, so every packet from this process posts to the
        // same per-device URL.
        mReportUrl += mCuid;
        initXuid();
        BDLog.i(TAG, "init mReportUrl: " + mReportUrl);
        initCommonHeader();
        initCommonData();
        reportStart();
    }

    private void appendCommonHeader(String key, Object value) {
        if (!TextUtils.isEmpty(key) && mCommonHeader != null) {
            mCommonHeader.put(key, value);
        }
    }

    /**
     * 投屏 上报启动ID
     */
    void reportStart() {
        report(3350, "startmachineID", Utility.getCuid());
    }

    public void reportClickVideoDetail(final String videoId, final String videoName) {
        // Nothing is reported unless the push receiver has a non-empty channel id and the video
        // name and id are not null. The name is sent Base64 encoded with NO_WRAP, so the value
        // contains no line breaks.
        if (BDPushMessageReceiver.getChannelId() != null && !BDPushMessageReceiver.getChannelId().isEmpty() && videoName != null && videoId != null) {
            report(3351, BDYID, BDPushMessageReceiver.getChannelId(), VIDEONAME, Base64.encodeToString(videoName.getBytes(), Base64.NO_WRAP), VIDEOID, videoId);
        }
    }

    public void reportVideoDetailProjection(final String videoId, final String videoName, final String videoEpisodes) {
        if (BDPushMessageReceiver.getChannelId() != null && !BDPushMessageReceiver.getChannelId().isEmpty() && videoName != null && videoId != null && videoEpisodes != null) {
            report(3352, BDYID, BDPushMessageReceiver.getChannelId(), VIDEONAME, Base64.encodeToString(videoName.getBytes(), Base64.NO_WRAP), VIDEOID, videoId, VIDEOEPISODES, videoEpisodes);
        }
    }

    /**
     * params must alternate String key and value; an odd count makes params[i + 1] read past the
     * end and throw. A repeated key keeps its last value.
     */
    private void report(int cmdid, Object... params) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            data.put((String) params[i], params[i + 1]);
        }
        report(cmdid, data);
    }

    private void report(int cmdid, Map<String, Object> data) {
        reportPackage(packageData(cmdid, data));
    }

    private void initXuid() {
        // Joins the ids into a single string. For example, device id "d1", CUID "c2" and MAC "m3"
        // give "d1_CUID_c2_MACID_m3".
        mXuid = Utility.getDeviceId();
        mXuid += "_CUID_";
        mXuid += mCuid;
        mXuid += "_MACID_";
        mXuid += mMacID;
    }

    private void initCommonHeader() {
        mCommonHeader = new HashMap<>();
        final String version = Utility.getVersionName();/* 版本号 */
        final int softID = Utility.getSoftId();
        final String supplyID = String.valueOf(Utility.getSupplyID());

        mCommonHeader.put("v", version);
        mCommonHeader.put("b", Utility.getVersionCode());
        mCommonHeader.put("softid", softID);
        mCommonHeader.put("serviceid", HTTP_REPORT_SERVICE_ID);
        if (!supplyID.isEmpty()) {
            mCommonHeader.put("supplyid", supplyID);
        }
    }

    private void initCommonData() {
        mCommonData = new HashMap<>();
        mCommonData.put("cuid", mCuid);
        mCommonData.put("macid", mMacID);

        final String adid = Settings.System.getString(mAppContext.getContentResolver(), Settings.System.ANDROID_ID);
        mCommonData.put("adid", adid);  /* androidid*/

        mCommonData.put("o", "Android");
        mCommonData.put("sv", Build.VERSION.RELEASE);
        mCommonData.put("m", Build.BRAND + " " + Build.MODEL);
        // Screen width and height in pixels of the default display go into every packet as "w" and
        // "h".
        final WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        final Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);

        mCommonData.put("w", outSize.x);
        mCommonData.put("h", outSize.y);
        mCommonData.put("xuid", mXuid);
    }

    /**
     * Builds a two-level packet: the common header fields plus cmdid at the top, with the event
     * map under "data". Inside "data", the common fields are put first, so an event key with the
     * same name replaces them. "l" and "100" are written last and replace any event value for
     * those keys. For example, report(3350, ...) yields {v, b, softid, serviceid, supplyid, cmdid:
     * 3350, data: {cuid, macid, ..., startmachineID, l, 100}}.
     */
    private Map<String, Object> packageData(int cmdid, Map<String, Object> data) {

        final HashMap<String, Object> mutableData = new HashMap<>();
        mutableData.putAll(mCommonData); // Add common params
        mutableData.putAll(data); // Add user params
        BDLog.i(TAG, "CommonDataReport mutableData = " + mutableData.toString());

        final ConnectivityManager connectMgr = (ConnectivityManager)
                mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null) {
            // The network type is added only when there is an active network, so offline packets
            // carry no "l" key.
            mutableData.put("l", info.getType());
        }
        // Time of packaging in epoch milliseconds. A queued resend keeps this original value.
        mutableData.put("100", System.currentTimeMillis());

        //Header
        final HashMap<String, Object> fullData = new HashMap<>();
        fullData.putAll(mCommonHeader);
        fullData.put("cmdid", cmdid);
        fullData.put("data", mutableData);

        return fullData;
    }

    /**
     * Posts the packet on the pool thread. If the post throws, or returns any code other than 200,
     * the packet goes into the pending list. responsecode stays 0 after an exception, so both
     * cases take the same branch.
     */
    private void reportPackage(final Map<String, Object> pack) {
        //开启异步上传日志任务
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                boolean isNeedCache = false;
                int responsecode = 0;
                try {
                    responsecode = postPackage(pack);
                } catch (final Exception e) {
                    isNeedCache = true;
                    e.printStackTrace();
                }

                BDLog.i(TAG, "responseCode = " + responsecode);

                if (isNeedCache || responsecode != HttpURLConnection.HTTP_OK) {
                    // This cast holds because packageData always stores a HashMap under "data".
                    // The flag is set before queueing, so every later resend carries it.
                    HashMap<String, Object> map = (HashMap<String, Object>) pack.get("data");
                    if (map != null) {
                        map.put("repeat", 1); //补报的数据带上repeat 字段，表示重传的数据
                    }
                    synchronized (SHReporter.this) {
                        mPendingPackList.add(pack);
                        if (!sFirstError) {
                            mReReportThread = new Thread(new PendingPackThread());
                            mReReportThread.start();
                            sFirstError = true;
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(mReportThreadPool, new Void[]{});
    }

    /**
     * POSTs the pack as JSON to the report URL and returns the response code.
     */
    private int postPackage(final Map<String, Object> pack) throws IOException {
        // Opens a new connection for each post. The packet, with its nested data map, is converted
        // by JSONObject into a single JSON body. The connection is disconnected in the finally
        // block even when writing or reading the code throws.
        final String urlPath = HttpClient.server(mReportUrl);
        final URL url = new URL(urlPath);
        final HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        try {
            urlCon.setDoInput(true);
            urlCon.setDoOutput(true);
            urlCon.setRequestMethod("POST");
            urlCon.setUseCaches(false);
            urlCon.connect();
            final OutputStream os = urlCon.getOutputStream();
            final DataOutputStream out = new DataOutputStream(os);
            try {
                //写入数据
                final JSONObject dataJson = new JSONObject(pack);
                final String postBody = dataJson.toString();
                BDLog.i(TAG, postBody);
                // writeBytes writes one byte per char, the low eight bits of each, so the body
                // goes out as one byte per character.
                out.writeBytes(postBody);
                out.flush();
            } finally {
                out.close();
            }

            // 返回 response code, 常用的有 (200 OK), (404 Not Found)
            // Response body 数据显示，需要使用  urlCon.getInputStream()，然后对流处理
            return urlCon.getResponseCode();
        } finally {
            urlCon.disconnect();
        }
    }

    /**
     * Runs for the life of the process and resends only the head of the pending list. Later
     * packets wait until the head gets a 200 response, and a failing head is retried every
     * SLEEP_TIME milliseconds.
     */
    private class PendingPackThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                Map<String, Object> pack = null;
                synchronized (SHReporter.this) {
                    if (!mPendingPackList.isEmpty()) {
                        // The packet is read but left in the list, so a failed resend keeps it at
                        // the front for the next try.
                        pack = mPendingPackList.get(0);
                    }
                }
                if (pack != null) {
                    int responseCode = 0;
                    boolean isNeedRetry = false;
                    try {
                        responseCode = postPackage(pack);
                    } catch (final IOException e) {
                        isNeedRetry = true;
                        e.printStackTrace();
                    }

                    if (isNeedRetry || responseCode != HttpURLConnection.HTTP_OK) {
                        // sleep 5s
                        sleepForReport();
                    } else {
                        synchronized (SHReporter.this) {
                            // remove from list after send success
                            mPendingPackList.remove(pack);
                        }
                    }
                } else {
                    sleepForReport();
                }
            }
        }

        /**
         * An interrupt only cuts this wait short. The loop in run keeps going.
         */
        void sleepForReport() {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


}
