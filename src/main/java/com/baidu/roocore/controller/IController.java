package com.baidu.roocore.controller;

import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.projector.IProjector;

/**
 * Capabilities of the current controller.
 */
public interface IController {
    IProjector getProjector();

    ILauncher getLauncher();
}
