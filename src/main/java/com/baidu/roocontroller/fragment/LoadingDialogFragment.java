/*
 * Modal loading dialog that shows a spinning image with a line of text and can dismiss itself
 * after a timeout. Text and timeout travel in the fragment arguments and are written back into
 * saved state, so a recreated dialog shows the same text and restarts the full timeout. A Timer
 * fires once on its own thread and calls the timeout listener there. It then hands the dismiss to
 * a main-thread Handler; while the fragment is paused, a flag defers the dismiss to onResume.
 */
package com.baidu.roocontroller.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocore.utils.BDLog;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialogFragment extends DialogFragment {

    private static final String TAG = "LoadingDialogFragment";
    private static final String LOADING_TEXT = "loading_text";
    private static final String TIMER_OUT = "timer_out";

    /**
     * Created along with the fragment, so it posts to the looper of the constructing thread,
     * normally the main thread.
     */
    Handler mHandler = new Handler();

    private String mLoadingText;
    private long mTimeOut;

    private Timer timer;

    private OnTimeOutListener mOnTimeOutListener;

    /**
     * Set when the timeout fires while paused; onResume reads it to carry out the deferred
     * dismiss.
     */
    private boolean isNeedDismiss = false;
    private boolean mIsPause;

    /**
     * The timeout is in milliseconds, as passed to Timer.schedule, and 0 or less disables the
     * automatic dismiss. For example, 5000 closes the dialog about five seconds after its view is
     * created.
     */
    public static LoadingDialogFragment newInstance(String loadingText, long timeOut) {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(LOADING_TEXT, loadingText);
        args.putLong(TIMER_OUT, timeOut);
        loadingDialogFragment.setArguments(args);
        return loadingDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLoadingText = getArguments().getString(LOADING_TEXT);
            mTimeOut = getArguments().getLong(TIMER_OUT);
        }
        // Back and outside touches cannot cancel it; it closes only through a dismiss from code or
        // through the timeout.
        setCancelable(false);
    }

    public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
        mOnTimeOutListener = onTimeOutListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BDLog.i(TAG, "oncreateview");
        View view = inflater.inflate(R.layout.fragment_loading_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null){
            View decorView = window.getDecorView();
            decorView.setBackgroundResource(R.drawable.bg_popup);
        }
        interruptBackKeyEvent();
        TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.loading_image);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_clockwise_infinite);
        loadingImage.setAnimation(rotateAnimation);
        rotateAnimation.startNow();

        // Saved values override the arguments. Each view creation schedules a new timer from the
        // full timeout, not from the time that was left.
        if (savedInstanceState != null) {
            mLoadingText = savedInstanceState.getString(LOADING_TEXT);
            mTimeOut = savedInstanceState.getLong(TIMER_OUT);
        }
        // Null text, whether from missing arguments or a null argument, falls back to the
        // connecting string resource.
        if (mLoadingText == null) {
            mLoadingText = getResources().getString(R.string.text_connecting);
        }
        loadingText.setText(mLoadingText);

        if (mTimeOut > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so the listener must not touch views directly.
                    if (mOnTimeOutListener != null) {
                        mOnTimeOutListener.onTimeOut();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss commits a fragment transaction, which the support library
                            // rejects once state is saved, so a paused dialog waits for onResume.
                            if (!mIsPause){
                                dismiss();
                            } else {
                                isNeedDismiss = true;
                            }
                        }
                    });
                }
            }, mTimeOut);
        }
        return view;
    }

    private void interruptBackKeyEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of Back is consumed. The press passes on, but
                // setCancelable(false) keeps it from closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LOADING_TEXT, mLoadingText);
        outState.putLong(TIMER_OUT, mTimeOut);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BDLog.i(TAG, "ondestory");
        // Cancelling stops a timeout that has not fired yet, and the listener is dropped so it is
        // not held past destruction.
        if (timer != null) {
            mOnTimeOutListener = null;
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPause = false;
        if (isNeedDismiss) {
                dismiss();
        }
    }

    /**
     * Adds the dialog with commitAllowingStateLoss so it can be shown even after the host has
     * saved its state, at the cost that the add may not survive recreation.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fired once when the timeout elapses, on the Timer's background thread.
     */
    public interface OnTimeOutListener {
        void onTimeOut();
    }

}
