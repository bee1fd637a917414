/*
 * Turns "msg" text shaped "name:number" into a ProgressEvent on the EventBus and logs the raw
 * text.
 */
package com.baidu.roocore.utils.udp.command;

import com.baidu.roocore.utils.BDLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VideoInfoCmmand extends UdpCommandBase{

    VideoInfoCmmand(UdpCommandExecutor executor) {
        super(executor);
    }

    @Override
    int getId() {
        return InnerMsg.MSG_SET_VIDEO_INFO;
    }

    @Override
    public void execute(JSONObject msg) {
        String progress = msg.optString("msg");
        // For example, "song:42" splits into ["song","42"], giving an event with name "song" and
        // progress 42.
        String[] arr = progress.split(":");
        EventBus.getDefault().post(new ProgressEvent(Integer.parseInt(arr[1]), arr[0]));
        BDLog.i("panbo",msg.optString("msg"));
    }

    public static class ProgressEvent {
        public int prog;
        public String name;

        public ProgressEvent(int prog, String name) {
            this.prog = prog;
            this.name = name;
        }
    }
}
