/*
 * A FixedRecommendView for the main recommend area. It reads its list path from XML and starts
 * loading as soon as it is inflated, with the header hidden and no banner.
 */
package com.baidu.roocontroller.loadablecomp;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * Describe : only for recommend
 */

public class MainRecommendView extends FixedRecommendView {
    String path;

    public MainRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.MainRecommendView);
        path = ta.getString(0);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // categoryName is set before settleTarget, but because the name is all, the header stays
        // hidden and reordering stays off.
        categoryName = ReportHelper.CategoryName.RECOMMEND;//设置category name
        settleTarget(path, "all", null);
    }

}
