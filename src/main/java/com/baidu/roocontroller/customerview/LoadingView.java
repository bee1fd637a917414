/*
 * A full-size overlay that switches between a spinning loading panel, two network-error panels and
 * a no-data panel, all found in one inflated layout. Each show method makes the overlay visible,
 * makes one panel visible and the others invisible, and shows the back button when mShowBackBtn
 * allows. hide clears everything, while close only stops the spinner. showBackBtn just changes the
 * flag, so it takes effect on the next show call.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.baidu.roocontroller.R;

public class LoadingView extends FrameLayout {
    private View mImage;
    private RotateAnimation mAnimation;
    private View mBackBtn;
    private View mLoadingView;
    private View mNoNetView;
    private View mNoNetView2;
    private View mNoDataView;

    private boolean mShowBackBtn = true;

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView(){
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's XML layout params are ignored; addView then
        // applies FrameLayout's default params, which match the parent in both directions.
        View content = inflater.inflate(R.layout.loading_view, null);
        mImage = content.findViewById(R.id.img_loading);
        mBackBtn= content.findViewById(R.id.btn_back);
        mLoadingView= content.findViewById(R.id.sub_loadingview);

        mNoNetView = content.findViewById(R.id.sub_neterrorview);
        mNoNetView2 = content.findViewById(R.id.sub_neterrorview2);
        mNoDataView = content.findViewById(R.id.sub_dataerrorview);

        addView(content);

        // One turn per second about the image centre, repeating without end (-1 is
        // Animation.INFINITE) until close or hide clears it.
        mAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * The show methods only ever set the button VISIBLE, so passing false does not hide a button
     * already shown; only hide does.
     */
    public void showBackBtn(boolean show){
        mShowBackBtn = show;
    }

    public void showLoadingView(){
        setVisibility(View.VISIBLE);
        if (mShowBackBtn){
            mBackBtn.setVisibility(View.VISIBLE);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mNoNetView.setVisibility(View.INVISIBLE);
        mNoNetView2.setVisibility(View.INVISIBLE);
        mNoDataView.setVisibility(View.INVISIBLE);

        mImage.startAnimation(mAnimation);
    }

    /**
     * This does not clear the spinner animation; close or hide does that.
     */
    public void showNoDataView(){
        setVisibility(View.VISIBLE);
        if (mShowBackBtn){
            mBackBtn.setVisibility(View.VISIBLE);
        }
        mLoadingView.setVisibility(View.INVISIBLE);
        mNoNetView.setVisibility(View.INVISIBLE);
        mNoNetView2.setVisibility(View.INVISIBLE);
        mNoDataView.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the no-network panel, false shows the second error panel; the two are never
     * visible together.
     */
    public void showNetErrorView(boolean isNoNetWorkError){
        setVisibility(View.VISIBLE);
        if (mShowBackBtn){
            mBackBtn.setVisibility(View.VISIBLE);
        }
        mLoadingView.setVisibility(View.INVISIBLE);
        if (isNoNetWorkError){
            mNoNetView.setVisibility(View.VISIBLE);
            mNoNetView2.setVisibility(View.INVISIBLE);
        }else{
            mNoNetView.setVisibility(View.INVISIBLE);
            mNoNetView2.setVisibility(View.VISIBLE);
        }
        mNoDataView.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves every visibility as it is, unlike hide.
     */
    public void close(){
        mImage.clearAnimation();
    }

    public void hide(){
        mImage.clearAnimation();
        setVisibility(View.INVISIBLE);
        mBackBtn.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);

        mNoNetView.setVisibility(View.INVISIBLE);
        mNoNetView2.setVisibility(View.INVISIBLE);
        mNoDataView.setVisibility(View.INVISIBLE);
    }
}
