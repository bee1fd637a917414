/*
 * Shows a spinning loading indicator, an error layout, or nothing, as chosen by
 * ErrorViewPresenter. The presenter is fetched as a system service keyed by its class name, so the
 * inflating context must provide it. The view registers with the presenter only while attached.
 * State changes are posted to the view's queue and applied after the child views are found.
 */
package com.baidu.roocontroller.viewpresenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.baidu.roocontroller.R;

public class ErrorView extends LinearLayout {
	public enum State {
		ERROR, LOADING, READY
	}

	private View loadingLayout;
	private View errorLayout;
	private View imgView;

	/**
	 * One full turn about the view's centre; the constructor makes it repeat endlessly at 1.5
	 * seconds per turn and constant speed.
	 */
	private RotateAnimation animation = new RotateAnimation(0f, 360f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	private ErrorViewPresenter presenter;

	public ErrorView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		presenter = (ErrorViewPresenter)context.getSystemService(ErrorViewPresenter.class.getName());

		animation.setDuration(1500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// setState dereferences all three children, so the layout must contain each id.
		loadingLayout = findViewById(R.id.loading_layout);
		errorLayout = findViewById(R.id.error_layout);
		imgView = findViewById(R.id.loading_image);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		presenter.takeView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		presenter.dropView(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Posting lets callers on any thread change state; changes run in call order on the UI thread.
	 */
	public void setState(final State state) {
		post(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case LOADING:
					imgView.startAnimation(animation);
					loadingLayout.setVisibility(VISIBLE);
					errorLayout.setVisibility(INVISIBLE);
					setVisibility(VISIBLE);
					break;
				case ERROR:
					imgView.clearAnimation();
					loadingLayout.setVisibility(INVISIBLE);
					errorLayout.setVisibility(VISIBLE);
					setVisibility(VISIBLE);
					break;
				// READY hides the whole view and leaves the child layouts as the last state set
				// them.
				case READY:
					imgView.clearAnimation();
					setVisibility(INVISIBLE);
					break;
				}
			}
		});
	}
}
