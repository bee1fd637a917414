/*
 * A pager that reads its banner position from the ImageBannerView styleable, gives it to its own
 * presenter, and advances pages every five seconds. Paging runs on a single-thread scheduled
 * executor, created on attach and again when the presenter installs data, and shut down on detach.
 * The scheduled task posts each page change back to the UI thread. A finger held on the pager
 * pauses advancing. The view starts GONE and becomes visible once banners load.
 */
package com.baidu.roocontroller.viewpresenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.ViewPagerFixed;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageBannerView extends ViewPagerFixed {
	/**
	 * Volatile because the UI thread writes it and the executor thread reads it.
	 */
	private volatile boolean touched = false;
	private Future<?> animationFuture;
	private ScheduledExecutorService animationExecutor;
	private ImageBannerViewPresenter presenter;
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			final int size = getAdapter().getCount();
			// Skips while touched or with one page or fewer; with three pages the index cycles 0,
			// 1, 2, 0.
			if (touched || size <= 1) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					int curIndex = getCurrentItem();
					setCurrentItem((curIndex + 1) % size, true);
				}
			});
		}
	};

	public ImageBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageBannerView);
		String path = array.getString(0);
		presenter = new ImageBannerViewPresenter(path);
		array.recycle();
		setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Taking the view here lets the first request reach it before attachment;
		// onAttachedToWindow takes it again.
		presenter.takeView(this);
		presenter.initData();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		presenter.takeView(this);
		startAnim();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnim();
		presenter.dropView(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touched = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touched = false;
				break;
		}

		return super.onTouchEvent(ev);
	}

	void startAnim() {
		// Stopping first keeps at most one executor alive when attach and data arrival both start
		// paging.
		stopAnim();
		animationExecutor = Executors.newSingleThreadScheduledExecutor();
		animationFuture = animationExecutor
				.scheduleAtFixedRate(animationRunnable, 5, 5, TimeUnit.SECONDS);
	}

	private void stopAnim() {
		if (animationFuture != null) {
			// Passing true interrupts a run already in progress.
			animationFuture.cancel(true);
		}
		if (animationExecutor != null) {
			animationExecutor.shutdownNow();
			animationExecutor = null;
		}
	}
}
