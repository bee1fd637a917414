/*
 * Handles the reply tagged MSG_GETINSTALLED_APPS. UdpClient stores a listener here through
 * setInstalledAppsListener, and when UdpCommandExecutor routes a matching datagram to execute, the
 * nested "msg" object is handed to that listener as JSON text.
 */
package com.baidu.roocore.utils.udp.command;

import com.connectsdk.service.RooDLNAService;

import org.json.JSONException;
import org.json.JSONObject;

class GetInstalledAppsCommand extends UdpCommandBase{
    private static final String TAG = "GetInstalledAppsCommand";
    /**
     * Null until UdpClient.setInstalledAppsListener is called; replies that arrive before that are
     * dropped without notice.
     */
    private RooDLNAService.GetInstalledAppsListener installedAppsListener;

    GetInstalledAppsCommand(UdpCommandExecutor executor) {
        super(executor);
    }

    @Override
    int getId() {
        return InnerMsg.MSG_GETINSTALLED_APPS;
    }

    public void setInstalledAppsListener(RooDLNAService.GetInstalledAppsListener listener){
        installedAppsListener = listener;
    }

    @Override
    public void execute(JSONObject jsonObject) {
        try {
            if(installedAppsListener != null) {
                // "msg" must hold a nested object; if the key is missing, get throws a
                // JSONException, which is caught below and only printed.
                JSONObject j= (JSONObject) jsonObject.get("msg");
                installedAppsListener.onGetInstalledAppsListenerSuc(j.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
