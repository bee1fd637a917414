package com.baidu.roocore.data;

public class PublicDefine {
    /**
     * HTTP ports on which the Baidu stick's AVTransport answers KeyEvent, tried in order.
     */
    public static final int[] BAIDU_CONTROLLER_PORTS = {49152, 49153, 49154, 49155};
}
