/*
 * Lets the first child of this FrameLayout be dragged vertically between a closed offset (range)
 * and the top of the layout (opened), using ViewDragHelper. Touches reach the helper only while
 * the status is Closed. The helper callback clamps each move, stores the child's top in mainTop
 * and calls handleDragEvent, which reports progress and open or close transitions to the
 * OnDragListener. On release, the last drag direction picks open() or close(), which animate
 * through smoothSlideViewTo and computeScroll. Once Opened, touches pass to the children, so
 * returning to Closed takes a call to close.
 */
package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.common.LocalDisplay;

public class DragLayout extends FrameLayout {

    /**
     * Opening and Closing are set by animated open or close, and are replaced by Opened or Closed
     * in handleDragEvent once the child's top reaches 0 or range.
     */
    private enum Status {
        Opened, Closed, Opening, Closing;
    }

    private Status status = Status.Closed;
    private ViewDragHelper dragHelper;
    private View childView;
    /**
     * Child's top offset in pixels when closed, set once at the first layout.
     */
    private int range;
    /**
     * Current top of the child, kept within 0..range; onLayout reuses it, so a relayout keeps the
     * dragged position.
     */
    private int mainTop;
    private OnDragListener listener;
    private boolean isDragging = false; // 是否在拖动中
    private boolean firstIn = true; // 是否是初次进入
    /**
     * Last touch position, overwritten on every move so the distances below are per-event deltas.
     */
    private float posY, posX; // 用于点击事件的判断
    private enum Direct {
        UP, DOWN;
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 创建帮助类
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            // Direction of the latest drag step; it stays null until the first clamp call, which
            // sends onViewReleased to its fallback branch.
            private Direct direct;
            @Override
            public boolean tryCaptureView(View child, int pointerId) {

                // Only a Closed layout can start a drag, and only its first child can be captured.
                if (status == Status.Opening ||
                        status == Status.Closing ||
                        status == Status.Opened) {
                    return false;
                }

                isDragging = child == childView;
                return isDragging;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // A zero dy counts as UP.
                direct = (dy > 0) ? Direct.DOWN : Direct.UP;

                // Bounds are checked on mainTop + dy rather than top; for example, with range 570,
                // mainTop 560 and dy 20, 580 exceeds 570, so top becomes 570.
                if (mainTop + dy > range) { // 关闭状态
                    top = range;
                } else if (mainTop + dy < 0) { // 打开状态
                    top = 0;
                } else if (mainTop < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child inside the parent's width; a horizontal range of 0 means the
                // helper never treats sideways motion as a drag.
                if (left + child.getMeasuredWidth() >= getMeasuredWidth()) {
                    left = getMeasuredWidth() - child.getMeasuredWidth();
                } else if (left <= 0) {
                    left = 0;
                }
                return left;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A non-zero vertical range lets the helper's touch-slop check accept vertical
                // drags.
                return range;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                mainTop = top;

                if (mainTop > range) {
                    mainTop = range;
                } else if (mainTop < 0) {
                    mainTop = 0;
                }

                handleDragEvent(mainTop);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                // The direction of the last step decides, whatever the fling velocity: up opens
                // and down closes.
                if (direct == Direct.UP) {
                    open();
                } else if (direct == Direct.DOWN) {
                    close();
                } else {
                    if (mainTop < range) {
                        open();
                    } else {
                        close();
                    }
                }
                // Clears the helper's pointer and velocity tracking so the next gesture starts
                // fresh.
                dragHelper.cancel();
                isDragging = false;
            }
        });

        //设置边界触发
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
    }

    public void setDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout relies on at least one child, since onLayout and the drag code use it
        // directly.
        childView = getChildAt(0);
        // Runs close(true) later on the UI thread instead of during inflation; if mainTop already
        // equals range, it only sets Closed.
        post(new Runnable() {
            @Override
            public void run() {
                // 初始化为关闭状态
                close(true);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During an animation the FrameLayout default applies; an Opened layout never intercepts,
        // so its children get every touch.
        if (status == Status.Opening || status == Status.Closing) {
            return super.onInterceptTouchEvent(ev);
        }
        if (status == Status.Opened) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN : {
                posY = ev.getY();
                posX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE : {
                float distanceY = ev.getY() - posY;
                float distanceX = Math.abs(ev.getX() - posX);

                posY = ev.getY();
                posX = ev.getX();

                // Intercepts once a move goes more than 10 px sideways or downward, for example
                // from y 100 to y 115; upward moves are left to the helper's own slop check.
                if (status == Status.Closed && (distanceX > 10 || distanceY > 10)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP : {
                break;
            }
            default: break;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (status == Status.Opening || status == Status.Closing || status == Status.Opened) {
            return super.onTouchEvent(event);
        }

        // Exceptions from the helper are printed and swallowed so they don't leave onTouchEvent.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True only while a child is captured; returning false on ACTION_DOWN means this view gets
        // no further events of that gesture.
        return isDragging;
    }

    @Override
    public void computeScroll() {
        // Each call moves the child one animation step, and the redraw keeps calling back until
        // settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // range and the starting mainTop are set only once, so later layout passes don't reset a
        // dragged position.
        if (firstIn) {
            range = LocalDisplay.dp2px(190);
            mainTop = range;
            firstIn = false;
        }

        // Places the child at mainTop with its measured size, overriding FrameLayout's own
        // placement.
        childView.layout(
                0,
                mainTop,
                childView.getMeasuredWidth(),
                mainTop + childView.getMeasuredHeight()
        );
    }

    public void open() {
        open(true);
    }

    public void open(boolean animation) {
        if (animation) {
            // Already at the top: Opened is set without any listener callback; otherwise Opened
            // arrives through handleDragEvent when the slide reaches 0.
            if (mainTop <= 0) {
                status = Status.Opened;
            } else {
                status = Status.Opening;
                if (dragHelper.smoothSlideViewTo(childView, 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        } else {
            // Without animation, the child takes the parent's full bounds instead of its measured
            // size.
            mainTop = 0;
            status = Status.Opened;
            childView.layout(
                    0,
                    0,
                    getWidth(),
                    getHeight()
            );
            handleDragEvent(mainTop);
        }
    }

    public void close() {
        close(true);
        isDragging = false;
    }

    public void close(boolean animation) {
        if (animation) {
            // Only an exact match with range counts as already closed; any other offset slides
            // back to range.
            if (mainTop == range) {
                status = Status.Closed;
            } else {
                status = Status.Closing;
                if (dragHelper.smoothSlideViewTo(childView, 0, range)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        } else {
            mainTop = range;
            status = Status.Closed;
            childView.layout(
                    0,
                    range,
                    getWidth(),
                    range + getHeight()
            );
            handleDragEvent(mainTop);
        }
    }

    private void handleDragEvent(int top) {
        // Fraction opened: top equal to range gives 0 and top 0 gives 1; with range 570 and top
        // 285 it is 0.5. The listener must be set before this runs.
        float percent = (range - top) * 1.0f / range;

        listener.onDragging(percent);

        Status lastStatus = status;
        // In-between positions keep the current status, and callbacks fire only on a change into
        // Closed or Opened.
        Status newStatus = top == range
                ? Status.Closed
                : top == 0
                ? Status.Opened
                : status;
        if (newStatus != lastStatus) {
            if (newStatus == Status.Closed) {
                listener.onClosed();
            } else if (newStatus == Status.Opened) {
                listener.onOpened();
            }
        }
        status = newStatus;
    }

    public interface OnDragListener {
        void onDragging(float percent);
        void onOpened();
        void onClosed();
    }

    /**
     * False while still Opening.
     */
    public boolean isOpen() {
        return status == Status.Opened;
    }
}
