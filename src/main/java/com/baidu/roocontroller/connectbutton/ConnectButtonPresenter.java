package com.baidu.roocontroller.connectbutton;

import android.os.Bundle;

import com.baidu.roocore.imp.ControllerManager;

import mortar.a_2;
import mortar.d;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.c;
import org.greenrobot.eventbus.i;

/**
 * Presenter that keeps the ConnectButton view in step with the controller connection state.
 */
public class ConnectButtonPresenter extends d<ConnectButton> {

  @Override
  protected void onLoad(Bundle savedInstanceState) {
    super.onLoad(savedInstanceState);
    // Sets the initial state as soon as the view loads, without waiting for an UpdateViewEvent.
    updateViewState();
  }

  @Override
  protected void onSave(Bundle outState) {
    super.onSave(outState);
  }

  @Override
  protected void onEnterScope(a_2 scope) {
    super.onEnterScope(scope);
    if (!c.a().b(this)) {
      c.a().a(this);
    }
  }

  @Override
  protected void onExitScope() {
    c.a().c(this);
    super.onExitScope();
  }

  /**
   * ThreadMode.MAIN delivers the event on the main thread, which the view calls need.
   */
  @i(a = ThreadMode.MAIN)
  public void handleUpdateViewEvent(ConnectButtonPresenter.UpdateViewEvent event) {
    updateViewState();
  }

  /**
   * Does nothing while no view is attached.
   */
  public void updateViewState() {
    if (!ControllerManager.instance.isConnect()) {
      if (getView() != null) {
        getView().showDisconnect();
      }
    } else {
      if (getView() != null) {
        getView().showConnect();
      }
    }
  }

  public static class UpdateViewEvent {}
}
