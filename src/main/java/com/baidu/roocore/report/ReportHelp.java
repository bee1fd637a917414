/*
 * Forwards analytics events to a pluggable IReport sink, building key-value attribute maps for the
 * richer events. setRerportInterface must be called first, because every method returns without
 * reporting while the sink is null. Each method checks its arguments, logs through BDLog on
 * missing values and calls one of the two IReport overloads. The linked-TV event also fetches TV
 * info over HTTP and is skipped once it has been sent, via a static flag. reportPushApp and
 * reportStartWithin3Minu share pushBeginTime, so the push time measured by the latter counts from
 * the most recent push.
 */
package com.baidu.roocore.report;

import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import java.util.HashMap;
import java.util.Map;

public enum ReportHelp {
    INSTANCE;
    private static final String TAG = "ReportHelp";
    private static final String LINKEDTV = "linkedtv";
    private static final String MODEL_NAME = "modulename";

    private static final String OPEN_TV_APP = "open_tv_app";
    private static final String OPEN_TV_APP_FAIL = "open_tv_app_fail";
    private static final String OPEN_TV_APP_SUCCESS = "open_tv_app_success";
    private static final String START_WHITIN_3_MINUTES = "start_within_3_minutes";
    private static final String TV_HAS_STARTED_WHEN_LINKED = "tv_has_started_when_linked";

    private static final String LOG_FORMAT_WITH_OPEN_APP_SUC =
            "Reporting %s, modulename is %s, guid is %s, sys_version is %s, tv_version is %s";
    private static final String LOG_FORMAT_WITH_START_WITHIN_3_MINU =
            "Reporting %s, channel is %s, first is %s, modulename is %s";
    private static final String LOG_FORMAT_TV_ALREADY_START =
            "Reporting %s, channel is %s, modulename is %s";

    private static final String VERSION = "version";

    private static final String CHANNEL = "channel";
    private static final String FIRST = "first";

    private static final String BAIDUYINGBANG_PORT="baiduyingbang";


    private static final String PUSH_TV_APP = "push_tv_app";
    private static final String PUSH_TV_TIME = "push_tv_time";

    private IReport report = null;
    /**
     * Static, so it spans the whole process; it is set only after a report is actually sent, so a
     * failed info fetch or bad model name lets a later call try again.
     */
    private static volatile boolean isReportedLinkedTV = false;


    /**
     * Wall-clock milliseconds of the last reportPushApp call; it stays 0 until the first push.
     */
    private volatile long pushBeginTime = 0L;

    /**
     * Replaces the sink used by every method below; passing null turns all reporting into no-ops.
     */
    public void setRerportInterface(IReport report) {
        this.report = report;
    }

    public void report(String model, String value) {
        if (report != null) {
            report.report(model, value);
        }
    }

    public void report(String model, String value, Map<String, String> kvMap) {
        if (report != null) {
            report.report(model, value, kvMap);
        }
    }

    /**
     * Sends the linked-TV event with the model name and the TV's version, but only while it has
     * not been sent yet in this process.
     */
    public void reportLinkedTV(String modelName) {
        if (report == null) {
            return;
        }

        if (isReportedLinkedTV) {
            return;
        }

        // Waits for an HTTP request to the controller's current IP; the request is made before
        // modelName is checked, so it runs even for an invalid name.
        RooTVHelper.RooTvInfo info = RooTVHelper.getRooTvInfoSyn(ControllerManager.instance.getIp());

        // Skips when the TV gave no info or the model name is null, empty or equal to the
        // placeholder string the controller uses for an unknown model.
        if (info == null || modelName == null || modelName.isEmpty() || modelName.compareTo("empty model name!") == 0) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put(MODEL_NAME, modelName);
        map.put(VERSION, info.getV());
        report.report(LINKEDTV, modelName, map);

        isReportedLinkedTV = true;
    }

    public void reportPushApp(String modelName){
        // Recorded before the sink check so the push time is measured even when no sink is set
        // yet.
        pushBeginTime = System.currentTimeMillis();
        if(report == null){
            return;
        }
        if(modelName != null) {
            report.report(PUSH_TV_APP, modelName);
        } else {
            BDLog.w(TAG, "Report " + PUSH_TV_APP + "modelName is null!");
        }
    }
    public void reportOpenApp(String modelName) {
        if (report == null) {
            return;
        }
        if (modelName != null) {
            report.report(OPEN_TV_APP, modelName);
        } else {
            BDLog.w(TAG, "Report " + OPEN_TV_APP + "modelName is null!");
        }
    }

    public void reportOpenAppSuccess(String modelName, String guid, String sysVer, String tvVer) {
        if (report == null) {
            return;
        }

        // All four values are required; if any is null only a warning is logged and nothing is
        // sent.
        if (modelName != null && guid != null && sysVer != null && tvVer != null) {
            BDLog.i(TAG, LOG_FORMAT_WITH_OPEN_APP_SUC,
                    OPEN_TV_APP_SUCCESS, modelName, guid, sysVer, tvVer);
            Map<String, String> map = new HashMap<String, String>();
            map.put(MODEL_NAME, modelName);
            map.put("guid", guid);
            map.put("sys_version", sysVer);
            map.put("tv_version", tvVer);
            report.report(OPEN_TV_APP_SUCCESS, modelName, map);
        } else {
            BDLog.w(TAG, "Report " + OPEN_TV_APP_SUCCESS + "modelName or " +
                    "guid or sysVer or tvVersion is null!");
        }
    }

    public void reportOpenAppFail(String modelName) {
        if (report == null) {
            return;
        }
        if (modelName != null) {
            report.report(OPEN_TV_APP_FAIL, modelName);
        } else {
            BDLog.w(TAG, "Report " + OPEN_TV_APP_FAIL + "modelName is null!");
        }
    }

    public void reportStartWithin3Minu(String channel, String first, String modelName) {
        if (report == null) {
            return;
        }
        if (channel != null && first != null && modelName != null) {
            BDLog.i(TAG, LOG_FORMAT_WITH_START_WITHIN_3_MINU,
                    START_WHITIN_3_MINUTES, channel, first, modelName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(CHANNEL, channel);
            map.put(FIRST, first);
            map.put(MODEL_NAME, modelName);
            // Seconds since the last push, rounded to the nearest whole second: 2340 ms gives 2.34
            // + 0.5 = 2.84, cast to 2; 2600 ms gives 3. If no push was recorded, pushBeginTime is
            // 0 and the figure is seconds since the epoch.
            float offTime = (System.currentTimeMillis() - pushBeginTime) / 1000.0f;
            int off2 = (int)(offTime + 0.5f);
            // The value is the model name with the seconds appended, e.g. model "X" and 3 seconds
            // give "X3"; it is sent before the start event itself.
            report.report(PUSH_TV_TIME, modelName + off2);
            report.report(START_WHITIN_3_MINUTES, modelName, map);
        } else {
            BDLog.w(TAG, "Report " + START_WHITIN_3_MINUTES + "channel is null or" +
                    " first is null or modelName is null!");
        }
    }

    public void reportTvAlreadyStart(String channel, String modelName) {
        if (report == null) {
            return;
        }
        if (channel != null && modelName != null) {
            BDLog.i(TAG, LOG_FORMAT_TV_ALREADY_START,
                    TV_HAS_STARTED_WHEN_LINKED, channel, modelName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(CHANNEL, channel);
            map.put(MODEL_NAME, modelName);
            report.report(TV_HAS_STARTED_WHEN_LINKED, modelName, map);
        } else {
            BDLog.w(TAG, "Report " + TV_HAS_STARTED_WHEN_LINKED + "channel is null or " +
                    "modelName is null!");
        }
    }
    public void reportBaiduyingbangPort(String ip, int port){
        if (report == null) {
            return;
        }
        // Only the port is sent, as a decimal string; the ip argument is not included in the
        // report.
        report.report(BAIDUYINGBANG_PORT, ""+port);
    }
}
