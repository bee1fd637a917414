/*
 * Message type codes shared by client and server handlers. Each pair returns the same code, and
 * MessengerClient keeps at most one handler per code, so codes must stay distinct.
 */
package com.baidu.roocontroller.ipc;

public class IPCMsgType {
    public static final int WVM_Connection = 1;
    public static final int WVM_Projection = 2;
    public static final int WVM_TryProjection = 3;
    public static final int WVM_TVAliveState = 4;
    public static final int WVM_Toast = 5;
    public static final int WVM_BdYunProjection = 6;
    public static final int WVM_KEY_SUPPORT = 7;
    public static final int WVM_Drag_File = 8;
    public static final int WVM_SeeInstallMethod = 9;
    public static final int WVM_BdYunQuality = 10;
    public static final int WVM_InstallRooTV = 11;

    public static String TAG = "WebViewIpc";
}
