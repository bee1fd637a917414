/*
 * A round direction wheel drawn on a square ImageButton. getControlRegion maps each touch to
 * centre, up, down, left, right or none; onBtnChange makes the background image follow the pressed
 * region; onPlayerClick posts each press on the default EventBus. A long click starts mRunnable,
 * which resends the held button every 150 ms with isFirstKey cleared until resetBtn ends it on
 * release, cancel, hover exit or a move into another region. Subclasses swap the images and the
 * event type by overriding the two package-private hooks.
 */
package com.baidu.roocontroller.customerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.roocontroller.R;
import com.baidu.roocore.utils.BDLog;

import org.greenrobot.eventbus.EventBus;

public class PlayerControllerView extends ImageButton {
    public static final int DOWN_BTN = 2;
    public static final int LEFT_BTN = 3;
    public static final int RIGHT_BTN = 4;
    public static final int UP_BTN = 1;
    /**
     * NONE_BTN means the touch is outside the wheel or nothing is pressed.
     */
    public static final int NONE_BTN = 0;
    public static final int MID_BTN = 5;

    public static final String TAG = "PlayerControllerView";

    public static class PlayerClickEvent{
        private final int mId;
        private final boolean isFirst;

        public PlayerClickEvent(int id ,boolean isFirst){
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

    private boolean isLongClick = false;
    /**
     * Package-private so subclasses can read it when they build events.
     */
    boolean isFirstKey = true;
    /**
     * Reposts itself while isLongClick holds; resetBtn clears the flag, so the next scheduled run
     * sends nothing and ends the loop.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLongClick)
            {
                isFirstKey = false;
                onPlayerClick(mCurBtn);
                postDelayed(this,150);
            }
        }
    };
    private int mCurBtn = NONE_BTN;

    public PlayerControllerView(Context context) {
        super(context);
        init();
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public int getCurBtn() {
        return mCurBtn;
    }

    public void setCurBtn(int curBtn) {
        // During a long-click repeat a change of button is refused, so the held button keeps
        // repeating; mCurBtn still takes the new value.
        if(curBtn != mCurBtn) {
            if (isLongClick){
                return;
            }
            onBtnChange(curBtn);
        }
        mCurBtn = curBtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(!isEnabled()){
            return super.onTouchEvent(event);
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // On press the region is stored and its image shown, then one event is sent with
                // isFirstKey true.
                setCurBtn(getControlRegion(event.getX(), event.getY()));
                if (mCurBtn != NONE_BTN){
                    BDLog.i(TAG, "press : %d", mCurBtn);
                    onPlayerClick(mCurBtn);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isLongClick) {
                    resetBtn();
                }else if(getControlRegion(event.getX(), event.getY()) != mCurBtn){
                    resetBtn();
                }else{
                    resetBtn();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                int newBtn = getControlRegion(event.getX(), event.getY());
                // Sliding into another region ends the press instead of switching to the new
                // button, so the new button needs a new touch.
                if (newBtn != mCurBtn){
                    resetBtn();
                }else{
                    setCurBtn(newBtn);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                BDLog.i(TAG,"ACTION_CANCEL");
                resetBtn();
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT: {
                BDLog.i(TAG,"ACTION_HOVER_EXIT");
                resetBtn();
                break;
            }
        }

        // The event still reaches ImageButton, whose long-press detection is what fires
        // onLongClick.
        return super.onTouchEvent(event);
    }

    /**
     * Distance from the centre is measured against half the width. For a 200x200 view the centre
     * is (100,100): a touch at (100,100) has d = 0, below 0.46183205 × 100 ≈ 46.2, so MID_BTN. A
     * touch at (100,20) has d = 80, which is not below 46.2 but below 100; x = 100 > y = 20 and x
     * is not > h − y = 180, so UP_BTN. Beyond 100 it is NONE_BTN.
     */
    private int getControlRegion(float x, float y) {

        int w = getWidth();
        int h = getHeight();

        float wHalf = (float) w / 2;
        float hHalf = (float) h / 2;

        float dx = Math.abs(wHalf - x);
        float dy = Math.abs(hHalf - y);

        float d = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

        if (d < 0.46183205f * wHalf) {
            return MID_BTN;
        } else if (d < wHalf) {
            // The lines x = y and x = h − y are the view's diagonals because onMeasure keeps it
            // square, and they split the ring into four quarters.
            if (x > y) {
                if (x > h - y) {
                    return RIGHT_BTN;
                } else {
                    return UP_BTN;
                }
            } else {
                if (x > h - y) {
                    return DOWN_BTN;
                } else {
                    return LEFT_BTN;
                }
            }
        } else {
            return NONE_BTN;
        }
    }

        private void resetBtn(){
            BDLog.i(TAG,"reset");
            // isLongClick is cleared before setCurBtn, so its long-click guard lets NONE_BTN
            // through and the idle image returns.
            isLongClick = false;
            isFirstKey = true;
            setCurBtn(NONE_BTN);
        }

        private void init(){
            // A long press sets the repeat flag and posts mRunnable once; the runnable then
            // reposts itself.
            setLongClickable(true);
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isLongClick = true;
                    post(mRunnable);
                    return false;
                }
            });
        }

        // Measured square: the width spec is used for both dimensions
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            super.onMeasure(widthMeasureSpec,widthMeasureSpec);
        }

        /**
         * Sends nothing for NONE_BTN; subclasses override this to post their own event type.
         */
        void onPlayerClick(int btn){
            if (btn != NONE_BTN){
                EventBus.getDefault().post(new PlayerClickEvent(btn,isFirstKey));
            }

        }

        void onBtnChange(int btn){
            if(btn == UP_BTN) {
                setBackgroundResource(R.mipmap.pic_wheel_up);
            }else if (btn == DOWN_BTN){
                setBackgroundResource(R.mipmap.pic_wheel_down);
            }else if (btn == LEFT_BTN){
                setBackgroundResource(R.mipmap.pic_wheel_left);
            }else if (btn == RIGHT_BTN){
                setBackgroundResource(R.mipmap.pic_wheel_right);
            }else if (btn == MID_BTN){
                setBackgroundResource(R.mipmap.ic_confirm_pressed);
            }else if (btn == NONE_BTN){
                setBackgroundResource(R.mipmap.ic_confirm_normal);
            }
        }

}
