/*
 * A three-column grid that shows ClickableItems for a path read from layout attributes, with
 * either a loading/error header or a custom header above the items. After inflation it builds the
 * layout, the scroll listener, the error view and the optional header, enters LOADING and asks the
 * presenter for the first page. The scroll listener then requests more pages, and the presenter
 * calls loadData or setState back. Adapter and state changes go through the main thread, so they
 * may be triggered from network threads. While attached, the view listens on EventBus for
 * connectivity events so it can retry after an error.
 */
package com.baidu.roocontroller.loadablecomp;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.common.LocalDisplay;
import com.baidu.common.MainThreadUtil;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.FilterActivity;
import com.baidu.roocontroller.activity.ThemeActivity;
import com.baidu.roocontroller.customerview.RecyclerViewEx;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.JumpFactory;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.PathRecorder;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.viewpresenter.ErrorView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StrechableView extends RecyclerViewEx {
    private String path;
    /**
     * Created during field initialization, before the constructor body runs, and given this view,
     * which it holds weakly.
     */
    StrechablePresenter presenter = new StrechablePresenter(this);
    private State state;
    private View headerView;
    GridLayoutManager manager;
    private ErrorView errorView;
    EndlessRecyclerOnScrollListener listener;
    private int headerID;
    VideoAdapter adpter;

    public StrechableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Styleable index 1 is the data path and index 0 is the header layout. A missing header
        // resolves to 0, which onFinishInflate treats as no header.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrechableView);
        path = array.getString(1);
        headerID = array.getResourceId(0, 0);
        adpter = new VideoAdapter();
        array.recycle();
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLoadingListener(presenter);
    }

    /**
     * Needs onFinishInflate to have run first, since listener is created there. The clear is
     * posted to the main looper before setPath sends its request, so a reply's update is posted
     * after it and the old items are gone before new ones are added.
     */
    public void changeDataSource(String newPath) {
        adpter.clear();
        listener.reset();
        presenter.setPath(newPath);
    }

    private class VideoAdapter extends RecyclerView.Adapter<ClickableItem.LoadableViewHolder> {
        List<ClickableItem> data = new LinkedList<>();

        /**
         * Items are appended, never replaced, so each page adds to the grid; clear is the only way
         * to empty it. A list that is still empty after appending means nothing has been loaded at
         * all, and in that case a NoFilterResultEvent is posted.
         */
        void update(final List<ClickableItem> newItems) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    data.addAll(newItems);
                    if (data.size() == 0) {
                        EventBus.getDefault().post(new FilterActivity.NoFilterResultEvent());
                    }
                    VideoAdapter.this.notifyDataSetChanged();
                }
            });
        }

        void clear() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    data.clear();
                    VideoAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public ClickableItem.LoadableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_outline_item, parent, false);
            ClickableItem.LoadableViewHolder holder = new ClickableItem.LoadableViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ClickableItem.LoadableViewHolder holder, int position) {
            // A holder whose layout has no title view is left unbound.
            if (holder.title != null) {
                final ClickableItem one = data.get(position);
                holder.id = one.id;
                holder.title.setText(one.title);
                GlideApp.with(holder.poster.getContext().getApplicationContext()).load(one.imgUrl)
                        .centerCrop().placeholder(R.drawable.ic_placeholder_small)
                        .error(R.drawable.ic_placeholder_small)
                        .into(holder.poster);
                // The click opens the jumper for the item's id, and moreOperation records the page
                // path and report for where the grid sits. The header layout selects child or
                // variety; otherwise the hosting activity selects theme or filter pages, and any
                // other context records nothing.
                holder.itemView.setOnClickListener(JumpFactory.INSTANCE.getJumper(holder.poster.getContext(),
                        one.id + "",
                        new JumpFactory.ExtraClickOperation() {
                            @Override
                            public void moreOperation() {
                                if (headerID == R.layout.child_header) {
                                    PathRecorder.INSTANCE.rememberLast(PageOpenPath.Child);
                                    ReportHelper.reportCategoryContentClick(ReportHelper.CategoryName.CHILD);
                                } else if (headerID == R.layout.zongyi_header) {
                                    PathRecorder.INSTANCE.rememberLast(PageOpenPath.Variety);
                                    ReportHelper.reportCategoryContentClick(ReportHelper.CategoryName.VARIETY);
                                } else{
                                    Context context = getContext();
                                    if (context instanceof ThemeActivity){
                                        PathRecorder.INSTANCE.rememberLast(PageOpenPath.Special_Page);
                                        ThemeActivity activity = (ThemeActivity)context;
                                        ReportHelper.reportSpecialPageUsage(ReportHelper.SpecialPageUsageType.CLICK,
                                                activity.getThemeTitle() + "+" + one.title );
                                    }
                                    if (context instanceof FilterActivity){
                                        PathRecorder.INSTANCE.rememberLast(PageOpenPath.Select_Page);
                                        // A filter page named "tv" reports TV series; any other
                                        // name reports movies.
                                        if (((FilterActivity)context).getPageName().equals("tv")) {
                                            ReportHelper.reportSelectPageUsage(ReportHelper.SelectPageUsageType.CLICK,
                                                    ReportHelper.SelectPageType.TvSeries);
                                        } else {
                                            ReportHelper.reportSelectPageUsage(ReportHelper.SelectPageUsageType.CLICK,
                                                    ReportHelper.SelectPageType.Movie);
                                        }
                                    }
                                }
                            }
                        }));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    public enum State {
        LOADING, ERROR, OK
    }

    /**
     * Applied on the main thread. LOADING and ERROR show the error view as the header, while OK
     * restores the custom header. OK and ERROR also end any pull refresh, with success or failure
     * respectively.
     */
    void setState(final State value) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // once content is shown, a later error does not replace it
                if (state == State.OK && value == State.ERROR) {
                    return;
                }
                state = value;
                // Headers are cleared first so headers from the previous state never pile up.
                clearHeaderViews();
                switch (value) {
                    case LOADING:
                        addHeaderView(errorView);
                        errorView.setState(ErrorView.State.LOADING);
                        break;
                    case OK:
                        addHeaderView(headerView);
                        refreshComplete(true);
                        break;
                    case ERROR:
                        addHeaderView(errorView);
                        refreshComplete(false);
                        errorView.setState(ErrorView.State.ERROR);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called by the presenter for every page, including the empty one at the end of paging, so
     * each reply also moves the view to OK.
     */
    public void loadData(List<ClickableItem> data) {
        adpter.update(data);
        setState(State.OK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice if the view is attached again, because EventBus
        // rejects a duplicate registration with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Three columns; the spacing decoration below uses the same count.
        manager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(manager);
        addItemDecoration(LocalDisplay.dp2px(6), 3, 0);
        // Each time the listener judges the end to be near, it asks the presenter for the next
        // page; the presenter itself stops once hasMore is false.
        listener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                presenter.more();
            }
        };
        addOnScrollListener(listener);
        errorView = (ErrorView) LayoutInflater.from(getContext()).inflate(R.layout.video_error_view, this, false);
        // Without a header id, headerView stays null.
        if (headerID != 0) {
            headerView = LayoutInflater.from(getContext()).inflate(headerID, this, false);
        }
        setAdapter(adpter);
        // LOADING is requested before the first page is asked for, so its header comes first.
        setState(State.LOADING);
        loadData();
    }

    /**
     * Restarts paging from the path given in the layout attributes, not from any path set later by
     * changeDataSource.
     */
    void loadData() {
        presenter.setPath(path);
    }

    @Subscribe
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {
        // Retries only from ERROR. Because setState never replaces OK with ERROR, this happens
        // only when no content has arrived yet, and the retry starts again from the first page.
        if (event.isConnected() && state == State.ERROR) {
            //初始化一次
            loadData();
        }
    }
}
