/*
 * Declares starting and stopping a long connection on top of CommonInterface, plus the class names
 * of its real and no-op implementations.
 */
package com.baidu.duersdk.longconnect;

import com.baidu.duersdk.CommonInterface;

public interface LongConnectInterface extends CommonInterface {
	public static String CLASSIMPLNAME = "com.baidu.duersdk.longconnect.LongConnectImpl";
	public static String CLASSDEFAULTNAME = "com.baidu.duersdk.longconnect.NullLongConnectImpl";
	/*
	 * 建立长连接
	 */
	public void startConnect();
	/*
	 * 停止长连接
	 */
	public void stopConnect();
}
