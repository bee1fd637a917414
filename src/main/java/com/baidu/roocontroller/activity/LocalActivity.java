/*
 * Browses local media through LocalActivityPresenter once storage permission is held, keeping
 * exactly one of a set of content views visible. onCreate inflates the layout, caches views,
 * builds the switchable view list, takes the title from the presenter, wires clicks, restores
 * bundle services and then loads or asks for permission. If the permission is granted later,
 * EasyPermissions calls doLoadResource again. The presenter drives the screen through the public
 * setters: grid or list layouts with computed spacing, title, play text and sticky button. A
 * Mortar scope per instance exposes the sticky button and push-progress presenters. Toast events
 * from EventBus are shown on the main thread.
 */
package com.baidu.roocontroller.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.customerview.DividerItemDecoration;
import com.baidu.roocontroller.mask.pushprogressmask.PushProgressPresenter;
import com.baidu.roocontroller.presenter.LocalActivityPresenter;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.event.ShowToastEvent;
import com.baidu.roocore.utils.BDLog;

import java.util.LinkedList;
import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public class LocalActivity extends SIBaseActivity  implements View.OnClickListener {

    private static final String TAG = "LocalActivity";
    private TextView titleText;
    private RecyclerView localList;
    private RecyclerView photoList;
    private View noPermission;
    private View noFilesContain;
    private LocalActivityPresenter presenter;
    private ViewPager photoViewPager;
    private View photoFrameLayout;
    private TextView playPhoto;
    /**
     * The views showLocalViewChange switches between; the tips view and photo pager are outside
     * this set.
     */
    private List<View> localViewChange;
    private View videoShowTips;
    /**
     * Created with the activity and registered in the Mortar scope under their class names for
     * lookup by views.
     */
    private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();
    private final PushProgressPresenter pushProgressPresenter = new PushProgressPresenter();

    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // After destroy, lookups go to the platform so the scope removed in onDestroy is not
        // rebuilt.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME,
                            new BundleServiceRunner())
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .withService(PushProgressPresenter.class.getName(), pushProgressPresenter)
                    .build(getScopeName());
        }

        return scope.hasService(name)
                ? scope.getService(name)
                : super.getSystemService(name);
    }

    private String getScopeName() {
        // Default Object toString, unique to each live instance, so every activity has its own
        // scope.
        return this.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        // Created before initTitle and doLoadResource, which both call it.
        presenter = new LocalActivityPresenter(this);
        initView();
        findView();
        // Must follow findView, since the list holds the views found there.
        addLocalViewChange();
        initTitle();
        setClickListen();
        // Restores state for bundle services in this scope; the lookup goes through
        // getSystemService, which builds the scope if needed.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // Runs last because both branches use the presenter or the switchable views.
        doLoadResource();
        ReportHelper.reportLocalProjectionShow();
    }

    private void initView() {
        setContentView(R.layout.activity_local);
    }

    private void findView() {
        titleText = (TextView) findViewById(R.id.local_title);
        noPermission = findViewById(R.id.no_permission);
        noFilesContain = findViewById(R.id.non_files);
        localList = (RecyclerView) findViewById(R.id.local_list);
        photoList = (RecyclerView) findViewById(R.id.photo_list);
        photoFrameLayout = findViewById(R.id.select_photo_layout);
        photoViewPager = (ViewPager) findViewById(R.id.select_photo_folder);
        playPhoto = (TextView) findViewById(R.id.play_photo);
        videoShowTips = findViewById(R.id.local_project_tips);
    }

    private void addLocalViewChange() {
        localViewChange = new LinkedList<View>();
        localViewChange.add(noPermission);
        localViewChange.add(noFilesContain);
        localViewChange.add(localList);
        localViewChange.add(photoList);
        localViewChange.add(photoFrameLayout);
    }

    private void initTitle() {
        titleText.setText(presenter.setTitle());
    }

    public void showLocalViewChange(int viewId) {
        for (View ele : localViewChange) {
            // For R.id.no_permission that view becomes visible and the other four invisible; an id
            // outside the set hides all five.
            if (ele.getId() != viewId) {
                ele.setVisibility(View.INVISIBLE);
            } else {
                ele.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setVideoTips(boolean isShow) {
        if (isShow) {
            videoShowTips.setVisibility(View.VISIBLE);
        } else {
            videoShowTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed before the activity's own teardown.
        presenter.destroy();
        super.onDestroy();
        // The scope is named after this instance, so it goes with it on every destroy, a
        // configuration change included. It goes after super.onDestroy, whose service lookups
        // would build it again.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    /**
     * EasyPermissions calls this again when RC_LOAD_PERM is granted, which is why it takes no
     * arguments.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(RC_LOAD_PERM)
    private void doLoadResource() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            presenter.loadResource();
        } else {
            // The no-permission view shows while the system prompt is open and stays if the user
            // denies.
            showLocalViewChange(R.id.no_permission);
            EasyPermissions.requestPermissions(this, "显示本地资源需使用存储权限，是否允许？", RC_LOAD_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions match RC_LOAD_PERM and invoke the annotated method on
        // grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void setPhotoFolderView() {
        final int folderWidth = 156;
        final int spanCount = 2;
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        localList.setLayoutManager(manager);
        // Spacing is the width left after the columns, split into spanCount + 1 gaps; at 1080 px
        // and density 3, two 468 px columns leave 144 px, so 48 px per gap.
        int span = (getResources().getDisplayMetrics().widthPixels - LocalDisplay.dp2px(folderWidth) * spanCount) / (spanCount + 1);
        localList.addItemDecoration(new DividerItemDecoration(span, span, spanCount));
    }

    public void setVideoView() {
        final int projWidth = 89;
        final int spanCount = 4;
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        localList.setLayoutManager(manager);
        // At 1080 px and density 3, four 267 px columns leave 12 px, which integer division makes
        // 2 px per gap.
        int span = (getResources().getDisplayMetrics().widthPixels - LocalDisplay.dp2px(projWidth) * spanCount) / (spanCount + 1);
        localList.addItemDecoration(new DividerItemDecoration(span, span, spanCount));

    }

    public void setMusicView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // A single-column list with no spacing decoration.
        localList.setLayoutManager(manager);
    }

    public RecyclerView getLocalList() {
        return localList;
    }

    public void setPhotoView() {
        final int projWidth = 89;
        final int spanCount = 4;
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        photoList.setLayoutManager(manager);
        int span = (getResources().getDisplayMetrics().widthPixels - LocalDisplay.dp2px(projWidth) * spanCount) / (spanCount + 1);
        photoList.addItemDecoration(new DividerItemDecoration(span, span, spanCount));
    }

    public void setPhotoListOnScrollStateChanged() {
        // Glide requests are paused while dragging or settling and resumed when idle, so image
        // loading does not compete with scrolling.
        photoList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //resume tasks needed
                    GlideApp.with(RooControllerApp.getAppContext()).resumeRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //pause tasks needed
                    GlideApp.with(RooControllerApp.getAppContext()).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //pause tasks needed
                    GlideApp.with(RooControllerApp.getAppContext()).pauseRequests();
                }
            }
        });
    }

    public RecyclerView getPhotoList() {
        return photoList;
    }

    private void setClickListen() {
        findViewById(R.id.local_back).setOnClickListener(this);
        findViewById(R.id.play_photo_layout).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // System back is handled by the presenter instead of the default finish.
        presenter.backPressedLogical();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public boolean findViewVisible(int viewId) {
        // Only ids in the switchable set can report visible; any other id returns false.
        for (View ele : localViewChange) {
            if (ele.getId() == viewId) {
                return ele.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    public ViewPager getViewPager() {
        return photoViewPager;
    }

    public void setStickyButtonVisible(boolean visible) {
        // The sticky button is shown or hidden by its presenter.
        stickyButtonPresenter.show(visible);
    }

    public void setPlayPhotoText(String text) {
        playPhoto.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_back:
                // The on-screen back button follows the same presenter path as system back.
                presenter.backPressedLogical();
                break;

            case R.id.play_photo_layout:
                presenter.setPlayPhoto();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleToastEvent(ProjectionUtil.ToastEvent event) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(event.getStr()), true);
    }

    /**
     * Sticky delivery hands over an event posted before registration; removing it at once shows it
     * only once and keeps it from reaching later subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowToastEvent(ShowToastEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        BDLog.i("LocalActivity", "handleShowToastEvent");
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                .text(event.str).duration(event.duration), event.exclusive);
    }

    /**
     * Request code shared by the permission request and the AfterPermissionGranted annotation.
     */
    private static final int RC_LOAD_PERM = 54;
}
