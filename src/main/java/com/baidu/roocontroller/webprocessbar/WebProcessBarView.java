package com.baidu.roocontroller.webprocessbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load bar at the top of the web pages: its drawn width follows the progress (0-100)
 * and it hides at 100.
 */
public class WebProcessBarView extends View {
    private WebProcessBarPresenter presenter;

    public WebProcessBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = (WebProcessBarPresenter) context.getSystemService(WebProcessBarPresenter.class.getName());
        setPivotX(0);
        setScaleX(0);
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

    public void setProcess(int process) {
        setVisibility(process >= 100 ? GONE : VISIBLE);
        setScaleX(process / 100f);
    }
}
