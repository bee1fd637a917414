/*
 * Holds the pieces every controller is built from: the device, a projector, an apk pusher and a
 * launcher. All four are fixed at construction and handed out through getters. The apk pusher
 * getter is package-private, so only classes in this package can reach it. The callback field is
 * left for subclasses to fill.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.projector.IProjector;
import com.baidu.roocore.pusher.IApkPusher;

import java.lang.ref.WeakReference;

class BaseController implements IController {
    protected final IProjector projector;
    protected WeakReference<IConnectable.ICallBack> callback;
    private final IApkPusher apkPusher;
    protected final ILauncher launcher;
    protected final DiscoveryHelper.DeviceItem device;

    BaseController(DiscoveryHelper.DeviceItem device, IProjector projector,
                   IApkPusher apkPusher, ILauncher launcher) {
        this.device = device;
        this.projector = projector;
        this.apkPusher = apkPusher;
        this.launcher = launcher;
    }

    @Override
    public IProjector getProjector() {
        return projector;
    }

    IApkPusher getApkPusher() {
        return apkPusher;
    }

    @Override
    public ILauncher getLauncher() {
        return launcher;
    }
}
