package com.baidu.roocontroller.connectbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * Home-page button that shows whether a TV is connected and opens the pairing page on click.
 */
public class ConnectButton extends TextView {
    private ConnectButtonPresenter presenter;

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = (ConnectButtonPresenter) context.getSystemService(ConnectButtonPresenter.class.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.reportMainMenuClick(1);
                ConnectActivity.startActivityForResult(getContext(), 0);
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

    public void showConnect() {
        setText(R.string.connect_button_connected);
        setSelected(true);
    }

    public void showDisconnect() {
        setText(R.string.connect_button_disconnected);
        setSelected(false);
    }
}
