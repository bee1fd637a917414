/*
 * Frame layout whose height follows its width. When the width spec is EXACTLY, the height spec is
 * replaced by an exact fixed fraction of the width, so width 1000 gives height 562. Otherwise the
 * parent's height spec is used unchanged.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AutoHeightFrameLayout extends FrameLayout {
  public AutoHeightFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int heightSpecNew = heightMeasureSpec;
    if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
      heightSpecNew = View.MeasureSpec.makeMeasureSpec(
          (int) (0.56296295f * View.MeasureSpec.getSize(widthMeasureSpec)),
          View.MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightSpecNew);
  }
}
