/*
 * Callbacks for reporting stages of opening an app on the TV (before, success, failure), TV start
 * and already-started events, and pushing a third-party app.
 */
package com.baidu.roocore.controller;

public interface IReport {

    /**
     * 应用开启前上报
     */
    void onReportOpenApp(String appId);

    /**
     * 应用开启成功后上报
     */
    void onReportOpenAppSuc(String appId,String appName,String id,String channel);

    /**
     * 应用开启失败后上报
     */
    void onReportOpenAppFail(String appId);

    /**
     * tv启动上报
     */
    void onReportStartWith3Minu(String id,String appId,String action);

    /**
     * tv 已经启动
     */
    void onReportTvAlreadyStarted(String id,String appId);

    /**
     * 推送三方应用上报
     */
    void onReportPushApp(String appId);
}
