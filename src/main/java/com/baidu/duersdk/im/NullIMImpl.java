package com.baidu.duersdk.im;

import android.content.Context;

import com.baidu.duersdk.utils.AppLogger;

import org.json.JSONObject;

public class NullIMImpl implements IMInterface {


    public NullIMImpl(Context context) {

    }

    @Override
    public boolean isIMEnable() {
        return false;
    }

    @Override
    public void sendMessage(Context context, JSONObject messageJson, IMSendMessageListener mSendMessageListener) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void registIMSDK(Context context, String appkey, String uid, IMRegisterListener listener) {
        // Only writes a debug log; the register listener is never called, so a caller waiting on
        // it gets no answer.
        AppLogger.d("SDFASFD", "");
    }

    @Override
    public void registerReceiveListener(IMReceiverMessageListener imReceiverMessageListener) {

    }

	@Override
	public LoginState getImLoginStatus(Context mContext) {
		return LoginState.NOT_LOGIN;
	}

	@Override
	public void destory() {
		
	}

}
