package com.baidu.roocontroller.installtvmask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * Floating "install the TV helper" banner; a click starts installing it on the connected TV.
 */
public class InstallTvMaskView extends TextView {
    private InstallTvMaskPresenter presenter;

    public InstallTvMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = (InstallTvMaskPresenter) context.getSystemService(InstallTvMaskPresenter.class.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.reportClickInstallTVFloating(0);
                InstallManager.INSTANCE.install(true);
            }
        });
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
}
