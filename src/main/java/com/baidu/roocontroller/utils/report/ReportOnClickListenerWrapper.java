/*
 * Keeps a click listener together with a report category name, and passes each click straight to
 * that listener, which must not be null.
 */
package com.baidu.roocontroller.utils.report;

import android.view.View;

public class ReportOnClickListenerWrapper implements View.OnClickListener {

    private final View.OnClickListener listener;
    private final ReportHelper.CategoryName name;

    public ReportOnClickListenerWrapper(View.OnClickListener listener, ReportHelper.CategoryName name) {
        this.listener = listener;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

}
