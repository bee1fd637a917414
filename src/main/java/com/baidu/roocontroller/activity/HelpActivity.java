package com.baidu.roocontroller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * Help and feedback: rows leading to the connection help page, the smart-feature help and the
 * feedback form. The index extra marks the row to start on.
 */
public class HelpActivity extends SIBaseActivity implements View.OnClickListener {
    private static final String INDEX = "index";
    private static final String HELP_URL = "http://remote-help.example/?from=controlhelp_award";

    public static void startActivity(Context context, int index) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(INDEX, index);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ViewGroup list = (ViewGroup) findViewById(R.id.help_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setOnClickListener(this);
        }
        View start = list.getChildAt(getIntent().getIntExtra(INDEX, 0));
        if (start != null) {
            start.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.help_connect:
                HelpWebActivity.startActivity(this, getString(R.string.help_web_title), HELP_URL);
                break;
            case R.id.help_ai:
                ReportHelper.reportEntryHelpAi(0);
                HelpEntryAiActivity.startActivity(this);
                break;
            case R.id.help_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }
}
