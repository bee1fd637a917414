package com.baidu.roocontroller.videoview;

import mortar.d;

public class ErrorViewPresenter extends d<ErrorView> {
  /**
   * Ignored while no view is taken.
   */
  public void show(boolean show) {
    if (getView() != null) {
      getView().setVisible(show);
    }
  }
}
