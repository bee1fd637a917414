/*
 * Runs a WebView that opens a cloud-drive link, injects a page script, and lets that script drive
 * playback of the chosen file on a device reached through IPCClient. The script calls back through
 * the JavascriptInterface methods, which run off the main thread, so each of them posts an
 * EventBus event and the @Subscribe handlers do the UI work on the main thread. A TinyMachine that
 * is shared statically steps through locate, save and play, and each state entry posts a
 * StateEvent that animates a three-step progress panel. Playback begins either from a direct URL
 * or from an M3U8 playlist that is downloaded over HTTP and written to a file. Success opens
 * TelecontrollerActivity, while failures, timeouts and a lost connection show error rows and are
 * reported through ReportHelper.
 */
package com.baidu.roocontroller.activity;

import de.halfbit.tinymachine.StateHandler;
import de.halfbit.tinymachine.TinyMachine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocontroller.ipc.ConnectListener;
import com.baidu.roocontroller.ipc.IPCClient;
import com.baidu.roocontroller.ipc.ProjectListener;
import com.baidu.roocontroller.ipc.SeeInstallMethodClientHandler;
import com.baidu.roocontroller.ipc.SupportKeyControlListener;
import com.baidu.roocontroller.ipc.TryProjectListener;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.BitmapUtil;
import com.baidu.roocontroller.utils.FileUtil;
import com.baidu.roocontroller.utils.JsHolder;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.StringUtil;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.webprocessbar.WebProcessBarPresenter;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DebugUtil;
import com.baidu.roocore.utils.HttpClient;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mortar.bundler.BundleServiceRunner;

import net.grandcentrix.tray.AppPreferences;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * A WebView screen that walks the user from a shared link to playback on the connected device. It
 * keeps its progress in the static state machine and in a set of Boolean flags.
 */
public class BDYunWebActivity extends SIBaseActivity {

    /**
     * DONE, FAIL and ACCOUNT_REQUIRE are the event strings given to stateMachine.fireEvent, and
     * the StateMachineHandler methods compare them with equals.
     */
    static final String DONE = "DONE";

    static final String FAIL = "FAIL";

    static final String ACCOUNT_REQUIRE = "PLSLOGIN";

    /**
     * Given to the STATE_ENTER handler, this leads to STATE_LOGININ, whereas ACCOUNT_REQUIRE in
     * that state leads to STATE_FINDRESOURCE.
     */
    static final String FIRST = "first";

    /**
     * The lowercase values from here through SHOULD_LOGIN are the states that
     * handleSetCurrentStateEvent switches on. PROJECT_TIMEOUT, RES_UNABLE and INTERFACE_ERROR are
     * also passed as failure reasons to ReportHelper.
     */
    static final String LOGIN_SUC = "login_suc";

    static final String LOC_SUC = "loc_suc";

    static final String SAVE_SUC = "save_suc";

    static final String SAVE_FAIL = "save_fail";

    static final String RES_UNABLE = "res_unable";

    static final String LOC_FAIL = "loc_fail";

    static final String START_TIMELOG = "start_timelog";

    static final String REACH_SUC = "reach_suc";

    static final String PROJECT_TIMEOUT = "project_timeout";

    static final String REACH_FAIL = "reach_fail";

    static final String INTERFACE_ERROR = "interface_error";

    static final String SHOULD_LOGIN = "should_login";

    /**
     * Keys shared by the intent extras from startActivity, by onSaveInstanceState and by
     * parseParam, so the same Bundle layout works for a fresh launch and for a restore.
     */
    public static final String LOAD_URL = "LOAD_URL";

    public static final String MODEL_NAME = "MODEL_NAME";

    public static final String PIC_URL = "PIC_URL";

    public static final String ID = "ID";

    public static final String CODE = "CODE";

    public static final String TITLE = "TITLE";

    public static final String ISPLAYHD = "ISPLAYHD";

    /**
     * Static, and overwritten by BDYunWebViewClient each time a page finishes. The getCookies and
     * setCookies bridge methods check it before they touch the cookie jar.
     */
    public static String currentUrl = "";

    private static final String TAG = "BDYunWebActivity";

    private String modelName;

    private String url;

    private String picUrl;

    private String id;

    private String code;

    private String title;

    /**
     * Set by loadUrlPage. It is the target of onClickHome and the page argument passed to every
     * client.request and requestProjection call.
     */
    private String homeUrl;

    private String normalUrl;

    private String normalmimeType;

    private String HDUrl;

    private String HDmimeType;

    /**
     * True only after WebConnectListener.onConnectSuc and cleared on onConnectLost. onClickRePlay
     * uses it to choose between replaying here and reconnecting.
     */
    private Boolean isCouldReStart = false;

    /**
     * Returned to the page script as "yes"/"no" by isNetworking. Connect failures and lost
     * connections clear it.
     */
    private Boolean currentConnectable = true;

    private Boolean isPlayWithHD = true;

    /**
     * Once true, handleSetCurrentStateEvent ignores every state, and showErrorNotFound and
     * showProjectionFailed do nothing. No method in this class sets it back to false.
     */
    private Boolean isInErrorCondition = false;

    /**
     * Guards reportOpenYunLink, so it runs once per activity instance even though loadUrlPage can
     * run again from onNewIntent or replay.
     */
    private Boolean isFirstReportOpenYunLink = false;

    /**
     * Set by handleProjectionSuccessEvent. The 15 s and 30 s timers read it to decide whether to
     * show a failure.
     */
    private Boolean isProjectioningSuccessed = false;

    /**
     * Set whenever a failure reason has been reported, so that leaving the screen does not add a
     * second "user_exit" failure.
     */
    private Boolean isHaveReportedFailed = false;

    /**
     * Ensures reportYunCaptchaAppear runs only on the first "startCap". startProjection also reads
     * it to report that a captcha was passed.
     */
    private Boolean isHaveGetCaptchas = false;

    /**
     * Starts true and is cleared on REACH_SUC. While it stays true, back or close counts as a user
     * exit from an unfinished projection.
     */
    private Boolean isInProjectOperation = true;

    /**
     * MD5 of a URL, computed in startProjection or startBaiduYunProjection and sent to
     * requestProjection as the video id.
     */
    private String vedioID = "";

    private String bdYunType = "tuijian";

    /**
     * Static so that the static StateMachineHandler can read the current state. Each onCreate
     * replaces it with a new machine in STATE_ENTER.
     */
    private static TinyMachine stateMachine;

    private WebView webView;

    private FrameLayout webContainer;

    private IPCClient client;

    /**
     * State numbers used by the machine and compared by getMachieState. Value 6 is not defined,
     * and STATE_PROJECT is reached only by DONE from STATE_PLAYFILE.
     */
    private static final int STATE_ENTER = 0;

    private static final int STATE_LOGININ = 1;

    private static final int STATE_FINDRESOURCE = 2;

    private static final int STATE_STOREFILE = 3;

    private static final int STATE_PLAYFILE = 4;

    private static final int STATE_PROJECT = 5;

    private static final int STATE_DISCONNECT = 7;

    /**
     * Prefix of the login page. loadUrlPage appends the URL-encoded target link so that login
     * returns to it.
     */
    final String directLogin = "https://wappass.baidu.com/passport?login&authsite=1&tpl=netdisk&display=mobile&u=";

    /**
     * Prefix of the registration page, used by the dialog in showRegisterDialog with the encoded
     * target link appended.
     */
    final String directReg  = "https://wappass.baidu.com/passport/reg?clientfrom=&adapter=0&ssid=&from=&authsite=1&bd_page_type=&uid=1504857888926_220&pu=&tpl=netdisk&u=";

    /**
     * Host whose cookies the bridge methods read and write through CookieManager.
     */
    String panurl = "pan.baidu.com";

    /**
     * Makes getTargetUrl hand out the target link only on its first call.
     */
    boolean alreadyReload = false;

    private ImageView imageViewCloud;
    private ImageView imageViewTV;
    private ImageView refreshView1;
    private ImageView refreshView2;
    private ImageView refreshView3;
    private ImageView imageViewok1;
    private ImageView imageViewok2;
    private ImageView imageViewok3;
    private ImageView imageViewfail1;
    private ImageView imageViewfail2;
    private ImageView imageViewfail3;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView1_2;
    private TextView textView2_2;
    private TextView textView3_2;
    private LinearLayout textLinear2;
    private LinearLayout textLinear3;
    private RelativeLayout disconnectedLayout;
    private FrameLayout projectingLayout;
    private LinearLayout weblayout;
    private AppPreferences appPreferences;
    private RelativeLayout toolBarLayout;

    /**
     * Static and captured from the WebView on a fresh launch only. It is restored after the
     * desktop agent is used, and it is set for cloud-drive links.
     */
    private static String defaultUserAgent;

    /**
     * Desktop browser agent that handleChangeUserAgentEvent switches in before reloading a
     * file-view page.
     */
    private static final String baiduyunUserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36";

    private ImageView imageView;

    private ImageView backButton;

    private ImageView nextButton;

    private ImageView refreshButton;

    private ImageView homeButton;

    /**
     * Start of the timing shown in the projection-time report. It is reset in onCreate, in each
     * loadUrlPage and on START_TIMELOG.
     */
    private long startTime;

    /**
     * Exposed through the Mortar scope in getSystemService so that views can look it up. The
     * WebChromeClient feeds it load progress.
     */
    private final WebProcessBarPresenter webProcessBarPresenter
            = new WebProcessBarPresenter();

    /**
     * Only logs connect and disconnect.
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name,
                IBinder service) {
            BDLog.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BDLog.i(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Starts the screen for a result with request code 111. Each argument goes into an extra under
     * the matching key, and the slide-in transition is applied to the caller.
     */
    public static void startActivity(Activity context, String mid, String url, String picUrl,
            String id, String code,String title, Boolean isPlayWithHD) {
        Intent intent = new Intent(context, BDYunWebActivity.class);
        intent.putExtra(LOAD_URL, url);
        intent.putExtra(PIC_URL, picUrl);
        intent.putExtra(MODEL_NAME, mid);
        intent.putExtra(ID, id);
        intent.putExtra(CODE, code);
        intent.putExtra(TITLE,title);
        intent.putExtra(ISPLAYHD, isPlayWithHD);
        context.startActivityForResult(intent, 111);
        context.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.activity_no_anim);
    }

    /**
     * Reacts to each state entry, which StateMachineHandler.onEntryStateANY posts.
     * STATE_FINDRESOURCE and STATE_STOREFILE each advance the machine after 500 ms by themselves,
     * so the progress panel moves on even without DONE events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStateEvent(StateEvent event) {
        Animation animation, animation1;
        switch (event.state) {
            case STATE_LOGININ:
                ReportHelper.reportYunSignPage(id+"+"+title);
                break;
            case STATE_FINDRESOURCE:
                // The second scale animation started on textView1 replaces the first. Hiding
                // disconnectedLayout matters when onClickRePlay re-enters this state after a
                // disconnect.
                animation = AnimationUtils.loadAnimation(BDYunWebActivity.this, R.anim.text_scale);
                textView1.startAnimation(animation);
                disconnectedLayout.setVisibility(View.INVISIBLE);
                animation1 = AnimationUtils.loadAnimation(BDYunWebActivity.this, R.anim.text_scale);
                textView1.startAnimation(animation1);
                textView1.setTextColor(Color.WHITE);
                // After 500 ms the machine moves to STATE_STOREFILE. A LOC_SUC arriving later
                // finds the state already changed and fires nothing.
                new CountDownTimer(500, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        stateMachine.transitionTo(STATE_STOREFILE);
                    }
                }.start();
                break;
            case STATE_STOREFILE:
                animation = AnimationUtils.loadAnimation(BDYunWebActivity.this,
                        R.anim.text_back_scale);
                textView1.startAnimation(animation);
                animation1 = AnimationUtils.loadAnimation(BDYunWebActivity.this, R.anim.text_scale);
                textView2.startAnimation(animation1);
                // The margins change relative to their current values: textView2_2 moves down 25
                // px and textLinear3 moves up 25 px. Each entry into this state shifts them again.
                ViewGroup.MarginLayoutParams textViewLayoutParams =
                        (ViewGroup.MarginLayoutParams) textView2_2.getLayoutParams();
                textViewLayoutParams.setMargins(0, textViewLayoutParams.topMargin + 25, 0, 0);
                textView2_2.setLayoutParams(textViewLayoutParams);

                ViewGroup.MarginLayoutParams grouptextViewLayoutParams =
                        (ViewGroup.MarginLayoutParams) textLinear3.getLayoutParams();
                grouptextViewLayoutParams.setMargins(0,
                        grouptextViewLayoutParams.topMargin - 25, 0, 0);
                textLinear3.setLayoutParams(grouptextViewLayoutParams);
                textView2.setTextColor(Color.WHITE);
                textView2_2.setTextColor(Color.WHITE);
                invisiableAndStopAnimation(refreshView1);
                imageViewok1.setVisibility(View.VISIBLE);
                imageViewCloud.setVisibility(View.INVISIBLE);
                imageViewok2.setVisibility(View.INVISIBLE);
                visiableAndRoteAnimation(refreshView2);
                imageViewTV.setVisibility(View.VISIBLE);
                imageViewok3.setVisibility(View.INVISIBLE);
                invisiableAndStopAnimation(refreshView3);

                // After another 500 ms the machine moves to STATE_PLAYFILE, so the whole locate,
                // save, play animation takes about one second.
                new CountDownTimer(500, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        stateMachine.transitionTo(STATE_PLAYFILE);
                    }
                }.start();

                break;
            case STATE_PLAYFILE:
                animation = AnimationUtils.loadAnimation(BDYunWebActivity.this,
                        R.anim.text_back_scale);
                textView2.startAnimation(animation);
                animation1 = AnimationUtils.loadAnimation(BDYunWebActivity.this, R.anim.text_scale);
                textView3.startAnimation(animation1);
                // Slides the step-two caption from 1 px to -24 px over 500 ms. setFillAfter keeps
                // it at the end position after the animation finishes.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 1, -24);
                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);
                textView2_2.startAnimation(translateAnimation);
                textView3.setTextColor(Color.WHITE);
                invisiableAndStopAnimation(refreshView1);
                imageViewok1.setVisibility(View.VISIBLE);
                imageViewCloud.setVisibility(View.INVISIBLE);
                imageViewok2.setVisibility(View.VISIBLE);
                invisiableAndStopAnimation(refreshView2);
                imageViewTV.setVisibility(View.INVISIBLE);
                imageViewok3.setVisibility(View.INVISIBLE);
                visiableAndRoteAnimation(refreshView3);
                break;
            default:
                break;

            // Reached through WebConnectListener.onConnectLost and handleTransitionStateEvent. It
            // hides the web page and shows the reconnect panel.
            case STATE_DISCONNECT:
                ReportHelper.reportYunProjectionFailed("net_lost");
                isHaveReportedFailed = true;
                weblayout.setVisibility(View.INVISIBLE);
                disconnectedLayout.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Runs the injected script that BDYunWebViewClient prepares. This happens on the main thread,
     * because the static client cannot reach webView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoadJsEvent(LoadBDJsEvent event) {
        webView.loadUrl(event.js);
    }

    /**
     * Builds the Mortar child scope on first lookup, keyed by getScopeName. It provides the bundle
     * runner and the progress presenter, and falls back to the platform for any other name.
     */
    @Override
    public Object getSystemService(String name) {
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope == null) {
            scope = mortar.MortarScope.buildChild(getApplicationContext()).withService(BundleServiceRunner.SERVICE_NAME,
                    new BundleServiceRunner())
                    .withService(WebProcessBarPresenter.class.getName(), webProcessBarPresenter)
                    .build(getScopeName());
        }
        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }

    /**
     * The order matters: the IPC client and layout come first, then parameters, WebView settings
     * and views. The state machine is created before loadUrlPage, which reads its state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The passive listeners receive connection changes and install-method messages pushed from
        // the IPC side.
        client = new IPCClient(this);
        client.addPassiveRequest(new WebConnectListener());
        client.addPassiveRequest(new SeeInstallMethodClientHandler());
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdyun_webview);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        // The WebView is built with the application context and added to the container by code,
        // which lets onDestroy detach it before it is destroyed.
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView);

        // A restored Bundle holds the same keys as the intent, because onSaveInstanceState writes
        // them.
        parseParam(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        // These named bridge objects are removed from the page's JavaScript scope before this
        // activity's own bridge is added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Remote debugging of web contents needs API 19 or higher. On lower levels it only logs.
        if (DebugUtil.isDebugMode(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                BDLog.i(TAG, "sdk too low");
            }
        }

        BDLog.e(TAG, "code is: " + code);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webProcessBarPresenter.setProcess(newProgress);
            }
        });
        webView.requestFocus();

        // Exposes every @JavascriptInterface method of this activity to page scripts as the object
        // "android".
        webView.addJavascriptInterface(BDYunWebActivity.this, "android");

        BDYunWebViewClient bdYunWebViewClient = new BDYunWebViewClient();
        webView.setWebViewClient(bdYunWebViewClient);
        // The default agent is read on a fresh launch only. After a restore, the static value from
        // the earlier instance is kept and the WebView history is restored.
        if (savedInstanceState == null) {
            defaultUserAgent = webView.getSettings().getUserAgentString();
        } else {
            webView.restoreState(savedInstanceState);
        }

        /*
        Init all the layout
         */
        imageView = (ImageView) findViewById(R.id.video_bk_image);

        loadImage(picUrl);
        TextView titleView = (TextView) findViewById(R.id.textView_title);

        titleView.setText(title);

        backButton = (ImageView) findViewById(R.id.iv_web_back);
        nextButton = (ImageView) findViewById(R.id.iv_web_forward);
        homeButton = (ImageView) findViewById(R.id.iv_web_home);
        refreshButton = (ImageView) findViewById(R.id.iv_web_refresh);
        toolBarLayout = (RelativeLayout) findViewById(R.id.iv_web_layout);
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        homeButton.setEnabled(false);
        refreshButton.setEnabled(false);
        toolBarLayout.setVisibility(View.INVISIBLE);

        refreshView1 = (ImageView) findViewById(R.id.refreshView1);
        refreshView2 = (ImageView) findViewById(R.id.refreshView2);
        refreshView3 = (ImageView) findViewById(R.id.refreshView3);
        visiableAndRoteAnimation(refreshView1);
        imageViewCloud = (ImageView) findViewById(R.id.imageView_cloud);
        imageViewTV = (ImageView) findViewById(R.id.imageView_tv);
        imageViewok1 = (ImageView) findViewById(R.id.imageView_ok1);
        imageViewok2 = (ImageView) findViewById(R.id.imageView_ok2);
        imageViewok3 = (ImageView) findViewById(R.id.imageView_ok3);
        imageViewfail1 = (ImageView) findViewById(R.id.imageView_fail1);
        imageViewfail2 = (ImageView) findViewById(R.id.imageView_fail2);
        imageViewfail3 = (ImageView) findViewById(R.id.imageView_fail3);
        textView1 = (TextView) findViewById(R.id.textView1_1);
        textView2 = (TextView) findViewById(R.id.textView2_1);
        textView3 = (TextView) findViewById(R.id.textView3_1);
        textView1_2 = (TextView) findViewById(R.id.textView1_2);
        textView2_2 = (TextView) findViewById(R.id.textView2_2);
        textView3_2 = (TextView) findViewById(R.id.textView3_2);
        textLinear2 = (LinearLayout) findViewById(R.id.textLinear2);
        textLinear3 = (LinearLayout) findViewById(R.id.textLinear3);
        projectingLayout = (FrameLayout) findViewById(R.id.layout_projecting);
        disconnectedLayout = (RelativeLayout) findViewById(R.id.layout_disconnected);
        weblayout = (LinearLayout) findViewById(R.id.layout_web);
        appPreferences = new AppPreferences(this);


        /*
        Init stateMacine to decide which state to go
         */
        stateMachine = new TinyMachine(new StateMachineHandler(), STATE_ENTER);

        // In STATE_ENTER, ACCOUNT_REQUIRE moves the machine straight to STATE_FINDRESOURCE, which
        // starts the timed progress animation.
        stateMachine.fireEvent(ACCOUNT_REQUIRE);

        loadUrlPage();

        startTime = System.currentTimeMillis();

    }

    /**
     * Reuses this instance for a new link: the extras replace the parameters and the page is
     * loaded again, while the state machine and flags keep their values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseParam(getIntent().getExtras());
        loadUrlPage();

    }

    /**
     * Applies the WebView settings, then loads the target link. It shows the not-found error when
     * the link is empty, and it records the home page and start time.
     */
    private void loadUrlPage(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);

        // Saving passwords can only be switched off here on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // TextUtils.isEmpty treats null and "" alike, so a missing LOAD_URL extra also ends in
        // showErrorNotFound.
        if (TextUtils.isEmpty(url)) {
            showErrorNotFound();
        } else {
            homeUrl=url;
            // Cloud-drive links get the mobile default agent and a fixed mobile home page. Any
            // other link uses itself as home.
            if (url.contains("pan.baidu.com")){
                webView.getSettings().setUserAgentString(defaultUserAgent);
                homeUrl="https://pan.baidu.com/wap/home";
            }
            // In STATE_LOGININ the login page is loaded with the link as its return target. In any
            // other state the link is loaded directly.
            if (stateMachine.getCurrentState() == 1) {
                webView.loadUrl(directLogin + URLEncoder.encode(url));
            }else{
                webView.loadUrl(url);
            }
            startTime = System.currentTimeMillis();

            if(!isFirstReportOpenYunLink){
                isFirstReportOpenYunLink=true;
                ReportHelper.reportOpenYunLink(id+"+"+title);
            }
        }
    }

    /**
     * Picks a message by the first matching word in the text, checked in the order video, image,
     * audio. Text without any of these words, or null text, shows no toast.
     */
    private void showUnConnToast(String text){
        if(text!=null){
            String toastText=null;
            if(text.contains("video")){
                toastText=getString(R.string.text_toast_unconn_video);
            }else if(text.contains("image")){
                toastText=getString(R.string.text_toast_unconn_photo);
            }else if(text.contains("audio")){
                toastText=getString(R.string.text_toast_unconn_music);
            }
            if(toastText!=null&&!toastText.isEmpty()){
                ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(toastText),
                        true);
            }
        }
    }

    /**
     * POSTING mode runs this on the posting thread, which is the HTTP callback thread in
     * handleBaiduyunProjectionEvent. It passes shouldStop so the client knows whether to keep
     * fetching the playlist.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleKeepDragingM3U8Event(KeepDragingM3U8Event event) {
        client.request(event.url, event.originalUrl, event.refer, event.cookie, event.title, event.shouldStop);
    }

    /**
     * Fetches the playlist with the page's referer and cookie, then decides whether to retry, to
     * keep fetching, or to project the file as written. A network failure posts
     * ProjectionFailedEvent.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleBaiduyunProjectionEvent(final BaiduyunProjectionEvent event) {
        BDLog.i(TAG,"BaiduyunProjectionEvent "+event.url);
        HttpClient.instance.get(event.url, event.refer, event.cookie, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BDLog.e(TAG, e.toString());
                EventBus.getDefault().post(new ProjectionFailedEvent());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string, because every branch below needs it.
                String bodyString = response.body().string();
                BDLog.i(TAG,"onResponse response"+response.toString());
                // A 400 whose body mentions transcoding posts the same event again, which issues a
                // new GET with no delay. A 400 with "Bad Request" projects that body without
                // starting a keep-fetching request.
                if(response.code()==400){
                    if(bodyString.contains("be transcoding, please wait and retry")){
                        BDLog.i(TAG,"need retrying");
                        EventBus.getDefault().post(new BaiduyunProjectionEvent(event.url, event.originalUrl, event.refer, event.cookie, event.title));
                        return;
                    }else if(bodyString.contains("Bad Request")){
                        writeFileAndProject(bodyString,event.title,event.originalUrl);
                        return;
                    }
                }
                // In HLS, #EXT-X-ENDLIST marks a finished playlist. Without it, shouldStop is
                // false and the client keeps fetching the playlist; with it, shouldStop is true.
                if (!bodyString.contains("#EXT-X-ENDLIST")) {
                    BDLog.i(TAG, "start a service keep draging resource");
                    EventBus.getDefault().post(new KeepDragingM3U8Event(event.url, event.originalUrl, event.refer, event.cookie, event.title, false));

                } else {
                    EventBus.getDefault().post(new KeepDragingM3U8Event(event.url, event.originalUrl, event.refer, event.cookie, event.title, true));

                }

                BDLog.i(TAG,event.originalUrl);
                // The fetched body is always written and projected after the keep-fetching request
                // is posted, whether or not the playlist was finished.
                writeFileAndProject(bodyString,event.title,event.originalUrl);

            }
        });

    }

    /**
     * Stores the playlist through FileUtil and asks the client to try the link. The resulting path
     * travels inside WebTryProjectListener until onContinue posts StartProjectionEvent.
     */
    public void writeFileAndProject(String bodyString,String title,String url){
        String currentPath = FileUtil.writeM3U8File(getApplicationContext(), bodyString);
        BDLog.i(TAG, "getAbsolutePath " + currentPath);
        client.request(homeUrl, url, title, bdYunType, new WebTryProjectListener(currentPath,url,title));
    }

    /**
     * Starts a 15 s watchdog each time the client lets a projection continue. If no success has
     * arrived by then, it reports PROJECT_TIMEOUT and shows the failure row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectionTimeoutEvent(ProjectionTimeoutEvent event) {
        new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(!isProjectioningSuccessed){
                    ReportHelper.reportYunProjectionFailed(PROJECT_TIMEOUT);
                    isHaveReportedFailed=true;
                    showProjectionFailed();
                }

            }
        }.start();

    }

    /**
     * Overloads the playlist handler by event type. It sends the actual projection request unless
     * the machine is in STATE_DISCONNECT, in which case the request is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaiduyunProjectionEvent(StartProjectionEvent event) {
        if (stateMachine.getCurrentState() != STATE_DISCONNECT)
            client.requestProjection("", vedioID, id, homeUrl, event.url, event.mimeType,
                    new WebProjectListener(event.mimeType), title, "百度云", bdYunType);
    }

    /**
     * Carries the stored file path, the link and the MIME type from
     * WebTryProjectListener.onContinue to the main thread.
     */
    private static class StartProjectionEvent {

        private final String currentPath;

        private final String url;

        private final String mimeType;

        public StartProjectionEvent(String currentPath, String url, String mimeType) {
            this.currentPath = currentPath;
            this.url = url;
            this.mimeType = mimeType;
        }
    }

    private static class ProjectionTimeoutEvent {

    }

    /**
     * One playlist fetch request. handleBaiduyunProjectionEvent re-posts an identical copy when it
     * needs to retry.
     */
    private static class BaiduyunProjectionEvent {

        private final String url;

        private final String originalUrl;

        private final String refer;

        private final String cookie;

        private final String title;

        public BaiduyunProjectionEvent(String url, String originalUrl, String refer,
                String cookie, String title) {
            this.url = url;
            this.originalUrl = originalUrl;
            this.refer = refer;
            this.cookie = cookie;
            this.title = title;

        }

    }

    /**
     * Request for the client to keep fetching a playlist. shouldStop is true once the playlist
     * carries its end tag.
     */
    private static class KeepDragingM3U8Event {

        private final String url;

        private final String originalUrl;

        private final String refer;

        private final String cookie;

        private final String title;

        private final Boolean shouldStop;

        public KeepDragingM3U8Event(String url, String originalUrl, String refer, String cookie,
                String title, Boolean shouldStop) {
            this.url = url;
            this.originalUrl = originalUrl;
            this.refer = refer;
            this.cookie = cookie;
            this.title = title;
            this.shouldStop = shouldStop;
        }

    }

    /**
     * Saves the WebView history, the Mortar bundle and every launch parameter, so that onCreate
     * can rebuild the screen from the Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
        BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
        outState.putString(LOAD_URL, url);
        outState.putString(CODE, code);
        outState.putString(MODEL_NAME, modelName);
        outState.putBoolean(ISPLAYHD, isPlayWithHD);
        outState.putString(ID, id);
        outState.putString(TITLE, title);
        outState.putString(PIC_URL, picUrl);
    }

    /**
     * Releases the IPC client, detaches the WebView from its container before destroying it, and
     * clears the references. System.exit then ends the process, so static fields start fresh on
     * the next launch.
     */
    @Override
    protected void onDestroy() {
        client.destroy();
        webView.removeAllViews();
        webContainer.removeView(webView);
        webView.destroy();
        webView = null;
        webContainer = null;

        super.onDestroy();
        System.exit(0);
    }

    /**
     * Passes pause to the WebView along with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports a user exit only while a projection is still under way and no failure has been
     * reported yet.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isInProjectOperation&&!isHaveReportedFailed) {
            ReportHelper.reportYunProjectionFailed("user_exit");
        }
    }

    /**
     * Same reporting rule as back, then closes the screen.
     */
    public void onClickClose(View view) {
        if (isInProjectOperation&&!isHaveReportedFailed) {
            ReportHelper.reportYunProjectionFailed("user_exit");
        }
        finish();
    }

    public void onClickBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void onClickForward(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void onClickRefresh(View view) {
        webView.reload();
    }

    public void onClickHome(View view) {
        webView.loadUrl(homeUrl);
    }

    /**
     * Opens the connect screen with request code 3 and closes this one.
     */
    public void onClickConnect(View view) {
        ConnectActivity.startActivityForResult(this, 3);
        finish();
    }

    /**
     * With a live connection, this restarts the timed progress chain and reloads the page.
     * Otherwise it behaves like onClickConnect.
     */
    public void onClickRePlay(View view) {
        if (isCouldReStart) {
            stateMachine.transitionTo(STATE_FINDRESOURCE);
            loadUrlPage();

        } else {
            ConnectActivity.startActivityForResult(this, 3);
            finish();
        }
    }

    /**
     * The activity's toString is unique per instance, so each activity gets its own Mortar scope.
     */
    private String getScopeName() {
        return toString();
    }

    /**
     * A null Bundle only logs, which leaves the fields unchanged. getBoolean returns false when
     * ISPLAYHD is absent.
     */
    private void parseParam(Bundle data) {
        if (data == null) {
            BDLog.e(TAG, "content is null");
        } else {
            url = data.getString(LOAD_URL);
            picUrl = data.getString(PIC_URL);
            modelName = data.getString(MODEL_NAME);
            id = data.getString(ID);
            code = data.getString(CODE);
            title = data.getString(TITLE);
            isPlayWithHD = data.getBoolean(ISPLAYHD);
        }
    }

    /**
     * Loads the cover image, sizes the header view to screen width at the image's aspect ratio,
     * and shows a blurred copy. Null or empty URLs are skipped.
     */
    private void loadImage(String url) {
        if (url != null && !url.isEmpty()) {
            GlideApp.with(this.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int innerWidth = resource.getWidth();
                            int innerHeight = resource.getHeight();
                            int outWidth = getResources().getDisplayMetrics().widthPixels;
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = outWidth;
                            // Multiplying before dividing keeps precision. For example, a 1280x720
                            // image on a 1080 px wide screen gives 1080*720/1280 = 607 px, which
                            // is then raised to LocalDisplay.dp2px(192) if that value is larger.
                            params.height = outWidth * innerHeight / innerWidth;
                            int minHeight = LocalDisplay.dp2px(192);
                            if (minHeight > params.height) {
                                params.height = minHeight;
                            }
                            imageView.setLayoutParams(params);
                            // The blur finishes asynchronously. Its result goes through
                            // BlurBitmapEvent, so the bitmap is set on the main thread.
                            BitmapUtil.blurBitmapAsyn(resource,
                                    new BitmapUtil.ICallback() {
                                        @Override
                                        public void onBlurComplete(Bitmap bitmap) {
                                            EventBus.getDefault().post(new BlurBitmapEvent(bitmap));
                                        }
                                    });

                        }
                    });
        }
    }

    /**
     * Marks success, which stops the watchdog timers from showing failure, and reports the elapsed
     * time. It then ticks all three steps and asks whether key control is supported before moving
     * to the remote screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectionSuccessEvent(ProjectionSuccessEvent event) {
        BDLog.i(TAG, "Projection success");
        ReportHelper.reportYunProjectionSuccess(id+"+"+title);
        isProjectioningSuccessed=true;
        client.request(normalUrl, normalmimeType, HDUrl, HDmimeType);
        // Elapsed seconds are truncated when reported, for example 12750 ms gives 12.75, reported
        // as 12.
        double time = (System.currentTimeMillis() - startTime) / 1000.0;
        BDLog.i(TAG, "time is " + time);
        ReportHelper.reportYunProjectionTime((int) time);
        Animation animation = AnimationUtils.loadAnimation(BDYunWebActivity.this,
                R.anim.text_back_scale);
        textView3.startAnimation(animation);
        invisiableAndStopAnimation(refreshView1);
        imageViewok1.setVisibility(View.VISIBLE);
        imageViewCloud.setVisibility(View.INVISIBLE);
        imageViewok2.setVisibility(View.VISIBLE);
        invisiableAndStopAnimation(refreshView2);
        imageViewTV.setVisibility(View.INVISIBLE);
        imageViewok3.setVisibility(View.VISIBLE);
        invisiableAndStopAnimation(refreshView3);
        // The answer arrives through a listener, which posts StartTeleEvent. handleStartTeleEvent
        // then opens the remote-control screen and finishes this one.
        client.request(new SupportKeyControlListener() {
            @Override
            public void getSupportKeyControl(boolean supported) {
                EventBus.getDefault().post(new StartTeleEvent(supported));
            }
        });

        if (isPause()) {
            BDLog.w(TAG, "the webview had paused");
        }
    }

    /**
     * Carries the key-control answer to the main thread.
     */
    private static class StartTeleEvent {

        private boolean supportKeyControl;

        public StartTeleEvent(boolean supportKeyControl) {
            this.supportKeyControl = supportKeyControl;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProjectionFailedEvent(ProjectionFailedEvent event) {
        BDLog.i(TAG, "Projection failed");
        showProjectionFailed();

    }

    /**
     * Lets background code, such as WebConnectListener, change the machine state on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransitionStateEvent(TransitionStateEvent event) {
        stateMachine.transitionTo(event.state);

    }

    /**
     * Advances the machine for progress states while no error has been shown. Each success state
     * fires DONE only if the machine is still in the matching state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSetCurrentStateEvent(SetCurrentStateEvent event) {
        BDLog.i(TAG, "Curren State inform is " + event.state);
        if (!isInErrorCondition) {
            switch (event.state) {
                case START_TIMELOG:
                    startTime = System.currentTimeMillis();
                    break;
                // A login request during locating fires ACCOUNT_REQUIRE, which moves
                // STATE_FINDRESOURCE to STATE_LOGININ.
                case SHOULD_LOGIN:
                    if (stateMachine.getCurrentState() == STATE_FINDRESOURCE) {
                        stateMachine.fireEvent(ACCOUNT_REQUIRE);

                    }
                    break;
                // After a successful login, DONE returns the machine to STATE_FINDRESOURCE and the
                // timed chain starts again.
                case LOGIN_SUC:
                    if (stateMachine.getCurrentState() == STATE_LOGININ) {
                        ReportHelper.reportYunSignSuccess(id+"+"+title);
                        stateMachine.fireEvent(DONE);

                    }
                    break;
                case LOC_SUC:
                    if (stateMachine.getCurrentState() == STATE_FINDRESOURCE) {
                        stateMachine.fireEvent(DONE);
                    }
                    break;

                case SAVE_SUC:
                    if (stateMachine.getCurrentState() == STATE_STOREFILE) {
                        stateMachine.fireEvent(DONE);
                    }
                    break;

                // A save failure freezes progress: it sets the error flag, stops the step-two
                // spinner, and shows a fixed error message in the error colour.
                case SAVE_FAIL:
                    isInErrorCondition = true;
                    invisiableAndStopAnimation(refreshView2);
                    imageViewfail2.setVisibility(View.VISIBLE);
                    textView2_2.setText("网盘没有空间，请先清理网盘");
                    textView2_2.setTextColor(0xFFE06168);
                    textView2_2.setVisibility(View.VISIBLE);
                    break;

                // Both states mark step one as failed and shift the caption and the next row by 25
                // px, the same way showErrorNotFound does.
                case RES_UNABLE:
                case LOC_FAIL:
                    if (event.state.equals(LOC_FAIL)) {
                    }
                    isInErrorCondition = true;
                    invisiableAndStopAnimation(refreshView1);
                    imageViewfail1.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams textViewLayoutParams =
                            (ViewGroup.MarginLayoutParams) textView1_2.getLayoutParams();
                    textViewLayoutParams.setMargins(0, 25, 0, 0);
                    textView1_2.setLayoutParams(textViewLayoutParams);
                    ViewGroup.MarginLayoutParams grouptextViewLayoutParams =
                            (ViewGroup.MarginLayoutParams) textLinear2.getLayoutParams();
                    grouptextViewLayoutParams.setMargins(0,
                            grouptextViewLayoutParams.topMargin - 25, 0, 0);
                    textLinear2.setLayoutParams(grouptextViewLayoutParams);
                    textView1_2.setTextColor(0xFFE06168);
                    textView1_2.setVisibility(View.VISIBLE);
                    break;

                // Reaching the resource starts a 30 s watchdog that shows failure if no success
                // arrives. It also ends the stage that counts as a user exit.
                case REACH_SUC:
                    new CountDownTimer(30000, 10000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            if(!isProjectioningSuccessed){
                                showProjectionFailed();
                            }

                        }
                    }.start();
                    isInProjectOperation = false;

                    ReportHelper.reportSuccessOpenYunResource(id+"+"+title);
                    if (stateMachine.getCurrentState() == STATE_PLAYFILE) {
                        stateMachine.fireEvent(DONE);
                    }
                    break;

                // Marks step three as failed, using the same view changes as showProjectnFailed.
                case REACH_FAIL:
                    isInErrorCondition = true;
                    ViewGroup.MarginLayoutParams textViewLayoutParams3 =
                            (ViewGroup.MarginLayoutParams) textView3_2.getLayoutParams();
                    textViewLayoutParams3.setMargins(0, 25, 0, 0);
                    textView3_2.setLayoutParams(textViewLayoutParams3);
                    invisiableAndStopAnimation(refreshView3);
                    textView3_2.setVisibility(View.VISIBLE);
                    textView3_2.setTextColor(0xFFE06168);
                    imageViewfail3.setVisibility(View.VISIBLE);
                    break;
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartTeleEvent(StartTeleEvent event) {
        TelecontrollerActivity.startActivity(this, "", event.supportKeyControl, false);
        overridePendingTransition(R.anim.activity_sticky_open, R.anim.activity_no_anim);
        finish();
    }

    /**
     * Handles state strings sent by the page through currentState and getCaptcha. It switches
     * between the web layout and the projecting layout, or reports interface errors and closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSetYunStateEvent(SetYunStateEvent event) {
        BDLog.i(TAG, "Current State info is " + event.state);
        switch (event.state) {
            // A captcha needs the user to see the page, so the web layout is shown. The captcha
            // report is sent only on the first occurrence.
            case "startCap":
                projectingLayout.setVisibility(View.INVISIBLE);
                weblayout.setVisibility(View.VISIBLE);
                if(!isHaveGetCaptchas){
                    ReportHelper.reportYunCaptchaAppear();
                }
                isHaveGetCaptchas=true;
                break;
            // Both unable cases mark step three failed and report a reason. They differ only in
            // the reason: INTERFACE_ERROR or RES_UNABLE.
            case "res_unable2":
                showProjectnFailed();
                ReportHelper.reportYunProjectionFailed(INTERFACE_ERROR);
                isHaveReportedFailed=true;
                break;
            case "res_unable":
                showProjectnFailed();
                ReportHelper.reportYunProjectionFailed(RES_UNABLE);
                isHaveReportedFailed=true;
                break;
            // "state1" shows the web page and "state2" shows the projecting panel. startProjection
            // posts "state2" itself.
            case "state1":
                projectingLayout.setVisibility(View.INVISIBLE);
                weblayout.setVisibility(View.VISIBLE);
                break;
            case "state2":
                projectingLayout.setVisibility(View.VISIBLE);
                weblayout.setVisibility(View.INVISIBLE);
                break;
            case "exit":
                finish();
                break;

        }
    }

    /**
     * Marks step three failed and sets the error flag, but keeps the caption text as it is.
     * Compare showProjectionFailed, which sets a fixed text and leaves the flag alone.
     */
    private void showProjectnFailed(){
        isInErrorCondition = true;
        ViewGroup.MarginLayoutParams textViewLayoutParams3 =
                (ViewGroup.MarginLayoutParams) textView3_2.getLayoutParams();
        textViewLayoutParams3.setMargins(0, 25, 0, 0);
        textView3_2.setLayoutParams(textViewLayoutParams3);
        invisiableAndStopAnimation(refreshView3);
        textView3_2.setVisibility(View.VISIBLE);
        textView3_2.setTextColor(0xFFE06168);
        imageViewfail3.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSetBtnStateEvent(SetBtnStateEvent event) {

    }

    /**
     * Toggles the agent. If the desktop agent is active, it restores the default agent without
     * reloading. Otherwise it switches to desktop and reloads event.url. For a file-view page, the
     * first finish reloads it as desktop, and the finish of that reload switches the agent back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeUserAgentEvent(ChangeUserAgentEvent event) {
        if (webView.getSettings().getUserAgentString().equals(baiduyunUserAgent)) {
            BDLog.i(TAG, "agent is bd change to default " + event.agent);
            webView.getSettings().setUserAgentString(defaultUserAgent);

        } else {
            BDLog.i(TAG, "agent is origin, needs to change " + event.agent);

            webView.getSettings().setUserAgentString(baiduyunUserAgent);
            webView.loadUrl(event.url);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBlurBitmapEvent(BlurBitmapEvent event) {
        imageView.setImageBitmap(event.bitmap);
    }

    /**
     * Posted by BDYunWebViewClient after each page finish, with flags copied from canGoBack and
     * canGoForward.
     */
    private static class SetBtnStateEvent {

        private boolean backEnabled = false;

        private boolean forwardEnabled = false;

        private boolean isBackEnabled() {
            return backEnabled;
        }

        private void setBackEnabled(boolean backEnabled) {
            this.backEnabled = backEnabled;
        }

        private boolean isForwardEnabled() {
            return forwardEnabled;
        }

        private void setForwardEnabled(boolean forwardEnabled) {
            this.forwardEnabled = forwardEnabled;
        }
    }

    /**
     * A progress state name that handleSetCurrentStateEvent compares against the lowercase
     * constants.
     */
    private static class SetCurrentStateEvent {

        private String state;

        public SetCurrentStateEvent(String state) {
            this.state = state;
        }
    }

    /**
     * A raw state string from the page script for handleSetYunStateEvent.
     */
    private static class SetYunStateEvent {

        private String state;

        public SetYunStateEvent(String state) {
            this.state = state;
        }
    }

    /**
     * A target state number for handleTransitionStateEvent.
     */
    private static class TransitionStateEvent {

        private int state;

        public TransitionStateEvent(int state) {
            this.state = state;
        }
    }

    private static class ProjectionFailedEvent {

    }

    /**
     * Posted on every state entry. It carries the state number that handleStateEvent switches on.
     */
    private static class StateEvent {

        final int state;

        public StateEvent(int state) {
            this.state = state;
        }
    }

    /**
     * The file-view page to reload and the agent it asks for. Only the URL decides the behaviour.
     */
    private static class ChangeUserAgentEvent {

        final String url;

        final String agent;

        ChangeUserAgentEvent(String url, String agent) {
            this.url = url;
            this.agent = agent;
        }
    }

    private static class ProjectionSuccessEvent {

        private final String mimeType;

        private ProjectionSuccessEvent(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * The TinyMachine handlers. Each event method moves one step on DONE or ACCOUNT_REQUIRE and
     * ignores any other event. Transitions fire onEntryStateANY, which forwards the new state to
     * the UI.
     */
    public static class StateMachineHandler {

        /**
         * Reads the static machine instead of taking it as a parameter, which is why stateMachine
         * is static.
         */
        @StateHandler(state = StateHandler.STATE_ANY, type = StateHandler.Type.OnEntry)
        public void onEntryStateANY() {
            EventBus.getDefault().post(new StateEvent(stateMachine.getCurrentState()));
        }

        /**
         * Sets the path after launch: FIRST goes to login, ACCOUNT_REQUIRE goes straight to
         * locating.
         */
        @StateHandler(state = STATE_ENTER)
        public void onEventStateEnter(String event, TinyMachine stateMachine) {
            if (FIRST.equals(event)) {
                stateMachine.transitionTo(STATE_LOGININ);

            } else if (ACCOUNT_REQUIRE.equals(event)) {
                stateMachine.transitionTo(STATE_FINDRESOURCE);

            }
        }

        @StateHandler(state = STATE_LOGININ)
        public void onEventStateLogIn(String event, TinyMachine stateMachine) {
            BDLog.i(TAG, "A State with " + event);
            if (DONE.equals(event)) {
                    stateMachine.transitionTo(STATE_FINDRESOURCE);
            }
        }

        /**
         * From locating, DONE moves on to saving, and ACCOUNT_REQUIRE goes back to login.
         */
        @StateHandler(state = STATE_FINDRESOURCE)
        public void onEventStateFindRes(String event, TinyMachine stateMachine) {
            BDLog.i(TAG, "A State with " + event);
            if (DONE.equals(event)) {
                    stateMachine.transitionTo(STATE_STOREFILE);
            } else if (ACCOUNT_REQUIRE.equals(event)) {
                stateMachine.transitionTo(STATE_LOGININ);
            }
        }

        /**
         * FAIL is accepted in this state but causes no transition.
         */
        @StateHandler(state = STATE_STOREFILE)
        public void onEventStateStoreFile(String event, TinyMachine stateMachine) {
            BDLog.i(TAG, "A State with " + event);
            if (DONE.equals(event)) {
                stateMachine.transitionTo(STATE_PLAYFILE);
            } else if (FAIL.equals(event)) {

            }
        }

        /**
         * DONE leads to STATE_PROJECT, which has no handler of its own, so later events in that
         * state go nowhere.
         */
        @StateHandler(state = STATE_PLAYFILE)
        public void onEventStatePlayFile(String event, TinyMachine stateMachine) {
            BDLog.i(TAG, "A State with " + event);
            if (DONE.equals(event)) {
                stateMachine.transitionTo(STATE_PROJECT);
            } else if (FAIL.equals(event)) {

            }
        }

    }

    /**
     * Receives connection changes pushed through IPCClient. It updates the flags that replay and
     * isNetworking read, and a lost connection sends the machine to STATE_DISCONNECT.
     */
    private class WebConnectListener implements ConnectListener {

        @Override
        public void onConnectSuc(String mid, boolean canWifiConfig) {
            BDLog.i("panbo", "suc");
            modelName = mid;
            isCouldReStart = true;
            currentConnectable = true;
        }

        @Override
        public void onConnectFailed(String reason) {
            BDLog.i("panbo", "fail");
            currentConnectable = false;

        }

        @Override
        public void onConnectLost(String reason) {
            BDLog.i("panbo", "Connection Lost!!! ");
            isCouldReStart = false;
            currentConnectable = false;
            EventBus.getDefault().post(new TransitionStateEvent(STATE_DISCONNECT));

        }
    }

    /**
     * Listens to a trial request for one link. It holds the stored file path, the link and the
     * title so that a go-ahead can start the real projection.
     */
    private class WebTryProjectListener implements TryProjectListener {

        private String path;

        private String url;

        private String title;

        public WebTryProjectListener(String path,String url,String title){
            this.path=path;
            this.url=url;
            this.title=title;
        }

        /**
         * The go-ahead starts the 15 s timeout watchdog and posts the projection request to the
         * main thread.
         */
        @Override
        public void onContinue(String mimeType) {
            BDLog.i(TAG,"path : "+path);
            BDLog.i(TAG,"url : "+url);
            BDLog.i(TAG,"title : "+title);
            BDLog.i(TAG,"mimeType : "+mimeType);
            EventBus.getDefault().post(new ProjectionTimeoutEvent());
            EventBus.getDefault().post(new StartProjectionEvent(path, url, mimeType));
        }

        @Override
        public void onTrying() {
            EventBus.getDefault().post(new ProjectionUtil.ToastEvent("正在重试连接，请稍等"));
        }

        /**
         * Shows a toast chosen by the words in the failed URL, then asks for a connect flow
         * through ProjectionUtil.StartConnectEvent.
         */
        @Override
        public void onFailed(String url) {
            showUnConnToast(url);
            EventBus.getDefault().post(new ProjectionUtil.StartConnectEvent());
        }
    }

    /**
     * Turns the client's projection outcome into success or failure events for the main thread,
     * and keeps the MIME type for the success event.
     */
    private class WebProjectListener implements ProjectListener {

        private String mimeType;

        public WebProjectListener(String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public void onSuccess() {
            EventBus.getDefault().post(new ProjectionSuccessEvent(mimeType));
        }

        @Override
        public void onFailed() {
            EventBus.getDefault().post(new ProjectionFailedEvent());
        }

        /**
         * Only logs. UNSUPPORT and UNREADY log errors, and any other result is logged as success.
         */
        @Override
        public void onResult(int result) {
            switch (result) {
                case ControllerManager.UNSUPPORT:
                    BDLog.e(TAG, "try projection unsupport");
                    break;
                case ControllerManager.UNREADY:
                    BDLog.e(TAG, "try projection not ready");
                    break;
                default:
                    BDLog.i(TAG, "try projection success");
                    break;
            }
        }
    }

    @JavascriptInterface
    public String getCookies() {
        BDLog.i(TAG, "getting cookiess");
        // Only the cloud drive's own pages get its cookies, as in WebActivity.setCookies.
        if (!WebActivity.isBaiduPage(currentUrl)) {
            return null;
        }
        // CookieManager returns null when the jar holds nothing for this host, and the page
        // receives that null.
        return CookieManager.getInstance().getCookie(panurl);
    }

    /**
     * Gives the page script a word for the current step: state 2 is "locating", 3 is "saving", 4
     * is "resourcing", and every other state, including login and disconnect, is "unimportant".
     */
    @JavascriptInterface
    public String getMachieState() {
        BDLog.i(TAG, "getting cookiess");
        return stateMachine.getCurrentState()==2?"locating":(stateMachine.getCurrentState()==3?"saving":(stateMachine.getCurrentState()==4?"resourcing":"unimportant"));
    }

    @JavascriptInterface
    public String isNeedAutoPlay(){
       return "yes";
    }


    /**
     * Reports the connection flag that WebConnectListener keeps.
     */
    @JavascriptInterface
    public String isNetworking(){
        return currentConnectable?"yes":"no";
    }

    /**
     * Writes only when the last finished page passes the same check as getCookies. On API 21 and
     * above, flush pushes the cookie to storage at once.
     */
    @JavascriptInterface
    public void setCookies(String cookies) {
        BDLog.i(TAG, "setting cookiess");
        if (!WebActivity.isBaiduPage(currentUrl)) {
            return;
        }
        CookieManager.getInstance().setCookie(panurl, cookies);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Returns "yes" only when the host's cookie string contains all three names checked; a null
     * cookie gives "no".
     */
    @JavascriptInterface
    public String bdYunIsLogin() {
        String cookie =  CookieManager.getInstance().getCookie(panurl);
        return cookie!=null&&cookie.contains("BDUSS")&&cookie.contains("SCRC")&&cookie.contains("STOKEN")?"yes":"no";
    }

    /**
     * Gives the page the CODE extra, with "" in place of null.
     */
    @JavascriptInterface
    public String getCode() {
        return code!=null?code:"";
    }

    @JavascriptInterface
    public void setWebTitle(String title) {
        BDLog.i(TAG, "setWebTitle:" + title);
    }

    /**
     * Gives the page the target link on the first call only. Every later call returns "", which
     * stops the script from loading the link again.
     */
    @JavascriptInterface
    public String getTargetUrl() {
        String url = "";
        if (alreadyReload) {

        } else {
            alreadyReload = true;
            url = this.url;
        }
        return url;
    }

    /**
     * Bridge methods run on a WebView background thread, so the state string is posted to
     * handleSetYunStateEvent on the main thread.
     */
    @JavascriptInterface
    public void currentState(String state) {
        BDLog.i(TAG, "panbo ;" + state);
        EventBus.getDefault().post(new SetYunStateEvent(state));
    }

    /**
     * Captcha notices use the same path as currentState, so "startCap" and the other strings go
     * through handleSetYunStateEvent.
     */
    @JavascriptInterface
    public void getCaptcha(String string) {
        BDLog.i(TAG, "getCaptcha: "+string);
        EventBus.getDefault().post(new SetYunStateEvent(string));
    }

    /**
     * Starts a direct projection of a link from the page. It shows the projecting panel, reports
     * the start, and tries the link with an empty file path.
     */
    @JavascriptInterface
    public void startProjection(String url, String title) {
        if(url==null){
            BDLog.e(TAG,"startProjection url is null");
        }else{
            // Hashes the launch link, not the page's url argument, so every direct projection from
            // this screen gets the same video id.
            vedioID = StringUtil.getStringMD5(this.url);
            BDLog.e(TAG,"startProjection uwith "+url);
            EventBus.getDefault().post(new SetYunStateEvent("state2"));
            if(isHaveGetCaptchas){
                ReportHelper.reportPassYunCaptcha();
            }
            ReportHelper.reportRecBdProject();
            client.request(homeUrl, url, title, bdYunType, new WebTryProjectListener("",url,this.title));
        }

    }

    /**
     * Starts a playlist-based projection. The jsonObject argument must hold "Referer" and "Cookie"
     * strings; a parse error or a missing key posts ProjectionFailedEvent.
     */
    @JavascriptInterface
    public void startBaiduYunProjection(String url, String originUrl, String title, String jsonObject) {
        // Firing DONE in STATE_PLAYFILE moves the machine to STATE_PROJECT before any fetching
        // starts.
        if (stateMachine.getCurrentState() == STATE_PLAYFILE) {
            stateMachine.fireEvent(DONE);
        }
        BDLog.i(TAG,"startBaiduYunProjection url"+url+" title:"+title+"originUrl"+originUrl);
        if(url==null){
            BDLog.e(TAG,"startBaiduYunProjection url is null");
        }else{
            // Here the id is hashed from the playlist link itself, unlike startProjection.
            vedioID=StringUtil.getStringMD5(url);
            Map<String, String> dicts = new HashMap<>();
            BDLog.i(TAG,"startBaiduYunProjection starting");
            try {
                JSONObject json=new JSONObject(jsonObject);
                String referer=json.getString("Referer");
                String cookie=json.getString("Cookie");
                // Hands the fetch to handleBaiduyunProjectionEvent, which runs in POSTING mode on
                // this bridge thread and starts an async HTTP call.
                EventBus.getDefault().post(new BaiduyunProjectionEvent(url, originUrl, referer, cookie, title));

            }catch (Exception e){
                BDLog.e(TAG,e.toString());
                EventBus.getDefault().post(new ProjectionFailedEvent());
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and explains that an account is needed. Its register
     * link loads the registration page with the target link encoded as the return address.
     */
    private void showRegisterDialog() {
        BDLog.i(TAG, "Showing First Dlalog");
        new AlertDialogFragment.Builder()
                .setStyle(3)
                .setContentText("点播该资源需要登录云盘账号。\n登录一次即可畅享所有资源。")
                .setCanCancel(false)
                .setSureText("知道了")
                .setAppendContent("还没有账号？", "快捷注册", new AlertDialogFragment.OnRecommendClickListenter() {
                    @Override
                    public void acceptReco() {
                        webView.loadUrl(directReg+URLEncoder.encode(url));
                    }

                })
                .build()
                .show(getSupportFragmentManager(), "informtag");
    }

    /**
     * Marks step one as failed once: the error flag blocks repeat calls and later progress states.
     */
    private void showErrorNotFound() {
        if (!isInErrorCondition) {
            isInErrorCondition = true;
            invisiableAndStopAnimation(refreshView1);
            imageViewfail1.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams textViewLayoutParams =
                    (ViewGroup.MarginLayoutParams) textView1_2.getLayoutParams();
            textViewLayoutParams.setMargins(0, 25, 0, 0);
            textView1_2.setLayoutParams(textViewLayoutParams);
            ViewGroup.MarginLayoutParams grouptextViewLayoutParams =
                    (ViewGroup.MarginLayoutParams) textLinear2.getLayoutParams();
            grouptextViewLayoutParams.setMargins(0,
                    grouptextViewLayoutParams.topMargin - 25, 0, 0);
            textLinear2.setLayoutParams(grouptextViewLayoutParams);
            textView1_2.setTextColor(0xFFE06168);
            textView1_2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks step three as failed with a fixed text. It does nothing after any error has already
     * been shown, and it does not set the error flag itself.
     */
    private void showProjectionFailed() {
        if (!isInErrorCondition) {
            ViewGroup.MarginLayoutParams textViewLayoutParams =
                    (ViewGroup.MarginLayoutParams) textView3_2.getLayoutParams();
            textViewLayoutParams.setMargins(0, 25, 0, 0);
            textView3_2.setLayoutParams(textViewLayoutParams);
            invisiableAndStopAnimation(refreshView3);
            textView3_2.setText("投屏失败，请重试");
            textView3_2.setVisibility(View.VISIBLE);
            textView3_2.setTextColor(0xFFE06168);
            imageViewfail3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the view and spins it one full turn per second around its centre, repeating until
     * invisiableAndStopAnimation clears it.
     */
    private void visiableAndRoteAnimation(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        // 设置变化的过程是线性的
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    /**
     * Clearing the animation first stops an INFINITE rotation that would otherwise keep running on
     * a hidden view.
     */
    private void invisiableAndStopAnimation(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setVisibility(View.INVISIBLE);
    }


    /**
     * Static, so it has no reference to the activity. It reaches the activity only through
     * EventBus events and the static currentUrl.
     */
    private static class BDYunWebViewClient extends WebViewClient {


        /**
         * Prefixes the stored script with "javascript:" so that loadUrl runs it in the current
         * page.
         */
        private void startLoadJS() {
            EventBus.getDefault().post(new LoadBDJsEvent("javascript:" + JsHolder.INSTANCE.getJs("yunjs")));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            BDLog.i(TAG, "onPageStarted: " + url);
        }

        /**
         * After each page, it records the URL for the cookie checks, posts back and forward
         * availability, asks for the desktop agent on file-view pages, and injects the script.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
            BDLog.i(TAG, "Agent is: " + view.getSettings().getUserAgentString());
            BDLog.i(TAG, "onPageFinished: " + url);
            SetBtnStateEvent setBtnStateEvent = new SetBtnStateEvent();
            if (view.canGoForward()) {
                setBtnStateEvent.setForwardEnabled(true);
            }
            if (view.canGoBack()) {
                setBtnStateEvent.setBackEnabled(true);
            }
            EventBus.getDefault().post(setBtnStateEvent);
            // An http file-view link is rewritten to https before it is passed to
            // ChangeUserAgentEvent for the reload.
            if (url.contains("http://pan.baidu.com/wap/view?fsid=")) {
                url = url.replaceFirst("http:", "https:");
            }
            if (url.contains("pan.baidu.com/wap/view?fsid=")) {
                EventBus.getDefault().post(new ChangeUserAgentEvent(url, baiduyunUserAgent));
            }
            // The script is injected after every finished page, including the reload triggered by
            // the agent switch.
            startLoadJS();
        }

        /**
         * Any certificate error cancels the load rather than proceeding.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            handler.cancel();
        }


    }

    /**
     * Carries a "javascript:" URL from the static web client to handleLoadJsEvent.
     */
    private static class LoadBDJsEvent {

        final String js;

        public LoadBDJsEvent(String js) {
            this.js = js;
        }
    }

    /**
     * Carries the blurred cover from the blur callback to handleBlurBitmapEvent on the main
     * thread.
     */
    private static class BlurBitmapEvent {

        Bitmap bitmap;

        BlurBitmapEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
