/*
 * Mortar presenter for DragVideoView that saves and restores the view's visibility across bundles
 * and opens and closes its drawer. It also relays drag progress and open and close events to one
 * listener held through a WeakReference. The presenter therefore does not keep that listener
 * alive, and relayed calls are skipped once the listener has been collected.
 */
package com.baidu.roocontroller.videoview;

import android.os.Bundle;
import android.view.View;

import com.baidu.roocontroller.customerview.DragLayout;

import java.lang.ref.WeakReference;

import mortar.MortarScope;
import mortar.ViewPresenter;

public class DragVideoPresenter extends ViewPresenter<DragVideoView> {
  private static final String FEATUREDVIDEOPRESENTER_SHOW = "featuredvideopresenter_show";
  private WeakReference<DragLayout.OnDragListener> mListener;

  public void setDragListener(DragLayout.OnDragListener listener) {
    this.mListener = new WeakReference<>(listener);
  }

  @Override
  protected void onLoad(Bundle saved) {
    // Visibility is restored only from a saved bundle, and a missing flag counts as shown.
    if (saved != null) {
      if (saved.getBoolean(FEATUREDVIDEOPRESENTER_SHOW, true)) {
        show();
      } else {
        hide();
      }
    }
  }

  @Override
  protected void onSave(Bundle out) {
    if (getView() != null) {
      out.putBoolean(FEATUREDVIDEOPRESENTER_SHOW, getView().getVisibility() == View.VISIBLE);
    }
  }

  @Override
  protected void onEnterScope(MortarScope scope) {
    super.onEnterScope(scope);
  }

  @Override
  protected void onExitScope() {
    super.onExitScope();
  }
  void openDrawer(){
    getView().open();
  }
  void onDragging(float percent){
    if (mListener!=null&&mListener.get()!=null){
      mListener.get().onDragging(percent);
    }
  }

  void onOpening(){
    if (mListener!=null&&mListener.get()!=null){
      mListener.get().onOpened();
    }
  }
  void onClosing(){
    if (mListener!=null&&mListener.get()!=null){
      mListener.get().onClosed();
    }
  }
  /**
   * Consumes the back press only when the drawer is open, and closes it in that case.
   */
  public boolean onBack(){
    if (getView()!=null&&getView().isOpen()){
      getView().close();
      return true;
    }else {
      return false;
    }
  }
  public void show() {
    if (getView() != null) {
      getView().setVisibility(View.VISIBLE);
    }
  }

  public void hide() {
    if (getView() != null) {
      getView().setVisibility(View.INVISIBLE);
    }
  }

}
