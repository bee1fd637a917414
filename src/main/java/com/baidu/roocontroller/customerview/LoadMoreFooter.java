/*
 * A footer row for a RecyclerView list that shows a spinning icon with a loading message, a
 * completion message that hides itself, or a no-more-data message. Its whole layout is built in
 * code at construction: a centred horizontal row of an icon and a text view, with a height taken
 * from a dimension resource. Callers drive it through setState, which sets visibility and text for
 * the requested state and records the state in mState. Delayed runnables then finish the COMPLETE
 * and NOMORE cases, and the COMPLETE one checks mState before hiding.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;

public class LoadMoreFooter extends LinearLayout {

    /**
     * State codes for setState; any other value matches no case but is still stored.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE  = 2;
    public static final int STATE_NORAML = 3;

    /**
     * Starts as normal, but the view itself stays visible with empty text until
     * setState(STATE_NORAML) hides it.
     */
    private int mState = STATE_NORAML;
    private TextView mText;
    private Animation mRotateAnim;

    private ImageView mProgressCon;

    public LoadMoreFooter(Context context) {
        super(context);

        initView();
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Called by both constructors; a second call would add another icon and text view.
     */
    public void initView() {

        setGravity(Gravity.CENTER);

        final int footerHeight = (int) getContext().getResources().getDimension(
                R.dimen.listview_footer_height);
        // RecyclerView.LayoutParams let the footer be returned directly as a RecyclerView item
        // view, full width.
        setLayoutParams(new RecyclerView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));

        mProgressCon = new ImageView(getContext());
        mProgressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressCon.setBackgroundResource(R.mipmap.ic_downloading_img);
        addView(mProgressCon);

        mText = new TextView(getContext());
        mText.setTextColor(Color.BLACK);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) getContext().getResources().getDimension(
                R.dimen.listview_footer_margin), 0, 0, 0);
        mText.setLayoutParams(params);
        addView(mText);

        mText.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space, so the text does not shift when loading starts.
        mProgressCon.setVisibility(View.INVISIBLE);
        // 3600 degrees over 10 seconds is ten turns at one turn per second, linear, about the icon
        // centre; with no repeat count set it stops after those ten turns.
        mRotateAnim = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(10*1000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
    }

    public int getState() {
        return mState;
    }

    /**
     * text must be non-null for LOADING and NOMORE because isEmpty is called on it, and an empty
     * string picks the default string resource; COMPLETE shows text exactly as given.
     */
    public void setState(int state, final String text) {

        switch (state) {
            case STATE_NORAML:
                // GONE removes the footer from layout, so it takes no list space.
                mText.setText("");
                setVisibility(View.GONE);
                break;

            case STATE_LOADING:
                mProgressCon.setVisibility(View.VISIBLE);
                mProgressCon.startAnimation(mRotateAnim);
                if(text.isEmpty()) {
                    mText.setText(getContext().getText(R.string.text_loading));
                }else{
                    mText.setText(text);
                }
                setVisibility(View.VISIBLE);
                break;

            case STATE_COMPLETE:
                mProgressCon.clearAnimation();
                mProgressCon.setVisibility(View.GONE);
                mText.setText(text);

                setVisibility(View.VISIBLE);
                // mState is assigned at the end of setState, before this runs, so after 500 ms the
                // footer hides only if no other state was set in between.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == STATE_COMPLETE) {
                            setVisibility(View.GONE);
                        }
                    }
                }, 500);
                break;

            case STATE_NOMORE:
                // The no-more text appears after 300 ms; this runnable does not consult mState.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setNoMoreText(text);
                    }
                }, 300);
                break;
        }
        // Stored after the switch for every value, including unknown codes, so the delayed
        // COMPLETE check sees the latest state.
        mState = state;
    }

    /**
     * Stops the spinner and removes the icon from layout with GONE, so the text centres on its
     * own.
     */
    private void setNoMoreText(String text){
        mProgressCon.clearAnimation();
        mProgressCon.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);

        if(text.isEmpty()) {
            mText.setText(getContext().getText(R.string.text_nomoredata));
        }else{
            mText.setText(text);
        }
    }
}
