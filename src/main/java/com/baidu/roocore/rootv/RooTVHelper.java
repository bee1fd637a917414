/*
 * Tracks whether a TV-side service at a given IP is reachable and what it is playing, and fetches
 * its info and the versions of the companion package. A TimerManager task sends a UDP heartbeat
 * and polls the TV's HTTP isAlive endpoint, and combines the result with heartbeats passed in
 * through onRecvHeartBeat to notify weakly held CallBack listeners. Separately, a single-thread
 * scheduler asks ControllerManager every second for duration, position and play state, and the
 * listener classes turn those answers into EventBus events and static playback fields.
 * setUdpClient and setIp should be called before start(), which launches both loops, and stop()
 * ends them. Static helpers query the TV's HTTP endpoints and read name and MD5 of the bundled,
 * cached and online package.
 */
package com.baidu.roocore.rootv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.report.ReportHelp;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.HttpUtil;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;
import com.baidu.roocore.utils.udp.command.InnerMsg;
import com.baidu.roocore.utils.udp.command.UdpClient;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public enum RooTVHelper {
    instance;

    private static final String TAG = "RooTVHelper";
    /**
     * Path prefix placed after host and port in the TV's HTTP endpoint URLs.
     */
    private static final String PREFIX = "/rooapi/";

    public static final String ASSETS_FILE_NAME = "assets_rootv.apk";
    public static final String CACHE_FILE_NAME = "cache_rootv.apk";

    /**
     * Port of the TV's HTTP API, used by every request URL built below.
     */
    public static final int ROO_TV_HTTP_PORT = 51536;

    private UdpClient client;
    private volatile String ip;
    /**
     * Time of the last heartbeat, or of start(); the alive task only reports the TV as gone once
     * this is more than 6000 ms old.
     */
    private volatile long lastRecvTime;
    /**
     * Written by the timer task, setIp and onRecvHeartBeat from different threads, hence volatile.
     */
    private volatile boolean isAlive = false;
    /**
     * Handle of the scheduled alive task; non-null means it is scheduled, which start() checks so
     * it does not schedule a second one.
     */
    private Future timer;
    /**
     * Copy-on-write list, so notify loops iterate a snapshot while listeners are added or removed
     * from other threads.
     */
    private final List<WeakReference<CallBack>> callbacks = new CopyOnWriteArrayList<WeakReference<CallBack>>();
    /**
     * Runs on each TimerManager tick: without an IP it reports not alive; otherwise it sends a UDP
     * heartbeat and decides by the synchronous HTTP check, with heartbeat time as a grace window.
     */
    private Runnable isAliveRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                if (ip == null || ip.isEmpty()) {
                    isAlive = false;
                    notifyStateChange(false);
                    return;
                }

                // The UDP heartbeat goes out on every tick, independently of the HTTP check that
                // follows.
                client.send(ip, UdpClient.UDP_SERVER_PORT, InnerMsg.getMsg(InnerMsg.MSG_HEATRBEAT, ""));

                if (!isAliveSyn(ip)) {
                    // A failed HTTP check alone does not mark the TV dead: with lastRecvTime at
                    // 10000, a failure at 15000 (5000 ms) keeps the state, while one at 17000
                    // (7000 ms) reports not alive. Listeners are notified before the field
                    // changes, so isAlive() read inside the callback still returns the old value.
                    if (System.currentTimeMillis() - lastRecvTime > 6000) {
                        notifyStateChange(false);
                        isAlive = false;
                    }
                } else {
                    // A successful check notifies true on every tick, not only on a change, and
                    // also tells TVConnectionManager that the TV answered.
                    isAlive = true;
                    TVConnectionManager.INSTANCE.receivedRooTV();
                    notifyStateChange(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setUdpClient(UdpClient client) {
        this.client = client;
    }

    /**
     * A new non-empty IP resets the state to not alive and notifies listeners until a heartbeat or
     * successful check proves otherwise; a null or empty IP leaves the state for the alive task to
     * handle.
     */
    public void setIp(String ip) {
        this.ip = ip;
        if (ip != null && !ip.isEmpty()) {
            isAlive = false;
            notifyStateChange(false);
        }
    }

    /**
     * Compares by identity, so adding the same instance twice keeps one entry; only a weak
     * reference is held, so a listener with no other strong reference can be collected and is then
     * skipped.
     */
    public void addListener(CallBack callback) {
        for (WeakReference<CallBack> ref : callbacks) {
            CallBack cb = ref.get();
            if (cb == callback) {
                return;
            }
        }
        WeakReference<CallBack> callBackWeakReference = new WeakReference<CallBack>(callback);
        callbacks.add(callBackWeakReference);
    }

    /**
     * Removes every entry for this instance; the loop walks a snapshot, so removing inside it does
     * not disturb the iteration.
     */
    public void removeListener(CallBack callback) {
        for (WeakReference<CallBack> ref : callbacks) {
            CallBack cb = ref.get();
            if (cb == callback) {
                callbacks.remove(ref);
                ref.clear();
            }
        }
    }

    public boolean isAlive() {
        return isAlive;
    }

    /**
     * Calls listeners on the calling thread, which is the timer thread for the alive task;
     * collected listeners are skipped.
     */
    private void notifyStateChange(boolean isAlive) {
        for (WeakReference<CallBack> ref : callbacks) {
            CallBack cb = ref.get();
            if (cb != null) {
                cb.onTvStateChange(isAlive);
            }
        }
    }

    /**
     * Refreshes the grace-window timestamp and notifies only on a change from not alive to alive.
     */
    public void onRecvHeartBeat() {
        lastRecvTime = System.currentTimeMillis();
        if (!isAlive) {
            isAlive = true;
            notifyStateChange(true);
        }
    }

    /**
     * Resetting lastRecvTime gives the TV a full grace window from now before a failed check can
     * mark it dead.
     */
    public void start() {
        if (timer == null) {
            lastRecvTime = System.currentTimeMillis();
            timer = TimerManager.instance.setTimer(isAliveRunnable, 2000);
        }
        this.startTvPlayingState();
    }

    /**
     * Clears the timer so a later start() schedules the alive task again; the playing poll is shut
     * down as well.
     */
    public void stop() {
        TimerManager.instance.terminateTimer(timer);
        timer = null;
        this.stopTvPlayingState();
    }

    /**
     * Enqueues a request on the shared OkHttp client and hands the raw response to the callback,
     * which must check the status itself; unlike isAliveSyn it does not trigger the linked-TV
     * report.
     */
    public static void isAliveAsync(String ip, Callback callback) {
        String url = "http://" + ip + ":" + ROO_TV_HTTP_PORT + "/rooapi/isAlive";
        Request request = new Request.Builder().url(url).build();
        HttpClient.instance.client().newCall(request).enqueue(callback);
    }

    public interface GetRooTvInfoCallback {
        void onGetInfo(final RooTvInfo rooTvInfo);
    }

    /**
     * Only HTTP 200 counts as alive; a success also triggers the linked-TV report, which makes
     * another request to ControllerManager's IP rather than to this one.
     */
    public static boolean isAliveSyn(String ip) {
        String url = "http://" + ip + ":" + ROO_TV_HTTP_PORT + PREFIX + "isAlive";
        HttpUtil.HttpResult result = HttpUtil.get(url);
        boolean isAlive = (result.code == 200);
        if (isAlive) {
            ReportHelp.INSTANCE.reportLinkedTV(ControllerManager.instance.getModelName());
        } else {
            BDLog.i(TAG, "isAlive error : " + result.code);
        }
        return (isAlive);
    }

    /**
     * For a null or empty IP the callback gets null at once on the caller's thread; otherwise it
     * gets the result later on OkHttp's callback thread.
     */
    public static void getRooTvInfoAsync(String ip, final GetRooTvInfoCallback callback) {
        if (ip == null) {
            callback.onGetInfo(null);
            return;
        }

        if (ip.isEmpty()) {
            callback.onGetInfo(null);
            return;
        }

        String url = "http://" + ip + ":" + ROO_TV_HTTP_PORT + PREFIX + "getRooTvInfo";
        Request request = new Request.Builder().url(url).build();
        HttpClient.instance.client().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException ioe) {
                if (callback != null) {
                    callback.onGetInfo(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    RooTvInfo info = new RooTvInfo();
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        info.guid = object.getString("guid");
                        info.m = object.getString("m");
                        info.sv = object.getString("sv");
                        info.v = object.getString("v");
                        callback.onGetInfo(info);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        callback.onGetInfo(null);
                    }
                }
            }
        });

    }


    /**
     * Blocking variant: returns null for a null IP, a non-200 status or a body missing any of the
     * guid, m, sv and v keys.
     */
    public static RooTvInfo getRooTvInfoSyn(String ip) {

        RooTvInfo info = null;

        if (ip == null) {
            return info;
        }

        String url = "http://" + ip + ":" + ROO_TV_HTTP_PORT + PREFIX + "getRooTvInfo";
        HttpUtil.HttpResult result = HttpUtil.get(url);
        if (result.code == 200) {
            info = new RooTvInfo();
            try {
                JSONObject object = new JSONObject(result.response);
                info.guid = object.getString("guid");
                info.m = object.getString("m");
                info.sv = object.getString("sv");
                info.v = object.getString("v");
            } catch (JSONException ex) {
                ex.printStackTrace();
                info = null;
            }
        }
        return info;
    }


    /**
     * Returns null on a non-200 status; if the body lacks start_count the object is still
     * returned, with the count left at 0.
     */
    public static RooTvStartFirst getRooTvStartFirst(String ip) {
        String url = "http://" + ip + ":" + ROO_TV_HTTP_PORT + PREFIX + "getRooTvFirstStart";
        HttpUtil.HttpResult result = HttpUtil.get(url);
        RooTvStartFirst info = null;
        if (result.code == 200) {
            info = new RooTvStartFirst();
            try {
                JSONObject object = new JSONObject(result.response);
                info.sc = object.getInt("start_count");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
        return info;
    }


    /**
     * Holds the start_count value read by getRooTvStartFirst.
     */
    public static class RooTvStartFirst {
        private int sc;

        public int getSc() {
            return sc;
        }
    }


    /**
     * Filled only by the two getRooTvInfo methods from the JSON keys guid, m, sv and v; callers
     * can only read it.
     */
    public static class RooTvInfo {
        private String guid;
        private String m;
        private String sv;
        private String v;

        public String getSv() {
            return sv;
        }

        public String getM() {
            return m;
        }

        public String getV() {
            return v;
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * Copies the bundled rootv.pkg asset into the app's files directory, overwriting any earlier
     * copy.
     */
    public static void makeSureRootvFileExists(Context context) throws IOException {
        assetsToFile(context, "rootv.pkg");
    }

    /**
     * The output name is always ASSETS_FILE_NAME, whatever asset is read; the output file is
     * created only after the asset opens, so a missing asset leaves an existing copy untouched.
     */
    public static File assetsToFile(Context context, String assetsFileName) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(context.getFilesDir(), ASSETS_FILE_NAME);
        try {
            is = context.getAssets().open(assetsFileName);
            fos = null;
            byte[] buf = new byte[1024 * 2];
            int len = -1;
            fos = new FileOutputStream(file);
            // Copies in 2 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buf)) > -1) {
                fos.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when copying fails, and the IOException still
            // propagates to the caller.
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return file;
    }

    /**
     * Cached result of getAssetsRootvApkInfo, shared across calls.
     */
    private static ApkInfo assetsRootvApkInfo;

    /**
     * Computed once: the first result, including the empty one returned when copying the asset
     * fails, is returned on every later call. On success it holds the archive's versionName and
     * the MD5 of the copied file; if the archive cannot be parsed, version and md5 stay null.
     */
    public static ApkInfo getAssetsRootvApkInfo(Context context) {
        if (assetsRootvApkInfo != null) {
            return assetsRootvApkInfo;
        }
        assetsRootvApkInfo = new ApkInfo();
        PackageManager pm = context.getPackageManager();
        File rootFile = null;
        try {
            rootFile = assetsToFile(context, "rootv.pkg");
        } catch (IOException e) {
            e.printStackTrace();
            return assetsRootvApkInfo;
        }
        PackageInfo packageInfo = pm.getPackageArchiveInfo(rootFile.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            assetsRootvApkInfo = new ApkInfo();
            assetsRootvApkInfo.version = packageInfo.versionName;
            File file = new File(context.getFilesDir(), ASSETS_FILE_NAME);
            assetsRootvApkInfo.md5 = getFileMd5(file);
        }
        return assetsRootvApkInfo;
    }

    /**
     * Streams the file through MD5 in 1 KB reads; returns an empty string if the file does not
     * exist or reading fails.
     */
    private static String getFileMd5(File file) {

        String md5 = "";
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                MessageDigest md = MessageDigest.getInstance("MD5");
                int n = 0;
                byte[] buffer = new byte[1024];
                while ((n = fis.read(buffer, 0, 1024)) != -1) {
                    md.update(buffer, 0, n);
                }
                // Formats the digest as 32 lowercase hex digits; the zero padding restores leading
                // zeros that BigInteger drops, e.g. a digest starting with 0x0a keeps its leading
                // 0.
                return String.format("%032x", new BigInteger(1, md.digest()));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return md5;
    }

    /**
     * Reads the downloaded package in the files directory; valid is true only when the package
     * manager can parse it as an archive, and then version and md5 are set too.
     */
    public static ApkInfo getCacheRootvApkVersion(Context context) {
        ApkInfo cacheRootvApkInfo = new ApkInfo();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(
                context.getFilesDir() + File.separator + CACHE_FILE_NAME,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            cacheRootvApkInfo.version = packageInfo.versionName;
            File file = new File(context.getFilesDir(), CACHE_FILE_NAME);
            cacheRootvApkInfo.md5 = getFileMd5(file);
            cacheRootvApkInfo.valid = true;
        }
        return cacheRootvApkInfo;
    }

    /**
     * Describes one package copy; valid defaults to false and each producer decides when to set
     * it.
     */
    public static class ApkInfo {
        public boolean valid = false;
        public String version;
        public String url;
        public String md5;
    }

    public interface CallBack {
        void onTvStateChange(boolean isAlive);
    }

    /**
     * Fetches the update server's answer for the package; valid becomes true only on HTTP 200 with
     * md5, url and a well-formed version present.
     */
    public static ApkInfo getOnlineApkInfo() {
        ApkInfo apkInfo = new ApkInfo();

        String url = "https://update.example/bin/phoenix.fcgi?product_name=ExamplePinyin&product_version=5.0.3900.0&sign_algorithm=rsa&type=auto&comp_names=rootvapk&comp_versions=1.0.0.0";
        HttpUtil.HttpResult result = HttpUtil.get(url);
        if (200 == result.code) {
            try {
                // The JSON is cut from the first {" up to the closing result tag; if either marker
                // is missing the result stays invalid.
                int startIndex = result.response.indexOf("{\"");
                int endIndex = result.response.indexOf("</result>");
                if (startIndex != -1 && endIndex != -1) {
                    String jsonStr = result.response.substring(startIndex, endIndex);
                    JSONObject object = new JSONObject(jsonStr);
                    apkInfo.md5 = object.getString("md5");
                    apkInfo.url = object.getString("url");
                    apkInfo.version = object.getString("version");
                    if (apkInfo.version.matches("\\d+\\.\\d+\\.\\d+(.\\d+)?")) {
                        apkInfo.valid = true;
                    } else {
                        apkInfo.valid = false;
                        BDLog.e(TAG, "getOnlineApkInfo , version doesn't match " +
                                "\\d+\\.\\d+\\.\\d+(.\\d+)?, src is " + apkInfo.version);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return apkInfo;
    }


    public static class PlayStateChangeEvent {
    }

    public static class PositionEvent {
        public long position;

        public PositionEvent(long position) {
            this.position = position;
        }
    }

    public static class DurationEvent {
        public long duration;

        public DurationEvent(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Static playback flag; writes go through setIsPlaying under isPlayLock, and readers use it
     * without the lock.
     */
    private static volatile boolean isPlaying = false;
    /**
     * Last non-zero position reported while connected, set by PositionListener.
     */
    public static long curPos = 0;
    /**
     * Last non-zero duration; 0 means no media duration is known, which makes setIsPlaying ignore
     * changes.
     */
    private static long currentRooTVPlayingDuration = 0;
    /**
     * Runs the once-per-second playing poll; replaced when start() finds it shut down.
     */
    private ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
    private PositionListener positionListener = new PositionListener();
    private DurationListener durationListener = new DurationListener();
    private StateListener stateListener = new StateListener();
    private PlayMediaInfoListener playMediaInfoListener = new PlayMediaInfoListener();
    private static final Object isPlayLock = new Object();
    /**
     * Last play state seen while connected; Finished until the first report arrives.
     */
    private static MediaControl.PlayStateStatus playStateStatus = MediaControl.PlayStateStatus.Finished;

    public static class NextEpisodePlayBtnVisibleEvent {
        public boolean visible;

        public NextEpisodePlayBtnVisibleEvent(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Posts whether the next-episode button should show: true only when the media description's
     * playertype equals one specific player name; a missing or unparsable description posts false.
     */
    private static class PlayMediaInfoListener implements MediaPlayer.MediaInfoListener {
        @Override
        public void onSuccess(MediaInfo mediaInfo) {
            String desc = mediaInfo.getDescription();
            boolean visible = false;
            try {
                JSONObject json = new JSONObject(desc);
                String str = json.getString("playertype");
                visible = str.equals("YSTMediaPlayer");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            EventBus.getDefault().post(new NextEpisodePlayBtnVisibleEvent(visible));
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.e(TAG, "PlayMediaInfoListener onError");
        }
    }

    /**
     * Ignores zero positions and answers while disconnected; otherwise stores the position in
     * curPos and posts a PositionEvent.
     */
    private static class PositionListener implements MediaControl.PositionListener {

        @Override
        public void onSuccess(Long aLong) {
            if (ControllerManager.instance.isConnect()) {
                if (aLong != 0) {
                    PositionEvent event = new PositionEvent(aLong);
                    RooTVHelper.curPos = event.position;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onError(ServiceCommandError serviceCommandError) {
        }
    }

    /**
     * Stores each non-zero duration received while connected and posts a DurationEvent; the stored
     * value also lets setIsPlaying change state.
     */
    private static class DurationListener implements MediaControl.DurationListener {

        @Override
        public void onSuccess(Long aLong) {
            if (ControllerManager.instance.isConnect()) {
                if (aLong != 0) {
                    RooTVHelper.currentRooTVPlayingDuration = aLong;
                    EventBus.getDefault().post(new DurationEvent(aLong));
                }
            }
        }

        @Override
        public void onError(ServiceCommandError serviceCommandError) {
        }
    }

    /**
     * Playing and Paused both count as playing; any other state counts as stopped and clears the
     * stored duration.
     */
    private static class StateListener implements MediaControl.PlayStateListener {

        @Override
        public synchronized void onSuccess(MediaControl.PlayStateStatus aLong) {
            BDLog.v(TAG, "state is " + aLong);
            if (ControllerManager.instance.isConnect()) {
                if (aLong == MediaControl.PlayStateStatus.Playing ||
                        aLong == MediaControl.PlayStateStatus.Paused) {
                    RooTVHelper.setIsPlaying(true);
                } else {
                    // Order matters: setIsPlaying ignores changes while the duration is 0, so the
                    // flag is cleared before the duration is reset.
                    RooTVHelper.setIsPlaying(false);
                    RooTVHelper.currentRooTVPlayingDuration = 0;
                }
                RooTVHelper.playStateStatus = aLong;
            }
        }

        @Override
        public void onError(ServiceCommandError serviceCommandError) {

        }
    }

    /**
     * Posts a PlayStateChangeEvent only on a real change and only once a duration is known; with
     * duration 0, setIsPlaying(true) does nothing and isPlaying keeps its value.
     */
    public static void setIsPlaying(boolean playing) {
        synchronized (isPlayLock) {
            if (RooTVHelper.isPlaying != playing && RooTVHelper.currentRooTVPlayingDuration != 0) {
                RooTVHelper.isPlaying = playing;
                EventBus.getDefault().post(new PlayStateChangeEvent());
            }
        }
    }

    public boolean getPlayingState() {
        return RooTVHelper.isPlaying;
    }

    /**
     * A shut-down executor rejects new tasks, so a fresh one is created after stop(). The task
     * runs at once and then every 1000 ms, asking for duration, position and state while connected
     * and marking playback stopped otherwise.
     */
    private void startTvPlayingState() {
        if (this.pool.isShutdown()) {
            this.pool = Executors.newSingleThreadScheduledExecutor();
        }
        this.pool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The catch-all matters: an exception escaping a fixed-rate task would stop its
                // later runs.
                try {
                    BDLog.v(TAG, "isPlaying thread run");
                    if (ControllerManager.instance.isConnect()) {
                        ControllerManager.instance.getPosition(durationListener, positionListener, stateListener);
                    } else {
                        setIsPlaying(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops further runs of the playing poll; a running task may still finish.
     */
    private void stopTvPlayingState() {
        BDLog.w(TAG, "tv playing thread has stop");
        this.pool.shutdown();
    }

    public MediaControl.PlayStateStatus getPlayStateStatus() {
        return RooTVHelper.playStateStatus;
    }


    /**
     * Requests media info for the caller's listener on the calling thread, and only while playback
     * is flagged as playing.
     */
    public void nextExpsiodable(MediaPlayer.MediaInfoListener listener) {
        try {
            if (isPlaying) {
                ControllerManager.instance.getMediaInfo(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as nextExpsiodable but on a ThreadManager thread with the built-in listener, so
     * the answer arrives as a NextEpisodePlayBtnVisibleEvent.
     */
    public void getNextEpisodePlayBtnVisible() {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPlaying) {
                        ControllerManager.instance.getMediaInfo(playMediaInfoListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks the controller to skip to the next item on a ThreadManager thread rather than the
     * caller's.
     */
    public void playNextEpisode() {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                ControllerManager.instance.next();
            }
        });
    }
}
