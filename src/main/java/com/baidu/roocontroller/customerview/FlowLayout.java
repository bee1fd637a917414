/*
 * Lays children out left to right and starts a new row when the next child would not fit the
 * padded width. onMeasure measures each child, groups the children into Line rows and adds up the
 * row heights plus the vertical spacing. onLayout places the rows built by the last measure, so it
 * relies on onMeasure having run first.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.roocontroller.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

  private List<Line> mLines = new ArrayList<>();
  private int mMaxWidth;
  private Line mCurrentLine;
  private float verticalSpace = 0;
  private float horizontalSpace = 0;

  public FlowLayout(Context context) {
    this(context, null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
    // Read by index, so this depends on the order of the attributes in the FlowLayout styleable:
    // index 0 is horizontal, index 1 is vertical.
    horizontalSpace = a.getDimension(0, 0);
    verticalSpace = a.getDimension(1, 0);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Rows are rebuilt on every measure, so rows from earlier passes never carry over.
    mLines.clear();
    mCurrentLine = null;

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    mMaxWidth = widthSize - getPaddingLeft() - getPaddingRight();

    int childCount = getChildCount();
    for (int index = 0; index < childCount; index++) {
      View child = getChildAt(index);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      if (mCurrentLine == null) {
        mCurrentLine = new Line(mMaxWidth, horizontalSpace);
        mCurrentLine.addView(child);
        mLines.add(mCurrentLine);
      } else {
        if (mCurrentLine.canAddView(child)) {
          mCurrentLine.addView(child);
        } else {
          mCurrentLine = new Line(mMaxWidth, horizontalSpace);
          mCurrentLine.addView(child);
          mLines.add(mCurrentLine);
        }
      }
    }

    int height = getPaddingTop() + getPaddingBottom();
    for (int i = 0; i < mLines.size(); i++) {
      height += mLines.get(i).height;
    }
    // Spacing goes only between rows. For example, rows 40 and 30 high with spacing 8 and padding
    // 10 on each side give 10+10+40+30+8 = 98.
    height += Math.max(0, mLines.size() - 1) * verticalSpace;
    setMeasuredDimension(widthSize, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int left = getPaddingLeft();
    int top = getPaddingTop();
    for (int i = 0; i < mLines.size(); i++) {
      Line line = mLines.get(i);
      line.layout(top, left);
      top += line.height;
      if (i != mLines.size() - 1) {
        top += verticalSpace;
      }
    }
  }

  /**
   * 一行
   */
  class Line {

    /**
     * height holds the tallest child so far; usedWidth holds the child widths plus the gaps
     * between them.
     */
    private List<View> views = new ArrayList<View>();
    private int maxWidth;
    private int height;
    private int usedWidth;
    private float space;

    Line(int maxWidth, float space) {
      this.maxWidth = maxWidth;
      this.space = space;
    }

    public void addView(View v) {
      int width = v.getMeasuredWidth();
      int vheight = v.getMeasuredHeight();
      if (views.size() == 0) {
        // A first child wider than the row counts as the full row width, which fills the row; the
        // child keeps its own measured width.
        if (width > maxWidth) {
          width = maxWidth;
          usedWidth = width;
          height = vheight;
        } else {
          usedWidth = width;
          height = vheight;
        }
      } else {
        usedWidth += width + space;
        if (vheight > height) {
          height = vheight;
        }
      }
      views.add(v);
    }

    boolean canAddView(View v) {
      if (views.size() == 0) {
        return true;
      } else {
        // A first child is always accepted; later ones must fit in the width left after one more
        // gap.
        if (v.getMeasuredWidth() > (maxWidth - usedWidth - space)) {
          return false;
        }
        return true;
      }
    }

    public void layout(int top, int left) {
      for (View child : views) {
        int vWidth = child.getMeasuredWidth();
        int vHeight = child.getMeasuredHeight();
        // Re-measures each child at its own measured size with EXACTLY before placing it, then
        // moves left on by the width plus the spacing.
        child.measure(MeasureSpec.makeMeasureSpec(vWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(vHeight, MeasureSpec.EXACTLY));
        vWidth = child.getMeasuredWidth();
        child.layout(left, top, left + vWidth, top + vHeight);
        left += vWidth + space;
      }
    }
  }
}
