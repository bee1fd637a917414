/*
 * Shows a spinning loading image that switches to an error panel on request. ErrorViewPresenter
 * drives it, and the view registers with that presenter while attached to a window.
 */
package com.baidu.roocontroller.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.baidu.roocontroller.R;

public class ErrorView extends LinearLayout {
  private RotateAnimation animation;
  private View loadingLayout;
  private View errorLayout;
  private View imgView;
  private ErrorViewPresenter presenter;

  public ErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A full turn about the view's centre every 1.5 seconds, linear and repeating until cleared.
    animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    presenter = (ErrorViewPresenter) context.getSystemService(ErrorViewPresenter.class.getName());
    animation.setDuration(1500);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatMode(Animation.RESTART);
    animation.setRepeatCount(Animation.INFINITE);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.loadingLayout = findViewById(R.id.loading_layout);
    errorLayout = findViewById(R.id.error_layout);
    this.imgView = findViewById(R.id.loading_image);
    // The spin starts half a second after inflation rather than at once.
    this.postDelayed(new Runnable() {
      @Override
      public void run() {
        imgView.startAnimation(animation);
      }
    }, 500);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    presenter.takeView(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    presenter.dropView(this);
    super.onDetachedFromWindow();
  }

  public void setVisible(boolean show) {
    // The spin stops on every call. Showing switches from the loading layout to the error layout,
    // and hiding neither restores the loading layout nor restarts the spin.
    imgView.clearAnimation();
    if (show) {
      loadingLayout.setVisibility(View.INVISIBLE);
      errorLayout.setVisibility(View.VISIBLE);
    }
    setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }
}
