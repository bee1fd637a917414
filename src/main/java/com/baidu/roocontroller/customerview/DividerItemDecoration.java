/*
 * RecyclerView grid decoration that sets item offsets in one of two modes. The spacing
 * constructors give each column an equal share of the gap, with or without outer edges. The other
 * constructors split a per-item band so that inner gaps equal offset and outer margins equal
 * edgeSpace. With the header flag set, adapter position 0 is treated as a header and the rest are
 * counted from position 1.
 */
package com.baidu.roocontroller.customerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
  private int mOffset;

  private int mEdgeSpace;

  private int mSpanCount;

  private boolean mFirstHeader = false;

  // set by the (spacing, spanCount, includeEdge) forms: equal spacing, outer edges included or not
  private boolean mSpacingMode = false;

  private boolean mIncludeEdge;

  public DividerItemDecoration(int offset, int edgeSpace, int spanCount) {
    mOffset = offset;
    mEdgeSpace = edgeSpace;
    mSpanCount = spanCount;
  }

  public DividerItemDecoration(int offset, int edgeSpace, int spanCount, boolean isFirstHeader) {
    mOffset = offset;
    mEdgeSpace = edgeSpace;
    mSpanCount = spanCount;
    mFirstHeader = isFirstHeader;
  }

  public DividerItemDecoration(int spacing, int spanCount, boolean includeEdge) {
    this(spacing, spanCount, includeEdge, false);
  }

  public DividerItemDecoration(int spacing, int spanCount, boolean includeEdge,
      boolean isFirstHeader) {
    mOffset = spacing;
    mSpanCount = spanCount;
    mIncludeEdge = includeEdge;
    mFirstHeader = isFirstHeader;
    mSpacingMode = true;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
      state) {
    int itemPosition = parent.getChildAdapterPosition(view);
    if (mSpacingMode) {
      if (mFirstHeader) {
        itemPosition -= 1;
      }
      if (itemPosition < 0) {
        return;
      }
      // With spacing 12, three columns and edges, left/right come out as 12/4, 8/8 and 4/12, so
      // each inner gap is 4+8=12. Without edges they are 0/8, 4/4 and 8/0.
      int column = itemPosition % mSpanCount;
      if (mIncludeEdge) {
        outRect.set(mOffset - column * mOffset / mSpanCount,
            itemPosition < mSpanCount ? mOffset : 0,
            (column + 1) * mOffset / mSpanCount, mOffset);
      } else {
        outRect.set(column * mOffset / mSpanCount, itemPosition >= mSpanCount ? mOffset : 0,
            mOffset - (column + 1) * mOffset / mSpanCount, 0);
      }
      return;
    }
    // A header at position 0 gets no offsets here; outRect is left as it came in.
    if (itemPosition != 0 || !mFirstHeader) {
      if (mFirstHeader) {
        itemPosition -= 1;
      }

      int totalCount = parent.getAdapter().getItemCount();
      // The width each item gives up. For example, offset 10, edgeSpace 20 and three columns give
      // (20+40)/3 = 20.
      float band = (float) (mOffset * (mSpanCount - 1) + 2 * mEdgeSpace) / mSpanCount;

      int region = itemPosition % mSpanCount;
      int tier = itemPosition / mSpanCount;

      float leftMargin;
      float rightMargin;
      float bottomMargin = mEdgeSpace;

      if (mEdgeSpace == 0) {
        leftMargin = band * region / (mSpanCount - 1);
        rightMargin = band - leftMargin;
        if (totalCount / mSpanCount == tier) {
          bottomMargin = 0;
        }
      } else {
        if (totalCount / mSpanCount == tier) {
          bottomMargin = mEdgeSpace;
        }
        // With those numbers the margins are 20/0, 10/10 and 0/20, so the outer edges are 20 and
        // the inner gaps 10.
        leftMargin = (band - mEdgeSpace - mEdgeSpace) * region / (mSpanCount - 1) + mEdgeSpace;
        rightMargin = band - leftMargin;
      }
      outRect.set((int)leftMargin, 0, (int) rightMargin, (int) bottomMargin);
    }
  }
}
