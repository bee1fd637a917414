/*
 * Maps a boolean onto the attached ErrorView: true shows the error layout, false hides the view.
 */
package com.baidu.roocontroller.viewpresenter;

import mortar.ViewPresenter;

public class ErrorViewPresenter extends ViewPresenter<ErrorView> {
	public void show(boolean state) {
		if (getView() != null) {
			getView().setState(state ? ErrorView.State.ERROR : ErrorView.State.READY);
		}
	}
}
