/*
 * Keeps a connect button in step with the connection state held by ControllerManager. The view is
 * refreshed when it loads and again on each UpdateViewEvent posted to the default EventBus,
 * delivered on the main thread. The presenter is subscribed only while it is inside its Mortar
 * scope.
 */
package com.baidu.roocontroller.connectbutton;

import android.os.Bundle;

import com.baidu.roocore.imp.ControllerManager;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectButtonPresenter extends ViewPresenter<ConnectButton> {

  @Override
  protected void onLoad(Bundle savedInstanceState) {
    super.onLoad(savedInstanceState);
    updateViewState();
  }

  @Override
  protected void onSave(Bundle outState) {
    super.onSave(outState);
  }

  @Override
  protected void onEnterScope(MortarScope scope) {
    super.onEnterScope(scope);
    // The isRegistered check stops a second scope entry from registering twice, which EventBus
    // rejects with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onExitScope() {
    EventBus.getDefault().unregister(this);
    super.onExitScope();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleUpdateViewEvent(ConnectButtonPresenter.UpdateViewEvent event) {
    updateViewState();
  }

  /**
   * Does nothing when no view is attached, since getView returns null then.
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
