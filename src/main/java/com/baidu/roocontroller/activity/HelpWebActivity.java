package com.baidu.roocontroller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * A help page: a title bar over a WebView showing the given URL.
 */
public class HelpWebActivity extends SIBaseActivity {
    private static final String TITLE = "title";
    private static final String URL = "url";
    private WebView webView;

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, HelpWebActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_web);
        String title = getIntent().getStringExtra(TITLE);
        String url = getIntent().getStringExtra(URL);
        ((TextView) findViewById(R.id.help_title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        ReportHelper.reportHelp(title);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
