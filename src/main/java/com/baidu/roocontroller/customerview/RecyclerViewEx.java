package com.baidu.roocontroller.customerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roocontroller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with a pull-to-refresh header at position 0, header views after it, the user's
 * items, and a LoadMoreFooter at the end. Reaching the end calls onLoadMore.
 */
public class RecyclerViewEx extends RecyclerView {
    private static final float DRAG_RATE = 2;
    private static final int TYPE_REFRESH = -1001;
    private static final int TYPE_FOOTER = -1002;
    private static final int TYPE_HEADER_BASE = -2000;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final List<View> headerViews = new ArrayList<>();
    // every header view ever added, so that each view keeps its own view type
    private final List<View> headerTypes = new ArrayList<>();
    private final TextView refreshHeader;
    private final LoadMoreFooter footer;
    private final int refreshHeight;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean noMore = false;
    private float lastY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + firstItemPosition(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + firstItemPosition(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + firstItemPosition(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) getResources().getDimension(R.dimen.listview_footer_height);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer = new LoadMoreFooter(context);
        footer.setState(LoadMoreFooter.STATE_NORAML, "");
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void addHeaderView(View view) {
        if (view == null || headerViews.contains(view)) {
            return;
        }
        headerViews.add(view);
        if (!headerTypes.contains(view)) {
            headerTypes.add(view);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void clearHeaderViews() {
        headerViews.clear();
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void refreshComplete(boolean success) {
        refreshing = false;
        refreshHeader.setText(success ? R.string.refresh_done : R.string.refresh_failed);
        setRefreshHeight(0);
    }

    public void loadMoreComplete(boolean success) {
        loadingMore = false;
        footer.setState(LoadMoreFooter.STATE_COMPLETE,
                success ? "" : getContext().getString(R.string.load_more_failed));
    }

    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        footer.setState(noMore ? LoadMoreFooter.STATE_NOMORE : LoadMoreFooter.STATE_COMPLETE, "");
    }

    public void reset(boolean success) {
        noMore = false;
        loadingMore = false;
        footer.setState(LoadMoreFooter.STATE_NORAML, "");
        refreshComplete(success);
    }

    /**
     * Stops the refresh and load-more indicators, e.g. when the list is hidden.
     */
    public void clearAnim() {
        refreshHeader.clearAnimation();
        if (refreshing) {
            refreshComplete(true);
        }
        if (loadingMore) {
            loadingMore = false;
            footer.setState(LoadMoreFooter.STATE_NORAML, "");
        }
    }

    /**
     * Equal spacing between the items of a grid of spanCount columns, also at the outer edges
     * when includeEdge is not 0. Refresh, header and footer rows get none.
     */
    public void addItemDecoration(final int space, final int spanCount, final int includeEdge) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int index = parent.getChildAdapterPosition(view) - firstItemPosition();
                if (wrapAdapter == null || index < 0 || index >= wrapAdapter.getInnerCount()) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                int column = index % spanCount;
                if (includeEdge != 0) {
                    outRect.set(space - column * space / spanCount, index < spanCount ? space : 0,
                            (column + 1) * space / spanCount, space);
                } else {
                    outRect.set(column * space / spanCount, index < spanCount ? 0 : space,
                            space - (column + 1) * space / spanCount, 0);
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(observer);
        }
        wrapAdapter = new WrapAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(wrapAdapter);
        applySpanLookup();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpanLookup();
    }

    private void applySpanLookup() {
        if (wrapAdapter != null && getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter.isInnerPosition(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    private int firstItemPosition() {
        return 1 + headerViews.size();
    }

    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    private void setRefreshHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        if (lp.height != Math.max(0, height)) {
            lp.height = Math.max(0, height);
            refreshHeader.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    int height = refreshHeader.getLayoutParams().height + (int) (deltaY / DRAG_RATE);
                    setRefreshHeight(height);
                    refreshHeader.setText(height > refreshHeight ? R.string.refresh_release : R.string.refresh_pull);
                    if (height > 0) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    if (refreshHeader.getLayoutParams().height > refreshHeight && loadingListener != null) {
                        refreshing = true;
                        refreshHeader.setText(R.string.refresh_running);
                        setRefreshHeight(refreshHeight);
                        loadingListener.onRefresh();
                    } else {
                        setRefreshHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore || noMore || refreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (layoutManager.getChildCount() > 0 && last >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            loadingMore = true;
            footer.setState(LoadMoreFooter.STATE_LOADING, "");
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        int getInnerCount() {
            return inner.getItemCount();
        }

        boolean isInnerPosition(int position) {
            int index = position - firstItemPosition();
            return index >= 0 && index < inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return firstItemPosition() + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position < firstItemPosition()) {
                return TYPE_HEADER_BASE - headerTypes.indexOf(headerViews.get(position - 1));
            }
            if (isInnerPosition(position)) {
                return inner.getItemViewType(position - firstItemPosition());
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return isInnerPosition(position) ? inner.getItemId(position - firstItemPosition()) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH) {
                return new SimpleHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleHolder(footer);
            }
            if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_HEADER_BASE - headerTypes.size()) {
                View header = headerTypes.get(TYPE_HEADER_BASE - viewType);
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                return new SimpleHolder(header);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInnerPosition(position)) {
                inner.onBindViewHolder(holder, position - firstItemPosition());
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof SimpleHolder)) {
                inner.onViewRecycled(holder);
            }
        }
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}
