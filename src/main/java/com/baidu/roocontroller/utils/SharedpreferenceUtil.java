/*
 * Keeps the voice and vibration flags in the single enum instance. The constructor reads both
 * flags once from the private "setting_info" preferences and defaults each to true when its key is
 * absent. The getters return these cached values. Each setter updates its cached field and then
 * writes the flag back with a synchronous commit.
 */
package com.baidu.roocontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.roocontroller.application.RooControllerApp;

public enum SharedpreferenceUtil {

    INSTANCE;

    public static final String SETTING_INFO = "setting_info";
    public static final String KEY_VOICE = "KEY_VOICE";
    public static final String KEY_VIBRATE = "KEY_VIBRATE";

    private boolean bKeyVoice ;


    private boolean bKeyVibrate ;


    /**
     * Runs once, when the enum constant is first used, so the application instance must already be
     * available; the cached fields do not see later changes made to the preferences by other code.
     */
    SharedpreferenceUtil(){
        SharedPreferences sp = RooControllerApp.getInstance().getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);

        bKeyVoice = sp.getBoolean(KEY_VOICE, true);
        bKeyVibrate = sp.getBoolean(KEY_VIBRATE,true);
    }

    public boolean getKeyVoice() {
        return bKeyVoice;
    }

    public void setKeyVoice(boolean flag) {
        this.bKeyVoice = flag;

        SharedPreferences sp = RooControllerApp.getInstance().
                                   getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_VOICE, flag).commit();
    }

    public boolean getKeyVibrate() {
        return bKeyVibrate;
    }

    public void setKeyVibrate(boolean flag) {
        this.bKeyVibrate = flag;

        SharedPreferences sp = RooControllerApp.getInstance().
                getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_VIBRATE, flag).commit();
    }

}
