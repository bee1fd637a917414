/*
 * Slides its first child vertically between an open position (top at 0) and a closed position (top
 * at closedOffset, 80% of the height by default) using ViewDragHelper. Touches reach the drag
 * helper only when the attached RecyclerView is already at its top and no settle animation is
 * running. Each move of the content goes through onViewPositionChanged into notifyOffsetChanged,
 * which reports the slide fraction and open or closed transitions to the DragListener. On release
 * the content settles open or closed by the last drag direction, with computeScroll advancing each
 * animation frame.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalDrawer extends FrameLayout {
    /**
     * Top of the content view when closed, in pixels; set from the height in onSizeChanged or by
     * setInitOffset.
     */
    private int closedOffset;
    /**
     * Current top of the content view, kept within 0..closedOffset.
     */
    int offset;
    private Status status = Status.Closeed;
    private View contentView;
    /**
     * True while the drag helper holds the content view; onTouchEvent returns it so the drawer
     * consumes the gesture only after a capture.
     */
    private boolean contentCaptured = false;
    private boolean initPending = true;
    private RecyclerView recyclerView;
    private DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public VerticalDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the list can still scroll toward its top, the gesture belongs to the list and the
        // drawer does not start a drag.
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            return super.onInterceptTouchEvent(ev);
        }

        // During a settle animation drags are not started.
        if (status == Status.Opening || status == Status.Closing) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            return super.onTouchEvent(event);
        }

        if (status == Status.Opening || status == Status.Closing) {
            return super.onInterceptTouchEvent(event);
        }
        // An exception from the helper is printed and swallowed rather than thrown out of touch
        // dispatch.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentCaptured;
    }

    private enum Direct {
        UP, DOWN
    }

    public enum Status {
        Drag,
        Opened,
        Closeed,
        Opening,
        Closing,
    }

    /**
     * 拖动回调
     */
    public interface DragListener {
        void onSlide(float slideOffset);

        void onOpened();

        void onClosed();
    }

    private ViewDragHelper dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
        Direct direction;

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Records the last move's direction for onViewReleased; a zero dy counts as UP.
            direction = dy > 0 ? Direct.DOWN : Direct.UP;
            // Example: closedOffset 800, offset 795, dy 10 gives 805 > 800, so top is pinned at
            // 800.
            if (offset + dy > closedOffset) {
                top = closedOffset;
            } else if (offset + dy < 0) {
                top = 0;
            } else {
                if (offset < 0) {
                    top = 0;
                }
            }
            return top;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets the helper turn vertical movement past touch slop into a drag
            // even though the content view is clickable.
            return closedOffset;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (status == Status.Opening || status == Status.Closing) {
                return false;
            }
            contentCaptured = child == contentView;
            return contentCaptured;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // UP opens and DOWN closes; the last branch runs only if no move set a direction.
            if (direction == Direct.UP) {
                open();
            } else if (direction == Direct.DOWN) {
                close();
            } else {
                if (offset < closedOffset) {
                    open();
                } else {
                    close();
                }
            }
            // Clears the helper's pointer tracking and the capture flag so the next gesture must
            // be captured again.
            dragHelper.cancel();
            contentCaptured = false;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            offset = top;
            if (offset > closedOffset) {
                offset = closedOffset;
            } else if (offset < 0) {
                offset = 0;
            }
            notifyOffsetChanged(offset);
        }
    });

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold at least one child; only that first child is dragged.
        contentView = this.getChildAt(0);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        // Posted so it runs after the first layout; when offset already equals closedOffset it
        // only sets the status.
        this.post(new Runnable() {
            @Override
            public void run() {
                closeDrawer(true);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: height 1000 gives closedOffset 800; this also replaces any value from
        // setInitOffset.
        closedOffset = (int) (getHeight() * 0.8f);
        offset = closedOffset;
    }

    public void setInitOffset(float offset) {
        closedOffset = (int) offset;
        this.offset = closedOffset;
    }

    public void open() {
        openDrawer(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 首次布局时直接放到关闭位置
        if (initPending) {
            // Layout is not passed to FrameLayout: the content is placed at the closed position on
            // the first pass only, and later moves come from the drag helper or the open and close
            // methods.
            closeDrawer(false);
            initPending = false;
        }
    }

    public boolean isOpened() {
        return status == Status.Opened;
    }

    public void openDrawer(boolean animate) {
        if (animate) {
            if (offset == 0) {
                status = Status.Opened;
            } else {
                status = Status.Opening;
                // The status becomes Opened later, when onViewPositionChanged reports offset 0 to
                // notifyOffsetChanged.
                if (dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        } else {
            offset = 0;
            // Status is set before notifying, so notifyOffsetChanged sees no change and onOpened
            // is not called here.
            status = Status.Opened;
            contentView.layout(0, 0, getWidth(), getHeight());
            notifyOffsetChanged(offset);
        }

    }

    public void close() {
        closeDrawer(true);
    }

    public void closeDrawer(boolean animate) {
        if (animate) {
            if (offset == closedOffset) {
                status = Status.Closeed;
            } else {
                status = Status.Closing;
                if (dragHelper.smoothSlideViewTo(contentView, 0, closedOffset)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        } else {
            offset = closedOffset;
            status = Status.Closeed;
            // Keeps the full height and shifts it down by closedOffset, so the lower part lies
            // outside the drawer.
            contentView.layout(0, closedOffset, getWidth(), getHeight() + closedOffset);
            notifyOffsetChanged(offset);
        }
    }

    private void notifyOffsetChanged(int offset) {
        // Fraction of the full height, not of closedOffset: with height 1000 and closedOffset 800,
        // offset 400 gives 0.4 and the closed position gives 0.8.
        float slideOffset = offset / (float) getHeight();
        if (dragListener != null) {
            dragListener.onSlide(slideOffset);
        }
        Status newStatus = status;
        // Only the two end positions change the status; the callbacks fire once, on the change
        // into Closeed or Opened.
        if (offset == closedOffset) {
            newStatus = Status.Closeed;
        } else if (offset == 0) {
            newStatus = Status.Opened;
        }
        if (newStatus != status && dragListener != null) {
            if (newStatus == Status.Closeed) {
                dragListener.onClosed();
            } else if (newStatus == Status.Opened) {
                dragListener.onOpened();
            }
        }
        status = newStatus;
    }
}
