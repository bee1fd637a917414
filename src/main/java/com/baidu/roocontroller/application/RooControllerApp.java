package com.baidu.roocontroller.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.loadablecomp.FlowModel;
import com.baidu.roocontroller.service.LockscreenDetectService;
import com.baidu.roocontroller.telecontrollerview.ControllerNotifyUtil;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.KeepDragingUtil;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.utils.report.ReportProxy;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.report.ReportHelp;
import com.baidu.roocore.utils.ContextHolder;

import mortar.MortarScope;

/**
 * The application: holds the app context and Mortar's root scope, and starts what the app needs.
 * The TV connection, discovery, notification and lock-screen parts run in the main process only;
 * the web pages' process talks to them over IPC.
 */
public class RooControllerApp extends Application {
    private static RooControllerApp instance;

    private MortarScope rootScope;

    public static Context getAppContext() {
        return instance;
    }

    public static RooControllerApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextHolder.init(this);
        LocalDisplay.init(this);
        ToastHelper.instance.init(this);
        ForegroundCallbacks.INSTANCE.init(this);
        if (isMainProcess()) {
            ReportHelp.INSTANCE.setRerportInterface(new ReportProxy());
            ControllerManager.instance.init(this);
            DiscoveryHelper.instance.init(this);
            ControllerManager.instance.addConnectListener(InstallManager.INSTANCE);
            KeepDragingUtil.INSTANCE.init(this);
            ControllerNotifyUtil.INSTANCE.onCreate();
            startService(new Intent(this, LockscreenDetectService.class));
            FlowModel.INSTANCE.init();
            ReportHelper.reportCompeting(this);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (rootScope == null) {
            rootScope = MortarScope.buildRootScope().build("Root");
        }
        return rootScope.hasService(name) ? rootScope.getService(name) : super.getSystemService(name);
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) super.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
