package com.baidu.duersdk.login;

import android.content.Context;

public class NullLoginImpl implements LoginInterface {

    public NullLoginImpl(Context context) {
        
    }
    @Override
    public boolean isAvailable() {
        return false;
    }
    @Override
    public boolean isLogin() {

        return false;
    }

    @Override
    public void login(LoginLisenter lisenter) {
        
    }

    @Override
    public void logout() {
        
    }

    /**
     * The account getters return empty strings rather than null.
     */
    @Override
    public String getBduss() {
        return "";
    }

    @Override
    public String getBaiduUid() {
        return "";
    }

    @Override
    public String getDisPlayName() {
        return "";
    }

    @Override
    public void destory() {
        
    }

}
