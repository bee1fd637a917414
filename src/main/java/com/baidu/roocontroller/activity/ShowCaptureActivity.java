/*
 * Shows capture images from a storage folder as swipeable pages and lets the user share the one on
 * screen. onCreate inflates the layout, wires the pager, then checks storage permission. Once
 * permission is granted, a posted runnable calls upDateData, which rebuilds captureListFiles,
 * refreshes the adapter, switches between the empty and non-empty panels and points the share
 * logic at the current image. The same refresh runs again on a successful CaptureResultEvent and
 * after a share failure with one specific message. A Mortar scope for each instance exposes the
 * share and sticky button presenters through getSystemService.
 */
package com.baidu.roocontroller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.capture.LoadFolderResource;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.share.listener.IShareCallback;
import com.baidu.roocontroller.share.logical.ImageDoShare;
import com.baidu.roocontroller.share.presenter.SharePresenter;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.event.CaptureResultEvent;
import com.baidu.roocore.utils.BDLog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public class ShowCaptureActivity extends SIBaseActivity implements IShareCallback{

    private static final String TAG = "ShowCaptureActivity";
    private static final int RC_LOAD_PERM = 14;


    private CaptureAdapter captureAdapter;
    private ViewPager captureViewPager;
    private View noFileView ,fileView;
    /**
     * Holds the empty and non-empty panels; showView makes the one whose id matches visible and
     * hides every other one.
     */
    private LinkedList<View> showViewList;

    private SharePresenter sharePresenter = new SharePresenter();
    private ImageDoShare imageDoShare = new ImageDoShare(this);
    /**
     * Current capture files in reversed folder order; the adapter, the page listener and the share
     * setup all read this list, and upDateData rebuilds it in place.
     */
    private List<File> captureListFiles = new LinkedList<>();

	private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();

    /**
     * Stays true until the first non-empty load, which installs the share target through
     * initShare; later loads only change the shared image.
     */
    private boolean firstInitData = true;

    public static void startActivity(Context context){
        Intent intent = new Intent(context,ShowCaptureActivity.class);
        // Posts a CaptureClickStateEvent with false to the default EventBus before launching this
        // screen.
        EventBus.getDefault().post(new ForegroundCallbacks.CaptureClickStateEvent(false));
        context.startActivity(intent);
    }

	@Override
	public Object getSystemService(@NonNull String name) {
        // The scope is looked up by getScopeName, so each activity instance finds its own child of
        // the application scope.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // With no scope and wasDestroyed() true, the normal lookup is used instead of building a
        // new scope for an instance that has already been torn down.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
		if (scope == null) {
			scope = MortarScope.buildChild(getApplicationContext())
					.withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
					.withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .withService(SharePresenter.class.getName(),sharePresenter)
					.build(getScopeName());
		}
		// Only the names registered above are served from the scope; any other name, such as a
		// system service, goes to the normal lookup.
		return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
	}

    private String getScopeName(){
        // The instance's toString is the scope name shared by getSystemService and onDestroy.
        return this.toString();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands the saved state to the scope's BundleServiceRunner; fetching the runner goes
		// through getSystemService, which builds the scope on first use.
		BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // Order matters: findView needs the inflated layout, addShowView needs the found views,
        // and the adapter must exist before the permission check can lead to upDateData.
        initView();
        findView();
        addShowView();
        initPagerAdapter();

        applyReadStoragePermission();
	}

	private void initShare(){
        // Registers imageDoShare with the presenter and, when files exist, preselects the first
        // one, which is the pager's initial page.
        sharePresenter.setShare(imageDoShare);
        if(captureListFiles.size() > 0 ){
            imageDoShare.setShareImage(captureListFiles.get(0));
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Uses the same name to destroy this instance's scope and the presenters registered in it.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
	}

    /**
     * Runs once from onCreate and again through the annotation when EasyPermissions reports both
     * permissions granted for RC_LOAD_PERM.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(RC_LOAD_PERM)
    private void applyReadStoragePermission() {

        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        if(EasyPermissions.hasPermissions(this,perms)){
            LoadFolderResource.createDir("袋鼠遥控截图");
            // Posting defers the refresh until after onCreate returns; the runnable holds the
            // activity only weakly.
            new Handler().post(new UpdateDateRunnable(this));
        }else{
            EasyPermissions.requestPermissions(
                    this,"显示我的截图需使用存储权限，是否允许？",
                    RC_LOAD_PERM,perms);
            // Reports -1 while permission is missing, which keeps it apart from a real count of
            // zero.
            ReportHelper.reportCaptureFile(-1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result here is what lets EasyPermissions call applyReadStoragePermission
        // again after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share flows that open another screen receive their results through the presenter.
        sharePresenter.onActivityResult(requestCode, resultCode, data);
    }

    private void initView(){
        setContentView(R.layout.activity_show_capture);
    }

    private void findView(){
        captureViewPager = (ViewPager) findViewById(R.id.capture_viewpager);
        noFileView = findViewById(R.id.no_files);
        fileView   = findViewById(R.id.has_files);
    }

    private void addShowView(){
        showViewList = new LinkedList<>();
        showViewList.add(noFileView);
        showViewList.add(fileView);
    }


    private void showView(int  ID){
        for(View v : showViewList){
            if(v.getId() == ID){
                v.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the hidden panel's layout space.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void upDateData(){
        File[] files = LoadFolderResource.getAllFileList("袋鼠遥控截图");
        if(files != null && files.length != 0){
            captureListFiles.clear();
            // Walks the listing backwards and keeps only names containing roo; for example, a
            // listing [a_roo, b, c_roo] becomes [c_roo, a_roo].
            for(int i = files.length - 1;i >= 0;i--){
                if(files[i].getName().contains("roo")){
                    captureListFiles.add(files[i]);
                }
            }
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page rather than
            // reusing the old ones.
            captureAdapter.notifyDataSetChanged();
            if(captureListFiles.size() > 0 ){
                showView(R.id.has_files);
                if(firstInitData){
                    initShare();
                    firstInitData = false;
                }else{
                    // Keeps the share target in step with the page the pager shows after the
                    // rebuild.
                    imageDoShare.setShareImage(captureListFiles.get(captureViewPager.getCurrentItem()));
                }
            }else{
                showView(R.id.no_files);
            }

            // Reports the filtered count, which is zero when the folder has files but none of them
            // match.
            ReportHelper.reportCaptureFile(captureListFiles.size());
            
        }else {
            captureListFiles.clear();
            captureAdapter.notifyDataSetChanged();
            showView(R.id.no_files);
            // A null listing is not reported, while an empty folder reports 0.
            if(files != null){
                ReportHelper.reportCaptureFile(captureListFiles.size());
            }
        }
    }

    private void initPagerAdapter(){
        captureAdapter =new CaptureAdapter();
        captureViewPager.setAdapter(captureAdapter);

        captureViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change switches which file a share sends.
                imageDoShare.setShareImage(captureListFiles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onClick(View view){

        // The back button closes the screen; any other id is only logged.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
                BDLog.i(TAG,"");
                break;
        }

    }

    @Override
    public void onShareSuccess(SHARE_MEDIA type) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text("分享成功"), true);
        // The platform type is reported as its string form.
        ReportHelper.reportShareCaptureSuc(String.valueOf(type));
    }

    @Override
    public void onShareCancel(SHARE_MEDIA type) {

    }

    @Override
    public void onShareFailure(SHARE_MEDIA type, String msg) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(msg), true);
        // Only a failure with exactly this message triggers a reload, posted to the main looper so
        // the list and views change on the UI thread.
        if(msg.compareTo("资源被删除，正在刷新哦~")== 0){
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    upDateData();
                }
            });
        }
    }



    /**
     * Holds the activity weakly so a pending post does not keep a finished activity alive; if the
     * activity has been collected, the refresh is skipped.
     */
    private static class UpdateDateRunnable implements Runnable {

        private WeakReference<ShowCaptureActivity> activity;

        UpdateDateRunnable(ShowCaptureActivity act) {
            activity = new WeakReference<ShowCaptureActivity>(act);
        }

        @Override
        public void run() {
            if (activity.get() != null) {
                activity.get().upDateData();
            }
        }
    }

    /**
     * Runs on the main thread; only a successful capture result reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowCaptureEvent(CaptureResultEvent event){
        if(event.result){
            upDateData();
        }
    }

    /**
     * Pages come straight from captureListFiles, so any change to that list has to be followed by
     * notifyDataSetChanged.
     */
    private class CaptureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return captureListFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView mImageView = new ImageView(ShowCaptureActivity.this);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE );
            // The image is decoded at the pager's current size through override below.
            int         width  = captureViewPager.getWidth();
            int         height = captureViewPager.getHeight();
            GlideApp
                    .with(getApplicationContext())
                    .load(captureListFiles.get(position).getPath())
                    .fitCenter()
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(500))
                    .override(width,height)
                    .into(mImageView);

            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(mImageView, 0);
            return mImageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and
            // recreates them all.
            return POSITION_NONE;
        }
    }



}
