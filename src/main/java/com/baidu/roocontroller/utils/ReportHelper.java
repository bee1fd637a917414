/*
 * Turns user actions and connection outcomes into event reports sent through StatService. Each
 * public static method maps its arguments to an event id, a label and sometimes a map of extra
 * attributes. Most methods first check their input, either for null or against a local lookup
 * array. They then forward to one of the private report overloads or call StatService directly;
 * when the check fails, they only log a warning through BDLog. Every StatService call uses
 * RooControllerApp.getAppContext(), and the class keeps no mutable state, only constants.
 */
package com.baidu.roocontroller.utils;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Report some important behavior of the user to the statistics service.
 * The behavior is represented as event id and event tag
 */
public final class ReportHelper {
    /**
     * Passed as the tag to every BDLog call in this class, so its log lines can be filtered
     * together.
     */
    private static final String TAG = "ReportHelper";
    private static final String LOG_FORMAT = "Reporting %s:%s";
    /**
     * Takes four values after the format: event id, label, module name and resource name. Both
     * reportResource and the four-argument report fill it, so callers must keep that order.
     */
    private static final String LOG_FORMAT_WITH_RESNAME = "Reporting %s:%s, modulename is %s, resourcename is %s";
    private static final String LOG_FORMAT_WITH_MODEL = "Reporting %s:%s, modulename is %s";
    private static final String LOG_FORMAT_TV_ALREADY_START = "Reporting %s, channel is %s, modulename is %s";
    private static final String LOG_FORMAT_WITH_SHARE = "Reporting %s, platform is %s, title is %s";
    private static final String LOG_FORMAT_WITH_START_WITHIN_3_MINU = "Reporting %s, channel is %s, first is %s, modulename is %s";
    private static final String LOG_FORMAT_WHIT_NETWORK = "Reporting %s, network is %s, enter is %s";
    private static final String LOG_FORMAT_WITH_OPEN_APP_SUC = "Reporting %s, modulename is %s, guid is %s, sys_version is %s, tv_version is %s";
    private static final String LOG_FORMAT_WITH_OPEN_APP_FAIL = "Reporting %s, modulename is %s, fail_reason is %s";
    private static final String LOG_FORMAT_WHIT_OPEN_OTHER_APP = "Reporting %s, modelName is %s, playContent is %s, appName is %s";
    private static final String LOG_FORMAT_WHIT_OTHER_APP = "Reporting %s, modelName is %s, appName is %s";

    //EventId
    private static final String GO_LINKPAGE = "go_linkpage";
    private static final String INTERNET_PROJECTION_CLICK = "internet_projection_click";
    private static final String WEB_PROJECTION = "web_projection";
    private static final String WEB_PROJECTION_SUCCESS = "web_projection_success";
    private static final String WEB_PROJECTION_FAIL = "web_projection_fail";
    private static final String BAIDUCLOUD_PROJECTION = "baiducloud_projection";
    private static final String BAIDUCLOUD_PROJECTION_SUCCESS = "baiducloud_projection_success";
    private static final String BAIDUCLOUD_PROJECTION_FAIL = "baiducloud_projection_fail";

    private static final String LOCAL_PROJECTION = "local_projection";
    private static final String LOCAL_PROJECTION_SUCCESS = "local_projection_success";
    private static final String LOCAL_PROJECTION_FAIL = "local_projection_fail";
    private static final String PPT_PLAY_CLICK = "PPT_play_click";
    private static final String RECOMMEND_RESOURCE_CLICK = "recommend_resource_tab_click";
    private static final String RECOMMEND_RESOURCE_PROJECTION = "recommend_resource_projection";
    private static final String CHANTING_RES_CLICK = "chanting_resource_click";
    private static final String CHANTING_RES_PROJECTION = "chanting_resource_projection";
    private static final String SELECTED_RES_CLICK = "selected_resource_click";
    private static final String SELECTED_RES_PROJECTION = "selected_resource_projection";
    private static final String CHINA_RESOURCE_CLICK = "china_resource_click";
    private static final String CHINA_RESOURCE_PROJECTION = "china_resource_projection";
    private static final String FUNCTION_CLICK = "functionclick";
    private static final String ENTER = "enter";
    private static final String YUN_SIGN_PAGE = "yun_sign_page";
    private static final String YUN_SIGN_SUCCESS = "yun_sign_success";
    private static final String SUCCESS_OPEN_YUN_RESOURCE = "success_open_yun_resource";
    private static final String YUN_PROJECTION_SUCCESS = "yun_projection_success";
    private static final String YUN_PROJECTION_TIME = "yun_projection_time";
    private static final String OPEN_YUNLINK = "open_yunlink";
    /**
     * These two are attribute map keys rather than event ids; the private report overloads put the
     * module and resource values under them.
     */
    private static final String RESOURCE_NAME = "resourcename";
    private static final String MODEL_NAME = "modulename";
    private static final String MODEL_ID = "modulenid";
    private static final String TV_HAS_STARTED_WHEN_LINKED = "tv_has_started_when_linked";

    private static final String FEEDBACK = "feedback";
    private static final String COMPLAINT = "copyright_complaint";
    private static final String SEARCH_MIDDLE_CLICK = "search_middle_click";
    private static final String VOICE_CONTENT = "voice_content";
    private static final String VOICE_COMMAND = "voice_command";
    private static final String VOICE_ABNORMAL = "voice_abnormal";
    private static final String VOICE_RESEARCH_CONTENT = "voice_research_content";
    private static final String GO_TO_SEARCH = "go_to_search";
    private static final String SEARCH_CONTENT = "search_content";
    private static final String SEARCH_RESULT = "search_result";
    private static final String SEARCH_RESULT_CLICK = "search_result_click";
    private static final String RECORD_USING_TIME = "record_using_time";

    private static final String HELP = "help";
    private static final String SHARE = "share";
    /**
     * Map keys used by reportShare, reportStartWithin3Minu and reportTvAlreadyStart, not event
     * ids.
     */
    private static final String CHANNEL = "channel";
    private static final String SHARE_PLATFORM = "share_platform";
    private static final String SHARE_TITLE = "share_title";

    private static final String OPEN_TV_APP = "open_tv_app";
    private static final String OPEN_TV_APP_SUCCESS = "open_tv_app_success";
    private static final String OPEN_TV_APP_FAIL = "open_tv_app_fail";
    private static final String PUSH_TV_APP = "push_tv_app";

    private static final String START_WHITIN_3_MINUTES = "start_within_3_minutes";
    private static final String FIRST = "first";

    private static final String PROJECTION_TAB_REMAIN = "projection_tab_remain";
    private static final String POPUP = "popup";
    private static final String PUSH_ARRIVE = "push_arrive";
    private static final String OPEN_PUSH = "open_push";

    private static final String NETWORK = "network";
    private static final String SET = "set";
    private static final String INSTALL_OTHER_APP = "install_other_app";
    private static final String SUCCESSFULLY_INSTALL_OTHER_APP = "successfully_install_other_app";
    private static final String INSTALL_OTHER_APP_FAIL = "install_other_app_fail";
    private static final String OPEN_OTHER_APP = "open_other_app";
    /**
     * Map key under which the install and open methods for other apps store the app name, next to
     * the module name.
     */
    private static final String APP_NAME = "app_name";
    private static final String SUCCESS_RELINK = "success_relink";
    private static final String NOTSUPPORT_RELINK = "notsupport_relink";
    private static final String FAIL_RELINK = "fail_relink";
    private static final String NOTSUPPORT_NONRELINK = "notsupport_nonrelink";
    private static final String SUCCESS_NONRELINK = "success_nonrelink";
    private static final String FAIL_NONRELINK = "fail_nonrelink";
    private static final String LINKSUCCESS = "linksuccess";
    private static final String TVNUMBER = "TVnumber";
    private static final String MAINMENU_CLICK = "mainmenu_click";
    private static final String CLICK_CONTROL_BTN = "click_control_btn";
    private static final String MOVE_CONTROL_BTN = "move_control_btn";
    private static final String CLICK_INSTALL_TV_FLOATING = "click_install_tv_floating";

    /**
     * Private constructor so no instance is made; every member is static.
     */
    private ReportHelper() {
    }


    /**
     * Reports entering the link page with the current network type and the entry point.
     *
     * @param networkNum index of the network type
     * @param enterNum   index of the entry point
     */
    public static void reportNetwork(int networkNum, int enterNum) {
        // Lookup arrays are rebuilt on each call and translate the caller's index into the text
        // that is sent. For example, reportNetwork(2, 1) sends label "wifi" with network=wifi and
        // enter=floating.
        String[] network = {"nonetwork", "phone", "wifi"};
        String[] enter = {"tv_icon", "floating", "control_page", "projection", "set"};
        // Both indexes must be in range, so -1 or a value equal to the array length sends nothing
        // and only logs a warning.
        if (networkNum > -1 && networkNum < network.length
                && enterNum > -1 && enterNum < enter.length) {
            BDLog.i(TAG, LOG_FORMAT_WHIT_NETWORK, GO_LINKPAGE, network[networkNum], enter[enterNum]);
            Map<String, String> map = new HashMap<String, String>();
            map.put(NETWORK, network[networkNum]);
            map.put(ENTER, enter[enterNum]);
            // The network text is used both as the label and as a map entry, so the event carries
            // it twice.
            StatService.onEvent(RooControllerApp.getAppContext(),
                    GO_LINKPAGE, network[networkNum], 1, map);
        } else {
            BDLog.w(TAG, "Report network or enter index out of bound!");
        }
    }

    /**
     * The count is sent as its decimal text, for example 3 becomes "3"; negative numbers are not
     * filtered.
     */
    public static void reportTVNumber(int number) {
        report(TVNUMBER, Integer.toString(number));
    }

    /**
     * Picks one of six event ids from three flags. When supported is false, the success flag is
     * ignored. For example, (success=false, supported=false, relink=true) and (true, false, true)
     * both give NOTSUPPORT_RELINK, so eight combinations collapse into six ids.
     */
    public static void reportConnectResult(boolean success, boolean supported, boolean relink) {
        String event;
        if (relink) {
            if (success) {
                if (supported) {
                    event = SUCCESS_RELINK;
                } else {
                    event = NOTSUPPORT_RELINK;
                }
            } else {
                if (supported) {
                    event = FAIL_RELINK;
                } else {
                    event = NOTSUPPORT_RELINK;
                }
            }
        } else {
            if (success) {
                if (supported) {
                    event = SUCCESS_NONRELINK;
                } else {
                    event = NOTSUPPORT_NONRELINK;
                }
            } else {
                if (supported) {
                    event = FAIL_NONRELINK;
                } else {
                    event = NOTSUPPORT_NONRELINK;
                }
            }
        }
        // Sent with an empty label; the event id alone carries the outcome.
        report(event, "");
    }

    /**
     * Unlike reportInternetProjectionClick, there is no null check here, so desc is passed
     * straight to report.
     */
    public static void reportLinkSuccess(String desc) {
        report(LINKSUCCESS, desc);
    }

    public static void reportInternetProjectionClick(String webName) {
        if (webName != null) {
            report(INTERNET_PROJECTION_CLICK, webName);
        } else {
            BDLog.w(TAG, "Report internet_projection_clickwebName is null!");
        }
    }

    /**
     * Goes through the four-argument overload: name is the label, type is stored under modulename
     * and url under resourcename.
     */
    public static void reportWebProjection(String name, String type, String url) {
        report(WEB_PROJECTION, name, type, url);
    }

    /**
     * By argument position, desc lands under modulename and moduleName under resourcename in the
     * attribute map; title is the label.
     */
    public static void reportBaiducloudProjection(String title, String desc, String moduleName) {
        report(BAIDUCLOUD_PROJECTION, title, desc, moduleName);
    }

    /**
     * The three-argument overload stores desc under the modulename key.
     */
    public static void reportWebProjectionSuccess(String name, String desc) {
        report(WEB_PROJECTION_SUCCESS, name, desc);
    }

    /**
     * The resourceName argument is stored under the modulename key, because that is the only map
     * entry the three-argument overload writes.
     */
    public static void reportBaiducloudProjectionSuccess(String title, String resourceName) {
        report(BAIDUCLOUD_PROJECTION_SUCCESS, title, resourceName);
    }

    /**
     * name and url are joined by one space into the label, and reason goes under modulename. For
     * example, ("clip", "u", "timeout") gives label "clip u" with modulename=timeout.
     */
    public static void reportWebProjectionFail(String name, String url, String reason) {
        report(WEB_PROJECTION_FAIL, name + " " + url, reason);
    }

    /**
     * Same shape as reportBaiducloudProjectionSuccess: title is the label and resourceName is
     * stored under modulename.
     */
    public static void reportBaiducloudProjectionFail(String title, String resourceName) {
        report(BAIDUCLOUD_PROJECTION_FAIL, title, resourceName);
    }

    /**
     * type must be 0, 1 or 2 and picks one of three fixed labels; name is stored under modulename.
     * Other values only log a warning.
     */
    public static void reportLocalProjection(int type, String name) {
        String[] projection = {"照片", "音乐", "视频"};
        if (type > -1 && type < projection.length) {
            report(LOCAL_PROJECTION, projection[type], name);
        } else {
            BDLog.w(TAG, "Report local_projection index out of bound!");
        }
    }

    /**
     * Uses the same three labels and index rule as reportLocalProjection, so both events group the
     * same way.
     */
    public static void reportLocalProjectionSuccess(int type, String name) {
        String[] projection = {"照片", "音乐", "视频"};
        if (type > -1 && type < projection.length) {
            report(LOCAL_PROJECTION_SUCCESS, projection[type], name);
        } else {
            BDLog.w(TAG, "Report local_projection_success index out of bound!");
        }
    }

    /**
     * Unlike the two methods above, the type arrives as a string key, and it is looked up in a
     * small map instead of an array.
     */
    public static void reportLocalProjectionFail(String type, String name, String reason) {
        // Types other than photo and music are reported as video
        Map<String, String> projection = new HashMap<String, String>() {{
            put("photo", "照片");
            put("music", "音乐");
        }};
        // A key that is missing or null makes get return null; TextUtils.isEmpty then treats that
        // like an empty result.
        String source = projection.get(type);
        if (TextUtils.isEmpty(source)) {
            // Any type other than the two mapped keys, including null, is reported with the third
            // label.
            source = "视频";
        }
        // The label is the chosen text, a space and name; reason goes under modulename.
        report(LOCAL_PROJECTION_FAIL, source + " " + name, reason);
    }

    public static void reportPPTPlayClick() {
        // Constant label "1", so each call counts one click with no detail.
        report(PPT_PLAY_CLICK, "1");
    }

    public static void reportRecommendResourceTabClick(String name) {
        report(RECOMMEND_RESOURCE_CLICK, name);
    }

    public static void reportRecommendResourceProjection(String name) {
        report(RECOMMEND_RESOURCE_PROJECTION, name);
    }

    /**
     * Sends only while ControllerManager reports a connection. When disconnected, the method
     * returns silently, with no warning, unlike the out-of-range branch. For example, index 8
     * sends "okclick".
     */
    public static void reportFunctionClick(int index) {
        if (ControllerManager.instance.isConnect()) {
            String[] functionArray = {"controlset", "voiceoff", "voiceup", "voicedown", "up",
                    "down", "left", "right", "okclick", "home", "return", "progressbar", "closepage"};
            if (index > -1 && index < functionArray.length) {
                report(FUNCTION_CLICK, functionArray[index]);
            } else {
                BDLog.w(TAG, "Report functionclick index out of bound!");
            }
        }
    }

    /**
     * Four settings toggles, for example index 2 sends "shockon".
     */
    public static void reportBtnSet(int index) {
        String[] btnSet = {"voiceon", "voiceoff", "shockon", "shockoff"};
        if (index > -1 && index < btnSet.length) {
            report(SET, btnSet[index]);
        } else {
            BDLog.w(TAG, "Report set index out of bound!");
        }
    }

    /**
     * Eleven labels, so valid indexes are 0 to 10. For example, index 8 sends "dsj"; callers must
     * keep their indexes aligned with this order.
     */
    public static void reportMainMenuClick(int index) {
        String[] mainMenuClick = {"set click", "non or have connectclick", "internet projection click"
                , "local projection click", "control btn click", "non connect window"
                , "chanting", "selected", "dsj", "gcmovie", "zy"
        };
        if (index > -1 && index < mainMenuClick.length) {
            report(MAINMENU_CLICK, mainMenuClick[index]);
        } else {
            BDLog.w(TAG, "Report mainmenu_click index out of bound!");
        }
    }

    /**
     * Only pages 0 and 1 are accepted; the label text is sent exactly as written in the array.
     */
    public static void reportProjectionTabRemain(int page) {
        String[] remainArray = {"internet porjection", "local projection"};
        if (page > -1 && page < remainArray.length) {
            report(PROJECTION_TAB_REMAIN, remainArray[page]);
        } else {
            BDLog.w(TAG, "Report projection_tab_remain index out of bound!");
        }
    }

    /**
     * Both parts must be non-null; they are joined with "**" into a single label for the
     * two-argument onEvent form. For example, ("slow", "x") sends "slow**x".
     */
    public static void reportFeedback(String content, String contact) {
        if (content != null && contact != null) {
            String feedback = content + "**" + contact;
            StatService.onEvent(RooControllerApp.getAppContext(),
                    FEEDBACK, feedback);
            BDLog.i(TAG, "Report feedback Success");
        } else {
            BDLog.w(TAG, "Report feedback Content or Contact is null!");
        }
    }

    /**
     * All three strings must be non-null and are joined with "**" in the order url, title, descr.
     */
    public static void reportComplain(String url, String title, String descr) {
        if (url != null && title != null && descr != null) {
            String complain = url + "**" + title + "**" + descr;
            StatService.onEvent(RooControllerApp.getAppContext(),
                    COMPLAINT, complain);
            BDLog.i(TAG, "Report copyright_complaint Success");
        } else {
            BDLog.w(TAG, "Report copyright_complaint videoId or videoTitle or verifyStr is null!");
        }
    }

    /**
     * Joined with "+" without a null check; Java string concatenation turns a null argument into
     * the text "null".
     */
    public static void reportMiddleClick(String title, String url) {
        report(SEARCH_MIDDLE_CLICK, title + "+" + url);
    }

    /**
     * Needs a connection and non-null url and desc, otherwise it returns without logging. The
     * projection flag chooses the projection event id over the click id, and the three
     * category-tagged types share one pair of ids.
     */
    public static void reportVideoClick(boolean projection, CommonVideo.VideoType type, String url, String desc) {
        boolean connected = ControllerManager.instance.isConnect();
        if (connected && url != null && desc != null) {
            String event = "";
            String cateGory = "";
            // type must be non-null, because a switch on a null enum throws NullPointerException.
            switch (type) {
                case WdMovie:
                    if (projection) {
                        event = SELECTED_RES_PROJECTION;
                    } else {
                        event = SELECTED_RES_CLICK;
                    }
                    break;
                case Mj:
                    if (projection) {
                        event = CHANTING_RES_PROJECTION;
                    } else {
                        event = CHANTING_RES_CLICK;
                    }
                    break;
                // Gcj, GcMovie and Zy send the same event ids and are told apart only by the
                // catalog attribute set here.
                case Gcj:
                    cateGory = "serial";
                    if (projection) {
                        event = CHINA_RESOURCE_PROJECTION;
                    } else {
                        event = CHINA_RESOURCE_CLICK;
                    }
                    break;
                case GcMovie:
                    cateGory = "movie";
                    if (projection) {
                        event = CHINA_RESOURCE_PROJECTION;
                    } else {
                        event = CHINA_RESOURCE_CLICK;
                    }
                    break;
                case Zy:
                    cateGory = "variety";
                    if (projection) {
                        event = CHINA_RESOURCE_PROJECTION;
                    } else {
                        event = CHINA_RESOURCE_CLICK;
                    }
                    break;
                // Any other type leaves both event and cateGory empty, so the value is then
                // reported under an empty event id.
                default:
                    break;
            }
            // The value is the url, a "+" and the description, for example "u+d".
            String value = url + "+" + desc;
            // Without a category, the two-argument report is used, which logs. With one, the map
            // overload is used, which does not log.
            if (cateGory.isEmpty()) {
                report(event, value);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("catalog", cateGory);
                // For example, GcMovie with projection=true sends CHINA_RESOURCE_PROJECTION, label
                // "u+d" and catalog=movie.
                report(event, value, map);
            }
        }
    }

    public static void reportSpeechContent(String content) {
        if (content != null) {
            report(VOICE_CONTENT, content);
        } else {
            BDLog.w(TAG, "Report voice_contentcontent is null!");
        }
    }

    /**
     * Eight voice commands, for example index 4 sends "search".
     */
    public static void reportSpeechCommand(int index) {
        String[] command = {"voice", "time", "start", "stop", "search", "home", "set", "back"};
        if (index > -1 && index < command.length) {
            report(VOICE_COMMAND, command[index]);
        } else {
            BDLog.w(TAG, "Report voice_command index out of bound!");
        }
    }

    public static void reportSpeechAbnormal(String type) {
        if (type != null) {
            report(VOICE_ABNORMAL, type);
        } else {
            BDLog.w(TAG, "Report voice_abnormalerror is null!");
        }
    }

    public static void reportSpeechResearch(String value) {
        if (value != null) {
            report(VOICE_RESEARCH_CONTENT, value);
        } else {
            BDLog.w(TAG, "Report voice_research_contentcontent is null!");
        }
    }

    /**
     * A null clip is ignored silently, while the neighbouring methods log a warning.
     */
    public static void reportSearchRedirect(String clip) {
        if (clip != null) {
            report(GO_TO_SEARCH, clip);
        }
    }

    public static void reportSearchConetnt(String value) {
        if (value != null) {
            report(SEARCH_CONTENT, value);
        } else {
            BDLog.w(TAG, "Report search_contentcontent is null!");
        }
    }

    /**
     * result is already a non-null String here, so String.valueOf returns the same text.
     */
    public static void reportSearchResult(String result) {
        if (result != null) {
            report(SEARCH_RESULT, String.valueOf(result));
        } else {
            BDLog.w(TAG, "Report search_resultvalue is null!");
        }
    }

    /**
     * Needs index >= 0 and non-null url and desc, otherwise nothing happens. If either string is
     * empty, only the index is sent; otherwise a video entry is added. For example, (2, "u", "d")
     * sends label "2" with video=u+d.
     */
    public static void reportSearchResultClick(int index, String url, String desc) {
        if (index >= 0 && url != null && desc != null) {
            if (url.isEmpty() || desc.isEmpty()) {
                report(SEARCH_RESULT_CLICK, String.valueOf(index));
            } else {
                Map<String, String> map = new HashMap<String, String>();
                String value = url + "+" + desc;
                map.put("video", value);
                report(SEARCH_RESULT_CLICK, String.valueOf(index), map);
            }
        }
    }

    /**
     * Only positive minutes are sent; zero and negative values take the warning branch.
     */
    public static void reportHistoryResult(int minute) {
        if (minute > 0) {
            report(RECORD_USING_TIME, String.valueOf(minute));
        } else {
            BDLog.w(TAG, "Report record_using_timevalue less than 0!");
        }
    }

    /**
     * No null check; value goes straight to the two-argument report.
     */
    public static void reportHelp(String value) {
        report(HELP, value);
    }

    /**
     * Calls StatService directly because the label is the platform while the map carries both
     * platform and title.
     */
    public static void reportShare(String platform, String title) {
        if (title != null && platform != null) {
            BDLog.i(TAG, LOG_FORMAT_WITH_SHARE, SHARE, platform, title);
            Map<String, String> map = new HashMap<String, String>();
            map.put(SHARE_PLATFORM, platform);
            map.put(SHARE_TITLE, title);

            StatService.onEvent(RooControllerApp.getAppContext(),
                    SHARE, platform, 1, map);
        } else {
            BDLog.w(TAG, "Report shareplatforms null or title is null!");
        }
    }

    public static void reportPushApp(String appName) {
        if (appName != null) {
            report(PUSH_TV_APP, appName);
        } else {
            BDLog.w(TAG, "Report push_tv_appmodelName is null!");
        }
    }

    public static void reportOpenApp(String appName) {
        if (appName != null) {
            report(OPEN_TV_APP, appName);
        } else {
            BDLog.w(TAG, "Report open_tv_appmodelName is null!");
        }
    }

    /**
     * All four values must be non-null. appName is both the label and the modulename entry, and
     * guid, sys_version and tv_version are added under literal keys.
     */
    public static void reportOpenAppSuccess(String appName, String guid, String sysVer, String tvVer) {
        if (appName != null && guid != null && sysVer != null && tvVer != null) {
            BDLog.i(TAG, LOG_FORMAT_WITH_OPEN_APP_SUC,
                    OPEN_TV_APP_SUCCESS, appName, guid, sysVer, tvVer);
            Map<String, String> map = new HashMap<String, String>();
            map.put(MODEL_NAME, appName);
            map.put("guid", guid);
            map.put("sys_version", sysVer);
            map.put("tv_version", tvVer);
            StatService.onEvent(RooControllerApp.getAppContext(),
                    OPEN_TV_APP_SUCCESS, appName, 1, map);
        } else {
            BDLog.w(TAG, "Report open_tv_app_successmodelName or guid or sysVer or tvVersion is null!");
        }
    }

    public static void reportOpenAppFail(String appName) {
        if (appName != null) {
            report(OPEN_TV_APP_FAIL, appName);
        } else {
            BDLog.w(TAG, "Report open_tv_app_failmodelName is null!");
        }
    }

    /**
     * Index 0 sends "check" and 1 sends "cancel".
     */
    public static void reportInstallFailPop(int index) {
        String[] popup = {"check", "cancel"};
        if (index > -1 && index < popup.length) {
            report(POPUP, popup[index]);
        } else {
            BDLog.w(TAG, "Report popup index out of bound!");
        }
    }

    /**
     * All three values must be non-null. modelName is the label and is also stored in the map with
     * channel and first.
     */
    public static void reportStartWithin3Minu(String channel, String first, String modelName) {
        if (channel != null && first != null && modelName != null) {
            BDLog.i(TAG, LOG_FORMAT_WITH_START_WITHIN_3_MINU,
                    START_WHITIN_3_MINUTES, channel, first, modelName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(CHANNEL, channel);
            map.put(FIRST, first);
            map.put(MODEL_NAME, modelName);
            StatService.onEvent(RooControllerApp.getAppContext(),
                    START_WHITIN_3_MINUTES, modelName, 1, map);
        } else {
            BDLog.w(TAG, "Report start_within_3_minuteschannel is null or first is null or modelName is null!");
        }
    }

    /**
     * Same pattern as reportStartWithin3Minu without the first flag: modelName is the label, and
     * channel and modelName go in the map.
     */
    public static void reportTvAlreadyStart(String channel, String modelName) {
        if (channel != null && modelName != null) {
            BDLog.i(TAG, LOG_FORMAT_TV_ALREADY_START,
                    TV_HAS_STARTED_WHEN_LINKED, channel, modelName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(CHANNEL, channel);
            map.put(MODEL_NAME, modelName);
            StatService.onEvent(RooControllerApp.getAppContext(),
                    TV_HAS_STARTED_WHEN_LINKED, modelName, 1, map);
        } else {
            BDLog.w(TAG, "Report tv_has_started_when_linkedchannel is null or modelName is null!");
        }
    }

    /**
     * The array has one entry, so only index 0 is accepted.
     */
    public static void reportMsgArrive(int index) {
        String[] pushArrive = {"arrive"};
        if (index > -1 && index < pushArrive.length) {
            report(PUSH_ARRIVE, pushArrive[index]);
        } else {
            BDLog.w(TAG, "Report push_arrive index out of bound!");
        }
    }

    /**
     * The array has one entry, so only index 0 sends "open".
     */
    public static void reportMsgOpen(int index) {
        String[] openPush = {"open"};
        if (index > -1 && index < openPush.length) {
            report(OPEN_PUSH, openPush[index]);
        } else {
            BDLog.w(TAG, "Report open_push index out of bound!");
        }
    }

    /**
     * Logs here because the map overload it calls does not log. appName is both the label and the
     * app_name entry, and modeName goes under modulename.
     */
    public static void reportInstallOtherApp(String modeName, String appName) {
        if (modeName != null && appName != null) {
            BDLog.i(TAG, LOG_FORMAT_WHIT_OTHER_APP, INSTALL_OTHER_APP, modeName, appName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(MODEL_NAME, modeName);
            map.put(APP_NAME, appName);
            report(INSTALL_OTHER_APP, appName, map);
        } else {
            BDLog.w(TAG, "Report install_other_appappName is null or modelName is null!");
        }
    }

    /**
     * Same shape as reportInstallOtherApp with the success event id.
     */
    public static void reportSucInstallOtherApp(String modeName, String appName) {
        if (modeName != null && appName != null) {
            BDLog.i(TAG, LOG_FORMAT_WHIT_OTHER_APP, SUCCESSFULLY_INSTALL_OTHER_APP, modeName, appName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(MODEL_NAME, modeName);
            map.put(APP_NAME, appName);
            report(SUCCESSFULLY_INSTALL_OTHER_APP, appName, map);
        } else {
            BDLog.w(TAG, "Report successfully_install_other_appappName is null or modelName is null!");
        }
    }

    /**
     * Same shape as reportInstallOtherApp with the failure event id.
     */
    public static void reportFailInstallOtherApp(String modeName, String appName) {
        if (modeName != null && appName != null) {
            BDLog.i(TAG, LOG_FORMAT_WHIT_OTHER_APP, INSTALL_OTHER_APP_FAIL, modeName, appName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(MODEL_NAME, modeName);
            map.put(APP_NAME, appName);
            report(INSTALL_OTHER_APP_FAIL, appName, map);
        } else {
            BDLog.w(TAG, "Report install_other_app_failappNameAndReason is null or modelNameAndReason is null!");
        }
    }

    /**
     * projectName is the label and the app_name entry, modeName goes under modulename, and
     * playContent under resourcename.
     */
    public static void reportOpenOtherApp(String modeName, String playContent, String projectName) {
        if (modeName != null && playContent != null && projectName != null) {
            BDLog.i(TAG, LOG_FORMAT_WHIT_OPEN_OTHER_APP,
                    OPEN_OTHER_APP, modeName, playContent, projectName);
            Map<String, String> map = new HashMap<String, String>();
            map.put(MODEL_NAME, modeName);
            map.put(APP_NAME, projectName);
            map.put(RESOURCE_NAME, playContent);
            report(OPEN_OTHER_APP, projectName, map);
        } else {
            BDLog.w(TAG, "Report open_other_appappName or modelName or playContent is null!");
        }
    }

    /**
     * The label is the device manufacturer and model joined by a space, from android.os.Build, so
     * events group by phone model rather than by a caller value.
     */
    public static void reportOpenYunLink(String playContent) {
        if (playContent != null) {
            reportResource(OPEN_YUNLINK, Build.MANUFACTURER + " " + Build.MODEL,
                    playContent);
        } else {
            BDLog.w(TAG, "Report open_yunlink playContent is null!");
        }
    }

    /**
     * Same as reportOpenYunLink with a different event id; only playContent comes from the caller.
     */
    public static void reportYunSignPage(String playContent) {
        if (playContent != null) {
            reportResource(YUN_SIGN_PAGE, Build.MANUFACTURER + " " + Build.MODEL,
                    playContent);
        } else {
            BDLog.w(TAG, "Report yun_sign_page playContent is null!");
        }
    }

    public static void reportYunSignSuccess(String playContent) {
        if (playContent != null) {
            reportResource(YUN_SIGN_SUCCESS, Build.MANUFACTURER + " " + Build.MODEL,
                    playContent);
        } else {
            BDLog.w(TAG, "Report yun_sign_success playContent is null!");
        }
    }

    public static void reportSuccessOpenYunResource(String playContent) {
        if (playContent != null) {
            reportResource(SUCCESS_OPEN_YUN_RESOURCE, Build.MANUFACTURER + " " + Build.MODEL,
                    playContent);
        } else {
            BDLog.w(TAG, "Report success_open_yun_resource playContent is null!");
        }
    }

    public static void reportYunProjectionSuccess(String playContent) {
        if (playContent != null) {
            reportResource(YUN_PROJECTION_SUCCESS, Build.MANUFACTURER + " " + Build.MODEL,
                    playContent);
        } else {
            BDLog.w(TAG, "Report yun_projection_success playContent is null!");
        }
    }

    /**
     * The minute is turned into text by concatenation with no range check, unlike
     * reportHistoryResult. For example, 5 sends "5".
     */
    public static void reportYunProjectionTime(int minute) {
        report(YUN_PROJECTION_TIME, "" + minute);
    }

    /**
     * Three states of the control button, for example index 1 sends "linked-useful".
     */
    public static void reportClickControlBtn(int index) {
        String[] clickTypeArray = {"not_link", "linked-useful", "linked-nonuseful"};
        if (index > -1 && index < clickTypeArray.length) {
            report(CLICK_CONTROL_BTN, clickTypeArray[index]);
        } else {
            BDLog.w(TAG, "Report click_control_btn index out of bound!");
        }
    }

    /**
     * The array has one entry, so only index 0 is accepted.
     */
    public static void reportMoveControlBtn(int index) {
        String[] typeArray = {"move"};
        if (index > -1 && index < typeArray.length) {
            report(MOVE_CONTROL_BTN, typeArray[index]);
        } else {
            BDLog.w(TAG, "Report move_control_btn index out of bound!");
        }
    }

    /**
     * The array has one entry, so only index 0 sends "click".
     */
    public static void reportClickInstallTVFloating(int index) {
        String[] typeArray = {"click"};
        if (index > -1 && index < typeArray.length) {
            report(CLICK_INSTALL_TV_FLOATING, typeArray[index]);
        } else {
            BDLog.w(TAG, "Report click_install_tv_floating index out of bound!");
        }
    }

    /**
     * Uses modelName as the label and puts only resourcename in the map. The log line fills both
     * the label slot and the module slot of the format with modelName.
     */
    private static void reportResource(String eventId, String modelName, String playContent) {
        BDLog.i(TAG, LOG_FORMAT_WITH_RESNAME, eventId, modelName, modelName, playContent);
        Map<String, String> map = new HashMap<String, String>();
        map.put(RESOURCE_NAME, playContent);
        StatService.onEvent(RooControllerApp.getAppContext(),
                eventId, modelName, 1, map);
    }

    /**
     * Most general overload: label goes to onEvent, while modelName and playContent go into the
     * map under modulename and resourcename.
     */
    private static void report(String eventId, String label, String modelName, String playContent) {
        BDLog.i(TAG, LOG_FORMAT_WITH_RESNAME, eventId, label, modelName, playContent);
        Map<String, String> map = new HashMap<String, String>();
        map.put(MODEL_NAME, modelName);
        map.put(RESOURCE_NAME, playContent);
        StatService.onEvent(RooControllerApp.getAppContext(),
                eventId, label, 1, map);
    }

    /**
     * Like the four-argument overload but with only the modulename entry, so the resourcename key
     * is absent.
     */
    private static void report(String eventId, String label, String modelName) {
        BDLog.i(TAG, LOG_FORMAT_WITH_MODEL, eventId, label, modelName);
        Map<String, String> map = new HashMap<String, String>();
        map.put(MODEL_NAME, modelName);
        StatService.onEvent(RooControllerApp.getAppContext(),
                eventId, label, 1, map);
    }

    /**
     * Uses the two-argument onEvent with no attribute map; most simple events go through here and
     * get one log line.
     */
    private static void report(String eventId, String label) {
        BDLog.i(TAG, LOG_FORMAT, eventId, label);
        StatService.onEvent(RooControllerApp.getAppContext(),
                eventId, label);
    }

    /**
     * Sends without logging, so callers that want a log line, such as the install methods, write
     * it before calling.
     */
    private static void report(String eventId, String label, Map<String, String> map) {
        StatService.onEvent(RooControllerApp.getAppContext(),
                eventId, label, 1, map);
    }

    /**
     * Wraps StatService.onEventStart with the shared application context; reportEnd below takes
     * the same two arguments.
     */
    private static void reportStart(String eventId, String label) {
        StatService.onEventStart(RooControllerApp.getAppContext(), eventId, label);
    }

    /**
     * Counterpart of reportStart, passing the same event id and label shape to onEventEnd.
     */
    private static void reportEnd(String eventId, String label) {
        StatService.onEventEnd(RooControllerApp.getAppContext(), eventId, label);
    }
}
