package com.baidu.roocontroller.viewpresenter;

import mortar.Presenter;

public class ErrorViewPresenter extends Presenter<ErrorView> {
	/**
	 * true shows ERROR and false hides it via READY. Nothing happens without a view.
	 */
	public void show(boolean state) {
		if (getView() != null) {
			getView().setState(state ? ErrorView.State.ERROR : ErrorView.State.READY);
		}
	}
}
