/*
 * Defines the numeric ids that tag every UDP message in this package and builds outgoing text
 * shaped {"id":N,"msg":...}. UdpCommandExecutor uses the same ids as keys to route incoming
 * packets to handlers, so a new message type needs both a constant here and a registered command.
 */
package com.baidu.roocore.utils.udp.command;

import org.json.JSONObject;

public class  InnerMsg {
    public int id;
    public String msg;

    public static final int MSG_HEATRBEAT = 0;
    public static final int MSG_GETINSTALLED_APPS = 1;
    public static final int MSG_SET_VIDEO_INFO = 2;
    public static final int MSG_SET_PLAY_INFO = 3;
    public static final int MSG_AUDIO_CONTROL_INFO = 4;
    /**
     * No constant here uses the value 5.
     */
    public static final int MSG_CAPTURE_AND_SHOWINFO = 6;
    public static final int MSG_HELLO = 7;
    public static final int MSG_CHARACTER_RECOGNITION = 8;
    public static final int MSG_YAN_VALUES_COMPETITION = 9;



    public InnerMsg(int id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    /**
     * Puts the text between double quotes exactly as given. For example, getMsg(7, "hi") gives
     * {"id":7,"msg":"hi"}, while a null or empty string gives {"id":7,"msg":null}.
     */
    public static String getMsg(int id,String jsonString){
        StringBuilder builder = new StringBuilder();
        builder.append("{\"id\":");
        builder.append(id);
        builder.append(",");
        builder.append("\"msg\":");
        if(jsonString==null||jsonString.isEmpty()){
            builder.append("null");
        }else {
            builder.append("\"");
            builder.append(jsonString);
            builder.append("\"");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Embeds the object's own JSON text without quotes, so an object {"a":1} with id 1 becomes
     * {"id":1,"msg":{"a":1}}; a null object gives "msg":null.
     */
    public static String getMsg(int id,JSONObject jsonObject){
        StringBuilder builder = new StringBuilder();
        builder.append("{\"id\":");
        builder.append(id);
        builder.append(",");
        builder.append("\"msg\":");
        if(jsonObject!=null) {
            builder.append(jsonObject.toString());
        }else {
            builder.append("null");
        }
        builder.append("}");
        return builder.toString();
    }


}
