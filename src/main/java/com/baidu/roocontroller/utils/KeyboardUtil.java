package com.baidu.roocontroller.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * The context must be an Activity. Nothing happens when no view has focus.
     */
    public static void hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View v = ((Activity) mContext).getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View v = ((Activity) mContext).getCurrentFocus();
        if (v != null) {
            // showSoftInput keeps an already visible keyboard shown.
            imm.showSoftInput(v, 0);
        }
    }
}
