/*
 * A variant of the direction wheel that uses lock-styled background images and posts its own event
 * type, so subscribers can tell its presses from those of the plain wheel. Touch handling, region
 * hit-testing and long-press repeat all stay in PlayerControllerView, which calls the two
 * overridden hooks.
 */
package com.baidu.roocontroller.customerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.baidu.roocontroller.R;

import org.greenrobot.eventbus.EventBus;

public class LockPlayerControllerView extends PlayerControllerView {
    /**
     * Posted on the default EventBus for each press or repeat, carrying the button code and
     * whether it is the first send of that press.
     */
    public static class LockPlayerClickEvent{
        private final int mId;
        private final boolean isFirst;

        public LockPlayerClickEvent(int id ,boolean isFirst){
            mId = id;
            this.isFirst = isFirst;
        }

        public int getId(){
            return mId;
        }

        public boolean isFirst() {
            return isFirst;
        }
    }

    public LockPlayerControllerView(Context context) {
        super(context);
    }

    public LockPlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LockPlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void onBtnChange(int btn) {
        if(btn == UP_BTN) {
            setBackgroundResource(R.mipmap.pic_wheel_up_lock);
        }else if (btn == DOWN_BTN){
            setBackgroundResource(R.mipmap.pic_wheel_down_lock);
        }else if (btn == LEFT_BTN){
            setBackgroundResource(R.mipmap.pic_wheel_left_lock);
        }else if (btn == RIGHT_BTN){
            setBackgroundResource(R.mipmap.pic_wheel_right_lock);
        }else if (btn == MID_BTN){
            setBackgroundResource(R.mipmap.pic_confirm_lock_pressed);
        }else if (btn == NONE_BTN){
            setBackgroundResource(R.mipmap.pic_confirm_lock_normal);
        }
    }

    @Override
    void onPlayerClick(int btn) {
        if (btn != PlayerControllerView.NONE_BTN){
            EventBus.getDefault().post(new LockPlayerControllerView.LockPlayerClickEvent(btn,isFirstKey));
        }

    }
}
