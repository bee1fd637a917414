/*
 * Panel that hosts the share grid. After inflation it finds the RecyclerView, lays it out as a
 * five-column grid with equal gaps, and attaches the adapter owned by the SharePresenter fetched
 * from the context. Attaching and detaching bind the view to that presenter and drop it.
 */
package com.baidu.roocontroller.share.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.share.presenter.SharePresenter;

public class ShareView extends LinearLayout {

    private RecyclerView recyclerView;
    private SharePresenter sharePresenter;

    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sharePresenter = (SharePresenter) context.getSystemService(SharePresenter.class.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findView();
        initRecyclerView();
        initRecyclerViewAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sharePresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sharePresenter.dropView(this);
    }

    private void findView() {
        recyclerView = (RecyclerView) findViewById(R.id.share_list);
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The leftover screen width is split into six equal gaps, one on each side of five 60dp
        // cells. For example, if dp2px(60) gives 180 px on a 1080 px wide screen, the cells take
        // 900 px, leaving 180 px, or 30 px per gap.
        int imgWidth = LocalDisplay.dp2px(60.0F) * 5;
        int dividerWidth = getContext().getResources().getDisplayMetrics().widthPixels - imgWidth;
        int spaceWidth = dividerWidth / 6;
        // The last argument matches the five grid columns and the adapter's five items.
        recyclerView.addItemDecoration(new DividerItemDecoration(spaceWidth, spaceWidth, 5));
    }

    private void initRecyclerViewAdapter() {
        recyclerView.setAdapter(sharePresenter.getShareAdapter());
        // The presenter keeps one adapter across inflations, so each new ShareView refreshes it
        // after attaching.
        sharePresenter.getShareAdapter().notifyDataSetChanged();
    }

}
