/*
 * Hosts the home screen: a five-page category pager with a styled tab strip, an app bar that shows
 * a search entry once collapsed, and a per-instance Mortar scope that supplies the screen's
 * presenters through getSystemService. onCreate builds the views, binds the projection and
 * auto-connect services, prepares reporting and storage, then acts on any start_with extra.
 * onDestroy unbinds both services and destroys the scope. EventBus subscribers handle tab choice,
 * sticky toast and unsupported-version events. Clicks open the filter screen with category and
 * region extras.
 */
package com.baidu.roocontroller.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.capture.LoadFolderResource;
import com.baidu.roocontroller.connectbutton.ConnectButtonPresenter;
import com.baidu.roocontroller.event.ShowUnSupportbelow19Event;
import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocontroller.guide.VoiceGuideViewPresenter;
import com.baidu.roocontroller.mask.disconnectmask.DisconnectMaskPresenter;
import com.baidu.roocontroller.mask.managebanner.ManageBanner;
import com.baidu.roocontroller.mask.pushprogressmask.PushProgressPresenter;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.receiver.BDPushSDKUtil;
import com.baidu.roocontroller.receiver.NotificationLogicalClick;
import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocontroller.service.AutoConnection;
import com.baidu.roocontroller.speech.SpeechView;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.JsHolder;
import com.baidu.roocontroller.utils.JumpFactory;
import com.baidu.roocontroller.utils.PathRecorder;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.utils.report.SHReporter;
import com.baidu.roocontroller.viewpresenter.ErrorViewPresenter;
import com.baidu.roocore.event.ShowToastEvent;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public final class MainActivity extends SIBaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * AppConfig key holding the guide version the user has already seen.
     */
    static final String NEW_USER_GUIDE_MASK = "NEW_USER_GUIDE_MASK";
    /**
     * Guide version to compare against the stored one; a different stored value sends the user
     * through the guide once more.
     */
    static final String CURRENT_GUIDE = "1";
    public static final String START_WITH = "start_with";

    private final ConnectButtonPresenter connectButtonPresenter = new ConnectButtonPresenter();
    private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();
    private final ErrorViewPresenter errPresenter = new ErrorViewPresenter();
    private final DisconnectMaskPresenter disconnectMaskPresenter = new DisconnectMaskPresenter();
    private final ManageBanner manageBanner = new ManageBanner();

    private AutoConnection mAutoConnection;
    /**
     * Each activity instance gets its own scope, so a recreated activity builds a fresh scope
     * rather than reusing the old one.
     */
    private String getScopeName() {
        return this.toString();
    }

    /**
     * Resolves Mortar services from this activity's scope and falls back to the platform for every
     * other name. The scope is built lazily on the first lookup, with each presenter registered
     * under its class name so views can look it up by that string.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope scope = MortarScope.findChild(this.getApplicationContext(), getScopeName());
        // After destruction the scope is gone; returning the platform service here keeps late
        // lookups from building a new scope that nothing would destroy.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope.buildChild(this.getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(ConnectButtonPresenter.class.getName(), connectButtonPresenter)
                    .withService(DisconnectMaskPresenter.class.getName(),disconnectMaskPresenter)
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .withService(VoiceGuideViewPresenter.class.getName(), new VoiceGuideViewPresenter())
                    .withService(ErrorViewPresenter.class.getName(), errPresenter)
                    .withService(PushProgressPresenter.class.getName(), new PushProgressPresenter())
                    .build(getScopeName());
        }

        // Names not registered in the scope, such as layout inflater or window services, go to the
        // platform.
        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }


    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Tab titles in page order; getPageTitle, category reports and TabChooseEvent matching all
     * index this list by pager position.
     */
    private static final ArrayList<String> pagerTitles = new ArrayList<String>() {{
        add("推荐");
        add("电视剧");
        add("电影");
        add("综艺");
        add("少儿");
    }};

    /**
     * Page layouts in the same order as pagerTitles; the adapter's count comes from this list, so
     * both lists must keep equal length.
     */
    private final ArrayList<Integer> pagerViews = new ArrayList<Integer>() {{
        add(R.layout.video_recommend_layout);
        add(R.layout.video_dsj_layout);
        add(R.layout.video_movie_layout);
        add(R.layout.video_zongyi_layout);
        add(R.layout.video_child_layout);
    }};
    /**
     * Inflated pages cached by position, so a page removed from the pager is re-added with its
     * state instead of being inflated again.
     */
    private final SparseArray<View> views = new SparseArray<>(5);

    SpeechView speechView;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BDLog.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BDLog.i(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Acts on the start_with extra, doing nothing when it is null or empty. Out links run 800 ms
     * later through PureOperRunnable; any other value runs its operation at once.
     */
    void intentAction() {
        String startWith = getIntent().getStringExtra(START_WITH);
        if (!TextUtils.isEmpty(startWith)) {
            PathRecorder.INSTANCE.rememberLast(PageOpenPath.Splash_Screen);
            if (JumpFactory.INSTANCE.isOutLink(startWith)) {
                new Handler().postDelayed(new PureOperRunnable(this, startWith), 800);
            } else {
                JumpFactory.INSTANCE.getPureOperation(this, startWith).operation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        // getBundleServiceRunner below goes through getSystemService, so the scope and its
        // BundleServiceRunner exist before setContentView inflates views that may register with
        // it.
        super.onCreate(savedInstanceState);
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        bindServices();
        BDPushSDKUtil.INSTANCE.init();
        prepareReport();
        applyReadStoragePermission();
        intentAction();
    }

    /**
     * Opens the main screen when the stored guide version equals CURRENT_GUIDE. Otherwise, for
     * example on first launch where the default "0" is read, it stores "1" and opens the guide
     * instead, so the guide shows once per version.
     */
    public static void enterMain(Context context) {
        String value = AppConfig.INSTANCE.getValue(NEW_USER_GUIDE_MASK, "0");
        if (value.equals(CURRENT_GUIDE)) {
            context.startActivity(new Intent(context, MainActivity.class));
        } else {
            AppConfig.INSTANCE.setValue(NEW_USER_GUIDE_MASK, CURRENT_GUIDE);
            context.startActivity(new Intent(context, NewerGuidActivity.class));
        }
    }

    /**
     * The pager must exist before initTab, which links the tab strip to it.
     */
    private void initView() {
        initPager();
        initTab(pager);
        initAppBar();
        bannerInit();
        speechView = (SpeechView) findViewById(R.id.speech_mask);
    }

    private void initPager() {
        pager = (ViewPager) findViewById(R.id.main_pager);
        // The recommend page is position 0, so it is recorded as the last opened path when the
        // pager starts.
        PathRecorder.INSTANCE.rememberLast(PageOpenPath.Recommend);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public CharSequence getPageTitle(int position) {
                return pagerTitles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Reuses the cached view when present; destroyItem only detaches it from the
                // container.
                View view = views.get(position);
                if (view == null) {
                    int layoutId = pagerViews.get(position);

                    view = LayoutInflater.from(MainActivity.this).inflate(layoutId, container, false);
                    views.put(position, view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return pagerViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == o;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ReportHelper.reportCategoryShow(pagerTitles.get(position));
                // Maps the position to PageOpenPath by ordinal, so the first constants of that
                // enum must follow the tab order.
                PathRecorder.INSTANCE.rememberLast(PageOpenPath.values()[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * setupWithViewPager creates one tab per adapter page using getPageTitle; the loop then swaps
     * each tab's view for an inflated TextView so selection can restyle it.
     */
    private void initTab(ViewPager pager) {
        tabLayout = (TabLayout) findViewById(R.id.main_scroller);
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a custom view are skipped, as the cast would give null.
                TextView tabText = (TextView) tab.getCustomView();
                if (tabText != null) {
                    setSelect(tabText);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabText = (TextView) tab.getCustomView();
                if (tabText != null) {
                    setUnselect(tabText);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.layout_tab_tag, null);
            tabView.setText(pagerTitles.get(i));
            // Page 0 is the initial page, so its tab starts in the selected style.
            if (i == 0) {
                setSelect(tabView);
            } else {
                setUnselect(tabView);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }

    /**
     * Shows the search entry once the app bar has scrolled away by more than a quarter of its
     * height: with height 400 and offset -150, 150 > 100, so it appears.
     */
    private void initAppBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.main_app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean showSearch = Math.abs(verticalOffset) > appBarLayout.getHeight() / 4;
                View searchView = appBarLayout.findViewById(R.id.tab_search);
                searchView.setVisibility(showSearch ? View.VISIBLE : View.GONE);

                // When the last tab is selected, the strip is scrolled fully right so that tab
                // stays visible while search is showing.
                if (showSearch && tabLayout.getSelectedTabPosition() == tabLayout.getTabCount() - 1) {
                    tabLayout.smoothScrollTo(tabLayout.getWidth(), 0);
                }
            }
        });
    }

    /**
     * Selected tab style: bold 18 sp text in an opaque colour; setUnselect restores normal 16 sp
     * text.
     */
    private static void setSelect(TextView text) {
        text.setTextColor(0xff223457);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextSize(18);
    }

    private static void setUnselect(TextView text) {
        text.setTextColor(0xcc000000);
        text.setTypeface(Typeface.DEFAULT);
        text.setTextSize(16);
    }

    /**
     * Binds the projection server and the auto-connect service; onDestroy unbinds both
     * connections.
     */
    private void bindServices() {
        Intent intent = new Intent(this, ProjectionServer.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
        bindAutoConnService();
    }

    private void prepareReport() {
        initSHReport();
    }

    private void initSHReport() {
        SHReporter.getInstance().init(RooControllerApp.getAppContext(), false);
    }

    private void bannerInit() {
        // Registers the disconnect mask under the CONNECT banner type; manageBanner is paused,
        // resumed and released with this activity.
        manageBanner.registerBanner(ManageBanner.Type.CONNECT, disconnectMaskPresenter);
    }

    private void bindAutoConnService(){
        Intent serviceIntent = new Intent(this, AutoConnectService.class);
        mAutoConnection = new AutoConnection();
        bindService(serviceIntent, mAutoConnection, BIND_AUTO_CREATE);
    }

    /**
     * The scope is destroyed on every destroy, a configuration change included, as its name is
     * this instance's, and after super.onDestroy, whose service lookups would build it again. It
     * is found by the same name that getSystemService registered.
     */
    @Override
    protected void onDestroy() {
        unbindService(connection);
        unbindService(mAutoConnection);
        manageBanner.release();
        super.onDestroy();
        MortarScope appScope = MortarScope.findChild(this.getApplicationContext(), getScopeName());
        if (appScope != null) {
            appScope.destroy();
        }
    }

    /**
     * Creates the screenshot folder only when both storage permissions are already held; otherwise
     * it requests them with request code 214.
     */
    private void applyReadStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            LoadFolderResource.createDir("袋鼠遥控截图");
        } else {
            EasyPermissions.requestPermissions(
                    this, "获取存储权限", 214, permissions);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets presenters registered with the BundleServiceRunner save their state into the same
        // bundle that onCreate restores from.
        BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops every sticky event posted before the activity became visible again.
        EventBus.getDefault().removeAllStickyEvents();
        connectButtonPresenter.updateViewState();
        manageBanner.onResume();
        JsHolder.INSTANCE.loadjs(null);

        BDLog.i(TAG,"current:" + pager.getCurrentItem());
        // Reports the currently shown category on each resume, because onPageSelected fires only
        // on page changes.
        ReportHelper.reportCategoryShow(pagerTitles.get(pager.getCurrentItem()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        manageBanner.onPause();
    }

    /**
     * Time of the last back press that showed the exit warning; 0 makes the first press always
     * warn.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        onStateNotSaved();
        // An open speech overlay takes the back press first.
        if (speechView.isVisable()) {
            speechView.hide();
        } else {
            // Two presses within 2000 ms exit: a press at t warns and stores t, and a second press
            // at t+1500 gives 1500, which is not over 2000, so the activity finishes and the
            // process ends.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastHelper.showToast(
                        new ToastHelper.ToastBuilder(MainActivity.this)
                                .text(R.string.text_exit_warning),true);
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * Posted to switch the pager to the tab whose title equals name.
     */
    public static class TabChooseEvent {
        private final String name;

        public TabChooseEvent(String name) {
            this.name = name;
        }
    }

    /**
     * While paused, the sticky toast event is left in place; once active it is removed so it is
     * not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowToastEvent(ShowToastEvent event) {
        if (!isPause()) {
            EventBus.getDefault().removeStickyEvent(event);
            BDLog.i(TAG, "removeStickyEvent ShowToastEvent");
        }
    }

    /**
     * The unsupported-version dialog is shown only while the activity is not paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowUnSupportbelow19Event(ShowUnSupportbelow19Event event) {
        if (!isPause()) {
            showUnSupportDialog();
        }
    }

    //系统版本过低时，提示不支持播放美剧和电影
    private void showUnSupportDialog() {
        // Looks the dialog up by tag so repeated events reuse one fragment and do not stack
        // dialogs.
        AlertDialogFragment fragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("unsupportbdyun");
        if (fragment == null) {
            new AlertDialogFragment.Builder()
                    .setContentText("安卓4.3及其以下版本不支持播放美剧和电影，请观看内地精选")
                    .setSureText("确认")
                    .setStyle(2)
                    .setListener(new AlertDialogFragment.OnDialogClickListener() {
                        @Override
                        public void onSure() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).build().show(getSupportFragmentManager(), "unsupportbdyun");
        } else {
            // An existing fragment is shown again only if it is not already attached.
            if (!fragment.isAdded()) {
                fragment.show(getSupportFragmentManager(), "unsupportbdyun");
            }
        }
    }

    @Subscribe
    public void handlerNotiClickEvent(NotificationLogicalClick.NotiClickEvent event) {
    }

    @Override
    public void onClick(View v) {
        // Every click opens the filter screen with type set; the switch adds category and region
        // for known buttons, while other ids open it with type only.
        Intent intent = new Intent(v.getContext(), FilterActivity.class);
        intent.putExtra("type", "全部");
        switch (v.getId()) {
            case R.id.to_america_tv:
                intent.putExtra("category", "tv");
                intent.putExtra("region", "美国");
                break;
            case R.id.to_land_tv:
                intent.putExtra("category", "tv");
                intent.putExtra("region", "中国大陆");
                break;
            case R.id.to_hongkong_tv:
                intent.putExtra("category", "tv");
                intent.putExtra("region", "香港");
                break;
            case R.id.to_more_tv:
                intent.putExtra("category", "tv");
                intent.putExtra("region", "全部");
                break;
            case R.id.to_america_movie:
                intent.putExtra("category", "movie");
                intent.putExtra("region", "美国");
                break;
            case R.id.to_land_movie:
                intent.putExtra("category", "movie");
                intent.putExtra("region", "中国大陆");
                break;
            case R.id.to_hongkong_movie:
                intent.putExtra("category", "movie");
                intent.putExtra("region", "香港");
                break;
            case R.id.to_more_movie:
                intent.putExtra("category", "movie");
                intent.putExtra("region", "全部");
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    public void onClickSearch(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTabChooseEvent(TabChooseEvent event) {
        // Titles not found give -1, and the event is then ignored.
        int item = pagerTitles.indexOf(event.name);
        if (item != -1) {
            pager.setCurrentItem(item, true);
        }
    }


    /**
     * Runs a jump operation after a delay, holding the activity and url weakly so a pending post
     * does not keep the activity alive; it does nothing if either reference has been cleared.
     */
    private static class PureOperRunnable implements Runnable {
        private WeakReference<Activity> activity;
        private WeakReference<String> url;

        PureOperRunnable(Activity activity, String url) {
            this.activity = new WeakReference<>(activity);
            this.url = new WeakReference<>(url);
        }

        @Override
        public void run() {
            if (activity.get() != null && url.get() != null) {
                JumpFactory.INSTANCE.getPureOperation(activity.get(), url.get()).operation();
            }
        }
    }
}
