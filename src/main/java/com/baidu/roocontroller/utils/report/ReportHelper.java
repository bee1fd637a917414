/*
 * Turns user actions and app states into analytics events. Each public static method checks or
 * maps its arguments, picks an event id and a label, and passes them to a report overload or
 * straight to StatService.onEvent, usually after logging the same values through BDLog. Most
 * integer arguments are indexes into fixed label arrays; when one is out of range, a warning is
 * logged and nothing is sent. Some events also carry a map of named attributes. A few are limited
 * to one per process by static flags, or to one per day by a date kept in AppPreferences, and
 * capture timing depends on setReportBeginCaptureTime running before reportSucCaptureTime.
 */
package com.baidu.roocontroller.utils.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.telecontrollerview.ControllerLockPresenter;
import com.baidu.roocontroller.telecontrollerview.ControllerNormalPresenter;
import com.baidu.roocontroller.telecontrollerview.ControllerNotifyUtil;
import com.baidu.roocontroller.telecontrollerview.ControllerProgressPresenter;
import com.baidu.roocontroller.utils.PhoneUtil;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

/**
 * Static-only holder of event ids and report methods. The private constructor keeps it from being
 * created, so all state lives in static fields that are shared by every caller in the process.
 */
@SuppressWarnings("WeakerAccess")
public final class ReportHelper {
    /**
     * Log tag passed to BDLog for every message written here, both the report traces and the
     * index-out-of-bound warnings.
     */
    private static final String TAG = "ReportHelper";

    private ReportHelper() {
    }

    // 参数名
    private static final String APP_NAME = "app_name";
    /**
     * Attribute keys used in the maps handed to StatService.onEvent. Each key names a field
     * attached to an event, next to the event id and label.
     */
    private static final String SHARE_PLATFORM = "share_platform";
    private static final String SHARE_TITLE = "share_title";
    private static final String BDYUN_TYPE = "bdyuntype";
    private static final String RESOURCE_NAME = "resourcename";
    private static final String MODEL_NAME = "modulename";
    private static final String SCREENSHOT_NUMBER = "screenshot_number";
    private static final String CAPTURE_TIME = "capture_time";

    private static final String SRC_USE_CLASS = "src_use_class";
    private static final String SRC_USE_CONNECT = "src_use_connect";
    private static final String REC_USE_CLASS = "rec_use_class";
    private static final String REC_USE_CONNECT = "rec_use_connect";
    private static final String LOOKS_USE_CLASS = "looks_use_class";
    private static final String LOOKS_USE_CONNECT = "looks_use_connect";
    private static final String LOCKSCREEN_CONTROL_COUNT = "lockcreen_control_count";

    /**
     * Format strings handed to BDLog.i together with one value for each %s. They only shape the
     * local log line and do not change what is sent.
     */
    private static final String LOG_FORMAT = "Reporting %s:%s";
    private static final String LOG_FORMAT_WITH_RESNAME = "Reporting %s:%s, modulename is %s, resourcename is %s";
    private static final String LOG_FORMAT_WITH_ALL = "Reporting %s:%s, modulename is %s, resourcename is %s, bdtype is %s";
    private static final String LOG_FORMAT_WITH_MODEL = "Reporting %s:%s, modulename is %s";
    private static final String LOG_FORMAT_LOOKS_USE = "Reporting %s, looks_use_class is %s, looks_use_connect is %s";
    private static final String LOG_FORMAT_SRC_USE = "Reporting %s, src_use_class is %s, src_use_connect is %s";
    private static final String LOG_FORMAT_WITH_SHARE = "Reporting %s, platform is %s, title is %s";
    private static final String LOG_FORMAT_REC_USE = "Reporting %s, rec_use_class is %s, rec_use_connect is %s";
    private static final String LOG_FORMAT_WHIT_OTHER_APP = "Reporting %s, modelName is %s, appName is %s";
    private static final String LOG_FORMAT_WHIT_OPEN_OTHER_APP = "Reporting %s, modelName is %s, playContent is %s, appName is %s";
    private static final String LOG_FORMAT_AWAKEN_ON_TIME = "Reporting %s, platform is %s, process is %s";
    private static final String LOG_FORMAT_WITH_NETWORK = "Reporting %s, network is %s, enter is %s";
    private static final String LOG_FORMAT_SEARCH_RESULT_CLICK = "Reporting %s, pos + count is %s,  video is %s";
    private static final String LOG_FORMAT_WHIT_LOCK_CONTROL_COUNT = "Reporting %s, process is %s, phone Model and Version is %s";
    private static final String LOG_FORMAT_WHIT_LOCK_CLOSE_CLIKC = "Reporting %s, process is %s, handupWake is %s";

    // 热门搜索
    private static final String HOT_SEARCH = "hot_search";

    // TV个数统计
    public static void reportTVNumber(int TVcount) {
        // The TV count is sent as its decimal text, so for example 3 becomes the label "3" under
        // the TVnumber event.
        report("TVnumber", Integer.toString(TVcount));
    }

    // 连接结果上报：是否成功、是否支持、是否重连，支持时在版本号后附加协议类型
    private static final String SUCCESS_RELINK = "success_relink";
    /**
     * The six result ids below cover reconnect versus first connect and success, failure or
     * unsupported. Unsupported wins over success or failure, so only four of the six are chosen by
     * a failure or success.
     */
    private static final String FAIL_RELINK = "fail_relink";
    private static final String SUCCESS_NONRELINK = "success_nonrelink";
    private static final String FAIL_NONRELINK = "fail_nonrelink";
    private static final String NOTSUPPORT_RELINK = "notsupport_relink";
    private static final String NOTSUPPORT_NONRELINK = "notsupport_nonrelink";

    /**
     * Builds the event id from the three flags and sends version as the label. Example:
     * isReconnect false, isSuccess false, isSupport true gives fail_nonrelink. With isSupport
     * false the result is notsupport_nonrelink whatever isSuccess is. The protocol suffix is added
     * only when isSupport is true.
     */
    public static void reportConnectResult(boolean isSuccess, boolean isSupport, boolean isReconnect,
                                           String version) {
        String result;
        if (isReconnect) {
            if (isSuccess) {
                result = isSupport ? SUCCESS_RELINK : NOTSUPPORT_RELINK;
            } else {
                result = isSupport ? FAIL_RELINK : NOTSUPPORT_RELINK;
            }
        } else {
            if (isSuccess) {
                result = isSupport ? SUCCESS_NONRELINK : NOTSUPPORT_NONRELINK;
            } else {
                result = isSupport ? FAIL_NONRELINK : NOTSUPPORT_NONRELINK;
            }
        }

        // The suffix depends on ControllerManager's current controller, so this must run while
        // that controller is still the one that produced the result. Example: "2.1" becomes "2.1
        // ADB" or "2.1 private_protocol".
        if (isSupport) {
            version += ControllerManager.instance.isAdbController() ? " ADB"
                    : " private_protocol";
        }
        report(result, version);
    }

    // 发现设备上报，每次启动只处理一次，距上次上报超过30秒才上报
    private static final String SUCCESS_FIND = "success_find";
    /**
     * Starts false and is set to true after the first call to reportSuccessFind, whether that call
     * sent an event or not. Later calls in the same process then do nothing.
     */
    private static boolean IS_FIRST_REPORT = false;

    /**
     * Sends success_find at most once per process, and only when the stored time of the last send
     * is 0 or more than 30 s old. Example: the stored value is 0, so temp equals now and the event
     * is sent. If the stored value is 10 s old, temp is 10000, which is not above 30000, so
     * nothing is sent, and the flag still blocks any retry.
     */
    public static void reportSuccessFind() {
        if (!IS_FIRST_REPORT) {
            long now = System.currentTimeMillis();
            long last = AppConfig.INSTANCE.getValue(AppConfig.Type.UseForSuccessFind, 0L);
            long temp = now - last;
            // 从未上报过（last为0）或距上次上报超过30秒
            if (temp == now || temp > 30 * 1000) {
                report(SUCCESS_FIND, "");
                // The send time is saved in AppConfig so the 30 s window also applies across
                // restarts, not only within this process.
                AppConfig.INSTANCE.setLong(AppConfig.Type.UseForSuccessFind, System.currentTimeMillis());
            }
            IS_FIRST_REPORT = true;
        }
    }

    // 弹窗
    private static final String POPUP = "popup";

    /**
     * Index 0 sends "check" and 1 sends "cancel" under the popup event. Any other value only logs
     * a warning.
     */
    public static void reportInstallFailPop(int branch) {
        String[] branchStr = {"check", "cancel"};
        String popBranch = "";
        if (branch > -1 && branch < branchStr.length) {
            popBranch = branchStr[branch];
            report(POPUP, popBranch);
        } else
            BDLog.w(TAG, "Report popup index out of bound!");
    }

    // 连接成功的上报
    private static final String LINKSUCCESS = "linksuccess";

    /**
     * Sends the version text unchanged as the label of linksuccess. Unlike the support variant
     * below, it has no protocol suffix and no support check.
     */
    public static void reportLinkSuccess(String version) {
        report(LINKSUCCESS, version);
    }

    private static final String SUPPORT_LINKSUCCESS = "support_linksuccess";

    /**
     * Sends nothing unless ControllerManager reports a supported controller. When it does, the
     * version gets the same ADB or private_protocol suffix as in reportConnectResult.
     */
    public static void reportSupportLinkSuccess(String version) {
        if (ControllerManager.instance.isSupportController()) {
            version += ControllerManager.instance.isAdbController() ? " ADB"
                    : " private_protocol";
            report(SUPPORT_LINKSUCCESS, version);
        }
    }

    /**
     * The event id is built from type, so "web" gives "web_projection". Both arguments must be
     * non-null; otherwise the call is dropped without a log line.
     */
    public static void reportWebProjection(String type, String playContent) {
        if (type != null && playContent != null) {
            report(type + "_projection", playContent);
        }
    }

    // 快捷功能点击
    private static final String SHORTCUT_FUNCTION_CLICK = "shortcut_function_click";

    /**
     * A null name is logged as a warning and dropped; any other text, including an empty one, is
     * sent as the label.
     */
    public static void reportShortcutFunctionClick(String name) {
        if (name == null) {
            BDLog.w(TAG, "Report shortcut_function_clickname is null!");
            return;
        }
        report(SHORTCUT_FUNCTION_CLICK, name);
    }

    /**
     * Event ids for the start of web and cloud projection. Their success and failure variants
     * follow below.
     */
    private static final String WEB_PROJECTION = "web_projection";
    private static final String BAIDUCLOUD_PROJECTION = "baiducloud_projection";

    /**
     * Calls the four-string report overload, so TVmodel becomes the label, TVversion the
     * modulename attribute and playContent the resourcename attribute.
     */
    public static void reportWebProjection(String TVmodel,
                                           String TVversion, String playContent) {
        report(WEB_PROJECTION, TVmodel, TVversion, playContent);
    }

    /**
     * Calls the five-string overload: TVmodel is the label, and TVversion, playContent and
     * netBduuid fill modulename, resourcename and bdyuntype.
     */
    public static void reportBaiducloudProjection(String TVmodel, String TVversion,
                                                  String playContent, String netBduuid) {
        report(BAIDUCLOUD_PROJECTION, TVmodel, TVversion, playContent, netBduuid);
    }

    // 成功
    private static final String WEB_PROJECTION_SUCCESS = "web_projection_success";
    private static final String BAIDUCLOUD_PROJECTION_SUCCESS = "baiducloud_projection_success";

    /**
     * Calls the three-string overload, so TVmodel is the label and playContent goes into the
     * modulename attribute.
     */
    public static void reportWebProjectionSuccess(String TVmodel, String playContent) {
        report(WEB_PROJECTION_SUCCESS, TVmodel, playContent);
    }

    /**
     * Uses the same argument layout as reportBaiducloudProjection, with TVmodel as the label and
     * the other three values as attributes.
     */
    public static void reportBaiducloudProjectionSuccess(String TVmodel, String TVversion,
                                                         String playContent, String netBduuid) {
        report(BAIDUCLOUD_PROJECTION_SUCCESS, TVmodel, TVversion, playContent, netBduuid);
    }

    // 失败
    private static final String WEB_PROJECTION_FAIL = "web_projection_fail";
    private static final String BAIDUCLOUD_PROJECTION_FAIL = "baiducloud_projection_fail";

    /**
     * Model and version are joined with a space into one label, for example "M1 4.0", and
     * playContent becomes the modulename attribute.
     */
    public static void reportWebProjectionFail(String TVmodel, String TVversion,
                                               String playContent) {
        report(WEB_PROJECTION_FAIL, TVmodel + " " + TVversion, playContent);
    }

    /**
     * Same as the web variant, except that model and version are joined with "+", for example
     * "M1+4.0".
     */
    public static void reportBaiducloudProjectionFail(String TVmodel, String TVversion,
                                                      String playContent) {
        report(BAIDUCLOUD_PROJECTION_FAIL, TVmodel + "+" + TVversion, playContent);
    }

    // LOCAL_PROJECTION
    private static final String LOCAL_PROJECTION = "local_projection";
    /**
     * Event id for the local projection entry being shown. It is sent with an empty label.
     */
    private static final String LOCAL_PROJECTION_SHOW = "local_projection_show";

    public static void reportLocalProjectionShow() {
        report(LOCAL_PROJECTION_SHOW, "");
    }

    /**
     * resType indexes the three local labels in the order photo, music, video. The label is sent
     * with appVersion as the modulename attribute, and an out-of-range index only logs a warning.
     */
    public static void reportLocalProjection(int resType, String appVersion) {
        String resTypeStr = "";
        String[] resTypes = {"照片", "音乐", "视频"};
        if (resType > -1 && resType < resTypes.length) {
            resTypeStr = resTypes[resType];
            report(LOCAL_PROJECTION, resTypeStr, appVersion);
        } else
            BDLog.w(TAG, "Report local_projection index out of bound!");

    }

    private static final String LOCAL_PROJECTION_SUCCESS = "local_projection_success";

    /**
     * Uses the same index table and checks as reportLocalProjection, but sends under the success
     * event id.
     */
    public static void reportLocalProjectionSuccess(int resType, String appVersion) {
        String resTypeStr = "";
        String[] resTypes = {"照片", "音乐", "视频"};
        if (resType > -1 && resType < resTypes.length) {
            resTypeStr = resTypes[resType];
            report(LOCAL_PROJECTION_SUCCESS, resTypeStr, appVersion);
        } else
            BDLog.w(TAG, "Report local_projection_success index out of bound!");
    }

    private static final String LOCAL_PROJECTION_FAIL = "local_projection_fail";

    /**
     * Unlike the two methods above, this one takes the resource as a name and not an index.
     * "photo" and "music" map to their labels, and anything else, null included, falls back to the
     * video label. Example: "music" with "3.0" gives the music label, a space and "3.0", and
     * reason goes into modulename.
     */
    public static void reportLocalProjectionFail(String resName, String appVersion, String reason) {
        String resTypeStr = new HashMap<String, String>() {
            {
                put("photo", "照片");
                put("music", "音乐");
            }
        }.get(resName);
        // TextUtils.isEmpty covers both a name missing from the map, where get returns null, and
        // an empty mapped value.
        resTypeStr = TextUtils.isEmpty(resTypeStr) ? "视频" : resTypeStr;
        report(LOCAL_PROJECTION_FAIL, resTypeStr + " " + appVersion, reason);
    }

    // PPT
    private static final String PPT_PLAY_CLICK = "PPT_play_click";

    /**
     * Sends a constant label "1" for each click, so the count of events is the count of clicks.
     */
    public static void reportPPTPlayClick() {
        report(PPT_PLAY_CLICK, "1");
    }

    // FUNCTIONCLICK
    private static final String FUNCTION_CLICK = "functionclick";

    /**
     * Sends nothing at all unless a TV is connected. While connected, it sends a labelled click
     * and then records first use of the controller screen named by userAction.
     */
    public static void reportFunctionClick(int name, String userAction) {
        if (ControllerManager.instance.isConnect()) {
            String nameStr = "";
            // Each entry ends in a space, so it reads cleanly when joined to the screen label.
            // Example: index 4 from the video screen gives "up video control".
            String[] names = {"controlset ", "voiceoff ", "voiceup ", "voicedown ", "up ", "down ",
                    "left ", "right ", "okclick ", "home ", "return ", "progress bar ",
                    "closepage ", "next ", "definition ", "whitespace ", "capture "};
            // Maps the simple class names of the four controller screens to readable labels.
            // userAction must equal one of these names, or the labelled click is skipped.
            HashMap<String, String> userActionStr = new HashMap<String, String>() {
                {
                    put(ControllerProgressPresenter.class.getSimpleName(), "video control");
                    put(ControllerNormalPresenter.class.getSimpleName(), "regular control");
                    put(ControllerLockPresenter.class.getSimpleName(), "lockScreen control");
                    put(ControllerNotifyUtil.class.getSimpleName(), "quick control");
                }
            };
            // The click is sent only when the index is inside the 17 names and userAction is a
            // known screen; the warning covers both failures.
            if (name > -1 && name < names.length && userActionStr.get(userAction) != null) {
                nameStr = names[name];
                report(FUNCTION_CLICK, nameStr + userActionStr.get(userAction));
            } else
                BDLog.w(TAG, "Report functionclick index out of bound!");
            // Runs even when the labelled click was skipped, so first use is recorded for any
            // known screen.
            reportController(userAction);
        }
    }

    // 不支持
    private static final String NONSUPPORT_CONTROL = "nonsupport_control";
    private static final String NONSUPPORT_CONTROL_COUNT = "nonsupport_control_count";

    /**
     * Event ids for using an unsupported control and for counting those uses. Both are sent with
     * an empty label.
     */
    public static void reportUseNonsupport() {
        report(NONSUPPORT_CONTROL, "");
    }

    public static void reportNonsupportCount() {
        report(NONSUPPORT_CONTROL_COUNT, "");
    }

    // Controller

    private static final String VIDEO_CONTROL = "video_control";
    /**
     * One-per-process usage events, one for each controller screen. The public flags below record
     * which ones have already been sent and are shared with any code that resets them.
     */
    private static final String REGULAR_CONTROL = "regular_control";
    private static final String LOCKSCREEN_CONTROL = "lockscreen_control";
    private static final String QUICK_CONTROL = "quick_control";
    /**
     * Each flag becomes true once its screen's usage event has been handled, so the matching event
     * is not sent again until the flag is cleared.
     */
    public static boolean USED_NORMAL_CONTROLLER = false;
    public static boolean USED_PROGRESS_CONTROLLER = false;
    public static boolean USED_LOCK_CONTROLLER = false;
    public static boolean USED_NOTI_CONTROLLER = false;

    /**
     * Dispatches on the same simple class names used as keys in reportFunctionClick. The literal
     * case labels must stay equal to those class names, or the matching case stops firing.
     */
    private static void reportController(String userAction) {
        switch (userAction) {
            case "ControllerProgressPresenter":
                if (!USED_PROGRESS_CONTROLLER) {
                    report(VIDEO_CONTROL, "");
                    USED_PROGRESS_CONTROLLER = true;
                }
                break;
            case "ControllerNormalPresenter":
                if (!USED_NORMAL_CONTROLLER) {
                    report(REGULAR_CONTROL, "");
                    USED_NORMAL_CONTROLLER = true;
                }
                break;
            // The lock screen case is handled differently. It sends a map event with the TV
            // playing state and the phone's make, model and version instead of a plain label.
            case "ControllerLockPresenter":
                if (!USED_LOCK_CONTROLLER) {
                    String process;
                    String model = PhoneUtil.getPhoneModel();
                    String version = PhoneUtil.getPhoneVersion();
                    String manufacture = PhoneUtil.getManufacturer();
                    // The lock event is sent only when all three phone strings are non-empty. The
                    // flag below is set even when they are empty, so a device with missing info
                    // never sends this event.
                    if (!(model.isEmpty() || version.isEmpty() || manufacture.isEmpty())) {
                        if (RooTVHelper.instance.getPlayingState()) {
                            process = PROCESS_YES;
                        } else {
                            process = PROCESS_NO;
                        }
                        BDLog.i(TAG, LOG_FORMAT_WHIT_LOCK_CONTROL_COUNT, LOCKSCREEN_CONTROL, process, manufacture + " " + model + " " + version);
                        Map<String, String> map = new HashMap<>();
                        map.put(PROCESS, process);
                        map.put(MODEL_AND_VERSION, manufacture + " " + model + " " + version);
                        StatService.onEvent(RooControllerApp.getAppContext(), LOCKSCREEN_CONTROL, "", 1, map);
                    }
                    // Marks the lock screen as counted for this process whether or not the event
                    // above was sent.
                    USED_LOCK_CONTROLLER = true;
                }
                // Called on every lock screen click, outside the once-only guard, because
                // reportAwakeAndClickLockController keeps its own once-only flag.
                reportAwakeAndClickLockController();
                break;
            case "ControllerNotifyUtil":
                if (!USED_NOTI_CONTROLLER) {
                    report(QUICK_CONTROL, "");
                    USED_NOTI_CONTROLLER = true;
                }
                break;
            default:
                break;
        }
    }

    // 设置
    private static final String SET = "set";

    /**
     * The state is added as a suffix, so "vibrate" with isOn true gives the label "vibrate_on".
     */
    public static void reportSetting(String name, boolean isOn) {
        report(SET, name + (isOn ? "_on" : "_off"));
    }

    // MAINMENU
    private static final String MAINMENU_CLICK = "mainmenu_click";

    /**
     * The eleven labels are picked by index 0 to 10. report(int) forwards here, so both entry
     * points share this table and its bounds check.
     */
    public static void reportMainMenuClick(int type) {
        String[] clicktype = {"set click", "non or have connectclick", "internet projection click",
                "local projection click", "control btn click", "non connect window", "chanting",
                "selected", "dsj", "gcmovie", "zy"};
        String report = "";
        if (type > -1 && type < clicktype.length) {
            report = clicktype[type];
            report(MAINMENU_CLICK, report);
        } else
            BDLog.w(TAG, "Report mainmenu_click index out of bound!");
    }

    // 反馈的上报
    private static final String FEEDBACK = "feedback";

    /**
     * Only contact and contact_way are null-checked. The four fields are joined with "**" into one
     * label and sent through the two-argument onEvent without the BDLog trace used by report.
     */
    public static void reportFeedback(String contact, String contact_way, String category,
                                      String content) {
        if (contact == null || contact_way == null) {
            BDLog.w(TAG, "Report feedback Content or Contact is null!");
            return;
        }
        String report = contact + "**" + contact_way + "**" + category + "**" + content;
        StatService.onEvent(RooControllerApp.getAppContext(), FEEDBACK, report);
        BDLog.i(TAG, "Report feedback Success");
    }

    // 版权投诉的上报
    private static final String COMPLAINT = "copyright_complaint";

    /**
     * Unlike feedback, all three fields must be non-null. They are joined with "**" in the order
     * id, title, verify string.
     */
    public static void reportComplain(String videoId, String videoTitle, String verifyStr) {
        if (videoId == null || videoTitle == null || verifyStr == null) {
            BDLog.w(TAG, "Report copyright_complaint videoId or videoTitle or verifyStr is null!");
            return;
        }
        String report = videoId + "**" + videoTitle + "**" + verifyStr;
        StatService.onEvent(RooControllerApp.getAppContext(), COMPLAINT, report);
        BDLog.i(TAG, "Report copyright_complaint Success");
    }

    // 中间一个点击后上报
    private static final String SEARCH_MIDDLE_CLICK = "search_middle_click";

    /**
     * Channel type and name are joined with "+", for example "tv+news", and sent as one label.
     */
    public static void reportMiddleClick(String channelType, String name) {
        String middleName = channelType + "+" + name;
        report(SEARCH_MIDDLE_CLICK, middleName);
    }

    // 详情页的上报
    public static void reportDetailSrc_Open(String videoId) {
        // The video id itself is the label, so events for the same video can be grouped by label.
        report("detail_open", videoId);
    }

    /**
     * The video id stays as the label and the source goes into a src attribute. The map overload
     * of report writes no BDLog trace.
     */
    public static void reportDetailSrc_Project(String videoId, String src) {
        HashMap<String, String> label = new HashMap<>();
        label.put("src", src);
        report("detail_projection_click", videoId, label);
    }

    /**
     * Has the same layout as the projection click, under the success event id.
     */
    public static void reportDetailSrc_ProjectSuccess(String videoId, String src) {
        HashMap<String, String> label = new HashMap<>();
        label.put("src", src);
        report("detail_makeprojection_success", videoId, label);
    }

    /**
     * Sends only the video id; no source attribute is recorded for failures.
     */
    public static void reportDetailSrc_ProjectFail(String videoId) {
        report("detail_makeprojection_fail", videoId);
    }

    // 语音的上报说话内容
    private static final String VOICE_CONTENT = "voice_content";

    /**
     * Null content is logged and dropped; other text is sent as the label of voice_content.
     */
    public static void reportSpeechContent(String content) {
        if (content == null) {
            BDLog.w(TAG, "Report voice_contentcontent is null!");
            return;
        }
        report(VOICE_CONTENT, content);
    }

    // 语音的上报控制器呼叫按钮(分3种类型) index 0、1、2
    private static final String VOICE_CALL = "voice_call";
    /**
     * Labels for where the voice call was started, picked by the index passed to reportCallSpeech.
     */
    private static final String[] CALL_PARAMTER = {"control_btn", "in_control", "LockScreen"};
    /**
     * Labels for the voice command types, picked by index in reportSpeechCommand.
     */
    private static final String VOICE_COMMAND = "voice_command";
    private static final String[] COMMAND_PARAMTER = {"voice", "time", "start", "stop", "search",
            "home", "set", "back", "screenshot", "recognition", "looks"};
    // *********** 唤醒上报 *************
    private static final String AWAKEN_ON_TIME = "awaken_on_time";
    /**
     * Public flag read when the lock screen controller reports. It chooses between awaken_yes and
     * awaken_no and gates reportAwakeAndClickLockController.
     */
    public static boolean isHandUpAwake = false;

    /**
     * Sends two events from one index: voice_call with the place label, then a per-place press
     * event with an empty label. Example: 1 sends "in_control" and then press_btn_in_control. The
     * index is used on both arrays without a range check.
     */
    public static void reportCallSpeech(int type) {
        report(VOICE_CALL, CALL_PARAMTER[type]);
        String[] pressType = new String[]{"press_control_btn", "press_btn_in_control", "press_lock_screen"};
        report(pressType[type], "");
    }

    /**
     * Indexes the eleven voice command labels; out-of-range values only log a warning.
     */
    public static void reportSpeechCommand(int name) {
        String commandLabel = "";
        if (name > -1 && name < COMMAND_PARAMTER.length) {
            commandLabel = COMMAND_PARAMTER[name];
            report(VOICE_COMMAND, commandLabel);
        } else {
            BDLog.w(TAG, "Report voice_command index out of bound!");
        }
    }

    // 语音推广的上报
    private static final String VOICE_PROMOTE = "start_promotion";

    /**
     * The promotion type text is passed through as the label without a null check.
     */
    public static void reportSpeechPromote(String type) {
        report(VOICE_PROMOTE, type);
    }

    // 语音的上报异常
    private static final String VOICE_ABNORMAL = "voice_abnormal";

    /**
     * Null text is logged and dropped; anything else becomes the voice_abnormal label.
     */
    public static void reportSpeechAbnormal(String abnormalStr) {
        if (abnormalStr == null) {
            BDLog.w(TAG, "Report voice_abnormalerror is null!");
            return;
        }
        report(VOICE_ABNORMAL, abnormalStr);
    }

    // 语音的上报二次识别
    private static final String VOICE_RESEARCH_CONTENT = "voice_research_content";

    /**
     * Follows the same null rule as reportSpeechContent, but sends under the second-recognition
     * event id.
     */
    public static void reportSpeechResearch(String content) {
        if (content == null) {
            BDLog.w(TAG, "Report voice_research_contentcontent is null!");
            return;
        }
        report(VOICE_RESEARCH_CONTENT, content);
    }

    // 跳转搜索的上报
    private static final String GO_TO_SEARCH = "go_to_search";

    /**
     * A null detail is dropped without a log line; any other value is sent.
     */
    public static void reportSearchRedirect(String detail) {
        if (detail != null) {
            report(GO_TO_SEARCH, detail);
        }
    }

    // 搜索 搜索录入的内容
    private static final String SEARCH_CONTENT = "search_content";

    /**
     * Null input only logs a warning; other text, empty included, is sent as the search_content
     * label.
     */
    public static void reportSearchConetnt(String content) {
        if (content == null) {
            BDLog.w(TAG, "Report search_contentcontent is null!");
            return;
        }

        report(SEARCH_CONTENT, content);
    }

    // 搜索 搜索结果
    private static final String SEARCH_RESULT = "search_result";

    /**
     * After the null check, String.valueOf returns the same text, so the label is the value as
     * given.
     */
    public static void reportSearchResult(String value) {
        if (value == null) {
            BDLog.w(TAG, "Report search_resultvalue is null!");
            return;
        }
        report(SEARCH_RESULT, String.valueOf(value));
    }

    // 搜索结果点击位置统计
    private static final String SEARCH_RESULT_CLICK = "search_result_click";

    /**
     * A negative position or a null channel drops the call without logging. Position and count are
     * sent as "pos+count", for example 3 and 20 give "3+20".
     */
    public static void reportSearchResultClick(int position, int count, String oldChannel,
                                               String newChannel) {
        if (position < 0 || oldChannel == null || newChannel == null) {
            return;
        }
        // When both channels are non-empty, the event also carries them joined as "old+new" in a
        // video attribute. Otherwise only the position label is sent.
        if (!oldChannel.isEmpty() && !newChannel.isEmpty()) {
            String originSearch = oldChannel + "+" + newChannel;
            BDLog.i(TAG, LOG_FORMAT_SEARCH_RESULT_CLICK, SEARCH_RESULT_CLICK, position + "+"
                    + count, originSearch);
            Map<String, String> map = new HashMap<String, String>();
            map.put("video", originSearch);
            map.put("pos", position + "+" + count);
            // The label here equals the pos attribute, so the plain branch below produces events
            // with the same label shape.
            StatService.onEvent(RooControllerApp.getAppContext(), SEARCH_RESULT_CLICK,
                    position + "+" + count, 1, map);
        } else {
            report(SEARCH_RESULT_CLICK, position + "+" + count);
        }
    }

    // 搜索历史结果
    private static final String SEARCH_RECORD = "search_record";

    /**
     * Each tap on a history entry sends search_record with an empty label.
     */
    public static void reportClickHisSearch() {
        report(SEARCH_RECORD, "");
    }

    // 中间热门搜索
    public static void reportHotSearch(String content) {
        // A null value is dropped without a log line; this uses the hot_search id declared near
        // the top.
        if (content != null)
            report(HOT_SEARCH, content);
    }

    // 历史记录使用时间
    private static final String RECORD_USING_TIME = "record_using_time";

    /**
     * Zero and negative durations are logged and dropped, so only positive values reach
     * record_using_time.
     */
    public static void reportHistoryResult(int value) {
        if (value <= 0) {
            BDLog.w(TAG, "Report record_using_timevalue less than 0!");
            return;
        }
        report(RECORD_USING_TIME, String.valueOf(value));
    }

    /**
     * 帮助页单击了多少次
     */
    private static final String HELP = "help";

    /**
     * The value is passed through as the label of the help event without a null check.
     */
    public static void reportHelp(String value) {
        report(HELP, value);
    }

    /**
     * 分享页单击了多少次
     */
    private static final String SHARE = "share";

    /**
     * Both arguments are required. The platform is the event label and is also stored next to the
     * title in the attribute map.
     */
    public static void reportShare(String platform, String title) {
        if (title == null || platform == null) {
            BDLog.w(TAG, "Report shareplatforms null or title is null!");
            return;
        }
        // 此处有platform做 name进行统计
        BDLog.i(TAG, LOG_FORMAT_WITH_SHARE, SHARE, platform, title);
        Map<String, String> map = new HashMap<String, String>();
        map.put(SHARE_PLATFORM, platform);
        map.put(SHARE_TITLE, title);
        StatService.onEvent(RooControllerApp.getAppContext(), SHARE, platform, 1, map);
    }

    /**
     * 推送到达率
     */

    private static final String PUSH_ARRIVE = "push_arrive";

    /**
     * The table has one entry, so only index 0 sends "arrive". Any other index logs a warning.
     */
    public static void reportMsgArrive(int index) {
        String tag = "";
        String[] temp = {"arrive"};
        if (index > -1 && index < temp.length) {
            tag = temp[index];
            report(PUSH_ARRIVE, tag);
        } else
            BDLog.w(TAG, "Report push_arrive index out of bound!");
    }

    /**
     * 推送打开率
     */
    private static final String OPEN_PUSH = "open_push";

    /**
     * Uses the same single-entry pattern as reportMsgArrive; only index 0 sends "open".
     */
    public static void reportMsgOpen(int index) {
        String tag = "";
        String[] temp = {"open"};
        if (index > -1 && index < temp.length) {
            tag = temp[index];
            report(OPEN_PUSH, tag);
        } else
            BDLog.w(TAG, "Report open_push index out of bound!");
    }

    // 日期格式为 年:月:日，月份从0开始
    private static final boolean isSameDay(String lastDate) {
        // Null, empty or text that does not split into exactly three parts counts as a different
        // day, which lets the caller send.
        boolean sameday = false;
        if (lastDate == null || lastDate.isEmpty())
            return false;
        // The parts are year, zero-based month and day, matching what reportCompeting stores. A
        // month part of 0 therefore stands for January on both sides.
        String[] content = lastDate.split(":");
        if (content.length != 3) {
            return false;
        }
        int y = Integer.valueOf(content[0]);
        int m = Integer.valueOf(content[1]);
        int d = Integer.valueOf(content[2]);
        // Reads today from the default Calendar, so the comparison uses the device's current time
        // zone.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // The day is the same only when all three numbers match the stored ones.
        if (y == year && m == month && day == d) {
            sameday = true;
        }
        return sameday;
    }

    // 统计竞品信息，每天最多一次
    private static final String COMPETING = "competing";

    /**
     * Sends at most one competing event per calendar day. The date check runs on the calling
     * thread, while the package scan, the send and the date write run on a ThreadManager thread.
     */
    public static void reportCompeting(final Context ctx) {
        // The same preferences object is captured by the background task, which writes the new
        // date after sending.
        final AppPreferences mAppPreferences = new AppPreferences(ctx);
        String time = mAppPreferences.getString("report_competingday", "");
        // When the stored date is today, the call ends before any thread is started.
        if (isSameDay(time))
            return;
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                // 所有可用的包名，包括后台已安装未运行
                List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);
                // Walks every installed package returned by PackageManager and keeps only those
                // whose package name is a key in competings.
                int size = packages.size();
                StringBuilder compNames = new StringBuilder();
                int appCount = 0;
                for (int i = 0; i < size; i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // A package not in the map gives null and is skipped, so the label lists only
                    // known entries.
                    String competingName = competings.get(packageInfo.packageName);
                    if (competingName != null) {
                        // A comma goes before every name except the first. Two matches give "A,B",
                        // and no match gives an empty label that is still sent.
                        if (appCount != 0) {
                            compNames.append(",");
                        }
                        compNames.append(competingName);
                        appCount++;
                    }
                }
                // The event is sent before the date is stored, so if the task stops between the
                // two, the next call scans again.
                report(COMPETING, compNames.toString());
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                // Stores year, zero-based month and day joined by ":", the format isSameDay
                // parses.
                mAppPreferences.put("report_competingday", year + ":" + month + ":" + day);

            }
        });

    }

    /**
     * Package name to display name map used by reportCompeting; only packages listed here are
     * reported.
     */
    private static final Map<String, String> competings = new HashMap<String, String>() {
        {
            put("com.wukongtv.wkremote.client", "悟空遥控器");
            put("com.hpplay.happycast", "乐播投屏");
            put("com.yunos.tvhelper", "阿里TV");
            put("com.xiaomi.mitv.phone.tvassistant", "投屏神器");
            put("com.tiqiaa.icontrol", "遥控精灵");
        }
    };

    // 统计第三方APP安装使用
    private static final String OPEN_OTHER_APP = "open_other_app";

    /**
     * Requires all three values. appName is the label, and model, app name and play content go
     * into the modulename, app_name and resourcename attributes.
     */
    public static void reportOpenOtherApp(String modelName, String playContent, String appName) {
        if (appName == null || modelName == null || playContent == null) {
            BDLog.w(TAG, "Report open_other_appappName or modelName or playContent is null!");
            return;
        }
        BDLog.i(TAG, LOG_FORMAT_WHIT_OPEN_OTHER_APP, OPEN_OTHER_APP, modelName, playContent,
                appName);
        Map<String, String> map = new HashMap<>();
        map.put(MODEL_NAME, modelName);
        map.put(APP_NAME, appName);
        map.put(RESOURCE_NAME, playContent);
        StatService.onEvent(RooControllerApp.getAppContext(), OPEN_OTHER_APP, appName, 1, map);

    }

    /**
     * Event id for a finished third-party app download, sent with the app name as its label.
     */
    private static final String DOWNLOAD_APP_SUCCESS = "download_app_sucess";

    /**
     * Null app or model names are dropped without a log line. The map carries the model and app
     * names, and the app name is also the label.
     */
    public static void reportOtherAppDownloadSuccess(String modelName, String appName) {
        if (appName == null || modelName == null)
            return;
        BDLog.i(TAG, LOG_FORMAT_WHIT_OTHER_APP, OPEN_OTHER_APP, modelName, appName);
        Map<String, String> map = new HashMap<String, String>();
        map.put(MODEL_NAME, modelName);
        map.put(APP_NAME, appName);
        StatService.onEvent(RooControllerApp.getAppContext(), DOWNLOAD_APP_SUCCESS, appName, 1, map);
    }

    // 云投屏相关上报
    private static final String OPEN_YUNLINK = "open_yunlink";

    /**
     * These cloud projection reports share one shape: play content must be non-null, and the
     * device's manufacturer and model joined by a space become the label.
     */
    public static void reportOpenYunLink(String playContent) {
        if (playContent == null) {
            BDLog.w(TAG, "Report open_yunlink playContent is null!");
            return;
        }
        // Build.MANUFACTURER and Build.MODEL describe the device this code runs on, for example
        // "Maker M1" once joined.
        String manufactor = Build.MANUFACTURER;
        String model = Build.MODEL;
        String TVModelName = manufactor + " " + model;
        reportResource(OPEN_YUNLINK, TVModelName, playContent);
    }

    private static final String YUN_SIGN_PAGE = "yun_sign_page";

    /**
     * Same shape as reportOpenYunLink, under the sign-page event id.
     */
    public static void reportYunSignPage(String playContent) {
        if (playContent == null) {
            BDLog.w(TAG, "Report yun_sign_page playContent is null!");
            return;
        }
        String manufactor = Build.MANUFACTURER;
        String model = Build.MODEL;
        String TVModelName = manufactor + " " + model;
        reportResource(YUN_SIGN_PAGE, TVModelName, playContent);
    }

    private static final String YUN_SIGN_SUCCESS = "yun_sign_success";

    /**
     * Same shape as reportOpenYunLink, under the sign-in success event id.
     */
    public static void reportYunSignSuccess(String playContent) {
        if (playContent == null) {
            BDLog.w(TAG, "Report yun_sign_success playContent is null!");
            return;
        }
        String manufactor = Build.MANUFACTURER;
        String model = Build.MODEL;
        String TVModelName = manufactor + " " + model;
        reportResource(YUN_SIGN_SUCCESS, TVModelName, playContent);
    }

    private static final String SUCCESS_OPEN_YUN_RESOURCE = "success_open_yun_resource";

    /**
     * Same shape as reportOpenYunLink, under the resource-opened event id.
     */
    public static void reportSuccessOpenYunResource(String playContent) {
        if (playContent == null) {
            BDLog.w(TAG, "Report success_open_yun_resource playContent is null!");
            return;
        }
        String manufactor = Build.MANUFACTURER;
        String model = Build.MODEL;
        String TVModelName = manufactor + " " + model;
        reportResource(SUCCESS_OPEN_YUN_RESOURCE, TVModelName, playContent);
    }

    private static final String YUN_PROJECTION_SUCCESS = "yun_projection_success";

    /**
     * Same shape as reportOpenYunLink, under the projection success event id.
     */
    public static void reportYunProjectionSuccess(String playContent) {
        if (playContent == null) {
            BDLog.w(TAG, "Report yun_projection_success playContent is null!");
            return;
        }
        String manufactor = Build.MANUFACTURER;
        String model = Build.MODEL;
        String TVModelName = manufactor + " " + model;
        reportResource(YUN_PROJECTION_SUCCESS, TVModelName, playContent);
    }

    // 开始投屏失败
    private static final String START_PROJECTION_FAIL = "start_projection_fail";

    /**
     * Unlike the methods above, this one has no attribute map. Reason, manufacturer with model,
     * and the OS release are packed into one label.
     */
    public static void reportYunProjectionFailed(String reason) {
        if (reason == null) {
            BDLog.w(TAG, "Report start_projection_fail playContent is null!");
            return;
        }
        String manufactor = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Example: reason "timeout" on "Maker M1" with release "9" gives the label "timeout+Maker
        // M1+9".
        String TVModelName = manufactor + " " + model + "+" + version;
        report(START_PROJECTION_FAIL, reason + "+" + TVModelName);
    }

    // 成功的投屏时间
    private static final String YUN_PROJECTION_TIME = "yun_projection_time";

    /**
     * The duration is sent as decimal text, so 12 becomes "12".
     */
    public static void reportYunProjectionTime(int time) {
        report(YUN_PROJECTION_TIME, time + "");
    }

    // 一键投屏需要验证码的上报
    private static final String VERIFICATION_CODE_APPEARS = "verification_code_appears";

    /**
     * Event ids for the captcha being shown and passed during one-tap projection. Both are sent
     * with empty labels.
     */
    public static void reportYunCaptchaAppear() {
        report(VERIFICATION_CODE_APPEARS, "");
    }

    private static final String PASS_VERIFICATION_CODE_APPEARS = "pass_verification_code_appears";

    public static void reportPassYunCaptcha() {
        report(PASS_VERIFICATION_CODE_APPEARS, "");
    }

    // 百度云投屏次数

    private static final String USER_BAIDUCLOUD_PROJECTION = "user_baiducloud_projection";

    /**
     * Cloud projection counters: the user-started one and the recommended one, each with an empty
     * label.
     */
    public static void reportUserBdProject() {
        report(USER_BAIDUCLOUD_PROJECTION, "");
    }

    private static final String RECOMMEND_BAIDUCLOUD_PROJECT = "recommend_baiducloud_project";

    public static void reportRecBdProject() {
        report(RECOMMEND_BAIDUCLOUD_PROJECT, "");
    }

    private static final String CLICK_CONTROL_BTN = "click_control_btn";

    /**
     * Index 0 to 2 picks the connection state shown when the control button is tapped; other
     * values log a warning.
     */
    public static void reportClickControlBtn(int state) {
        String report = "";
        String[] states = {"not_link", "linked-useful", "linked-nonuseful"};
        if (state > -1 && state < states.length) {
            report = states[state];
            report(CLICK_CONTROL_BTN, report);
        } else {
            BDLog.w(TAG, "Report click_control_btn index out of bound!");
        }
    }

    private static final String MOVE_CONTROL_BTN = "move_control_btn";

    /**
     * Single-entry table, so only index 0 sends "move".
     */
    public static void reportMoveControlBtn(int state) {
        String report = "";
        String[] states = {"move"};
        if (state > -1 && state < states.length) {
            report = states[state];
            report(MOVE_CONTROL_BTN, report);
        } else {
            BDLog.w(TAG, "Report move_control_btn index out of bound!");
        }
    }

    private static final String CLICK_INSTALL_TV_FLOATING = "click_install_tv_floating";

    /**
     * Single-entry table, so only index 0 sends "click".
     */
    public static void reportClickInstallTVFloating(int state) {
        String report = "";
        String[] states = {"click"};
        if (state > -1 && state < states.length) {
            report = states[state];
            report(CLICK_INSTALL_TV_FLOATING, report);
        } else {
            BDLog.w(TAG, "Report click_install_tv_floating index out of bound!");
        }
    }

    // 唤醒上报
    private static final String AWAKEN_OFF_TO_ON = "awaken_off_to_on";
    /**
     * Names for turning wake-up on or off, plus the attribute keys and values shared by the wake
     * and lock screen reports.
     */
    private static final String AWAKEN_ON_TO_OFF = "awaken_on_to_off";

    /**
     * PROCESS carries process_yes or process_no from RooTVHelper's playing state, and
     * MODEL_AND_VERSION carries "manufacturer model version".
     */
    private static final String PROCESS = "process";
    private static final String PROCESS_YES = "process_yes";
    private static final String PROCESS_NO = "process_no";
    private static final String MODEL_AND_VERSION = "modelandversion";

    /**
     * Reports a wake-up event together with the TV playing state. The process value is the label,
     * and it is also stored next to the phone description in the map.
     */
    public static void reportWake() {
        String model = PhoneUtil.getPhoneModel();
        String version = PhoneUtil.getPhoneVersion();
        String manufacture = PhoneUtil.getManufacturer();
        // If any of the three phone strings is empty, the call returns without a log line.
        if (model.isEmpty() || version.isEmpty() || manufacture.isEmpty()) {
            return;
        }
        // The empty start value is always replaced, because one of the two branches below always
        // runs.
        String process = "";
        if (RooTVHelper.instance.getPlayingState()) {
            process = PROCESS_YES;
        } else {
            process = PROCESS_NO;
        }

        // The log passes the phone text before the process, matching the order of the placeholders
        // in LOG_FORMAT_AWAKEN_ON_TIME.
        BDLog.i(TAG, LOG_FORMAT_AWAKEN_ON_TIME, AWAKEN_ON_TIME, manufacture + " " + model
                + " " + version, process);

        Map<String, String> map = new HashMap<>();
        map.put(PROCESS, process);
        map.put(MODEL_AND_VERSION, manufacture + " " + model + " " + version);
        StatService.onEvent(RooControllerApp.getAppContext(), AWAKEN_ON_TIME, process, 1, map);

    }

    // 控制器展示次数，附带手机厂商、型号和系统版本
    public static void reportControlModelShow(int type) {
        // Index 0 to 2 picks the event id itself, not a label. The label is the phone description,
        // for example "Maker M1 9".
        String[] controlTypes = {"regular_control_count", "video_control_count", "quick_control_count"};
        String model = PhoneUtil.getPhoneModel();
        String version = PhoneUtil.getPhoneVersion();
        String manufacture = PhoneUtil.getManufacturer();
        // One check covers both the index range and the three phone strings, so the warning does
        // not say which part failed.
        if (type > -1 && type < controlTypes.length && !model.isEmpty() && !version.isEmpty()
                && !manufacture.isEmpty()) {
            report(controlTypes[type], manufacture + " " + model + " " + version);
        } else {
            BDLog.w(TAG, "ReportControlModelShow is wrong");
        }
    }

    /**
     * Reports the lock screen controller being shown. It has the same phone checks and attribute
     * map as the lock branch of reportController, but uses a count event id and an empty label.
     */
    public static void reportLockControlModelShow() {
        String model = PhoneUtil.getPhoneModel();
        String version = PhoneUtil.getPhoneVersion();
        String manufacture = PhoneUtil.getManufacturer();
        if (model.isEmpty() || version.isEmpty() || manufacture.isEmpty()) {
            BDLog.w(TAG, "ReportLockControlModelShow is wrong");
            return;
        }
        String process;
        if (RooTVHelper.instance.getPlayingState()) {
            process = PROCESS_YES;
        } else {
            process = PROCESS_NO;
        }
        BDLog.i(TAG, LOG_FORMAT_WHIT_LOCK_CONTROL_COUNT, LOCKSCREEN_CONTROL_COUNT, process,
                manufacture + " " + model + " " + version);
        Map<String, String> map = new HashMap<>();
        map.put(PROCESS, process);
        map.put(MODEL_AND_VERSION, manufacture + " " + model + " " + version);
        StatService.onEvent(RooControllerApp.getAppContext(), LOCKSCREEN_CONTROL_COUNT, "", 1, map);
    }

    /**
     * Event id for closing the lock screen controller.
     */
    private static final String FINISH_LOCKSCREEN_CONTROL_CLICK = "finish_lock_control_click";

    /**
     * Records the TV playing state and whether isHandUpAwake is set, both as attributes with an
     * empty label.
     */
    public static void reportClickCloseLockScreen() {
        String process;
        if (RooTVHelper.instance.getPlayingState()) {
            process = PROCESS_YES;
        } else {
            process = PROCESS_NO;
        }
        String handUpAwake;
        if (isHandUpAwake) {
            handUpAwake = "awaken_yes";
        } else {
            handUpAwake = "awaken_no";
        }
        BDLog.i(TAG, LOG_FORMAT_WHIT_LOCK_CLOSE_CLIKC, FINISH_LOCKSCREEN_CONTROL_CLICK, process, handUpAwake);
        Map<String, String> map = new HashMap<>();
        map.put(PROCESS, process);
        map.put("handupawake", handUpAwake);
        StatService.onEvent(RooControllerApp.getAppContext(), FINISH_LOCKSCREEN_CONTROL_CLICK, "", 1, map);
    }

    // 极限竞速（looks）的使用

    public static void reportTryRaceCompete(int clickType, int connectVS) {
        // Both indexes must be in range: clickType picks one of eight entry points and connectVS
        // one of three TV states. Example: 2 and 1 give label "click_video" with looks_use_connect
        // "low_version".
        String process = "";
        String[] clickTypes = new String[]{"click_regular", "voice_regular", "click_video",
                "voice_video", "click_quick", "click_lock", "voice_lock", "control_btn"};
        String[] connectVSs = new String[]{"TV_offline", "low_version", "normal_version"};
        if (clickType > -1 && clickType < clickTypes.length && connectVS > -1
                && connectVS < connectVSs.length) {
            process = clickTypes[clickType];
            String parter = connectVSs[connectVS];
            BDLog.i(TAG, LOG_FORMAT_LOOKS_USE, LOOKS_USE, process,
                    parter);
            Map<String, String> map = new HashMap<>();
            map.put(LOOKS_USE_CLASS, process);
            map.put(LOOKS_USE_CONNECT, parter);
            // The entry point is sent both as the label and as the looks_use_class attribute.
            StatService.onEvent(RooControllerApp.getAppContext(), LOOKS_USE, process, 1, map);
        } else {
            BDLog.w(TAG, "Report looks_use index out of bound!");
        }
    }

    /**
     * Event id used by reportTryRaceCompete above. It is a static constant, so its position in the
     * class does not change its value.
     */
    private static final String LOOKS_USE = "looks_use";

    // begin
    private static final String LOOKS_BEGIN = "looks_begin";

    /**
     * Uses the same eight entry points as reportTryRaceCompete but sends only the chosen label,
     * with no TV state.
     */
    public static void reportBeginRaceCompete(int clickType) {
        String process = "";
        String[] clickTypes = new String[]{"click_regular", "voice_regular", "click_video",
                "voice_video", "click_quick", "click_lock", "voice_lock", "control_btn"};
        if (clickType > -1 && clickType < clickTypes.length) {
            process = clickTypes[clickType];
            report(LOOKS_BEGIN, process);
        } else {
            BDLog.w(TAG, "Report looks_begin index out of bound!");
        }
    }

    /**
     * Once-per-process guard for the wake-and-lock click event; it is public so other code can
     * read or clear it.
     */
    public static boolean USED_LOCK_WHEN_SHOW = false;
    private static final String AWAKEN_ON_AND_CLICK_LOCKSCREEN_CONTROL = "awakenon_and_click_lock";

    /**
     * Sends only when isHandUpAwake is set and the guard is still false. The label is the TV
     * playing state at that moment.
     */
    public static void reportAwakeAndClickLockController() {
        if (isHandUpAwake) {
            if (!USED_LOCK_WHEN_SHOW) {
                report(AWAKEN_ON_AND_CLICK_LOCKSCREEN_CONTROL, RooTVHelper.instance.getPlayingState() ? PROCESS_YES : PROCESS_NO);
                USED_LOCK_WHEN_SHOW = true;
            }
        }
    }

    /**
     * Uses a literal id that equals OPEN_PUSH_AND_PROJECTION declared below.
     */
    public static void reportOpenPushAndProjection() {
        report("open_push_and_projection", "");
    }

    private static final String OPEN_PUSH_AND_PROJECTION = "open_push_and_projection";
    private static final String QUICK_CONTROL_OFF_TO_ON = "quick_control_off_to_on";
    private static final String QUICK_CONTROL_ON_TO_OFF = "quick_control_on_to_off";

    /**
     * isOn chooses between the off-to-on and on-to-off ids for the notification controller; the
     * label is empty.
     */
    public static void reportOnOrOffNotifyController(boolean isOn) {
        report(isOn ? QUICK_CONTROL_OFF_TO_ON : QUICK_CONTROL_ON_TO_OFF, "");
    }

    /**
     * Has the same switch pattern for the wake-up setting.
     */
    public static void reportOnOrOffAwaken(boolean isOn) {
        report(isOn ? AWAKEN_OFF_TO_ON : AWAKEN_ON_TO_OFF, "");
    }

    // 锁屏控制器开关，区分唤醒是否打开
    private static final String LOCKSCREEN_CONTROL_ON_TO_OFF_WHILE_AWAKEN_ON = "lock_on_to_off_while_awakenon";
    /**
     * The four ids cover every combination of the lock controller switch and the wake-up state.
     */
    private static final String LOCKSCREEN_CONTROL_ON_TO_OFF_WHILE_AWAKEN_OFF = "lock_on_to_off_while_awakenoff";
    private static final String LOCKSCREEN_CONTROL_OFF_TO_ON_WHILE_AWAKEN_ON = "lock_off_to_on_while_awakenon";
    private static final String LOCKSCREEN_CONTROL_OFF_TO_ON_WHILE_AWAKEN_OFF = "lock_off_to_on_while_awakenoff";

    /**
     * isOnOrOff true means the switch went from off to on. Exactly one of the four conditions
     * below matches, so target is set to one of the four ids.
     */
    public static void reportOnOrOffLockController(boolean isOnOrOff, boolean isAwaken) {
        String target = "";
        if (isOnOrOff && isAwaken) {
            target = LOCKSCREEN_CONTROL_OFF_TO_ON_WHILE_AWAKEN_ON;
        }
        if (isOnOrOff && !isAwaken) {
            target = LOCKSCREEN_CONTROL_OFF_TO_ON_WHILE_AWAKEN_OFF;
        }
        if (!isOnOrOff && isAwaken) {
            target = LOCKSCREEN_CONTROL_ON_TO_OFF_WHILE_AWAKEN_ON;
        }
        if (!isOnOrOff && !isAwaken) {
            target = LOCKSCREEN_CONTROL_ON_TO_OFF_WHILE_AWAKEN_OFF;
        }
        if (!target.isEmpty()) {
            report(target, "");
        }
    }

    /**
     * Null or empty words only log a warning; others become the looks_voice_control label.
     */
    public static void reportSpeechRaceCompete(String word) {
        if (word != null && !word.isEmpty())
            report(LOOKS_VOICE_CONTROL, word);
        else
            BDLog.w(TAG, "Report looks_voice_control value is null or empty");
    }

    // 帮助的添加
    private static final String FOUND_TV_CLICK_HELP = "found_tv_click_help";
    private static final String NO_TV_CLICK_HELP = "no_tv_click_help";

    /**
     * found picks whether help was opened with a TV found or with none; the label is empty.
     */
    public static void reportHelpClick(boolean found) {
        if (found)
            report(FOUND_TV_CLICK_HELP, "");
        else
            report(NO_TV_CLICK_HELP, "");
    }

    /**
     * Choices for reportUpdateReminder: the reminder was shown, dismissed or clicked.
     */
    public enum UpdateReminderReportType {
        SHOW,
        DELETE,
        CLICK
    }

    private static final String DELETE_UPDATE_REMINDER = "delete_update_reminder";
    private static final String UPDATE_REMINDER_SHOW = "update_reminder_show";
    private static final String UPDATE_REMINDER_CLICK = "update_reminder_click";

    /**
     * Maps each enum constant to its event id and sends it with an empty label; the default branch
     * returns without sending.
     */
    public static void reportUpdateReminder(UpdateReminderReportType reportType) {
        String strName = "";
        switch (reportType) {
            case SHOW:
                strName = UPDATE_REMINDER_SHOW;
                break;
            case DELETE:
                strName = DELETE_UPDATE_REMINDER;
                break;
            case CLICK:
                strName = UPDATE_REMINDER_CLICK;
                break;
            default:
                return;
        }

        report(strName, "");
    }

    /**
     * Choices for reportADUsage, show or click.
     */
    public enum ADUsageReportType {
        SHOW,
        CLICK
    }

    private static final String AD_SHOW = "ad_show";
    private static final String AD_CLICK = "ad_click";

    /**
     * The ad position text is passed through as the label under ad_show or ad_click.
     */
    public static void reportADUsage(ADUsageReportType reportType, String adPech) {
        String strName = "";
        switch (reportType) {
            case SHOW:
                strName = AD_SHOW;
                report(strName, adPech);
                break;
            case CLICK:
                strName = AD_CLICK;
                report(strName, adPech);
                break;
            default:
                break;
        }
    }

    /**
     * Categories reported by reportCategoryContentClick, each mapped to a lowercase label in
     * categoryNameMap.
     */
    public enum CategoryName {
        RECOMMEND,
        TVSERIES,
        MOVIE,
        VARIETY,
        CHILD;
    }

    /**
     * Holds an entry for all five CategoryName constants, so any constant maps to a label.
     */
    private static final HashMap<CategoryName, String> categoryNameMap = new HashMap<CategoryName, String>() {
        {
            put(CategoryName.RECOMMEND, "recommend");
            put(CategoryName.TVSERIES, "tvseries");
            put(CategoryName.MOVIE, "movie");
            put(CategoryName.VARIETY, "variety");
            put(CategoryName.CHILD, "child");
        }
    };

    private static final String CATEGORY_CONTENT_CLICK = "category_content_click";
    private static final String CATEGORY_SHOW = "category_show";

    /**
     * The shown category name is passed through as the label without checks.
     */
    public static void reportCategoryShow(String showName) {
        report(CATEGORY_SHOW, showName);
    }

    /**
     * The label comes from categoryNameMap, for example MOVIE gives "movie".
     */
    public static void reportCategoryContentClick(CategoryName categoryNameType) {
        report(CATEGORY_CONTENT_CLICK, categoryNameMap.get(categoryNameType));
    }

    /**
     * Choices for reportSplashUsage, show or click.
     */
    public enum SplashUsageType {
        SHOW,
        CLICK
    }

    private static final String SPLASHSCREEN_SHOW = "splashscreen_show";
    private static final String SPLASHSCREEN_CLICK = "splashscreen_click";

    /**
     * The page text is sent as the label under the splash click or show id.
     */
    public static void reportSplashUsage(SplashUsageType usageType, String pagePech) {
        switch (usageType) {
            case CLICK:
                report(SPLASHSCREEN_CLICK, pagePech);
                break;
            case SHOW:
                report(SPLASHSCREEN_SHOW, pagePech);
                break;
            default:
                break;
        }
    }

    /**
     * Entries on the personal page, each mapped to a label in myPageClickMap.
     */
    public enum MyPageClickType {
        MY_PHONE,
        MY_BAIDU_CLOUD,
        MY_TV,
        MY_RECORD,
        HELP,
        SHARE,
        SET
    }

    /**
     * Holds an entry for all seven MyPageClickType constants; MY_BAIDU_CLOUD maps to
     * "my_baiducloud".
     */
    private static final HashMap<MyPageClickType, String> myPageClickMap = new HashMap<MyPageClickType, String>() {
        {
            put(MyPageClickType.MY_PHONE, "my_phone");
            put(MyPageClickType.MY_BAIDU_CLOUD, "my_baiducloud");
            put(MyPageClickType.MY_TV, "my_TV");
            put(MyPageClickType.MY_RECORD, "my_record");
            put(MyPageClickType.HELP, "help");
            put(MyPageClickType.SHARE, "share");
            put(MyPageClickType.SET, "set");
        }
    };

    private static final String MY_PAGE_CLICK = "my_page_click";

    /**
     * Sends the mapped label under my_page_click, for example MY_TV gives "my_TV".
     */
    public static void reportMyPageClick(MyPageClickType clickType) {
        report(MY_PAGE_CLICK, myPageClickMap.get(clickType));
    }

    /**
     * Choices for reportSpecialPageUsage, show or click.
     */
    public enum SpecialPageUsageType {
        SHOW,
        CLICK
    }

    private static final String SPECIAL_PAGE_SHOW = "special_page_show";
    private static final String SPECIAL_PAGE_CLICK = "special_page_click";

    /**
     * Has the same switch shape as reportSplashUsage, under the special page ids.
     */
    public static void reportSpecialPageUsage(SpecialPageUsageType usageType, String pagePech) {
        switch (usageType) {
            case CLICK:
                report(SPECIAL_PAGE_CLICK, pagePech);
                break;
            case SHOW:
                report(SPECIAL_PAGE_SHOW, pagePech);
                break;
            default:
                break;
        }
    }

    /**
     * Page kinds for reportSelectPageUsage. The constant names themselves are used as labels.
     */
    public enum SelectPageType {
        Movie,
        TvSeries;
    }

    public enum SelectPageUsageType {
        SHOW,
        CLICK
    }

    private static final String SELECT_PAGE_SHOW = "select_page_show";
    private static final String SELECT_PAGE_CLICK = "select_page_click";

    /**
     * Enum toString returns the constant name here, so the label is "Movie" or "TvSeries".
     */
    public static void reportSelectPageUsage(SelectPageUsageType usageType, SelectPageType selectPageType) {
        switch (usageType) {
            case CLICK:
                report(SELECT_PAGE_CLICK, selectPageType.toString());
                break;
            case SHOW:
                report(SELECT_PAGE_SHOW, selectPageType.toString());
                break;
            default:
                break;
        }
    }

    // 截屏上报
    private static final String IMG_SHARE = "img_share";
    /**
     * Screenshot sharing ids: one for choosing a platform and one for a finished share.
     */
    private static final String IMG_SHARE_SUCCESS = "img_share_success";

    /**
     * Null or empty platforms are logged and dropped; others become the img_share label.
     */
    public static void reportShareCapture(String platform) {
        if (platform == null || platform.isEmpty()) {
            BDLog.w(TAG, "Report img_shareplatforms null or is empty!");
            return;
        }
        report(IMG_SHARE, platform);
    }

    /**
     * Same checks as reportShareCapture, under the success id.
     */
    public static void reportShareCaptureSuc(String platform) {
        if (platform == null || platform.isEmpty()) {
            BDLog.w(TAG, "Report img_share_successplatforms null or is empty!");
            return;
        }
        report(IMG_SHARE_SUCCESS, platform);
    }

    // 从哪里使用截屏体验
    private static final String SRC_USE = "scr_use";
    /**
     * Event id for voice control words in the race feature, used by reportSpeechRaceCompete above.
     */
    private static final String LOOKS_VOICE_CONTROL = "looks_voice_control";

    /**
     * Uses the same eight entry points and three TV states as reportTryRaceCompete. Either index
     * out of range logs a warning and returns before sending.
     */
    public static void reportTryCapture(int cla, int con) {
        String[] localization = new String[]{"click_regular", "voice_regular", "click_video",
                "voice_video", "click_quick", "click_lock", "voice_lock", "control_btn"};
        String[] dataStatus = new String[]{"TV_offline", "low_version",
                "normal_version"};
        // The check is written as the inverse of the range test used elsewhere; it admits 0 to
        // length minus 1 for both arrays.
        if (cla < 0 || cla >= localization.length || con < 0 || con >= dataStatus.length) {
            BDLog.w(TAG, "Report scr_use index out of bound!");
            return;
        }
        String claStr = localization[cla];
        String conStr = dataStatus[con];
        BDLog.i(TAG, LOG_FORMAT_SRC_USE, SRC_USE, claStr, conStr);
        Map<String, String> map = new HashMap<>();
        map.put(SRC_USE_CLASS, claStr);
        map.put(SRC_USE_CONNECT, conStr);
        StatService.onEvent(RooControllerApp.getAppContext(), SRC_USE, claStr, 1, map);
    }

    /**
     * Event id for starting a screenshot, sent from reportBeginCapture.
     */
    private static final String SRC_BEGIN = "scr_begin";

    /**
     * Sends the entry point label and then saves the start time, which reportSucCaptureTime later
     * reads.
     */
    public static void reportBeginCapture(int cla) {
        String[] localization = new String[]{"click_regular", "voice_regular", "click_video",
                "voice_video", "click_quick", "click_lock", "voice_lock", "control_btn"};
        if (cla < 0 || cla >= localization.length) {
            BDLog.w(TAG, "Report scr_begin index out of bound!");
            return;
        }
        String claStr = localization[cla];
        report(SRC_BEGIN, claStr);
        // Must run before reportCaptureResult(true) for the duration to cover this capture;
        // otherwise the previous start time is used.
        setReportBeginCaptureTime();
    }

    /**
     * Ids for capture voice words, capture success and capture failure.
     */
    private static final String SCR_VOICE_CONTROL = "scr_voice_control";
    private static final String SCR_MOBILE_SUCCESS = "scr_mobile_success";
    private static final String SCR_FAILED = "scr_failed";

    /**
     * On success, it sends the success event and then the elapsed time since the last begin. On
     * failure, it sends only the failure event.
     */
    public static void reportCaptureResult(boolean isSucCap) {
        if (isSucCap) {
            report(SCR_MOBILE_SUCCESS, "");
            reportSucCaptureTime();
        } else {
            report(SCR_FAILED, "");
        }
    }

    /**
     * Event id for the drop-down entry appearing, sent with an empty label.
     */
    private static final String DROP_DOWN_APPEAR = "drop_down_appear";

    public static void reportDropDownAppear() {
        report(DROP_DOWN_APPEAR, "");
    }

    /**
     * Event id for opening the screenshot list, labelled by where it was opened from.
     */
    private static final String MY_SCREENSHOT_IN = "my_screenshot_in";

    /**
     * Index 0 is the personal center and 1 is the drop-down; others log a warning.
     */
    public static void reportComeInShowCapture(int where) {
        String[] localization = new String[]{"personal_center", "drop_down_in"};
        if (where < 0 || where >= localization.length) {
            BDLog.w(TAG, "Report my_screenshot_in index out of bound!");
            return;
        }
        String whereStr = localization[where];
        report(MY_SCREENSHOT_IN, whereStr);
    }

    /**
     * Sends the milliseconds since setReportBeginCaptureTime as text. Example: start 1000 and now
     * 3500 give "2500".
     */
    public static void reportSucCaptureTime() {
        long cur = System.currentTimeMillis();
        // A clock at or before the start time, for example after a clock change, sends nothing
        // instead of a zero or negative duration.
        if (cur > reportBeginCaptureTime)
            report(CAPTURE_TIME, String.valueOf(cur - reportBeginCaptureTime));
    }

    // 开始截屏的时间
    private static long reportBeginCaptureTime = 0;

    /**
     * Sends the number of stored screenshots as decimal text.
     */
    public static void reportCaptureFile(int count) {
        report(SCREENSHOT_NUMBER, String.valueOf(count));
    }

    /**
     * Package-private; sets the start time shared with reportSucCaptureTime, in milliseconds from
     * System.currentTimeMillis.
     */
    static void setReportBeginCaptureTime() {
        reportBeginCaptureTime = System.currentTimeMillis();
    }

    /**
     * Null or empty words only log a warning; others become the scr_voice_control label.
     */
    public static void reportSpeechCapture(String word) {
        if (word != null && !word.isEmpty())
            report(SCR_VOICE_CONTROL, word);
        else
            BDLog.w(TAG, "Report scr_voice_control value is null or empty");
    }

    // 识屏
    private static final String REC_USE = "rec_use";
    /**
     * Screen recognition ids for use, start and voice words; these mirror the capture and race
     * methods.
     */
    private static final String REC_BEGIN = "rec_begin";
    private static final String REC_VOICE_CONTROL = "rec_voice_control";

    /**
     * Same index tables and label-plus-map layout as reportTryRaceCompete, under rec_use with
     * rec_use_class and rec_use_connect attributes.
     */
    public static void reportTryRecognize(int clickType, int connectVS) {
        String process = "";
        String[] clickTypes = new String[]{"click_regular", "voice_regular", "click_video",
                "voice_video", "click_quick", "click_lock", "voice_lock", "control_btn"};
        String[] connectVSs = new String[]{"TV_offline", "low_version", "normal_version"};
        if (clickType < 0 || clickType >= clickTypes.length || connectVS < 0
                || connectVS >= connectVSs.length) {
            BDLog.w(TAG, "Report rec_use index out of bound!");
            return;
        }
        process = clickTypes[clickType];
        String parter = connectVSs[connectVS];
        BDLog.i(TAG, LOG_FORMAT_REC_USE, REC_USE, process, parter);
        Map<String, String> map = new HashMap<>();
        map.put(REC_USE_CLASS, process);
        map.put(REC_USE_CONNECT, parter);
        StatService.onEvent(RooControllerApp.getAppContext(), REC_USE, process, 1, map);
    }

    /**
     * Sends only the entry point label under rec_begin; no start time is saved, unlike
     * reportBeginCapture.
     */
    public static void reportBeginRecognize(int clickType) {
        String process = "";
        String[] clickTypes = new String[]{"click_regular", "voice_regular", "click_video",
                "voice_video", "click_quick", "click_lock", "voice_lock", "control_btn"};
        if (clickType < 0 || clickType >= clickTypes.length) {
            BDLog.w(TAG, "Report rec_begin index out of bound!");
            return;
        }
        process = clickTypes[clickType];
        report(REC_BEGIN, process);
    }

    /**
     * Null or empty words only log a warning; others become the rec_voice_control label.
     */
    public static void reportSpeechRecognize(String word) {
        if (word != null && !word.isEmpty())
            report(REC_VOICE_CONTROL, word);
        else
            BDLog.w(TAG, "Report rec_voice_control value is null or empty");
    }

    // AI帮助
    private static final String HELP_AI_CLICK = "help_ai_click";
    /**
     * Ids for clicks in the AI help window and for ways of entering AI help.
     */
    private static final String HELP_AI = "help_ai";

    /**
     * Index 0 sends "ok" and 1 sends "touch_of_ai"; other values are dropped without a log line.
     */
    public static void reportClickAiWindow(int type) {
        String[] types = {"ok", "touch_of_ai"};
        if (type >= 0 && type < types.length) {
            report(HELP_AI_CLICK, types[type]);
        }
    }

    /**
     * Index 0 means entry from the help click and 1 from a popup; other values are dropped
     * silently.
     */
    public static void reportEntryHelpAi(int type) {
        String[] types = {"help_click", "popup_click"};
        if (type >= 0 && type < types.length) {
            report(HELP_AI, types[type]);
        }
    }

    // 安装TV端弹窗的点击，popup为弹窗来源，action为取消或安装
    public static void reportAiInstallTvWindowsClick(int popup, int action) {
        // The popup index picks the event id and the action index picks the label. Example: 2 and
        // 1 send "install" under looks_popup. Either index out of range sends nothing.
        String[] actions = {"cancel", "install"};
        String[] popups = {"scr_popup", "rec_popup", "looks_popup"};
        if (popup > -1 && popup < popups.length && action > -1 && action < actions.length) {
            report(popups[popup], actions[action]);
        }
    }

    /**
     * Attribute keys and event id for entering the link page.
     */
    private static final String ENTER = "enter";
    private static final String NETWORK = "network";
    private static final String GO_LINKPAGE = "go_linkpage";

    // 根据网络环境不同按不同进入方式的上报
    public static void reportNetwork(int networkNum, int enterNum) {
        // Three network states and five entry points. Example: 2 and 1 send label "wifi" with
        // network=wifi and enter=floating under go_linkpage.
        String[] networks = {"nonetwork", "phone", "wifi"};
        String[] enters = {"tv_icon", "floating", "control_page", "projection", "set"};
        // Both indexes must be in range, or only a warning is logged.
        if (networkNum > -1 && networkNum < networks.length && enterNum > -1
                && enterNum < enters.length) {
            String network = networks[networkNum];
            String enter = enters[enterNum];
            BDLog.i(TAG, LOG_FORMAT_WITH_NETWORK, GO_LINKPAGE, network, enter);
            Map<String, String> map = new HashMap<>();
            map.put(NETWORK, network);
            map.put(ENTER, enter);
            StatService.onEvent(RooControllerApp.getAppContext(), GO_LINKPAGE, network, 1, map);
        } else {
            BDLog.w(TAG, "Report network or enter index out of bound!");
        }
    }

    /**
     * Five-value form: label plus modulename, resourcename and bdyuntype attributes. Callers pass
     * values in that order, so an argument's position decides which attribute it fills.
     */
    private static void report(String tag, String label, String modulename,
                               String resourceName, String bdtype) {
        BDLog.i(TAG, LOG_FORMAT_WITH_ALL, tag, label, modulename, resourceName, bdtype);
        Map<String, String> map = new HashMap<>();
        map.put(MODEL_NAME, modulename);
        map.put(RESOURCE_NAME, resourceName);
        map.put(BDYUN_TYPE, bdtype);
        StatService.onEvent(RooControllerApp.getAppContext(), tag, label, 1, map);
    }

    /**
     * Three-value form that adds only the modulename attribute to the label.
     */
    private static void report(String tag, String label, String modulename) {
        BDLog.i(TAG, LOG_FORMAT_WITH_MODEL, tag, label, modulename);
        Map<String, String> map = new HashMap<>();
        map.put(MODEL_NAME, modulename);
        StatService.onEvent(RooControllerApp.getAppContext(), tag, label, 1, map);
    }

    /**
     * Four-value form that adds modulename and resourcename attributes.
     */
    private static void report(String tag, String label, String modulename, String resourceName) {
        BDLog.i(TAG, LOG_FORMAT_WITH_RESNAME, tag, label, modulename, resourceName);
        Map<String, String> map = new HashMap<>();
        map.put(MODEL_NAME, modulename);
        map.put(RESOURCE_NAME, resourceName);
        StatService.onEvent(RooControllerApp.getAppContext(), tag, label, 1, map);
    }

    /**
     * The label is name, and the third argument is stored as resourcename, not as modulename
     * despite the parameter's name. name is written twice into the log line to fill its four
     * placeholders.
     */
    private static void reportResource(String tag, String name, String modulename) {
        BDLog.i(TAG, LOG_FORMAT_WITH_RESNAME, tag, name, name, modulename);
        Map<String, String> map = new HashMap<>();
        map.put(RESOURCE_NAME, modulename);
        StatService.onEvent(RooControllerApp.getAppContext(), tag, name, 1, map);
    }

    /**
     * Event id pairs for clicks and projections in the chanting, selected and china resource
     * lists.
     */
    private static final String CHANTING_RES_CLICK = "chanting_resource_click";
    private static final String CHANTING_RES_PROJECTION = "chanting_resource_projection";
    private static final String SELECTED_RES_CLICK = "selected_resource_click";
    private static final String SELECTED_RES_PROJECTION = "selected_resource_projection";
    private static final String CHINA_RESOURCE_CLICK = "china_resource_click";
    private static final String CHINA_RESOURCE_PROJECTION = "china_resource_projection";

    /**
     * Counted only while connected. Mj reports the chanting events and WdMovie the selected ones;
     * Gcj, GcMovie and Zy report the china_resource events with their "catalog".
     */
    public static void reportVideoClick(boolean projection, CommonVideo.VideoType type, String url, String desc) {
        // Returns silently when no TV is connected or when url or desc is null.
        if (!ControllerManager.instance.isConnect() || url == null || desc == null) {
            return;
        }
        String event = "";
        String cateGory = "";
        // Mj and WdMovie choose their own event ids, while Gcj, GcMovie and Zy share the
        // china_resource ids and set a catalog. Example: Zy with projection true gives
        // china_resource_projection and catalog "variety".
        switch (type) {
            case WdMovie:
                event = projection ? SELECTED_RES_PROJECTION : SELECTED_RES_CLICK;
                break;
            case Mj:
                event = projection ? CHANTING_RES_PROJECTION : CHANTING_RES_CLICK;
                break;
            case Gcj:
                cateGory = "serial";
                event = projection ? CHINA_RESOURCE_PROJECTION : CHINA_RESOURCE_CLICK;
                break;
            case GcMovie:
                cateGory = "movie";
                event = projection ? CHINA_RESOURCE_PROJECTION : CHINA_RESOURCE_CLICK;
                break;
            case Zy:
                cateGory = "variety";
                event = projection ? CHINA_RESOURCE_PROJECTION : CHINA_RESOURCE_CLICK;
                break;
            default:
                break;
        }
        // url and desc are joined with "+", for example "id7+Title".
        String value = url + "+" + desc;
        // An empty catalog means a list without one, so the plain two-argument report is used with
        // no attribute map.
        if (cateGory.isEmpty()) {
            report(event, value);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("catalog", cateGory);
            report(event, value, map);
        }
    }

    /**
     * Passes the id where reportVideoClick expects url, so the label becomes "id+title".
     */
    public static void reportChantingRes(boolean projection, String id, String title) {
        reportVideoClick(projection, CommonVideo.VideoType.Mj, id, title);
    }

    /**
     * Same as reportChantingRes, but for the selected list, which is WdMovie.
     */
    public static void reportSelectRes(boolean projection, String id, String title) {
        reportVideoClick(projection, CommonVideo.VideoType.WdMovie, id, title);
    }

    /**
     * A main-menu click by its reportMainMenuClick index.
     */
    public static void report(int index) {
        // Forwards to reportMainMenuClick, so the index table and bounds check there apply here
        // too.
        reportMainMenuClick(index);
    }

    /**
     * Base form used by most methods: it logs the id and label and sends them with no attribute
     * map.
     */
    public static void report(String tag, String name) {
        BDLog.i(TAG, LOG_FORMAT, tag, name);
        StatService.onEvent(RooControllerApp.getAppContext(), tag, name);
    }

    /**
     * Sends with a count of 1 and the given map and writes no BDLog trace; the detail and video
     * reports use it.
     */
    public static void report(String tag, String name, Map<String, String> map) {
        StatService.onEvent(RooControllerApp.getAppContext(), tag, name, 1, map);
    }

    /**
     * Forwards name and tag in that order to StatService.onEventStart.
     */
    private static void reportStart(String name, String tag) {
        StatService.onEventStart(RooControllerApp.getAppContext(), name, tag);
    }

    /**
     * Forwards name and tag in that order to StatService.onEventEnd, matching the arguments given
     * to reportStart.
     */
    private static void reportEnd(String name, String tag) {
        StatService.onEventEnd(RooControllerApp.getAppContext(), name, tag);
    }

}
