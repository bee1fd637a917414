package com.baidu.roocontroller.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.filterlogic.MultiConditionPresenter;
import com.baidu.roocontroller.loadablecomp.StrechableView;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.viewpresenter.ErrorViewPresenter;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Filter page: condition chips (region, year, type) from MultiConditionView over a grid of the
 * matching videos. Extras "category", "region" and "type" preselect the chips.
 */
public class FilterActivity extends SIBaseActivity implements MultiConditionPresenter.FullConditioner {
    private static final String FILTER_PATH = "resourcelist?scene=filter&version=2.6";
    private final MultiConditionPresenter conditionPresenter = new MultiConditionPresenter(this);
    private StrechableView content;
    private View noResult;
    private String pageName = "";

    /**
     * Posted when the first page of a filter brings no video.
     */
    public static class NoFilterResultEvent {
    }

    public String getPageName() {
        return pageName;
    }

    private String getScopeName() {
        return toString();
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(MultiConditionPresenter.class.getName(), conditionPresenter)
                    .withService(ErrorViewPresenter.class.getName(), new ErrorViewPresenter())
                    .build(getScopeName());
        }
        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        content = (StrechableView) findViewById(R.id.filter_content);
        noResult = findViewById(R.id.filter_no_result);
        pageName = conditionPresenter.initParam(getIntent());
        ((TextView) findViewById(R.id.filter_title)).setText("tv".equals(pageName)
                ? R.string.filter_title_tv : R.string.filter_title_movie);
        ReportHelper.reportSelectPageUsage(ReportHelper.SelectPageUsageType.SHOW,
                "tv".equals(pageName) ? ReportHelper.SelectPageType.TvSeries : ReportHelper.SelectPageType.Movie);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, whose service lookups would build the scope again.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    public void onFullConditon(String condition) {
        noResult.setVisibility(View.GONE);
        content.changeDataSource(FILTER_PATH + condition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoFilterResultEvent(NoFilterResultEvent event) {
        noResult.setVisibility(View.VISIBLE);
    }
}
