/*
 * Shows a prompt asking the user to install a TV-side app before using one of three features. A
 * feature type picks the text and a source type picks the buttons. The host activity is held
 * weakly, so a prompt is shown only while that activity can still be reached. The dialog lives in
 * the activity's fragment manager under one fixed tag and is reused rather than stacked. Each
 * button click reports the feature type, with 1 for the positive button and 0 for cancel.
 */
package com.baidu.roocontroller.fragment;

import android.support.v7.app.AppCompatActivity;

import com.baidu.roocontroller.activity.HelpWebActivity;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class InstallTvDialogFragment {

    /**
     * Fixed fragment tag: every prompt from this class is looked up and added under it, so a
     * manager holds at most one.
     */
    private final String installTv = "installTv";

    private WeakReference<AppCompatActivity> activityWeakReference;

    public InstallTvDialogFragment(AppCompatActivity activity){
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Defaults the source type to 0, which selects the install-now dialog.
     */
    public void showTvInstallWindows(final int type){
        showTvInstallWindows(type,0);
    }

    public void showTvInstallWindows(final int type,int fromType) {
        String msg = "";
        // Posted on every call, before the activity check, so subscribers receive it even when no
        // prompt is shown.
        EventBus.getDefault().post(new ForegroundCallbacks.ShowInstallTvStateEvent(false,-1));
        if(activityWeakReference.get() != null){
            // Types 0, 1 and 2 each name a different feature in the message; any other type leaves
            // the message empty.
            switch (type) {
                case 0:
                    msg = "安装袋鼠电视助手，立即使用截图功能";
                    break;
                case 1:
                    msg = "安装袋鼠电视助手，立即使用人物识别功能";
                    break;
                case 2:
                    msg = "安装袋鼠电视助手，立即使用颜值比拼功能";
                    break;
            }
            AlertDialogFragment alertDialogFragment = (AlertDialogFragment) activityWeakReference.get().getSupportFragmentManager().findFragmentByTag(installTv);
            // A dialog already found under the tag keeps the message and listener it was built
            // with. A later call with a different type therefore only re-shows the old prompt, and
            // only when it is not currently added.
            if(alertDialogFragment==null) {
                // Source type 0 gives a two-button dialog whose confirm starts installation
                // through InstallManager. Any other value gives a single-button dialog whose
                // button opens a help page instead.
                if(fromType == 0) {
                    alertDialogFragment = new AlertDialogFragment.Builder().setContentText(msg)
                            .setSureText("去安装").setCancelText("取消").setStyle(1)
                            .setListener(new AlertDialogFragment.OnDialogClickListener() {
                                @Override
                                public void onSure() {
                                    InstallManager.INSTANCE.install(true);
                                    ReportHelper.reportAiInstallTvWindowsClick(type,1);
                                }

                                @Override
                                public void onCancel() {
                                    ReportHelper.reportAiInstallTvWindowsClick(type,0);
                                }
                            }).build();
                }else {
                    alertDialogFragment = new AlertDialogFragment.Builder().setContentText(msg)
                            .setSureText("查看安装方法").setStyle(2)
                            .setListener(new AlertDialogFragment.OnDialogClickListener() {
                                @Override
                                public void onSure() {
                                    HelpWebActivity.startActivity(activityWeakReference.get(),"袋鼠遥控帮助"
                                            ,"http://helpsite.example/?from=controlhelp_award");
                                    ReportHelper.reportAiInstallTvWindowsClick(type,1);
                                }

                                @Override
                                public void onCancel() {
                                    ReportHelper.reportAiInstallTvWindowsClick(type,0);
                                }
                            }).build();
                }
                alertDialogFragment.show(activityWeakReference.get().getSupportFragmentManager(), installTv);
            }else {
                // The existing dialog is already on screen when it is added, so nothing is done
                // then.
                if(!alertDialogFragment.isAdded()) {
                    alertDialogFragment.show(activityWeakReference.get().getSupportFragmentManager(), installTv);
                }
            }
        }
    }

}
