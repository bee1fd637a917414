/*
 * Forwards show or hide to the taken ErrorView and does nothing while none is taken.
 */
package com.baidu.roocontroller.videoview;

import mortar.ViewPresenter;

public class ErrorViewPresenter extends ViewPresenter<ErrorView> {
  public void show(boolean show) {
    if (getView() != null) {
      getView().setVisible(show);
    }
  }
}
