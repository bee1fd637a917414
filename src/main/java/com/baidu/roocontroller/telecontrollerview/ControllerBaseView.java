/*
 * A frame layout for a remote-control screen. It fetches its presenter as a system service under a
 * name the subclass supplies, registers with it while attached, and tells the presenter's
 * callback, if one is present, about attach and detach. After inflation it wires the shared
 * buttons. Back, home, menu and capture each send one click to the presenter. Volume up and down
 * send a click on press and, if still held after one second, repeat every 150 ms until release,
 * swapping their background images as they go.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.speech.SpeechView;

import java.lang.ref.WeakReference;

public abstract class ControllerBaseView extends FrameLayout {
    /**
     * Created without a looper argument, so it posts repeat runnables to the looper of the thread
     * that builds the view.
     */
    private final Handler handler = new Handler();
    private View volumeUp;
    private View volumeDown;
    /**
     * Set on ACTION_DOWN of either volume button and cleared on ACTION_UP or ACTION_CANCEL;
     * longClick reads it to decide whether to keep repeating.
     */
    private boolean isLongClick = false;
    /**
     * The most recently scheduled repeat, kept so that a new press or a detach can remove it from
     * the handler.
     */
    private Runnable longClickRunnable;
    ControllerBasePresenter presenter;
    SpeechView speechView;
    private static final String TAG = "ControllerBaseView";

    ControllerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getServiceName is abstract and is called here from the base constructor, so subclass
        // implementations must not rely on their own fields, which are not yet set.
        presenter = (ControllerBasePresenter) context.getSystemService(getServiceName());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is handed to the presenter before the callback runs, so the callback sees a
        // presenter that already has its view.
        presenter.takeView(this);
        ControllerBasePresenter.ICallBack callBack = (ControllerBasePresenter.ICallBack) presenter.callBack.get();
        if (callBack != null) {
            callBack.onSubViewAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After dropping the view, any queued repeat is removed so no volume click is sent for a
        // detached view.
        presenter.dropView(this);
        super.onDetachedFromWindow();
        if (longClickRunnable != null) {
            handler.removeCallbacks(longClickRunnable);
        }
        ControllerBasePresenter.ICallBack callBack = (ControllerBasePresenter.ICallBack) presenter.callBack.get();
        if (callBack != null) {
            callBack.onSubViewDetached();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onDestroy() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups must run before the listeners are set because both listener methods use the
        // found views; the volume buttons are used without a null check, so every layout must
        // contain them.
        findView();
        setTouchListener();
        setClickListener();
    }


    private void findView() {
        volumeUp = findViewById(R.id.btn_volumeup);
        volumeDown = findViewById(R.id.btn_volumedown);
        speechView = (SpeechView) findViewById(R.id.speech_mask);
    }

    private void setTouchListener() {
        LongClickTouchListener listener = new LongClickTouchListener();
        volumeUp.setOnTouchListener(listener);
        volumeDown.setOnTouchListener(listener);
    }

    /**
     * Each of the four buttons is optional in the layout and is wired only if found; all share one
     * listener.
     */
    private void setClickListener() {
        OnSubViewClickListener listener = new OnSubViewClickListener();
        View back = findViewById(R.id.btn_back);
        if (back != null) {
            back.setOnClickListener(listener);
        }
        View home = findViewById(R.id.btn_home);
        if (home != null) {
            home.setOnClickListener(listener);
        }
        View menu = findViewById(R.id.btn_menu);
        if (menu != null) {
            menu.setOnClickListener(listener);
        }
        View capture = findViewById(R.id.btn_capture);
        if (capture != null) {
            capture.setOnClickListener(listener);
        }
    }


    abstract String getServiceName();

    private class OnSubViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back:
                case R.id.btn_home:
                case R.id.btn_menu:
                case R.id.btn_capture:
                    // The second argument is true for a single click, the same value the touch
                    // listener sends for the first press, while timed repeats send false.
                    presenter.onControlBtnClick(id, true);
                    break;
                default:
                    break;
            }
        }
    }

    private class LongClickTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // On press, mark the button as held, show the pressed art, and send one
                    // immediate click. Then replace any earlier repeat with a new one due in 1000
                    // ms.
                    isLongClick = true;
                    onChangeVolumeBtnBackground(v.getId(), false);
                    presenter.onControlBtnClick(v.getId(), true);
                    if (longClickRunnable != null) {
                        handler.removeCallbacks(longClickRunnable);
                    }
                    longClickRunnable = new LongClickRunnable(v.getId(), ControllerBaseView.this);
                    handler.postDelayed(longClickRunnable, 1000L);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release does not remove the pending runnable; it clears the flag, and
                    // longClick then does nothing. Example: held for 1.4 s gives clicks at 0,
                    // 1000, 1150 and 1300 ms, and the run at 1450 ms stops.
                    isLongClick = false;
                    onChangeVolumeBtnBackground(v.getId(), true);
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch and click
            // handling still runs.
            return false;
        }
    }


    /**
     * Static and holding the view weakly, so a queued repeat does not keep a detached view alive.
     */
    private static class LongClickRunnable implements Runnable {
        private final int id;
        private WeakReference<ControllerBaseView> controllerBaseView;

        private LongClickRunnable(int id, ControllerBaseView controllerBaseView) {
            this.id = id;
            this.controllerBaseView = new WeakReference<>(controllerBaseView);
        }

        @Override
        public void run() {
            if (controllerBaseView.get() != null) {
                // Passes itself in, so longClick reposts this same instance, which is still the
                // one held in longClickRunnable and can be removed later.
                controllerBaseView.get().longClick(id, this);
            }
        }
    }


    // Repeats the click while the button is still held down
    private void longClick(int id, Runnable longClickRunnable) {
        if (isLongClick) {
            presenter.onControlBtnClick(id, false);
            handler.postDelayed(longClickRunnable, 150L);
        }
    }

    /**
     * On release both volume buttons return to normal art whichever one was touched. On press the
     * touched button shows pressed art and the other shows highlight art. Other ids are ignored.
     */
    void onChangeVolumeBtnBackground(int id, boolean actionUp) {
        if (actionUp) {
            if (R.id.btn_volumeup == id || R.id.btn_volumedown == id) {
                volumeUp.setBackgroundResource(R.mipmap.ic_volume_up_normal);
                volumeDown.setBackgroundResource(R.mipmap.ic_volume_down_normal);
            }
        } else {
            if (R.id.btn_volumeup == id) {
                volumeUp.setBackgroundResource(R.mipmap.ic_volume_up_pressed);
                volumeDown.setBackgroundResource(R.mipmap.ic_volume_down_highlight);
            } else if (R.id.btn_volumedown == id) {
                volumeDown.setBackgroundResource(R.mipmap.ic_volume_down_pressed);
                volumeUp.setBackgroundResource(R.mipmap.ic_volume_up_highlight);
            }
        }
    }


}
