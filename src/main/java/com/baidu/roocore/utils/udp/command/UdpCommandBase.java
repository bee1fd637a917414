/*
 * Base for every command handler: getId gives the key under which UdpCommandExecutor stores the
 * handler, and execute receives the whole parsed packet, including "id" and "msg".
 */
package com.baidu.roocore.utils.udp.command;

import org.json.JSONObject;

abstract class UdpCommandBase {

    UdpCommandBase(UdpCommandExecutor executor) {
        this.executor = executor;
    }

    UdpCommandExecutor executor;

    abstract int getId();

    public abstract void execute(JSONObject msg);

}
