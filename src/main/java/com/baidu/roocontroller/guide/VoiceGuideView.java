/*
 * A two-step overlay guide. The view gets its presenter from the Context's system-service lookup,
 * registers with it while attached to a window, and lets the presenter decide whether to reveal
 * it. Tapping the first step hides it and shows the second; tapping the second hides that step and
 * then the whole view.
 */
package com.baidu.roocontroller.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.roocontroller.R;

public class VoiceGuideView extends FrameLayout {
    private View guide1;
    private View guide2;
    VoiceGuideViewPresenter presenter;

    /**
     * Tells the two steps apart by view id, so guide_first and guide_second need distinct ids; a
     * click on any other id does nothing.
     */
    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (guide1.getId() == id) {
                guide1.setVisibility(GONE);
                guide2.setVisibility(VISIBLE);
            } else if (guide2.getId() == id) {
                guide2.setVisibility(GONE);
                show(false);
            }
        }
    }

    private final View.OnClickListener listener = new ViewClickListener();

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = (VoiceGuideViewPresenter) context.getSystemService(VoiceGuideViewPresenter.class.getName());
    }

    public void show(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guide1 = findViewById(R.id.guide_first);
        guide2 = findViewById(R.id.guide_second);
        guide1.setOnClickListener(listener);
        guide2.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // takeView must come before showGuide, because showGuide returns early when no view is
        // attached.
        presenter.takeView(this);
        presenter.showGuide();
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }
}
