/*
 * Shows a topic page: onCreate takes the request URL from the THRME_URL extra or the intent's data
 * URI and starts an HTTP GET with this activity as the OkHttp callback. onResponse parses the JSON
 * into Data<ThemeInfo>, loads one ClickableItem per profile into the StrechableView, and posts a
 * ShowTaskRunnable that fills in the title, intro and banner. getSystemService builds a Mortar
 * child scope on first use, named after this instance, so views that ask the context for the
 * presenters get this activity's instances. onDestroy drops any pending post and destroys that
 * scope. The share button checks runtime permissions on Android M and later before opening the
 * share popup.
 */
package com.baidu.roocontroller.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.loadablecomp.ClickableItem;
import com.baidu.roocontroller.loadablecomp.StrechableView;
import com.baidu.roocontroller.pojo.Data;
import com.baidu.roocontroller.pojo.Profile;
import com.baidu.roocontroller.pojo.ThemeInfo;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.share.listener.IShareCallback;
import com.baidu.roocontroller.share.logical.WebDoShare;
import com.baidu.roocontroller.share.presenter.PopSharePresenter;
import com.baidu.roocontroller.share.presenter.SharePresenter;
import com.baidu.roocontroller.stickybutton.StickyButtonPresenter;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocontroller.utils.JumpFactory;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.viewpresenter.ErrorViewPresenter;
import com.baidu.roocore.utils.HttpClient;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

import mortar.bundler.BundleServiceRunner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;

public class ThemeActivity extends SIBaseActivity implements View.OnClickListener, IShareCallback,
        Callback {
    private static final int RC_SHARE_PERM = 101 ; // 获取分享权限
    /**
     * Intent extra key for the request URL; when the extra is absent, onCreate falls back to the
     * intent's data URI.
     */
    public static final String THRME_URL = "theme_url";
    StrechableView content;
    private final StickyButtonPresenter stickyButtonPresenter = new StickyButtonPresenter();
    private final PopSharePresenter popSharePresenter = new PopSharePresenter();
    TextView title;
    TextView description;
    String path;
    Handler handler = new Handler();
    /**
     * Kept so onDestroy can remove the post if it has not run yet; it stays null until a response
     * with errno 0 arrives.
     */
    Runnable showTask;

    /**
     * Returns whatever the title view shows, which showTask sets from themeName.
     */
    public String getThemeTitle() {
        return title.getText().toString();
    }

    @AfterPermissionGranted(RC_SHARE_PERM) //分享隐私权限
    private void doShareClick() {
        // The title is read at click time, so the link carries the theme name only after showTask
        // has filled it in.
        String link = "http://share.example/?from=control_topic_" + title.getText();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.READ_PHONE_STATE};
            // If any of the three permissions is missing, it requests them and shows a toast in
            // the same step, and the popup stays hidden until the annotated method runs again.
            if (!EasyPermissions.hasPermissions(this, perms)) {
                EasyPermissions.requestPermissions(this, "获取分享权限", RC_SHARE_PERM, perms);
                ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                        .text("没有权限，请到设置中进行设置"), true);
            }else {
                popSharePresenter.setVisible(View.VISIBLE);
                popSharePresenter.setShare(new WebDoShare(this, title.getText().toString(), description.getText().toString(), link));
            }
        }else {
            // Below M, permissions are granted at install time, so the popup opens directly.
            popSharePresenter.setVisible(View.VISIBLE);
            popSharePresenter.setShare(new WebDoShare(this, title.getText().toString(), description.getText().toString(), link));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share presenter, which handles results returned by
        // the share targets.
        popSharePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only a 200 response is parsed; string() reads the whole body, and any other status just
        // closes the response.
        if (response.code() == HttpURLConnection.HTTP_OK) {
            Data<ThemeInfo> data = GsonIns.INS
                    .getGson()
                    .fromJson(response.body().string(), new com.google.gson.reflect.TypeToken<Data<ThemeInfo>>() {
                    }.getType());
            // A nonzero errno leaves the page empty without any message.
            if (data.errno == 0) {
                List<ClickableItem> list = new LinkedList<>();
                for (Profile profile : data.t.sourceList) {
                    ClickableItem item = new ClickableItem();
                    item.title = profile.title;
                    item.id = profile.id;
                    // The image URL is built from the profile's MD5, so imgMD5 "abc" becomes
                    // ".../images/abc.jpg".
                    item.imgUrl = "https://cdn.example/images/" + profile.imgMD5 + ".jpg";
                    list.add(item);
                }
                content.loadData(list);
                // Replaces any earlier task reference so onDestroy always removes the latest post.
                showTask = new ShowTaskRunnable(this, data);
                handler.post(showTask);
            }
        } else {
            response.close();
        }
    }

    /**
     * 以弱引用持有页面、强引用持有数据的展示任务
     */
    private static class ShowTaskRunnable implements Runnable {
        /**
         * A weak reference stops a pending post from keeping the activity alive. If the activity
         * has been collected when run() executes, the update is skipped. The data is held
         * strongly so it stays available until run() executes.
         */
        private WeakReference<ThemeActivity> activity;
        private final Data<ThemeInfo> data;

        ShowTaskRunnable(ThemeActivity activity, Data<ThemeInfo> data) {
            this.activity = new WeakReference<>(activity);
            this.data = data;
        }
        @Override
        public void run() {
            if (activity.get() != null) {
                activity.get().showTask(data);
            }
        }
    }

    /**
     * Fills the header from the parsed data and reports a page-show event under the theme name. An
     * empty intro hides the description with GONE, and nothing here makes it visible again. Glide
     * loads the banner with a small placeholder for both loading and error, and a click on the
     * banner follows banner.jumpUrl through JumpFactory.
     */
    private void showTask(Data<ThemeInfo> data) {
        ImageView imageView = (ImageView) content.getHeaderView().findViewById(R.id.theme_banner);
        title.setText(data.t.themeName);
        ReportHelper.reportSpecialPageUsage(ReportHelper.SpecialPageUsageType.SHOW, data.t.themeName);
        if(TextUtils.isEmpty(data.t.intro)){
            description.setVisibility(View.GONE);
        }else{
            description.setText(data.t.intro);
        }
        GlideApp.with(getApplicationContext()).load(data.t.banner.picUrl).centerCrop().placeholder(R.drawable.ic_placeholder_small).error(R.drawable.ic_placeholder_small).into(imageView);
        imageView.setOnClickListener(JumpFactory.INSTANCE.getJumper(this, data.t.banner.jumpUrl, null));
    }

    /**
     * Object.toString includes the identity hash, so each activity instance gets its own scope
     * name.
     */
    private String getScopeName() {
        return toString();
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // Once the activity is destroyed, a missing scope is not rebuilt and the lookup goes to
        // the platform.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        // The first lookup builds the scope with the bundle runner, both share presenters, the
        // sticky button presenter and a new ErrorViewPresenter.
        if (scope == null) {
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(StickyButtonPresenter.class.getName(), stickyButtonPresenter)
                    .withService(SharePresenter.class.getName(), popSharePresenter.getSharePresenter())
                    .withService(PopSharePresenter.class.getName(), popSharePresenter)
                    .withService(ErrorViewPresenter.class.getName(), new ErrorViewPresenter())
                    .build(getScopeName());
        }
        // Names the scope does not hold, such as ordinary system services, go to the platform
        // lookup.
        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // This goes through getSystemService, so the scope is built here at the latest, and saved
        // bundle state is handed to its runner.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);

        path = getIntent().getStringExtra(THRME_URL);
        if(path == null){
            // Covers a start by URI, where the page address is the data the activity was opened
            // with.
            path = getIntent().getData().toString();
        }
        content = (StrechableView) findViewById(R.id.theme_content);
        title = (TextView) findViewById(R.id.theme_title);
        description = (TextView) content.getHeaderView().findViewById(R.id.theme_description);
        // Sent after the views are found, so onResponse has its targets ready.
        HttpClient.instance.get(path, this);
    }

    @Override
    protected void onDestroy() {
        // Drops the display task if it is still queued, so it cannot run against a destroyed page.
        handler.removeCallbacks(showTask);
        super.onDestroy();
        // After super.onDestroy, whose service lookups would build the scope again.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                onBackPressed();
                break;
            }
            case R.id.theme_share: {
                doShareClick();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA share_media) {
        // Shown only for a successful share; a cancelled share shows nothing, and a failure shows
        // the error text from the share SDK.
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text("分享成功"), true);
    }

    @Override
    public void onShareCancel(SHARE_MEDIA share_media) {

    }

    @Override
    public void onShareFailure(SHARE_MEDIA share_media, String errorMsg) {
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(errorMsg), true);
    }
}
