/*
 * Drives the floating sticky button. The view forwards taps to handleClick, which uses controller
 * and TV state to either open the remote-control activity or show a toast. Connection callbacks
 * from ControllerManager ask the view to refresh its icon. The alpha, visibility and refresh calls
 * check hasView first, so they do nothing while no view is attached.
 */
package com.baidu.roocontroller.stickybutton;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;

import mortar.ViewPresenter;

public class StickyButtonPresenter extends ViewPresenter<StickyButtonView> implements IConnectable.ICallBack {
	public void setBkAlpha(float alpha) {
		if (hasView()) {
			getView().setBkAlpha(alpha);
		}
	}

	/**
	 * Transparent maps to half alpha and opaque to full, so true gives 0.5 and false gives 1.0.
	 */
	public void setBkTransparent(boolean transparent) {
		setBkAlpha(transparent ? 0.5f : 1.0f);
	}

	public void show(boolean show) {
		if (hasView()) {
			getView().setVisibility(show? View.VISIBLE : View.INVISIBLE);
		}
	}

	void handleClick() {
		// A toast appears only when the controller cannot control now and the TV helper is alive
		// but not playing; every other branch opens the controller activity.
		if (!ControllerManager.instance.canControlNow()) {//不能控制 走特殊点击逻辑
			if (RooTVHelper.instance.isAlive()) {
				//能获取到状态
				if (RooTVHelper.instance.getPlayingState()) {
					//如果是播放中
					startControllerActivity();
				} else {
					//非播放中
					ToastHelper.showToast(new ToastHelper.ToastBuilder(RooControllerApp.getAppContext()).text("遥控功能仅在使用袋鼠遥控播放视频时可用"), true);
				}
			} else {
				startControllerActivity();
			}
		} else {
			//能控 正常逻辑
			startControllerActivity();
		}
	}

	private void startControllerActivity() {
		// The view's context is cast to Activity because overridePendingTransition must be called
		// on the activity right after startActivity to animate this launch.
		Activity activity = (Activity) getView().getContext();
		if (activity != null) {
			Intent intent = new Intent(activity, TelecontrollerActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_sticky_open, R.anim.activity_no_anim);
		}
	}

	@Override
	public void onConnectSuc() {
		if (hasView()) {
			getView().updateButtonState();
		}
	}

	@Override
	public void onConnectFailed() {

	}

	@Override
	public void onConnectLost() {
		if (hasView()) {
			getView().updateButtonState();
		}
	}
}
