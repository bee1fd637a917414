package com.baidu.roocontroller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.KeyboardUtil;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * Feedback form: a category, the text, and an optional contact with its kind (QQ, phone, mail).
 * An empty text is refused; a sent one shows the thank-you frame.
 */
public class FeedbackActivity extends SIBaseActivity {
    private EditText content;
    private EditText contact;
    private RadioGroup category;
    private RadioGroup contactWay;
    private View commitFrame;
    private View succeedFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        content = (EditText) findViewById(R.id.feedback_content);
        contact = (EditText) findViewById(R.id.feedback_contact);
        category = (RadioGroup) findViewById(R.id.feedback_category);
        contactWay = (RadioGroup) findViewById(R.id.feedback_contact_way);
        commitFrame = findViewById(R.id.commit_frame);
        succeedFrame = findViewById(R.id.succeed_frame);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.feedback_succeed:
                KeyboardUtil.hideKeyboard(this);
                finish();
                break;
            case R.id.feedback_commit:
                commit();
                break;
            default:
                break;
        }
    }

    private void commit() {
        String text = content.getText().toString().trim();
        if (text.isEmpty()) {
            ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(R.string.feedback_empty), true);
            return;
        }
        if (!NetStatus.checkIsConnected(this)) {
            ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(R.string.text_network_disconnect), true);
            return;
        }
        ReportHelper.reportFeedback(contact.getText().toString().trim(), checkedText(contactWay),
                checkedText(category), text);
        KeyboardUtil.hideKeyboard(this);
        commitFrame.setVisibility(View.INVISIBLE);
        succeedFrame.setVisibility(View.VISIBLE);
    }

    private String checkedText(RadioGroup group) {
        RadioButton button = (RadioButton) findViewById(group.getCheckedRadioButtonId());
        return button == null ? "" : button.getText().toString();
    }
}
