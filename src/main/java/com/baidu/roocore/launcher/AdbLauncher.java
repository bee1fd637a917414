package com.baidu.roocore.launcher;

import android.content.Context;

import com.baidu.roocore.adblib.AdbConnectionManager;
import com.baidu.roocore.utils.BDLog;

/**
 * Starts an installed package's launcher activity on the TV over ADB.
 */
public class AdbLauncher implements ILauncher {
    private static final String TAG = "AdbLauncher";

    private AdbLauncher() {
    }

    public static AdbLauncher newInstance() {
        return new AdbLauncher();
    }

    @Override
    public int launchApk(String ip, String pkgName, Context context, ICallBack callBack) throws InterruptedException {
        String out = AdbConnectionManager.instance.shell(ip, context,
                "shell:monkey -p " + pkgName + " -c android.intent.category.LAUNCHER 1");
        boolean ok = out != null && out.contains("Events injected: 1");
        BDLog.i(TAG, "launch " + pkgName + " : " + out);
        if (callBack != null) {
            callBack.onLaunched(ok);
        }
        return 0;
    }
}
