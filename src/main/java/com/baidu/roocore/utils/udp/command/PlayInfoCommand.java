/*
 * Forwards playback information tagged MSG_SET_PLAY_INFO to a listener that UdpClient installs
 * through setPlayInfoListener.
 */
package com.baidu.roocore.utils.udp.command;

import com.connectsdk.service.RooDLNAService;

import org.json.JSONException;
import org.json.JSONObject;

class PlayInfoCommand extends UdpCommandBase {

    private static final String TAG = "SetVideoInfoCommand";
    /**
     * Until it is set, incoming play info is discarded.
     */
    private RooDLNAService.PlayInfoListener playInfoListener;

    protected PlayInfoCommand(UdpCommandExecutor executor) {
        super(executor);
    }

    @Override
    int getId() {
        return InnerMsg.MSG_SET_PLAY_INFO;
    }

    public void setPlayInfoListener(RooDLNAService.PlayInfoListener listener){
        this.playInfoListener = listener;
    }

    @Override
    public void execute(JSONObject jsonObject) {
        try {
            if(playInfoListener != null ) {
                // Unlike GetInstalledAppsCommand, this reads "msg" as a string; a missing key
                // throws a JSONException, which is caught and printed.
                playInfoListener.onSuccess(jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
