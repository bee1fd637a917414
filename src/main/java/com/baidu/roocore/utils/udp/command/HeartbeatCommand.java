/*
 * Treats every datagram tagged MSG_HEATRBEAT as a heartbeat from the TV side, notifying
 * RooTVHelper and reporting a link to the model name that ControllerManager holds.
 */
package com.baidu.roocore.utils.udp.command;

import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.report.ReportHelp;
import com.baidu.roocore.rootv.RooTVHelper;

import org.json.JSONObject;

class HeartbeatCommand extends UdpCommandBase{

    HeartbeatCommand(UdpCommandExecutor executor) {
        super(executor);
    }

    @Override
    int getId() {
        return InnerMsg.MSG_HEATRBEAT;
    }

    @Override
    public void execute(JSONObject msg) {
        // The packet body is never read; only the packet's arrival counts.
        RooTVHelper.instance.onRecvHeartBeat();
        ReportHelp.INSTANCE.reportLinkedTV(ControllerManager.instance.getModelName());
    }
}
