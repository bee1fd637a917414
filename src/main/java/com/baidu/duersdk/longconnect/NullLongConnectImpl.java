/*
 * No-op long connection: isAvailable returns false, and startConnect, stopConnect and destory
 * return without doing anything.
 */
package com.baidu.duersdk.longconnect;

import android.content.Context;

public class NullLongConnectImpl implements LongConnectInterface {

    public NullLongConnectImpl(Context context) {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void destory() {
        
    }

	@Override
	public void startConnect() {
		
	}

	@Override
	public void stopConnect() {
		
	}

}
