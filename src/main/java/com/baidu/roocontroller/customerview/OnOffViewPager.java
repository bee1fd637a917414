/*
 * A ViewPager whose touch handling can be switched off through the public field enabled. It also
 * declines touches while it has no page children, and it swallows IllegalArgumentException from
 * its superclass's touch code.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.roocore.utils.BDLog;

public class OnOffViewPager extends ViewPager {

    private static final String TAG = OnOffViewPager.class.getSimpleName();
    /**
     * 设置页面是否可以滑动
     */
    public boolean enabled;

    public OnOffViewPager(Context context) {
        super(context);
        enabled = true;
    }

    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            try {
                // With no child views there is nothing to drag, so the event is declined and the
                // current index is logged.
                if (getChildCount() == 0) {
                    BDLog.i(TAG, "CurrentItem:" + getCurrentItem());
                    return false;
                }
                return super.onTouchEvent(event);
            } catch(IllegalArgumentException e){
                e.printStackTrace();
            }

        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            try {
                if (getChildCount() == 0) {
                    BDLog.i(TAG, "CurrentItem:" + getCurrentItem());
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            } catch(IllegalArgumentException e){
                e.printStackTrace();
            }
        }

        return false;


    }

}
