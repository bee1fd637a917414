/*
 * A floating button view that inflates its layout and takes its presenter from the context's
 * services. Its touch and long-press handlers either trigger a click through the presenter or
 * drive the sibling speech view. On attach it binds to the presenter, registers the presenter as a
 * connection listener and registers itself on EventBus; detach undoes these. updateButtonState
 * recomputes the icon on construction, on connection changes and on play-state events. The other
 * EventBus handlers show capture pop-ups or error toasts only when this button's activity is the
 * foreground one.
 */
package com.baidu.roocontroller.stickybutton;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ShowCaptureActivity;
import com.baidu.roocontroller.capture.CapturePopViewUtil;
import com.baidu.roocontroller.speech.SpeechView;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.event.CaptureResultEvent;
import com.baidu.roocore.event.ShowAiErrorEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StickyButtonView extends RelativeLayout {
	ImageView imageView;
	StickyButtonPresenter presenter;
	Context context;

	public StickyButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The presenter is looked up by its class name as a service key, so the context must
		// provide one under that name.
		presenter = (StickyButtonPresenter) context.getSystemService(StickyButtonPresenter.class.getName());
		Init();
	}

	/**
	 * Set on ACTION_DOWN and read on release to tell a short tap from a press-and-hold.
	 */
	Long pressedTime;

	void setSpeechComp() {
		// Needs the parent to be a FrameLayout containing the speech mask, which is why this runs
		// from onAttachedToWindow rather than the constructor.
		final SpeechView speechView = (SpeechView) ((FrameLayout) getParent()).findViewById(com.baidu.roocontroller.R.id.speech_mask);

		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// In WebActivity a long press acts as a click and consumes the event. Elsewhere it
				// starts speech at the button's centre and returns false.
				if (getContext() instanceof com.baidu.roocontroller.activity.WebActivity) {
					presenter.handleClick();
					return true;
				} else {
					com.baidu.roocontroller.utils.report.ReportHelper.reportCallSpeech(0);
					speechView.doSpeak((Activity) context, 0, v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
				}
				return false;
			}
		});

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In WebActivity only the release calls handleClick, and every touch event is
				// consumed, so the speech gestures below never run there.
				if (getContext() instanceof com.baidu.roocontroller.activity.WebActivity) {
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						presenter.handleClick();
					}
					return true;
				}
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						pressedTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// A release within 500 ms counts as a tap. For example, down at 1000 and
						// up at 1300 gives 300, so handleClick runs. An up at 1600 instead passes
						// the release action to the speech view.
						if (System.currentTimeMillis() - pressedTime < 500) {
							if (getContext() instanceof Activity) {
								com.baidu.roocontroller.utils.report.ReportHelper.reportMainMenuClick(4);
							}
							presenter.handleClick();
						} else {
							speechView.doSpeak((Activity) context, event.getActionMasked(), 0, 0);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Touch coordinates are relative to this view, so this fires once the
						// finger moves more than 150 px above the button's top edge.
						if (event.getY() < -150) {
							speechView.doSpeak((Activity) context, event.getActionMasked(), 0, 0);
						}
						break;
				}
				// Returning false leaves the events to the view's default handling, which is what
				// still delivers the long click.
				return false;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Binding before registering the listener lets connection callbacks that arrive right away
		// pass the presenter's hasView check.
		presenter.takeView(this);
		ControllerManager.instance.addConnectListener(presenter);////添加连接监听
		setSpeechComp();
        // The check keeps a re-attached view from registering on EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
	}

	@Override
	protected void onDetachedFromWindow() {
        // Teardown happens before dropView, so no event or connection callback reaches the
        // presenter after it loses this view.
        EventBus.getDefault().unregister(this);
        ControllerManager.instance.removeConnectListener(presenter);////移除连接监听
		presenter.dropView(this);

		super.onDetachedFromWindow();
	}

	public void setBkAlpha(float alpha) {
		imageView.setAlpha(alpha);
	}

	/**
	 * Runs from the constructor, so imageView is assigned before setBkAlpha or updateButtonState
	 * can use it.
	 */
	private void Init() {
		setFocusable(true);
		setClickable(true);

		// keep focus on this view instead of its children
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LayoutInflater.from(getContext()).inflate(R.layout.customer_dragbtn, this, true);

		imageView = (ImageView) findViewById(R.id.btn_drag);
		updateButtonState();
	}

	void updateButtonState() {
		// Posted to the view's queue so the icon change runs on the UI thread even when triggered
		// from connection callbacks.
		post(new Runnable() {
			@Override
			public void run() {
				// Only the case of being connected, status available, not controllable and not
				// playing shows the gray icon; all other cases use the selector.
				if (!ControllerManager.instance.isConnect()) {//未连接
					imageView.setImageResource(R.drawable.sticky_button_selector);
				} else if (RooTVHelper.isAliveSyn(ControllerManager.instance.getIp()) && !ControllerManager.instance.canControlNow()) {//能获取到状态但不能控制
					if (!RooTVHelper.instance.getPlayingState()) {
						//非播放中
						imageView.setImageResource(R.mipmap.ic_ykq_gray);
					} else {
						//播放中
						imageView.setImageResource(R.drawable.sticky_button_selector);
					}
				} else {
					//其他情况
					imageView.setImageResource(R.drawable.sticky_button_selector);
				}
			}
		});

	}


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayStateChangeEvent(RooTVHelper.PlayStateChangeEvent event) {
        updateButtonState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowCaptureEvent(CaptureResultEvent event) {
        // Ignores the event when the button is hidden, when no foreground activity is known, or
        // when the foreground is already the capture display screen.
        if (getVisibility() == INVISIBLE || getVisibility() == GONE || ForegroundCallbacks.INSTANCE.getActivityWeakReference().get() == null || ForegroundCallbacks.INSTANCE.getActivityWeakReference().get() instanceof ShowCaptureActivity) {
            return;
        }
        if (event.result) {
            // Every attached button receives this event, so matching the foreground activity
            // limits the pop-up to the visible screen.
            if (getContext() == ForegroundCallbacks.INSTANCE.getActivityWeakReference().get()) {
                Activity activity = (Activity) getContext();
                CapturePopViewUtil popViewUtil = new CapturePopViewUtil();
                popViewUtil.showPopView(activity, activity.getWindow().getDecorView());
            }
        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleShowAiErrorEvent(ShowAiErrorEvent event) {
		if (getVisibility() == INVISIBLE || getVisibility() == GONE || ForegroundCallbacks.INSTANCE.getActivityWeakReference().get() == null) {
			return;
		}
		// As with capture results, only the button in the foreground activity shows the toast.
		if (getContext() == ForegroundCallbacks.INSTANCE.getActivityWeakReference().get()) {
			ToastHelper.showToast(new ToastHelper.ToastBuilder(getContext()).text(event.str), true);
		}
	}
}
