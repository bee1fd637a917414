/*
 * Stores the sticky button's x and y translation in a private SharedPreferences file, shared
 * through one lazily created instance. The getters return 0 when nothing is saved, and the setters
 * write with apply, so the file is updated asynchronously.
 */
package com.baidu.roocontroller.stickybutton;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 移动按钮的数据管理类
 */
class StickyButtonModel {
    private static final String TRANSLATE_X = "translate_x";
    private static final String TRANSLATE_Y = "translate_y";
    private SharedPreferences preferences;

    float getX() {
        return preferences.getFloat(TRANSLATE_X, 0);
    }

    void setX(float x) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(TRANSLATE_X, x);
        editor.apply();
    }

    float getY() {
        return preferences.getFloat(TRANSLATE_Y, 0);
    }

    void setY(float y) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(TRANSLATE_Y, y);
        editor.apply();
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile StickyButtonModel sInst = null;
    private StickyButtonModel(Context context) {
        preferences = context.getSharedPreferences(
                "StickyButtonModel",
                Context.MODE_PRIVATE
        );
    }

    /**
     * Only the first caller's context opens the preferences; later contexts are ignored.
     */
    static StickyButtonModel getInstance(Context context) {
        if (sInst == null) {
            synchronized (StickyButtonModel.class) {
                if (sInst == null) {
                    sInst = new StickyButtonModel(context);
                }
            }
        }

        return sInst;
    }
}
