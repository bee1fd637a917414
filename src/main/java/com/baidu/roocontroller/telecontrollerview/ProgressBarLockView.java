/*
 * Reuses ProgressBarView unchanged under another class name, with the same presenter lookup and
 * widgets.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBarLockView extends ProgressBarView {
    public ProgressBarLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
