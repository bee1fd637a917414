package com.baidu.roocontroller.viewpresenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Banner ad image. Hidden until its presenter has fetched an ad with a picture.
 */
public class AdView extends ImageView {
    private AdViewPresenter presenter;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new AdViewPresenter();
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.takeView(this);
        presenter.getData();
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }
}
