/*
 * Holds the new-episode reminder list and its close button, backed by its own
 * NewContentViewPresenter. After inflation it wires the close button and the list, then asks the
 * presenter for data. The presenter holds the view only between attach and detach.
 */
package com.baidu.roocontroller.viewpresenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.report.ReportHelper;

public class NewContentView extends LinearLayout {
    private NewContentViewPresenter presenter;
    private RecyclerView recyclerView;

    public NewContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each constructor makes its own presenter, so every inflated view has a separate one.
        presenter = new NewContentViewPresenter();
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // Data is requested once per inflation, after the child views are found.
        presenter.getData();
    }

    private void initView() {
        findViewById(R.id.new_content_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports the deletion, hides the view, then has the presenter remove the
                // contents.
                ReportHelper.reportUpdateReminder(ReportHelper.UpdateReminderReportType.DELETE);

                setVisibility(GONE);
                presenter.removeContents();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.new_content_list);
        // Keeps the list from taking part in nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }
}
