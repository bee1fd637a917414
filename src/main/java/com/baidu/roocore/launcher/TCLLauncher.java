/*
 * Launches by delegating to the TCLTVController in controllerReference. The package, activity,
 * context and callback arguments are not used, and launchApk always returns 0.
 */
package com.baidu.roocore.launcher;

import android.content.Context;

import com.baidu.roocore.imp.TCLTVController;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;

public class TCLLauncher implements ILauncher {
    private static final String TAG = "TCLLauncher";

    /**
     * Starts as null and is dereferenced without checks, so callers must set it to a reachable
     * controller before calling launchApk.
     */
    public WeakReference<TCLTVController> controllerReference;

    private TCLLauncher() {
    }

    public static TCLLauncher newInstance() {
        return new TCLLauncher();
    }

    @Override
    public int launchApk(String pkgName, String activityName, Context context, ICallBack callBack) {
        BDLog.i(TAG, "TCL launching");
        controllerReference.get().launchTVapk();
        return 0;
    }

}
