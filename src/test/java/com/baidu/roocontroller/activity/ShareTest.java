package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Taps the panel's entry at position; returns the share that reached the stand-in. */
    static ShareAction choose(Activity activity, int position) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.share_list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("微信", ((TextView) list.getChildAt(1).findViewById(R.id.share_text)).getText());
        list.getChildAt(position).findViewById(R.id.share_container).performClick();
        return ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
    }

    @Before
    public void idlePoster() throws Exception {
        StartTest.idleMainThreadPoster();
    }

    @After
    public void clear() {
        System.clearProperty(ShareAction.ERROR_PROPERTY);
        StartTest.serverDown();
    }

    // The permissions are asked first, the panel lists the platforms, a choice reaches the
    // share stand-in with the title and link, and the result comes back as a toast.
    @Test
    public void shareFromSettingsAndTheme() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_setting_share).performClick();
        assertEquals("没有权限，请到设置中进行设置", toast());
        View panel = (View) setting.findViewById(R.id.shareview).getParent();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        setting.onRequestPermissionsResult(100, PERMS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(View.VISIBLE, panel.getVisibility());
        ShareAction share = choose(setting, 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("电视追美剧、看大片就用袋鼠遥控APP", ((UMWeb) share.media).getTitle());
        assertEquals("http://app-home.example/?from=control", ((UMWeb) share.media).url);
        assertEquals("分享成功", toast());

        System.setProperty(ShareAction.ERROR_PROPERTY, "2008");
        Activity theme = Robolectric.buildActivity(ThemeActivity.class,
                new Intent().putExtra(ThemeActivity.THRME_URL, "http://127.0.0.1:1/theme")).setup().get();
        theme.findViewById(R.id.theme_share).performClick();
        share = choose(theme, 4);
        assertEquals(SHARE_MEDIA.QQ, share.platform);
        assertEquals("http://share.example/?from=control_topic_"
                + ((TextView) theme.findViewById(R.id.theme_title)).getText(), ((UMWeb) share.media).url);
        assertEquals("该应用没有安装哦~", toast());
    }

    // A video's detail page shares its title and link; the screenshot gallery shares the image in view.
    @Test
    public void shareVideoAndCapture() throws Exception {
        StartTest.serverUp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("id", "1004").putExtra("openpath", "Search")).setup().get();
        StartTest.until(new StartTest.Check() {
            public boolean ok() {
                return detail.findViewById(R.id.title_view).getVisibility() == View.VISIBLE;
            }
        });
        detail.findViewById(R.id.btn_share).performClick();
        ShareAction share = choose(detail, 2);
        assertEquals(SHARE_MEDIA.SINA, share.platform);
        assertEquals("电视大屏看【纽约夜班】，就用袋鼠遥控APP", ((UMWeb) share.media).getTitle());
        assertEquals("http://app.example/?from=control", ((UMWeb) share.media).url);
        assertEquals("分享成功", toast());

        File shot = new File(new File(Environment.getExternalStorageDirectory(), "袋鼠遥控截图"), "roo1.jpg");
        shot.getParentFile().mkdirs();
        shot.createNewFile();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity capture = SubSettingActivityTest.open(setting, R.id.rl_setting_capture);
        share = choose(capture, 0);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform);
        assertEquals(shot, ((UMImage) share.media).file);
        assertEquals("分享成功", toast());
    }
}
