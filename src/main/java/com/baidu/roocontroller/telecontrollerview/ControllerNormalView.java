/*
 * A normal remote view that adds a connection header to ControllerBaseView.
 * ControllerNormalPresenter switches it between an unconnected layout and a text showing the
 * connected device's friendly name. Tapping either one opens ConnectActivity with request code 2.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocore.utils.FriendNameUtil;

public class ControllerNormalView extends ControllerBaseView {
    private TextView txConnected;
    private View layoutUnConnect;
    /**
     * Shadows the base class's presenter field with the same service, typed as the normal
     * presenter.
     */
    ControllerNormalPresenter presenter;

    public ControllerNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Repeats the base constructor's lookup with the same name and casts it to the normal
        // presenter type.
        presenter = (ControllerNormalPresenter)context.getSystemService(getServiceName());
    }

    @Override
    String getServiceName() {
        return ControllerNormalPresenter.class.getName();
    }

    @Override
    protected void onFinishInflate() {
        // The base class wires the shared buttons first; this class then finds and wires its own
        // header views.
        super.onFinishInflate();
        findView();
        setListener();
    }

    private void findView() {
        layoutUnConnect = findViewById(R.id.layout_control_unconnected);
        txConnected = (TextView) findViewById(R.id.tv_control_connected);
    }

    private void setListener() {
        SubViewClickListener listener = new SubViewClickListener();
        layoutUnConnect.setOnClickListener(listener);
        txConnected.setOnClickListener(listener);

    }


    /**
     * INVISIBLE keeps each hidden header view's space, so the header does not shift when the state
     * changes.
     */
    void showUnConnected() {
        layoutUnConnect.setVisibility(VISIBLE);
        txConnected.setVisibility(INVISIBLE);
    }

    void showConnected() {
        layoutUnConnect.setVisibility(INVISIBLE);
        txConnected.setVisibility(VISIBLE);
        // The friendly name is read again on every call, so each refresh shows the current value.
        txConnected.setText(FriendNameUtil.INSTANCE.getFriendName());
    }

    private class SubViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_control_unconnected:
                case R.id.tv_control_connected: {
                    // Both header views lead to the same place, passing this view's context and
                    // request code 2.
                    ConnectActivity.startActivityForResult(getContext(), 2);
                    break;
                }

            }
        }

    }

}
