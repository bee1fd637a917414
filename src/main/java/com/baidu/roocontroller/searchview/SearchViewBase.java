/*
 * Base layout for search sub-views. It fetches its presenter as a context system service named by
 * getServiceName and binds to and unbinds from it as the view attaches to and detaches from the
 * window. getServiceName runs from this constructor before subclass fields are set, so
 * implementations must not rely on instance state. The lifecycle and search hooks do nothing
 * unless a subclass overrides them.
 */
package com.baidu.roocontroller.searchview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SearchViewBase extends LinearLayout {
    SearchViewPresenterBase presenter;

    public SearchViewBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        presenter = (SearchViewPresenterBase) context.getSystemService(getServiceName());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.takeView(this);
        presenter.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.dropView(this);
        presenter.onDetached();
    }

    void showView(boolean isVisible) {
        // Visibility changes only when the current state differs from the requested one.
        if ((getVisibility() == VISIBLE) != isVisible) {
            setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    void onDestroy() {

    }

    void onSave(Bundle outState) {

    }

    void onLoad(Bundle savedInstanceState) {

    }

    void onSearching(String key, String searchShowText, boolean isNewSearch) {

    }

    abstract String getServiceName();
}
