/*
 * A TextView whose only change is the focus report; all three constructors pass straight to
 * TextView, so XML attributes such as ellipsize and singleLine still configure the marquee.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终报告已获得焦点，使跑马灯在没有焦点时也能滚动
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean isFocused() {
        return true;
    }
}
