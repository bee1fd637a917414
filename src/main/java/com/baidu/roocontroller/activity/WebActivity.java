/*
 * Hosts a WebView that browses video pages and a cloud-drive site, injects a page script after
 * each load, and lets page JavaScript ask for the current media to be pushed to a TV through an
 * IPCClient. ProjectionWebViewClient and the JavaScript bridge methods run off the activity's
 * instance state, so they post EventBus events; the @Subscribe handlers below act on them, mostly
 * on the main thread. A push runs from a bridge method through client.request and
 * WebTryProjectListener, then ProjectEvent or BdYunProjectEvent, then a projection request whose
 * WebProjectListener posts success or failure. Projection events carry hashId, and handlers drop
 * those from other instances.
 */
package com.baidu.roocontroller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocontroller.ipc.ConnectListener;
import com.baidu.roocontroller.ipc.IPCClient;
import com.baidu.roocontroller.ipc.ProjectListener;
import com.baidu.roocontroller.ipc.SeeInstallMethodClientHandler;
import com.baidu.roocontroller.ipc.SupportKeyControlListener;
import com.baidu.roocontroller.ipc.ToastClientHandler;
import com.baidu.roocontroller.ipc.TryProjectListener;
import com.baidu.roocontroller.speech.SpeechView;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.ADFilter;
import com.baidu.roocontroller.utils.FileUtil;
import com.baidu.roocontroller.utils.JsFilter;
import com.baidu.roocontroller.utils.JsHolder;
import com.baidu.roocontroller.utils.NetResUtil;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.StringUtil;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.webprocessbar.WebProcessBarPresenter;
import com.baidu.roocore.event.ShowToastEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.projector.QualityInfo;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DebugUtil;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.LocalIpUtil;
import com.baidu.roocore.utils.MimeTypeUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mortar.bundler.BundleServiceRunner;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.ItemNotFoundException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class WebActivity extends SIBaseActivity implements View.OnClickListener {

    public static final String PLAYING_CONTENT = "PLAYING_CONTENT";

    /**
     * Keys shared by the intent extras that startActivity writes and the Bundle that
     * onSaveInstanceState writes; parseParam reads both through the same names.
     */
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRACT_CODE = "EXTRACT_CODE";
    public static final String CORS_TITLE = "CORS_TITLE";

    public static final String IS_CONN = "IS_CONN";
    public static final String IS_ALIVE = "IS_ALIVE";

    public static final String MODELNAME = "MODEL_NAME";
    public static final String ID = "ID";

    private static final String TAG = "WebActivity";

    /**
     * Static so the static ProjectionWebViewClient can set it in onPageFinished. It holds the last
     * finished page URL, which the bridge methods use to pick a report label, read cookies and
     * choose the script to inject.
     */
    public static String currentUrl = "";
    /**
     * Desktop browser user agent that onPageFinished switches in for the cloud-drive wap home,
     * view and pic pages through ChangeUserAgentEvent.
     */
    private static final String baiduyunUserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36";
    /**
     * Captured from the fresh WebView only when onCreate has no saved state. Being static, it
     * keeps the first value across recreation, and the page client restores it for the cloud-drive
     * root page.
     */
    private static String defaultUserAgent;
    /**
     * Set by onNewIntent and consumed once by doUpdateVisitedHistory. It is static because the
     * nested client class is static and cannot reach instance fields.
     */
    private static boolean clearHistory = false;
    private WebView mWebView;
    private FrameLayout webContainer;
    private TextView mTitle;
    private View mBtnBack, mBtnForward;
    private String url;
    private String bdYunExtraCode;
    private String modelName, id;
    private String corsTitle;
    /**
     * Target of the home button and the page context passed with every client request. loadUrlPage
     * replaces it with the cloud-drive wap home whenever the start URL is on that site.
     */
    private String mHomeUrl;
    /**
     * Chooses the branch in handleBdYunProjectEvent. startHDProjection sets it to true (direct HD
     * stream) and startBaiduYunProjection sets it to false (smooth local M3U8 path).
     */
    private Boolean isPLayHD = false;
    private String vedioID = "";
    private SpeechView speechView;
    private boolean isConnected = false;
    /**
     * Quality label sent with requests and failure reports. It is "gaoqing" after startProjection
     * or startHDProjection and "liuchang" after startBaiduYunProjection.
     */
    private String bdYunType = "";
    /**
     * Refreshed by the requestTVAlive callbacks and exposed to page scripts as "yes" or "no" by
     * isConnectTvClient.
     */
    private boolean isTvAlive = false;

    /**
     * Created in onCreate before any listener is added and destroyed in onDestroy; every
     * projection request goes through it.
     */
    private IPCClient client = null;

    private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();
    private final WebProcessBarPresenter webProcessBarPresenter = new WebProcessBarPresenter();
    private AppPreferences appPreferences;

    private ProjectionWebViewClient webViewClient;
    /**
     * Volatile because the bridge methods that read and write it run on a WebView background
     * thread. It gives a 3000 ms debounce: a click at t=10000 blocks clicks until t=13000.
     */
    private volatile long lastClickTime = 0;
    /**
     * Maps a page title to the last stream URL intercepted while that title was shown.
     * handleHejuProjEvent writes it on the main thread, and getCorresponUrl reads it on the bridge
     * thread.
     */
    Map<String, String> m3u8Url = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Time of the last page error shown. handlePageErrorEvent will not hide the error view within
     * 500 ms of it.
     */
    private long lastErrorTime = 0;
    /**
     * Identity tag stamped into projection events. The default EventBus is process-wide, so
     * handlers compare against this to ignore events posted by another WebActivity.
     */
    private final int hashId = hashCode();
    private String projectImgPath;

    /**
     * Simple launch with no result expected. No EXTRACT_CODE, MODELNAME or PROJECT_IMG extras are
     * written, so those fields stay null and later handlers treat the page as a plain web page.
     */
    public static void startActivity(Activity activity, String url, boolean isConn, boolean isTvAlive) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(IS_CONN, isConn);
        intent.putExtra(IS_ALIVE, isTvAlive);


        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.activity_no_anim);
    }

    /**
     * The 7-argument form, which always marks the page as connected.
     */
    public static void startActivity(Activity activity, String modelName, String url, String id, String code,
                                     String title, String pathString, boolean isConn) {
        // Delegates to the form below, with title going into the CORS_TITLE slot. isConn is not
        // passed on, and the callee writes IS_CONN as true.
        startActivity(activity, modelName, url, id, code, title, pathString);
    }

    /**
     * Starts for a result with request code 111; closeActivity later answers with RESULT_CANCELED.
     * The stringMD5 argument is stored under CORS_TITLE, and IS_CONN is always written as true.
     */
    public static void startActivity(Activity activity, String modelName,
                                     String url, String id, String code, String stringMD5, String pathString) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRACT_CODE, code);
        intent.putExtra(CORS_TITLE, stringMD5);
        intent.putExtra(IS_CONN, true);
        intent.putExtra(MODELNAME, modelName);
        intent.putExtra(ID, id);
        intent.putExtra("PROJECT_IMG", pathString);


        activity.startActivityForResult(intent, 111);


        activity.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.activity_no_anim);

    }

    /**
     * Mortar lookup: finds or lazily builds a child scope named by getScopeName that holds the
     * bundle runner and both presenters. Views that ask their context for those names get the
     * presenter instances. Any other name falls through to the platform services.
     */
    @Override
    public Object getSystemService(@NonNull String name) {

        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope == null) {
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .withService(WebProcessBarPresenter.class.getName(), webProcessBarPresenter)
                    .build(getScopeName());
        }
        if (scope.hasService(name)) {
            return scope.getService(name);
        }
        return super.getSystemService(name);
    }

    /**
     * onDestroy uses the same name to find the scope, so both places must agree on it.
     */
    private String getScopeName() {
        return toString();
    }

    /**
     * Walks private WebView fields by reflection: mWebViewCore, then mBrowserFrame, then the
     * static sConfigCallback, read with get(null). It then sets that object's mWindowManager. If
     * the callback is null nothing is written; any missing field or access failure is caught and
     * only logged.
     */
    public void setConfigCallback(WindowManager windowManager)
    {
        try
        {
            // Each step moves through the declared type of the previous field, not through a live
            // object, until the static value is read.
            Field field = WebView.class.getDeclaredField(
                    "mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if(null == configCallback)
            {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        }
        catch(Exception e)
        {
            BDLog.e(TAG, e.toString());
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters here: the client exists before passive handlers are added, and parseParam
        // fills fields before any view or page uses them.
        super.onCreate(savedInstanceState);
        appPreferences = new AppPreferences(this);

        client = new IPCClient(this);
        Bundle bundle = getContent(savedInstanceState);
        parseParam(bundle);
        createTag();

        client.addPassiveRequest(new WebConnectListener());
        client.addPassiveRequest(new ToastClientHandler());
        client.addPassiveRequest(new SeeInstallMethodClientHandler());


        // Restores presenter state before setContentView inflates views that look up those
        // presenters through getSystemService.
        BundleServiceRunner
                .getBundleServiceRunner(this)
                .onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        setTintColor(R.color.colorWhite);
        ADFilter.init(this);
        initView();
        // On recreation the WebView's back/forward list comes back from the Bundle, and
        // defaultUserAgent keeps its earlier static value. loadUrlPage still reloads url
        // afterwards.
        if (savedInstanceState == null) {
            defaultUserAgent = mWebView.getSettings().getUserAgentString();
        } else {
            mWebView.restoreState(savedInstanceState);
        }
        loadUrlPage();
    }

    /**
     * Reapplies the WebView settings each time, including from onNewIntent. An empty or null url
     * loads nothing and leaves mHomeUrl unchanged.
     */
    private void loadUrlPage() {
        initWebView();

        if (!TextUtils.isEmpty(url)) {
            mHomeUrl = url;
            if (url.contains("pan.baidu.com")) {

                // getBoolean throws ItemNotFoundException until the key has been stored. So the
                // login dialog appears on the first cloud-drive visit only, and the flag is saved
                // before the dialog is shown.
                try {
                    appPreferences.getBoolean("enteryun");
                } catch (ItemNotFoundException e) {
                    appPreferences.put("enteryun", true);
                    showLoginDialog();
                }

                // Resets any desktop agent left from an earlier cloud-drive page. onPageFinished
                // switches it again for the specific pages that need it.
                mWebView.getSettings().setUserAgentString(defaultUserAgent);
                mHomeUrl = "https://pan.baidu.com/wap/home";
            }
            mWebView.loadUrl(url);
        }

    }

    /**
     * Saved state wins over the intent. onNewIntent passes null so that the new intent's extras
     * are used.
     */
    private Bundle getContent(Bundle savedInstanceState) {
        Bundle content = getIntent().getExtras();
        if (savedInstanceState != null) {
            content = savedInstanceState;
        }
        return content;
    }


    /**
     * Writes the same keys parseParam reads, except IS_CONN and IS_ALIVE. After recreation those
     * read back as false, because Bundle.getBoolean defaults to false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
        BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, url);
        outState.putString(EXTRACT_CODE, bdYunExtraCode);
        outState.putString(MODELNAME, modelName);
        outState.putString("PROJECT_IMG", projectImgPath);
        outState.putString(ID, id);
        outState.putString(CORS_TITLE, corsTitle);

    }

    /**
     * The Mortar scope is destroyed only when finishing. The WebView, built in code, is detached
     * from its container before destroy, and the references are cleared.
     */
    @Override
    protected void onDestroy() {


        if (isFinishing()) {
            mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), getScopeName());
            if (scope != null) {
                scope.destroy();
            }
        }
        client.destroy();
        mWebView.removeAllViews();
        webContainer.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        webContainer = null;
        super.onDestroy();
        BDLog.w(TAG, "onDestroy");
        // Ends the whole process after the activity's own teardown, so any other component running
        // in it stops too.
        System.exit(0);

    }

    /**
     * Forwards pause and resume so the WebView suspends and resumes its page work along with the
     * activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }


    /**
     * With page history, Back is consumed here and never reaches onBackPressed. Only when no
     * history remains does the default handling run, and with it the speech-mask check in
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * web_back walks page history and closes the screen only when none is left; btn_close always
     * closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); //返回上一页面
                } else {
                    closeActivity();
                }
                break;
            case R.id.btn_close:
                closeActivity();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        if (speechView.isVisable()) {
            speechView.hide();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack(); //返回上一页面
            } else {
                closeActivity();
            }
        }
    }

    /**
     * Reports cancel to a caller that used the for-result start (request 111); a plain
     * startActivity caller ignores it.
     */
    private void closeActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Debug builds only, API 19 and up: makes every WebView in the process inspectable remotely.
     * The flag is process-wide, not per view.
     */
    private void createTag() {
        if (DebugUtil.isDebugMode(getApplicationContext())) {
            // 在调试模式下,将每一个webview都置为可调试，以便在chrome的inspector中进行调试
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                BDLog.i(TAG, "sdk too low");
            }
        }
    }

    /**
     * The WebView is built on the application context and added to web_container in code, which is
     * why onDestroy removes and destroys it by hand.
     */
    private void initView() {
        speechView = (SpeechView) findViewById(R.id.speech_mask);
        speechView.inweb = true;
        mTitle = (TextView) findViewById(R.id.tv_web_title);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        mWebView = new WebView(getApplicationContext());
        webContainer.addView(mWebView);
        // Drops three bridge objects under these names, then exposes the activity as "android".
        // Every @JavascriptInterface method below is then callable from any page this view loads.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webProcessBarPresenter.setProcess(newProgress);

            }

            // Supplies an empty full-size frame as the video loading view in place of the default
            // one.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(WebActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }
        });
        mWebView.requestFocus();

        webViewClient = new ProjectionWebViewClient();
        mWebView.setWebViewClient(webViewClient);
        mWebView.addJavascriptInterface(this, "android");
        mBtnBack = findViewById(R.id.iv_web_back);
        mBtnForward = findViewById(R.id.iv_web_forward);
        // Both arrows start disabled until the first onPageFinished posts a SetBtnStateEvent with
        // the real history state.
        mBtnBack.setEnabled(false);
        mBtnForward.setEnabled(false);
    }


    /**
     * JavaScript and DOM storage are needed by the injected page scripts and the bridge calls.
     * Mixed content is allowed from API 21 and password saving is turned off on API 18 and below.
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
    }


    /**
     * A null Bundle leaves every field as it was. Missing keys give null strings and false
     * booleans.
     */
    private void parseParam(Bundle content) {
        if (content == null) {
            Log.e(TAG, "content is null");
            return;
        }
        url = content.getString(EXTRA_URL);
        bdYunExtraCode = content.getString(EXTRACT_CODE);
        modelName = content.getString(MODELNAME);
        projectImgPath = content.getString("PROJECT_IMG");
        id = content.getString(ID);
        corsTitle = content.getString(CORS_TITLE);
        isConnected = content.getBoolean(IS_CONN);
        isTvAlive = content.getBoolean(IS_ALIVE);
    }

    /**
     * Reuses this instance for a new URL. clearHistory makes the next history update wipe the back
     * stack, so Back cannot return to the previous link's pages.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle content = getContent(null);
        parseParam(content);
        clearHistory = true;
        loadUrlPage();
    }

    /**
     * Posted from shouldInterceptRequest on a WebView worker thread. MAIN mode moves the reload to
     * the UI thread, where WebView calls must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReloadEvent(ShouldReloadEvent shouldReloadEvent) {
        mWebView.reload();
    }


    //---- web ---
    public void onClickRefresh(View view) {
        mWebView.reload();
    }

    /**
     * Loads mHomeUrl, which for cloud-drive pages is the wap home, not the URL first opened.
     */
    public void onClickHome(View view) {
        mWebView.loadUrl(mHomeUrl);
    }

    public void onClickBack(View view) {
        BDLog.i(TAG, "onClickBack");
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void onClickForward(View view) {
        BDLog.i(TAG, "onClickForward");
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }


    /**
     * Substring test, not a type match: "video/m3u8" and "audio/mpeg" pass, "text/html" does not.
     * The argument must be non-null, or contains throws.
     */
    private static boolean isSupportedMimetype(String mimetype) {
        if (mimetype.contains("video") || mimetype.contains("image") || mimetype.contains("audio")) {
            return true;
        }
        return false;
    }

    /**
     * Plain web push: the media URL goes straight to the TV. hashCode is the posting instance's
     * hashId.
     */
    private static class ProjectEvent {
        String url;
        String mimeType;
        int hashCode;

        ProjectEvent(String url, String mimeType, int hashCode) {
            this.url = url;
            this.hashCode = hashCode;
            this.mimeType = mimeType;
        }
    }


    /**
     * Cloud-drive push; path is the local M3U8 file that ProjectionServer serves for the
     * smooth-quality option.
     */
    private static class BdYunProjectEvent {
        String path;
        String url;
        String mimeType;
        int hashCode;

        BdYunProjectEvent(String path, String url, String mimeType, int hashCode) {
            this.path = path;
            this.url = url;
            this.mimeType = mimeType;
            this.hashCode = hashCode;
        }
    }

    /**
     * Both flags default to false, so a page with no history disables both arrows.
     */
    private static class SetBtnStateEvent {
        private boolean isBackEnabled() {
            return backEnabled;
        }

        private boolean isForwardEnabled() {
            return forwardEnabled;
        }

        private void setBackEnabled(boolean backEnabled) {
            this.backEnabled = backEnabled;
        }

        private void setForwardEnabled(boolean forwardEnabled) {
            this.forwardEnabled = forwardEnabled;
        }

        private boolean backEnabled = false;
        private boolean forwardEnabled = false;
    }

    private static class ShowPageErrorEvent {
        private boolean show;

        ShowPageErrorEvent(boolean show) {
            this.show = show;
        }
    }

    /**
     * Opens ConnectActivity with request code 3. The event carries no hashId, so every subscribed
     * instance reacts to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartConnEvent(ProjectionUtil.StartConnectEvent startConnectEvent) {
        ConnectActivity.startActivityForResult(WebActivity.this, 3);
    }

    private static class ProjectionFailedEvent {
        int hashCode;

        ProjectionFailedEvent(int hashCode) {
            this.hashCode = hashCode;
        }
    }

    private static class ProjectionSuccessEvent {
        private final String mimeType;
        private final int hashCode;

        private ProjectionSuccessEvent(String mimeType, int hashCode) {
            this.mimeType = mimeType;
            this.hashCode = hashCode;
        }
    }

    private static class ChangeUserAgentEvent {
        final String url;
        final String agent;

        ChangeUserAgentEvent(String url, String agent) {
            this.url = url;
            this.agent = agent;
        }
    }

    /**
     * Carries the stream request and its Referer and Cookie headers. It is re-posted unchanged
     * when the server is still transcoding.
     */
    private static class BaiduyunProjectionEvent {
        private final String url;
        private final String originalUrl;
        private final String refer;
        private final String cookie;
        private final String title;
        private final int hashCode;

        BaiduyunProjectionEvent(String url, String originalUrl, String refer, String cookie, String title, int hashCode) {

            this.url = url;
            this.originalUrl = originalUrl;
            this.refer = refer;
            this.cookie = cookie;
            this.title = title;
            this.hashCode = hashCode;
        }
    }

    /**
     * shouldStop is true once the fetched playlist contains #EXT-X-ENDLIST and false while it is
     * still open.
     */
    private static class KeepDragingM3U8Event {
        private final String url;
        private final String originalUrl;
        private final String refer;
        private final String cookie;
        private final String title;
        private final Boolean shouldStop;

        KeepDragingM3U8Event(String url, String originalUrl, String refer, String cookie, String title, Boolean shouldStop) {
            this.url = url;
            this.originalUrl = originalUrl;
            this.refer = refer;
            this.cookie = cookie;
            this.title = title;
            this.shouldStop = shouldStop;
        }
    }

    /**
     * Carries a request URL that matched one of the client's interested substrings.
     */
    private static class HejuEvent {

        private final String hejum3u8;


        public HejuEvent(String hejum3u8) {
            this.hejum3u8 = hejum3u8;
        }
    }


    /**
     * Holds a "javascript:" URL; loading it runs the script in the current page.
     */
    private static class LoadJsEvent {
        final String js;

        LoadJsEvent(String js) {
            this.js = js;
        }

    }

    private static class ChangeTitleEvent {
        private final String title;

        private ChangeTitleEvent(String title) {
            this.title = title;
        }
    }

    /**
     * Report label comes from mHomeUrl. An empty site name sends nothing; the cloud-drive site
     * name uses the cloud report with bdYunType; other sites use the generic web report.
     */
    private void reportWebProjectionFail(String msg) {
        String site = NetResUtil.instance.getWebsiteName(mHomeUrl);
        if (!site.isEmpty()) {
            if (site.contains("百度云"))
                ReportHelper.reportBaiducloudProjectionFail(msg, bdYunType, modelName);
            else
                ReportHelper.reportWebProjectionFail(site, msg, modelName);
        }
    }

    private void toastCannot() {
        EventBus.getDefault()
                .post(new ProjectionUtil.ToastEvent("该资源暂不支持播放"));
    }

    /**
     * Re-injects the page script for currentUrl before showing the URI error. It only posts
     * events, so it is safe to call from the bridge thread.
     */
    private void toastUriError() {
        ProjectionWebViewClient client = webViewClient;
        client.startLoadJS(currentUrl);
        EventBus.getDefault()
                .post(new ProjectionUtil.ToastEvent(getString(R.string.text_toast_uri_error)));
    }

    /**
     * The url is carried for logging only; handleReloadEvent reloads whatever page is current.
     */
    static class ShouldReloadEvent {
        String url;

        ShouldReloadEvent(String url) {
            this.url = url;
        }
    }

    /**
     * Static nested class, so it reaches the activity only through static fields and EventBus
     * events. reloadable is false from page start until the page finishes.
     */
    private static class ProjectionWebViewClient extends WebViewClient {

        boolean reloadable;
        /**
         * Request URL substrings treated as stream addresses. A URL matching two entries posts two
         * HejuEvents.
         */
        String[] interested = {"m3u8.php?id=", "mdparse/url.php?xml", "api.30pan.com/pm/url.php?xml=", "titan.mgtv.com/vod.do", ".mp4?type=ppbox.launcher&key=",
                ".m3u8?crypt=", "pl.cp31.ott.cibntv.net/playlist/m3u8?vid="

        };


        private void startLoadJS(String url) {
            EventBus.getDefault().post(new LoadJsEvent(getInjector(url)));
        }

        /**
         * Asks to hide the error view, subject to the 500 ms window, and blocks reload triggers
         * while the page loads.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            EventBus.getDefault().post(new ShowPageErrorEvent(false));
            reloadable = false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Clearing here, after the new page's entry is recorded, leaves that page as the only
            // history entry.
            if (clearHistory) {
                clearHistory = false;
                view.clearHistory();
            }
        }

        /**
         * Sets currentUrl first, so bridge calls made after this point see the new page.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            currentUrl = url;
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished " + url);
            SetBtnStateEvent setBtnStateEvent = new SetBtnStateEvent();
            if (view.canGoForward()) setBtnStateEvent.setForwardEnabled(true);
            if (view.canGoBack()) setBtnStateEvent.setBackEnabled(true);
            EventBus.getDefault().post(setBtnStateEvent);


            if (url != null) {
                // Exact match of the cloud-drive root gets the default agent; the wap home, view
                // and pic pages get the desktop agent. The handler reloads only if the agent
                // actually changes, so the second finish of the same page stops the cycle.
                if (url.compareTo("https://pan.baidu.com/") == 0) {
                    EventBus.getDefault().post(new ChangeUserAgentEvent(url, defaultUserAgent));
                } else if (url.compareTo("https://pan.baidu.com/wap/home") == 0
                        || url.contains("https://pan.baidu.com/wap/view?fsid=")
                        || url.contains("http://pan.baidu.com/wap/view?fsid=")
                        || url.contains("https://pan.baidu.com/wap/pic?")) {
                    EventBus.getDefault().post(new ChangeUserAgentEvent(url, baiduyunUserAgent));

                }
                // Changes only the local copy used below for JsFilter and script choice;
                // currentUrl keeps the http form.
                if(url.contains("http://pan.baidu.com/wap/view?fsid=")){
                    url = url.replaceFirst("http:", "https:");
                }
            }
            // The page script is injected after every finished page unless JsFilter marks the URL
            // as a target.
            if (!JsFilter.isTarget(url)) {
                startLoadJS(url);
            }
            reloadable = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // only http(s) links are loaded by the WebView
            BDLog.v(TAG, "shouldOverrideUrlLoading old " + url);
            // Returning true for non-http schemes, such as "intent:" or app schemes, means the
            // link is neither loaded nor handed to another app.
            return !url.startsWith("http");
        }


        /**
         * Cancelling makes the WebView abort any load whose certificate fails; no error view is
         * shown for it.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // ERROR_UNKNOWN is left out, so only classified errors show the no-network view.
            if (errorCode != ERROR_UNKNOWN) {
                EventBus.getDefault().post(new ShowPageErrorEvent(true));
            }
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Runs on a WebView worker thread for every resource. It only watches requests and always
         * falls back to default loading.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {


            // The reload trigger fires only after the page has finished; requests made while it
            // loads are ignored.
            if (url.contains("cache.m.iqiyi.com/jp/tmts/") && reloadable) {
                EventBus.getDefault().post(new ShouldReloadEvent(url));
            }
            for (int i = 0; i < interested.length; i++) {
                if (url.contains(interested[i])) {

                    EventBus.getDefault().post(new HejuEvent(url));


                }
            }


            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Runs on the HTTP callback thread. It saves the playlist body to a local file, then starts
     * the try flow with that file path, so onContinue routes it to BdYunProjectEvent.
     */
    public void writeFileAndProject(String body, String title, String originalUrl) {
        String filePath = FileUtil.writeM3U8File(getApplicationContext(), body);
        BDLog.i(TAG, "getAbsolutePath " + filePath);
        client.request(mHomeUrl,
                originalUrl, title, bdYunType, new WebTryProjectListener(filePath, originalUrl, title));
    }

    /**
     * Keeps the mime type so the success handler can tell a video push, which opens the remote
     * control, from other media.
     */
    private class WebProjectListener implements ProjectListener {
        private String mimeType;

        WebProjectListener(String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public void onSuccess() {
            EventBus.getDefault().post(new ProjectionSuccessEvent(mimeType, hashId));
        }

        @Override
        public void onFailed() {
            EventBus.getDefault().post(new ProjectionFailedEvent(hashId));
        }

        @Override
        public void onResult(int i) {

            // Only UNREADY and UNSUPPORT are reported as failures; every other code is logged as
            // success.
            switch (i) {
                case ControllerManager.UNREADY:
                    reportWebProjectionFail("电视没有准备好");
                    BDLog.e(TAG, "projection not ready");
                    break;
                case ControllerManager.UNSUPPORT:
                    reportWebProjectionFail("设备不支持");
                    BDLog.e(TAG, "projection unsupport");
                    break;
                default:
                    BDLog.i(TAG, "onResult projection success");

            }
        }
    }

    /**
     * An empty path means a plain web push; a non-empty path means a local M3U8 file from
     * writeFileAndProject.
     */
    private class WebTryProjectListener implements TryProjectListener {
        private String path;
        private String url;
        private String title;

        WebTryProjectListener(String path, String url, String title) {
            this.path = path;
            this.url = url;
            this.title = title;
        }

        /**
         * Called once the connection check lets the push go ahead. It rejects unsupported types,
         * shows the pushing toast, then routes by path.
         */
        @Override
        public void onContinue(String mimeType) {
            BDLog.i(TAG, "path : " + path);
            BDLog.i(TAG, "url : " + url);
            BDLog.i(TAG, "title : " + title);
            BDLog.i(TAG, "mimeType : " + mimeType);
            if (!isSupportedMimetype(mimeType)) {
                ToastHelper.showToast(new ToastHelper.ToastBuilder(WebActivity.this).text(R.string.text_toast_unsupported_fileformat), true);
                reportWebProjectionFail("不支持的文件格式");
                return;
            }
            // For cloud-drive images, the part of the title before the last "|" is appended as a
            // path: title "a.jpg|<site label>" turns url into url + "/a.jpg".
            if (title.contains("百度网盘") && mimeType.contains("image") && title.lastIndexOf("|") >= 0) {
                url = url + "/" + title.substring(0, title.lastIndexOf("|"));
            }

            if (!TextUtils.isEmpty(mimeType)) {

                if (mimeType.contains("video")) {
                    // The projection animation opens only for pushes that came with an image path
                    // or an extract code; plain web video instead gets the remote control in
                    // handleProjectionSuccessEvent.
                    if (projectImgPath != null || bdYunExtraCode != null) {
                        client.request(new SupportKeyControlListener() {
                            @Override
                            public void getSupportKeyControl(boolean supportKeyControl) {
                                ProjectionAniActivity.startActivity(WebActivity.this, projectImgPath, corsTitle, supportKeyControl);
                            }

                        });
                    }
                }
                showPushTvToast(mimeType);
                if (path.length() == 0) {
                    EventBus.getDefault().post(new ProjectEvent(url, mimeType, hashId));
                } else {
                    EventBus.getDefault().post(new BdYunProjectEvent(path, url, mimeType, hashId));
                }

            }

        }

        @Override
        public void onTrying() {

            EventBus.getDefault()
                    .post(new ProjectionUtil.ToastEvent("正在重试连接，请稍等"));
        }

        /**
         * Shows the not-connected toast for the media type, then posts StartConnectEvent, which
         * opens ConnectActivity.
         */
        @Override
        public void onFailed(String mimeType) {
            showUnConnToast(mimeType);
            EventBus.getDefault()
                    .post(new ProjectionUtil.StartConnectEvent());

        }
    }

    /**
     * Registered as a passive request in onCreate. Each callback updates the connection flags and
     * then asks again whether the TV helper is alive.
     */
    private class WebConnectListener implements ConnectListener {

        void requesAlive() {
            client.requestTVAlive(new RooTVHelper.CallBack() {
                @Override
                public void onTvStateChange(boolean isAliveNew) {

                    isTvAlive = isAliveNew;
                }
            });
        }


        @Override
        public void onConnectSuc(String modelName, boolean supportable) {
            // Sets both flags of the speech view that this listener keeps up to date: connnected
            // and supportable.
            WebActivity.this.modelName = modelName;
            speechView.connnected = true;
            speechView.supportable = supportable;
            isConnected = true;
            requesAlive();

            BDLog.i(TAG, "onConnectSuc");

            BDLog.i("panbo", "get connect info");
        }

        @Override
        public void onConnectFailed(String s) {
            isConnected = false;
            BDLog.i(TAG, "onConnectFailed");

            modelName = s;
            requesAlive();
        }

        @Override
        public void onConnectLost(String s) {
            modelName = s;
            speechView.connnected = false;
            isConnected = false;
            requesAlive();
            BDLog.i(TAG, "onConnectLost");
        }
    }

    @JavascriptInterface
    public String getCorresponUrl(String title) {
        // Locks the synchronized map so containsKey and get act as one step. A title with no entry
        // gives "" rather than null.
        synchronized (m3u8Url) {
            if (m3u8Url.containsKey(title)) {
                return m3u8Url.get(title);
            } else {
                return "";
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHejuProjEvent(HejuEvent hejuEvent) {
        BDLog.i("panbo", hejuEvent.hejum3u8);
        // Keyed by the title shown when this runs on the main thread, not when the request was
        // seen. A later stream under the same title replaces the earlier one.
        m3u8Url.put(mWebView.getTitle(), hejuEvent.hejum3u8);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeTitleEvent(ChangeTitleEvent changeTitleEvent) {
        mTitle.setText(changeTitleEvent.title);
    }

    /**
     * Lets worker threads and bridge calls raise toasts, which must be shown on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleToastEvent(ProjectionUtil.ToastEvent toastEvent) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(WebActivity.this).text(toastEvent.getStr()), true);
    }

    /**
     * POSTING mode runs this on the poster's thread, here the HTTP callback thread, without a hop
     * to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleKeepDragingM3U8Event(KeepDragingM3U8Event keepDragingM3U8Event) {
        client.request(keepDragingM3U8Event.url,
                keepDragingM3U8Event.originalUrl,
                keepDragingM3U8Event.refer,
                keepDragingM3U8Event.cookie,
                keepDragingM3U8Event.title,
                keepDragingM3U8Event.shouldStop);
    }

    /**
     * POSTING mode runs this on the posting thread: the bridge thread at first, the HTTP callback
     * thread for retries. The GET itself is asynchronous.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleBaiduyunProjectionEvent(BaiduyunProjectionEvent baiduyunProjectionEvent) {
        final BaiduyunProjectionEvent event = baiduyunProjectionEvent;
        if (event.hashCode != hashId) {
            return;
        }
        BDLog.i(TAG, "BaiduyunProjectionEvent " + event.url);

        HttpClient.instance.get(event.url, event.refer, event.cookie, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BDLog.e(TAG, e.toString());
                // Failure only toasts; lastClickTime is not reset, so the 3000 ms debounce still
                // applies.
                EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_toast_projection_fail)));
            }

            @Override
            public void onResponse(Call call, Response response) throws
                    IOException {
                // The body can be read only once, so it is kept in a string for all the checks
                // below.
                String body = response.body().string();
                BDLog.i(TAG, "onResponse response" + response.toString());
                boolean shouldStop = false;
                if (response.code() == 400) {

                    // Still transcoding: the same event is posted again straight away, which
                    // starts another GET with no delay between tries.
                    if (body.contains("be transcoding, please wait and retry")) {
                        BDLog.i(TAG, "need retrying");
                        EventBus.getDefault().post(new BaiduyunProjectionEvent(event.url, event.originalUrl,
                                event.refer, event.cookie, event.title, event.hashCode));
                        return;
                    }
                    // A 400 whose body says "Bad Request" is still written and pushed as if it
                    // were a playlist.
                    if (body.contains("Bad Request")) {
                        writeFileAndProject(body, event.title, event.originalUrl);
                        return;
                    }
                }

                // An HLS playlist without #EXT-X-ENDLIST is still open, so fetching continues with
                // shouldStop false. A complete one sends shouldStop true. Both cases then push the
                // body.
                if (!body.contains("#EXT-X-ENDLIST")) {
                    BDLog.i(TAG, "start a service keep draging resource");
                    EventBus.getDefault().post(new KeepDragingM3U8Event(event.url, event.originalUrl, event.refer, event.cookie, event.title, shouldStop));
                } else {
                    EventBus.getDefault().post(new KeepDragingM3U8Event(event.url, event.originalUrl, event.refer, event.cookie, event.title, true));
                }
                BDLog.i(TAG, event.originalUrl);


                writeFileAndProject(body, event.title, event.originalUrl);

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoadJsEvent(LoadJsEvent loadJsEvent) {
        mWebView.loadUrl(loadJsEvent.js);
    }

    /**
     * Changes the agent and reloads only when it differs. The second onPageFinished for the same
     * URL then finds the same agent and stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeUserAgentEvent(ChangeUserAgentEvent changeUserAgentEvent) {
        if (mWebView.getSettings().getUserAgentString().
                compareTo(changeUserAgentEvent.agent) != 0) {
            mWebView.getSettings().setUserAgentString(changeUserAgentEvent.agent);
            mWebView.loadUrl(changeUserAgentEvent.url);
            Log.i(TAG, "useragent change to " + changeUserAgentEvent.agent);
        } else {
            Log.i(TAG, "useragent is same ,do not change");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectionSuccessEvent(ProjectionSuccessEvent projectionSuccessEvent) {
        if (projectionSuccessEvent.hashCode != hashId) return;
        BDLog.i(TAG, "Projection success");
        // Opens the remote control only for video pushed from a plain web page, that is, with no
        // image path or extract code.
        if (projectionSuccessEvent.mimeType.contains("video") && projectImgPath == null && bdYunExtraCode == null) {
            TelecontrollerActivity.startActivity(WebActivity.this, mWebView.getTitle(), true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectionFailedEvent(ProjectionFailedEvent projectionFailedEvent) {
        if (projectionFailedEvent.hashCode != hashId) return;
        // Failure toast only for plain web pages; pushes with an image path or extract code show
        // nothing here.
        if (projectImgPath == null && bdYunExtraCode == null)
            ToastHelper.showToast(new ToastHelper.ToastBuilder(WebActivity.this).text(R.string.text_toast_projection_fail), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePageErrorEvent(ShowPageErrorEvent showPageErrorEvent) {
        // The view may be absent from the layout, in which case nothing happens.
        View errorview = findViewById(R.id.no_wifi);
        if (errorview != null) {
            if (showPageErrorEvent.show) {
                lastErrorTime = System.currentTimeMillis();
                errorview.setVisibility(View.VISIBLE);
            } else {
                long now = System.currentTimeMillis();
                // An error at t=1000 followed by a page start at t=1300 keeps the error visible
                // (300 < 500); a start at t=1600 hides it.
                if ((now - lastErrorTime) >= 500) {
                    errorview.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSetBtnStateEvent(SetBtnStateEvent setBtnStateEvent) {
        BDLog.v(TAG, setBtnStateEvent.isBackEnabled() ? "can go back" : "can't go back");
        BDLog.v(TAG, setBtnStateEvent.isForwardEnabled() ? "can go forward" : "can't go farward");
        mBtnBack.setEnabled(setBtnStateEvent.isBackEnabled());
        mBtnForward.setEnabled(setBtnStateEvent.isForwardEnabled());
    }

    /**
     * Picks the script by substring: any URL containing the cloud-drive host gets "yunjs", all
     * others "netjs". The result is a "javascript:" URL for loadUrl.
     */
    static String getInjector(@NonNull String domain) {
        if (domain.contains("pan.baidu.com")) {
            return "javascript:" + JsHolder.INSTANCE.getJs("yunjs");

        } else {
            return "javascript:" + JsHolder.INSTANCE.getJs("netjs");

        }
    }

    static String getDomainUrl(@NonNull String url) {
        int start = url.startsWith("http://") ? "http://".length() : "https://".length();
        int end = url.indexOf("/", start);
        end = end == -1 ? url.length() : end;
        return url.substring(start, end);
    }


    /**
     * Checks video, then image, then audio. A null or other type shows no toast.
     */
    private void showPushTvToast(String mimeType) {
        if (mimeType != null) {
            String s = null;

            if (mimeType.contains("video")) {
                s = getString(R.string.text_pushing_video_to_tv_and_wait);
            } else if (mimeType.contains("image")) {
                s = getString(R.string.text_pushing_photo_to_tv);
            } else if (mimeType.contains("audio")) {
                s = getString(R.string.text_pushing_audio_to_tv);
            }

            if (s != null && !s.isEmpty()) {
                ToastHelper.showToast(new ToastHelper.ToastBuilder(WebActivity.this).text(s), true);
            }
        }
    }


    private void showUnConnToast(String mimeType) {
        if (mimeType != null) {
            String s = null;

            if (mimeType.contains("video")) {
                s = getString(R.string.text_toast_unconn_video);
            } else if (mimeType.contains("image")) {
                s = getString(R.string.text_toast_unconn_photo);
            } else if (mimeType.contains("audio")) {
                s = getString(R.string.text_toast_unconn_music);
            }

            if (s != null && !s.isEmpty()) {
                ToastHelper.showToast(new ToastHelper.ToastBuilder(WebActivity.this).text(s), true);
            }
        }
    }


    /**
     * Shown once per install, controlled by the "enteryun" flag checked in loadUrlPage.
     */
    private void showLoginDialog() {
        BDLog.i(TAG, "Showing First Dlalog");
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setStyle(2)
                .setContentText("登录百度网盘，即可将个人百度网盘中的视频内容在电视上打开播放")
                .setSureText("知道了")
                .setCanCancel(true)
                .build();
        dialog.show(getSupportFragmentManager(), "informtag");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBdYunProjectEvent(final BdYunProjectEvent event) {
        if (event.hashCode != hashId) return;
        // Appended unchanged to the remote URL to form the HD quality link.
        String suffixId = "&user=1&origin=player&rand=0e4d5c5ac20582222177cc0bab4242a5db257762&network_type=wifi";
        final String saveUrl = event.url + suffixId;


        final String tempUrl = "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + event.path;
        String mimeType = event.mimeType;

        ArrayList<QualityInfo> qualityInfos = new ArrayList<QualityInfo>();
        qualityInfos.add(new QualityInfo("流畅", tempUrl, "video/m3u8"));
        qualityInfos.add(new QualityInfo("高清", saveUrl, mimeType));

        // The TypeToken keeps the list's element type, so Gson writes each QualityInfo as a JSON
        // object in an array.
        Gson gson = new Gson();
        final String qulitys = gson.toJson(qualityInfos, new com.google.gson.reflect.TypeToken<ArrayList<QualityInfo>>() {
        }.getType());
        BDLog.i(TAG, "the string: " + qulitys);
        // The HD choice pushes the remote link at once. The smooth choice first asks whether the
        // TV helper app is alive, because the local M3U8 path needs it.
        if (isPLayHD) {
            //如果用户选择了高清播放直接请求播放
            client.requestProjection(qulitys, vedioID, id,
                    mHomeUrl, saveUrl, event.mimeType,
                    new WebProjectListener(event.mimeType),
                    corsTitle, "个人百度云", bdYunType);
            BDLog.i(TAG, "HD with: " + saveUrl + " : " + event.mimeType);

        } else {
            client.requestTVAlive(new RooTVHelper.CallBack() {
                @Override
                public void onTvStateChange(boolean isStartAlive) {

                    // With the helper alive, the local playlist is pushed as "video/m3u8" along
                    // with both qualities. Otherwise a dialog offers to install the helper, and
                    // cancel does nothing.
                    if (isStartAlive) {
                        client.requestBdYunProjection(qulitys, vedioID, id,
                                event.path, mHomeUrl, event.url, "video/m3u8",
                                new WebProjectListener("video/m3u8"),
                                corsTitle, "个人百度云", bdYunType);

                    } else {
                        final AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                                .setStyle(1)
                                .setListener(new AlertDialogFragment.OnDialogClickListener() {
                                    @Override
                                    public void onSure() {
                                        client.requestInstallRooTV();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                })
                                .setContentText("流畅播放需要在电视上安装袋鼠电视助手")
                                .setSureText("安装")
                                .setCancelText("取消")
                                .build();
                        dialog.show(getSupportFragmentManager(), "install");
                    }

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectEvent(ProjectEvent projectEvent) {
        // Ignores pushes posted by other instances. The empty quality string means no alternative
        // quality list is offered.
        if (projectEvent.hashCode != hashId) return;

        client.requestProjection("", vedioID, id,
                mHomeUrl, projectEvent.url, projectEvent.mimeType,
                new WebProjectListener(projectEvent.mimeType),
                corsTitle, "网页", bdYunType);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowToastEvent(ShowToastEvent event) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(WebActivity.this).text(event.str).duration(event.duration), event.exclusive);
    }

    //-----------------------web_js--------------------------
    @JavascriptInterface
    public String isConnectTvClient() {
        return isTvAlive ? "yes" : "no";
    }

    @JavascriptInterface
    public String getMachieState() {
        return "233";
    }

    @JavascriptInterface
    public String isNeedAutoPlay() {
        return "no";
    }

    /**
     * Returns "" instead of null so page scripts always get a string.
     */
    @JavascriptInterface
    public String getCode() {
        return bdYunExtraCode == null ? "" : bdYunExtraCode;
    }

    @JavascriptInterface
    public void getCaptcha(String captcha) {
        BDLog.i(TAG, "getCaptcha: do nothin" + captcha);
    }


    /**
     * Runs on the WebView bridge thread. It records the site for reporting, then handles the
     * sentinels: null re-injects the script and toasts, and "vip" is reported as unsupported.
     */
    @JavascriptInterface
    public void startProjection(String url, String title) {

        if (currentUrl.contains("youku")) {
            ReportHelper.reportWebProjection("youku", "");
        } else if (currentUrl.contains("iqiyi")) {
            ReportHelper.reportWebProjection("iqiyi", "");
        } else if (currentUrl.contains("xiaoheju")) {
            ReportHelper.reportWebProjection("xiaoheju", "");
        }

        if (url == null) {
            toastUriError();
            return;
        } else if (url.equals("vip")) {
            reportWebProjectionFail("该资源暂不支持播放");
            toastCannot();
            return;
        }
        // The 3000 ms debounce applies only while connected; when not connected, each click
        // proceeds and ends in the connect prompt.
        if (isConnected) {
            if ((System.currentTimeMillis() - lastClickTime) < 3000) {
                BDLog.i(TAG, "startProjection can not click in " + 3000 + " mills");
                EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_projecting_wait)));
                return;
            }
            lastClickTime = System.currentTimeMillis();
        }
        // Both ids are the MD5 of the title, so the same title always maps to the same id.
        id = StringUtil.getStringMD5(title);
        vedioID = StringUtil.getStringMD5(title);
        corsTitle = title;
        bdYunType = "gaoqing";
        // An empty path sends the result through ProjectEvent, the plain web push.
        client.request(mHomeUrl, url, title, bdYunType,
                new WebTryProjectListener("", url, title));

    }

    /**
     * HD cloud-drive push. It checks the type from url and title, applies the debounce, then
     * fetches the stream with the page's headers.
     */
    @JavascriptInterface
    public void startHDProjection(String url, String filePath, String title, String referMap) {

        if (url == null) {
            BDLog.e(TAG, "startProjection url is null");
            toastUriError();
            return;
        }

        String mimeType = MimeTypeUtil.autoGetMimeType(url, title);

        if (!isSupportedMimetype(mimeType)) {
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_toast_unsupported_fileformat)));
            return;
        }

        // Unlike startProjection, this debounce applies whether or not a TV is connected.
        if ((System.currentTimeMillis() - lastClickTime) < 3000) {
            BDLog.i(TAG, "startProjection can not click in " + 3000 + " mills");
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_projecting_wait)));
            return;
        }
        lastClickTime = System.currentTimeMillis();
        id = StringUtil.getStringMD5(title);
        vedioID = StringUtil.getStringMD5(title);
        isPLayHD = true;
        ReportHelper.reportUserBdProject();
        corsTitle = title;
        bdYunType = "gaoqing";

        String refer = "";
        String cookies = "";
        Map<String, String> refersMap = new HashMap<>();
        BDLog.i(TAG, "startBaiduYunProjection starting");
        try {
            // referMap must be JSON with both "Referer" and "Cookie"; a missing key throws. The
            // catch resets lastClickTime, so the user can retry at once.
            JSONObject jsonObject = new JSONObject(referMap);
            refer = jsonObject.getString("Referer");
            cookies = jsonObject.getString("Cookie");
            BDLog.i(TAG, "startBaiduYunProjection referStr" + refer);
            // The handler runs on this thread in POSTING mode and only starts an asynchronous GET,
            // so the bridge call returns quickly.
            EventBus.getDefault().post(new BaiduyunProjectionEvent(url, filePath, refer, cookies, title, hashId));
        } catch (Exception e) {
            BDLog.i(TAG, "startBaiduYunProjection Exception");
            BDLog.e(TAG, e.toString());
            lastClickTime = 0;
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_toast_projection_fail)));
        }


    }

    /**
     * Same flow as startHDProjection, but isPLayHD false and "liuchang" send the result down the
     * smooth local-playlist branch in handleBdYunProjectEvent.
     */
    @JavascriptInterface
    public void startBaiduYunProjection(final String url, String filePath,
                                        String title, final String referMap) {


        BDLog.i(TAG, "startBaiduYunProjection url" +
                url + " title:" + title);


        if (url == null) {
            BDLog.e(TAG, "startBaiduYunProjection url is null");
            toastUriError();
            return;
        }

        String mimeType = MimeTypeUtil.autoGetMimeType(url, title);

        if (!isSupportedMimetype(mimeType)) {
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_toast_unsupported_fileformat)));
            return;
        }

        if ((System.currentTimeMillis() - lastClickTime) < 3000) {
            BDLog.i(TAG, "startProjection can not click in " + 3000 + " mills");
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_projecting_wait)));
            return;
        }
        lastClickTime = System.currentTimeMillis();
        id = StringUtil.getStringMD5(title);
        vedioID = StringUtil.getStringMD5(title);
        isPLayHD = false;
        bdYunType = "liuchang";
        ReportHelper.reportUserBdProject();
        corsTitle = title;


        String refer = "";
        String cookies = "";
        Map<String, String> refersMap = new HashMap<>();
        BDLog.i(TAG, "startBaiduYunProjection starting");
        try {
            JSONObject jsonObject = new JSONObject(referMap);
            refer = jsonObject.getString("Referer");
            cookies = jsonObject.getString("Cookie");
            BDLog.i(TAG, "startBaiduYunProjection referStr" + refer);
            EventBus.getDefault().post(new BaiduyunProjectionEvent(url, filePath, refer, cookies, title, hashId));
        } catch (Exception e) {
            BDLog.i(TAG, "startBaiduYunProjection Exception");
            BDLog.e(TAG, e.toString());
            lastClickTime = 0;
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent(getString(R.string.text_toast_projection_fail)));
        }


    }


    @JavascriptInterface
    public void setLoginState(String state) {
        if (state.equals("yes")) {
        }
    }

    @JavascriptInterface
    public String bdYunIsLogin() {

        return "no";
    }

    @JavascriptInterface
    public void currentState(String state) {
        BDLog.i(TAG, "Current State is ;" + state);
    }

    @JavascriptInterface
    public String getCookies() {
        BDLog.i(TAG, "getting cookiess");
        // Returns the WebView's cookies for the last finished page; CookieManager gives null when
        // there are none.
        return CookieManager.getInstance().getCookie(currentUrl);

    }


    @JavascriptInterface
    public void setCookies(String cookies) {
        BDLog.i(TAG, "gstting cookiess");
        // Cookies from page scripts are accepted only while the current page passes isBaiduPage,
        // and they are always stored for the cloud-drive host.
        if (!isBaiduPage(currentUrl)) {
            return;
        }
        CookieManager.getInstance().setCookie("pan.baidu.com", cookies);

        // From API 21, flush writes the cookies to storage at once instead of waiting for the
        // WebView to sync them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
    }

    /** True for a page on baidu.com or its subdomains, the only pages given the cloud drive's cookies. */
    static boolean isBaiduPage(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("baidu.com") || host.endsWith(".baidu.com"));
    }

    @JavascriptInterface
    public void setWebTitle(String title) {
        // Ignores the WebView's built-in error page title. The event moves the update to the main
        // thread, because bridge calls arrive on a worker thread.
        if (title.compareTo("Webpage not available") != 0)
            EventBus.getDefault().post(new ChangeTitleEvent(title));
    }


}
