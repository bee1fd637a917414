/*
 * Turns remote-control key codes into Android key events and sends them to a device over ADB.
 * keyEvent looks the code up in keyMap. On a worker thread it then opens an "input keyevent" shell
 * stream on the connection that the connection manager returns for the stored ip.
 */
package com.baidu.roocore.keycontroller;

import com.baidu.roocore.adblib.AdbConnectionManager;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.utils.ContextHolder;
import com.baidu.roocore.utils.ThreadManager;

import java.util.HashMap;

public class AdbKeyController implements IKeyController {
    private String ip;

    /**
     * Maps the caller's codes 500 to 511 to Android key event numbers. The numbers are stored as
     * strings so they can be appended directly to the shell command.
     */
    private       HashMap keyMap    = new HashMap<Integer, String>() {
        {
            this.put(502, "21");//KEYCODE_DPAD_LEFT;
            this.put(503, "22");//KEYCODE_DPAD_RIGHT;
            this.put(500, "19");//KEYCODE_DPAD_UP;
            this.put(501, "20");//KEYCODE_DPAD_DOWN;
            this.put(504, "66");//KEYCODE_ENTER
            this.put(506, "3");//KEYCODE_HOME
            this.put(505, "4");//KEYCODE_BACK
            this.put(511, "82");//KEYCODE_MENU
            this.put(509, "24");//KEYCODE_VOLUME_UP
            this.put(510, "25");//KEYCODE_VOLUME_DOWN
            this.put(507, "26");//KEYCODE_POWER
        }
    };

    public static AdbKeyController newInstance(String ip) {
        return new AdbKeyController(ip);
    }

    private AdbKeyController(String ip) {
        this.ip = ip;
    }


    /**
     * Returns 0 at once. The command runs later on a ThreadManager thread, and a failure there is
     * only printed, so the caller does not learn whether the key was delivered.
     */
    @Override
    public int keyEvent(final int keycode) {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {

                try {

                    AdbConnectionManager.instance.
                            getAdbConnection(ip, ContextHolder.getAppContext())
                            .open("shell:input keyevent " + keyMap.get(keycode));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return 0;
    }

}
