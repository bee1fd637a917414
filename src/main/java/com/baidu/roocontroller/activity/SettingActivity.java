/*
 * Runs the "my"/settings page. Row clicks send a report event and open another screen. The share
 * row shows a share popup whose presenters are published in a Mortar scope for this activity
 * instance. On Android M and later, sharing first checks storage, location and phone-state
 * permissions through EasyPermissions and re-runs the share once they are granted. Launcher,
 * APK-push and share callbacks, and sticky toast events, each end in a toast.
 */
package com.baidu.roocontroller.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.share.listener.IShareCallback;
import com.baidu.roocontroller.share.logical.WebDoShare;
import com.baidu.roocontroller.share.presenter.PopSharePresenter;
import com.baidu.roocontroller.share.presenter.SharePresenter;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.event.ShowToastEvent;
import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.pusher.IApkPusher;
import com.baidu.roocore.pusher.IInteractive;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public final class SettingActivity extends SIBaseActivity implements View.OnClickListener ,
        IShareCallback, ILauncher.ICallBack, IApkPusher.ICallBack, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    private static final String TAG = "SettingActivity";
    private static final int RC_SHARE_PERM = 100;

    /**
     * Registered in the scope together with its inner SharePresenter, so views can find both by
     * class name.
     */
    private PopSharePresenter popSharePresenter = PopSharePresenter.newInstance();

    @Override
    public Object getSystemService(@NonNull String name) {
        // The scope is keyed by this instance's toString and built on the first lookup. After
        // destruction with no scope left, lookups fall back to the platform so no new scope is
        // created.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (null == scope) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(SharePresenter.class.getName(), popSharePresenter.getSharePresenter())
                    .withService(PopSharePresenter.class.getName(), popSharePresenter)
                    .build(getScopeName());
        }

        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }

    private String getScopeName() {
        return this.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Resolving the BundleServiceRunner goes through getSystemService, which builds the scope
        // here, and then restores any saved bundle state into it.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, whose service lookups would build the scope again.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (null != scope) {
            scope.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_back:
                finish();
                break;
            case R.id.rl_setting_capture:
                ShowCaptureActivity.startActivity(this);
                ReportHelper.reportComeInShowCapture(0);
                break;
            case R.id.local_resource:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.MY_PHONE);
                startActivity(new Intent(this, LocalEntranceActivity.class));
                break;
            case R.id.my_bdyun:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.MY_BAIDU_CLOUD);
                WebActivity.startActivity(this, "https://pan.baidu.com/wap/home", false,
                        RooTVHelper.instance.isAlive());
                break;
            case R.id.rl_connect_about:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.MY_TV);
                // Request code 4; its result reaches onActivityResult, which also forwards it to
                // the share presenter.
                ConnectActivity.startActivityForResult(this, 4);
                break;
            case R.id.rl_history_about:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.MY_RECORD);
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.rl_setting_feedback:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.HELP);
                HelpActivity.startActivity(this, 0);
                break;
            case R.id.rl_setting_share:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.SHARE);
                doShareClick();
                break;
            case R.id.rl_setting:
                ReportHelper.reportMyPageClick(ReportHelper.MyPageClickType.SET);
                startActivity(new Intent(this, SubSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @pub.devrel.easypermissions.AfterPermissionGranted(RC_SHARE_PERM)
    private void doShareClick() {
        // Below M, runtime permissions do not apply, so the popup opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE};
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)) {
                popSharePresenter.setVisible(View.VISIBLE);
                popSharePresenter.setShare(new WebDoShare(this, "电视追美剧、看大片就用袋鼠遥控APP",
                        "http://app-home.example/?from=control"));
            } else {
                // The denial toast shows while the request dialog is opening. If the user then
                // grants all three permissions, the annotation calls this method again and the
                // popup opens.
                pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, "获取分享权限", RC_SHARE_PERM, perms);
                ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                        .text("没有权限，请到设置中进行设置"), true);
            }
        } else {
            popSharePresenter.setVisible(View.VISIBLE);
            popSharePresenter.setShare(new WebDoShare(this, "电视追美剧、看大片就用袋鼠遥控APP",
                    "http://app-home.example/?from=control"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share presenter gets results from the activities it started.
        popSharePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once all are granted, the @AfterPermissionGranted method.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        BDLog.i(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        BDLog.i(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onLaunched(boolean success) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(success ? "拉起成功" : "拉起失败"), true);
    }

    @Override
    public void onPushed(boolean success) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(success ? "安装成功" : "安装失败"), true);
    }

    @Override
    public void onActive(IInteractive interactive) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text("辅佐交互式"), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowToastEvent(ShowToastEvent event) {
        // Sticky events stay stored after delivery. Removing it stops the same toast from showing
        // again for a later subscriber.
        EventBus.getDefault().removeStickyEvent(event);

        // event.exclusive is passed as the second argument, as every other call in this class does
        // with true.
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(event.str)
                .duration(event.duration), event.exclusive);
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA media) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text("分享成功"), true);
    }

    @Override
    public void onShareCancel(SHARE_MEDIA media) {

    }

    @Override
    public void onShareFailure(SHARE_MEDIA media, String msg) {
        // The failure message from the share library is shown as it is.
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(msg), true);
    }
}
