/*
 * A LinearLayout banner for install progress whose text and name field are written by its
 * presenter. It finds the presenter through the context's getSystemService, keyed by the
 * presenter's class name. It hands itself to the presenter while attached to a window and drops
 * itself on detach. A tap opens an informational dialog built from the current banner text and
 * name.
 */
package com.baidu.roocontroller.mask.pushprogressmask;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.fragment.AlertDialogFragment;

public class PushProgressView extends LinearLayout {

    PushProgressPresenter presenter;
    TextView content;
    String name;

    public PushProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The context must supply the presenter under this key; the cast assumes it is a
        // PushProgressPresenter.
        presenter = (PushProgressPresenter) context.getSystemService(PushProgressPresenter.class.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // content exists only after inflation, so showProg must not be called before this runs.
        content = (TextView) findViewById(R.id.progress_content);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.takeView(this);
        // Set again on every attach; each call replaces the previous listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "正在安装" + name;
                // The check reads the displayed banner text, not name: if it holds the fixed app
                // name, the dialog shows a longer explanation in place of the generic installing
                // message.
                if (PushProgressView.this.content.getText().toString().contains("袋鼠电视助手")) {
                    content = "安装袋鼠电视助手后，可观看的资源更丰富，播放更流畅（部分设备需要您手动在电视上确认安装）";
                }
                // The cast of getContext requires this view to live inside an AppCompatActivity.
                new AlertDialogFragment.Builder().setStyle(3)
                        .setContentText(content)
                        .setSureText("知道了")
                        .build()
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "informtag");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }

    /**
     * Called by the presenter on each valid progress event; it makes the banner visible before
     * writing the text.
     */
    void showProg(String text) {
        this.setVisibility(VISIBLE);
        content.setText(text);
    }

    void hideProg() {
        this.setVisibility(GONE);
    }
}
