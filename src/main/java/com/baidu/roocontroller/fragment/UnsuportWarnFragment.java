/*
 * Decides, when the remote-control button is tapped, whether to warn that the connected device
 * cannot take key presses. It shows or removes that warning and reports the outcome. Every warning
 * shares one fragment tag, so an existing one is re-shown rather than duplicated, and its text is
 * not replaced.
 */
package com.baidu.roocontroller.fragment;

import android.support.v4.app.FragmentManager;

import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.FriendNameUtil;

public class UnsuportWarnFragment {

    private static final String unSupportTag = "unsupport";

    public interface AsureCallback {
        void onAsure();
        void onCancel();
    }
    public static void showUnSupportControl(FragmentManager fragmentManager, AsureCallback asureCallback){
        // Reported status: 0 when nothing is connected, or when the device lacks key control while
        // RooTVHelper is alive. It is 1 when key control works and 2 when the warning was shown.
        int status = 0;
            //是否已连接设备
            if(ControllerManager.instance.isConnect()){
                //支持按键遥控
                if(ControllerManager.instance.isSupportKeyControl()){
                    // A warning left over from an earlier check is closed once key control is
                    // supported.
                    dismissUnSupportDialog(fragmentManager);
                    status = 1;
                }else {
                    //不支持按键遥控
                    if(!RooTVHelper.instance.isAlive()){
                        showUnSupportDialog(fragmentManager, asureCallback);
                        status = 2;
                    }
                }
            }
        // Reported on every call, including the no-connection case, so each tap produces exactly
        // one report.
        reportClickControlBtn(status);
    }

    private static void reportClickControlBtn(int statusType){
        ReportHelper.reportClickControlBtn(statusType);
    }

    /**
     * Works like the private variant but takes caller text. Because the tag is shared, a warning
     * that already exists keeps its old text.
     */
    public static void showUnSupportDialog(FragmentManager fragmentManager, final AsureCallback asureCallback, String content){
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(unSupportTag);
        if(alertDialogFragment==null) {
            alertDialogFragment = new AlertDialogFragment.Builder().setContentText(content).setSureText("知道了").setStyle(2)
                    .setListener(new AlertDialogFragment.OnDialogClickListener() {
                        @Override
                        public void onSure() {
                            // Confirm is the only path to the callback, and a null callback is
                            // allowed.
                            if(asureCallback != null)
                                asureCallback.onAsure();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).build();
            alertDialogFragment.show(fragmentManager, unSupportTag);
        }else {
            if(!alertDialogFragment.isAdded()){
                alertDialogFragment.show(fragmentManager, unSupportTag);
            }
        }
    }

    private static void showUnSupportDialog(FragmentManager fragmentManager, final AsureCallback asureCallback){
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(unSupportTag);
        if(alertDialogFragment==null){
            // Embeds the device's friendly name from FriendNameUtil, read once when the dialog is
            // built.
            String msg = "很抱歉，当前设备“" + FriendNameUtil.INSTANCE.getFixFriendName() + "”暂不支持手机遥控，但您仍可使用投屏播放功能，尽享影视资源";

            alertDialogFragment = new AlertDialogFragment.Builder().setContentText(msg).setSureText("知道了").setStyle(2)
                    .setListener(new AlertDialogFragment.OnDialogClickListener() {
                        @Override
                        public void onSure() {
                            if(asureCallback != null)
                                asureCallback.onAsure();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).build();
            alertDialogFragment.show(fragmentManager, unSupportTag);
        }else {
            if(!alertDialogFragment.isAdded()){
                alertDialogFragment.show(fragmentManager, unSupportTag);
            }
        }
    }

    public static void dismissUnSupportDialog(FragmentManager fragmentManager){
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(unSupportTag);
        // Only an added warning is dismissed; a missing or detached one is left alone.
        if(alertDialogFragment!=null && alertDialogFragment.isAdded()){
            alertDialogFragment.dismiss();
        }
    }
}
