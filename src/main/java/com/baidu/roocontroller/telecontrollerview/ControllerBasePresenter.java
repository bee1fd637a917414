/*
 * A shared base for the remote-control panel presenters. It turns button ids and pad positions
 * into key events on ControllerManager, runs the capture button through permission, TV-app,
 * version and rate checks, and reports clicks tagged by the concrete subclass. Clicks arrive as
 * PlayerClickEvent over EventBus, which it subscribes to for the whole Mortar scope rather than
 * only while a view is attached. Before sending any key it checks the connection state and shows a
 * toast or opens the connect screen instead. enableControl toggles the pad and related buttons of
 * the attached view.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.capture.LoadFolderResource;
import com.baidu.roocontroller.customerview.PlayerControllerView;
import com.baidu.roocontroller.speech.ContinuelyProc;
import com.baidu.roocontroller.utils.KeySoundManager;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.VibratorUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class ControllerBasePresenter<T extends ControllerBaseView> extends ViewPresenter<T> {
    private static final String TAG = ControllerBasePresenter.class.getSimpleName();
    /**
     * Time of the last accepted capture click, used to drop repeats within 500 ms; it starts at 0,
     * so the first capture click always passes.
     */
    private long lastCaptureClick = 0;

    public interface ICallBack {
        void onSubViewAttached();

        void onSubViewDetached();
    }

    /**
     * Held weakly so this presenter does not keep the callback's owner reachable.
     */
    final WeakReference<ICallBack> callBack;

    ControllerBasePresenter(ICallBack callBack) {
        this.callBack = new WeakReference<>(callBack);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Registration follows the scope's lifetime, and the check avoids registering twice if the
        // scope is entered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        EventBus.getDefault().unregister(this);
    }

    void onControlBtnClick(int id, boolean isInMenu) {
        // handlePlayerClickEvent passes the event's isFirst flag here, so sound and vibration play
        // only when that flag is set.
        if (isInMenu) {
            doPlaySoundAndVibrate();
        }
        // A pending connection attempt is checked first, so it gets its own toast instead of
        // opening the connect screen.
        if (ControllerManager.instance.isTryConnect()) {//正在尝试连接
            ToastHelper.showToast(new ToastHelper.ToastBuilder(RooControllerApp.getAppContext()).text(R.string.text_toast_tryconnect), true);
        } else if (!ControllerManager.instance.isConnect()) {//未连接设备
            ToastHelper.showToast(new ToastHelper.ToastBuilder(RooControllerApp.getAppContext()).text(R.string.text_toast_use_controller_conn_tv), true);
            if (getView() != null) {
                ConnectActivity.startActivityForResult(getView().getContext(), 2);
            }
        } else {//正常逻辑
            // Only the progress and normal subclasses clear the first-use speech flag; once false
            // it is never set back here.
            if (AppConfig.INSTANCE.getValue(AppConfig.Type.FirstUseSpeech, true)) {
                if (this instanceof ControllerProgressPresenter || this instanceof ControllerNormalPresenter) {
                    AppConfig.INSTANCE.setBool(AppConfig.Type.FirstUseSpeech, false);
                }
            }
            // Reporting happens before the continuous-speech check, so a click that only stops
            // that session is still reported.
            reportClick(id);
            // While a continuous speech session is running, any button press just stops it and
            // sends no key.
            if (ContinuelyProc.INSTANCE.isWorking()) { // 停止连续询问
                ContinuelyProc.INSTANCE.stop();
            } else {
                // Resource ids select the panel buttons, and the ints 1 to 5 are pad positions per
                // the inline labels. Id 0, the speech area, does nothing.
                switch (id) {
                    case R.id.btn_back:
                        ControllerManager.instance.keyEvent(505);
                        break;
                    case R.id.btn_home:
                        ControllerManager.instance.keyEvent(506);
                        break;
                    case R.id.btn_menu:
                        ControllerManager.instance.keyEvent(511);
                        break;
                    case R.id.btn_volumedown:
                        ControllerManager.instance.keyEvent(510);
                        break;
                    case R.id.btn_volumeup:
                        ControllerManager.instance.keyEvent(509);
                        break;
                    case R.id.btn_capture:
                        if (getView() != null) {
                            // Capture goes ahead only with storage permission, the TV app launched
                            // and a matching TV version. reportTryCapture receives 2 on the
                            // capture path, 1 on a version mismatch and 0 when the launch check
                            // fails.
                            if (applyReadStoragePermission(getView().getContext())) {
                                if (TvUpdateUtil.INSTANCE.teleCheckRooLaunched((AppCompatActivity) getView().getContext())) {
                                    if (TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0")) {
                                        // Example: last accepted at 10000 and now 10300 gives 300
                                        // < 500, so the click is logged and break leaves the
                                        // switch without reporting or updating lastCaptureClick.
                                        if (System.currentTimeMillis() - lastCaptureClick < 500) {
                                            BDLog.i(TAG, "can not click capture btn interval 500ms");
                                            break;
                                        }
                                        lastCaptureClick = System.currentTimeMillis();
                                        ReportHelper.reportTryCapture(getReportControllerInt(), 2);
                                        ReportHelper.reportBeginCapture(getReportControllerInt());
                                        // The lock screen gets no progress toast; the capture
                                        // request is sent either way.
                                        if (getView() != null && !(getView().getContext() instanceof LockScreenActivity)) {
                                            ToastHelper.showToast(new ToastHelper.ToastBuilder(RooControllerApp.getAppContext()).text("正在为您截图中..."), true);
                                        }
                                        ControllerManager.instance.captureAndShowInfo();//截图逻辑
                                    } else {
                                        ReportHelper.reportTryCapture(getReportControllerInt(), 1);
                                        // launchApk is run on a separate thread, off the UI
                                        // thread, and its InterruptedException is only printed.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ControllerManager.instance.launchApk("com.baidu.rootv",null);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                        // On the lock screen the low-version notice is posted as
                                        // an event to LockScreenActivity instead of shown as a
                                        // dialog.
                                        if (getView().getContext() instanceof LockScreenActivity) {
                                            EventBus.getDefault().post(new LockScreenActivity.ShowLowTvVersionKnowEvent(0));
                                        } else {
                                            TvUpdateUtil.INSTANCE.showTVUpdateDialog((AppCompatActivity) getView().getContext(), 0);
                                        }
                                    }
                                } else {
                                    ReportHelper.reportTryCapture(getReportControllerInt(), 0);
                                }
                            } else {
                                ToastHelper.showToast(new ToastHelper.ToastBuilder(RooControllerApp.getAppContext()).text("无手机存储权限，无法截图"), true);
                            }
                        }
                        break;
                    case 1://上
                        ControllerManager.instance.keyEvent(500);
                        break;
                    case 2://左
                        ControllerManager.instance.keyEvent(501);
                        break;
                    case 3://右
                        ControllerManager.instance.keyEvent(502);
                        break;
                    case 4://下
                        ControllerManager.instance.keyEvent(503);
                        break;
                    case 5://中
                        if (!ContinuelyProc.INSTANCE.isWorking()) {
                            ControllerManager.instance.keyEvent(504);
                        }
                        break;
                    case 0://语音区域
                        break;
                }
            }
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE. When granted it creates the capture folder and returns true.
     * Otherwise it requests the permission with request code 214 and returns false, so the current
     * click goes no further. Non-activity contexts always return false.
     */
    private boolean applyReadStoragePermission(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                LoadFolderResource.createDir("袋鼠遥控截图");
                return true;
            } else {
                EasyPermissions.requestPermissions(activity, "使用截图功能需要获取存储权限", 214, perms);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Both the vibration and the sound setting default to true when unset.
     */
    private void doPlaySoundAndVibrate() {
        if (com.baidu.roocontroller.application.AppConfig.INSTANCE.getValue(com.baidu.roocontroller.application.AppConfig.Type.KeyVibrate, true)) {
            VibratorUtil.vibrateShort(RooControllerApp.getAppContext());
        }
        if (com.baidu.roocontroller.application.AppConfig.INSTANCE.getValue(com.baidu.roocontroller.application.AppConfig.Type.KeyVoice, true)) {
            KeySoundManager.INSTANCE.play();
        }
    }

    /**
     * Maps an id to a report position, for example btn_capture to 16 and pad position 1 to 4.
     * Unmatched ids, including 0, get -1 and are not reported.
     */
    private void reportClick(int id) {
        int pos;
        switch (id) {
            case R.id.btn_menu:
                pos = 0;
                break;
            case R.id.btn_volumeup:
                pos = 2;
                break;
            case R.id.btn_volumedown:
                pos = 3;
                break;
            case R.id.btn_capture:
                pos = 16;
                break;
            case R.id.btn_home:
                pos = 9;
                break;
            case R.id.btn_back:
                pos = 10;
                break;
            case 1:
                pos = 4;
                break;
            case 2:
                pos = 5;
                break;
            case 3:
                pos = 6;
                break;
            case 4:
                pos = 7;
                break;
            case 5:
                pos = 8;
                break;
            default:
                pos = -1;
                break;
        }
        if (pos != -1) {
            String controllerType = getReportControllerName();
            // The click is reported only when the TV status is unavailable or key control is
            // supported.
            if (!RooTVHelper.instance.isAlive() || ControllerManager.instance.isSupportKeyControl()) {
                ReportHelper.reportFunctionClick(pos, controllerType);
            }
        }
    }

    /**
     * Any presenter that is neither the progress nor the normal subclass reports as the lock
     * presenter.
     */
    private String getReportControllerName() {
        if (this instanceof ControllerProgressPresenter) {
            return ControllerProgressPresenter.class.getSimpleName();
        } else if (this instanceof ControllerNormalPresenter) {
            return ControllerNormalPresenter.class.getSimpleName();
        } else {
            return ControllerLockPresenter.class.getSimpleName();
        }
    }

    /**
     * Follows the same fallback as getReportControllerName: progress gives 2, normal gives 0 and
     * anything else gives 5.
     */
    private int getReportControllerInt() {
        if (this instanceof ControllerProgressPresenter) {
            return 2;
        } else if (this instanceof ControllerNormalPresenter) {
            return 0;
        } else {
            return 5;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayerClickEvent(PlayerControllerView.PlayerClickEvent event) {
        // Acts when there is no view or the view is not GONE, and skips id 0, the speech area,
        // before dispatching.
        if (getView() == null || getView().getVisibility() != View.GONE) {
            if (event.getId() != 0) {
                onControlBtnClick(event.getId(), event.isFirst());
            }
        }
    }

    /**
     * The control pad and first button are used without null checks, so the view's layout must
     * contain both; the bottom-buttons layout is optional.
     */
    public void enableControl(boolean enable) {
        if (getView() != null) {
            getView().findViewById(R.id.view_control_controller).setEnabled(enable);
            getView().findViewById(R.id.first_btn).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            View layout = getView().findViewById(R.id.layout_normal_control_bottombuttons);
            if (layout != null) {
                layout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

}
