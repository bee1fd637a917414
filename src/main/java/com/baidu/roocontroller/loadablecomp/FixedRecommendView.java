/*
 * Shows a grid of recommended items, three per row and not scrollable on its own, with an optional
 * header title and a clickable banner. settleTarget uses the views that onFinishInflate looks up,
 * so it must run after inflation. It passes the list url and the banner url to
 * FixRecommendPresenter, which calls back into setImage and loadData, possibly off the main
 * thread. Both callbacks post their view work to the main looper. In the recommend category the
 * adapter can reorder the first six items.
 */
package com.baidu.roocontroller.loadablecomp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.JumpFactory;
import com.baidu.roocontroller.utils.PathRecorder;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Describe : user can't scroll content
 */
public class FixedRecommendView extends LinearLayout {
    FixRecommendPresenter presenter = new FixRecommendPresenter(this);
    RecyclerView content;
    TextView title;
    RelativeLayout header;
    ImageView bannerImg;
    FixRecommendAdapter adapter;
    /**
     * The owner sets this before settleTarget. It decides whether reordering turns on, and it is
     * sent with each item click report.
     */
    ReportHelper.CategoryName categoryName;
    private boolean reorder = false;//only recommend need this

    public FixedRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The names hottest and all hide the header. Any other name shows it as the title and, in the
     * recommend category, turns reordering on for the life of this view. A null image hides the
     * banner; otherwise its visibility is left to setImage.
     */
    public void settleTarget(String url, String name, String image) {
        if (name.equals("hottest") || name.equals("all")) {
            header.setVisibility(GONE);
        } else {
            if (categoryName == ReportHelper.CategoryName.RECOMMEND) {
                reorder = true;
            }
            header.setVisibility(VISIBLE);
            title.setText(name);
        }
        presenter.setPath(url);
        if (image != null) {
            presenter.setImage(image);
        } else {
            bannerImg.setVisibility(GONE);
        }
    }

    public void setImage(final String imageUrl, final String url) {
        // The presenter may call this from an OkHttp worker thread, so the view changes are posted
        // to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty image url leaves the banner's visibility and click listener unchanged.
                if (!TextUtils.isEmpty(imageUrl)) {
                    GlideApp.with(bannerImg.getContext().getApplicationContext())
                            .load(imageUrl)
                            .centerCrop()
                            .placeholder(R.drawable.ic_placeholder_small)
                            .error(R.drawable.ic_placeholder_small)
                            .into(bannerImg);
                    // A banner click opens the given jump url and also reports an ad click.
                    bannerImg.setOnClickListener(JumpFactory.INSTANCE.getJumper(getContext(),
                            url, new JumpFactory.ExtraClickOperation() {
                                @Override
                                public void moreOperation() {
                                    ReportHelper.reportADUsage(ReportHelper.ADUsageReportType.
                                            CLICK, "");
                                }
                            }));
                    bannerImg.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void loadData(List<ClickableItem> data) {
        if (data != null) {
            adapter.update(data);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (RecyclerView) findViewById(R.id.source_list);
        title = (TextView) findViewById(R.id.recommend_title);
        header = (RelativeLayout) findViewById(R.id.recommend_header_part);
        bannerImg = (ImageView) findViewById(R.id.recommend_banner);
        adapter = new FixRecommendAdapter();
        // Three columns. The divider decoration gets a 6 dp margin and the same column count of 3.
        content.setLayoutManager(new GridLayoutManager(getContext(), 3));
        int itemMargin = LocalDisplay.dp2px(6f);
        content.addItemDecoration(new DividerItemDecoration(itemMargin, 0, 3));
        content.setAdapter(adapter);
        // With nested scrolling off, the grid does not take part in its parent's nested scrolling.
        content.setNestedScrollingEnabled(false);
    }

    public class FixRecommendAdapter extends RecyclerView.Adapter<ClickableItem.LoadableViewHolder> {

        /**
         * The current items. They change only on the main thread, inside update.
         */
        List<ClickableItem> all = new LinkedList<>();
        /**
         * Maps display position to list index for the first six cells: position 0 shows item 2,
         * position 1 item 1, position 2 item 3 and position 3 item 0.
         */
        final int[] order = {2, 1, 3, 0, 4, 5};

        /**
         * Replaces the whole list on the main thread. The old range is removed, then the new one
         * is inserted, so an empty new list just clears the grid. The items are copied into all
         * rather than kept by reference.
         */
        void update(final List<ClickableItem> items) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int lastSize = all.size();
                    all.clear();
                    notifyItemRangeRemoved(0, lastSize);
                    all.addAll(items);
                    notifyItemRangeInserted(0, all.size());
                }
            });
        }

        @Override
        public ClickableItem.LoadableViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.video_outline_item, parent, false);
            return new ClickableItem.LoadableViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(ClickableItem.LoadableViewHolder holder, int position) {
            int index;
            // With reorder on and at least four items, positions 0 to 5 map. Other positions, or
            // shorter lists, show in order.
            index = reorder && all.size() >= 4 && position < order.length ? order[position] : position;
            ClickableItem item = all.get(index);
            // The id is stored before the listener is built, because the jump target is that id as
            // a string.
            holder.id = item.id;
            holder.title.setText(item.title);
            GlideApp.with(holder.poster.getContext().getApplicationContext())
                    .load(item.imgUrl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder_small)
                    .error(R.drawable.ic_placeholder_small)
                    .into(holder.poster);
            holder.poster.setOnClickListener(JumpFactory.INSTANCE.getJumper(holder.poster.getContext(),
                    holder.id + "", new JumpFactory.ExtraClickOperation() {
                        @Override
                        public void moreOperation() {
                            // A click that follows an ad page first rewrites the last recorded
                            // path to Recommend, then the category click is reported.
                            if (PageOpenPath.Ad.equals(PathRecorder.INSTANCE.getLast())) {
                                PathRecorder.INSTANCE.rememberLast(PageOpenPath.Recommend);
                            }
                            ReportHelper.reportCategoryContentClick(categoryName);
                        }
                    }));
        }

        @Override
        public int getItemCount() {
            return all.size();
        }
    }
}
