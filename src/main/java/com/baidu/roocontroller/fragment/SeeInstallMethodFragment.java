/*
 * Non-cancellable two-button dialog that forwards confirm and cancel to a weakly held listener and
 * closes itself after either one. The listener comes from newInstance, or from the host activity,
 * which replaces it if it implements the interface. While attached, the fragment is registered on
 * the default EventBus and with RooTVHelper. When the TV reports a connection, it posts a
 * DismissEvent that every attached instance handles on the main thread by closing. Width is set to
 * 90 percent of the screen each time the dialog starts.
 */
package com.baidu.roocontroller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.baidu.roocontroller.R;
import com.baidu.roocore.rootv.RooTVHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看安装方法的对话框
 */
public class SeeInstallMethodFragment extends DialogFragment implements  OnClickListener{

    /**
     * Weak, so a listener with no other strong reference can be collected, after which clicks only
     * close the dialog; the caller must keep its own reference.
     */
    private WeakReference<OnDialogClickListener> mDialogClickListener;
    private Button sure,cancel;

    //对外的dismiss，电视重新连接使用
    static class DismissEvent{}
    /**
     * Runs on the main thread whatever thread posted the event; dismissAllowingStateLoss lets it
     * close even after state is saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDismissEvent(DismissEvent event){
        dismissAllowingStateLoss();
    }


    /**
     * Matches the clicked view by identity against the two buttons; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if(v == sure){
            onSure();
        }else if(v == cancel){
            onCancel();
        }
    }


    public interface OnDialogClickListener{
        void onSure();
        void onCancel();
    }
    public static SeeInstallMethodFragment newInstance(OnDialogClickListener dialogClickListener){
        SeeInstallMethodFragment fragment = new SeeInstallMethodFragment();
        Bundle bundle   = new Bundle();
        fragment.setArguments(bundle);
        fragment.setCallBack(dialogClickListener);
        return fragment;
    }

    /**
     * Replaces any earlier listener. The reference is not kept in saved state, so after recreation
     * only onAttach can supply one.
     */
    public void setCallBack(OnDialogClickListener dialogClickListener){
        mDialogClickListener = new WeakReference<>(dialogClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
    }

    /**
     * The listener runs before the dismiss, and the dialog closes even when no listener is left.
     */
    private void onSure(){
        if(mDialogClickListener != null){
            OnDialogClickListener dialogClickListener = mDialogClickListener.get();
            if(dialogClickListener != null)
                dialogClickListener.onSure();
        }
        dismissAllowingStateLoss();
    }

    private void onCancel(){
        if(mDialogClickListener != null){
            OnDialogClickListener dialogClickListener = mDialogClickListener.get();
            if(dialogClickListener != null)
                dialogClickListener.onCancel();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A 1080-pixel-wide screen, for example, gives a 972-pixel dialog; the height wraps
            // the content.
            int width = (int) (metrics.widthPixels * 0.9);
            //宽度为屏幕的 90%，高度自适应
            if(dialog.getWindow() != null){
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //去掉默认的标题背景
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        if (window != null){
            View decorView = window.getDecorView();
            decorView.setBackgroundResource(R.drawable.bg_popup);
        }
        
        final View view = inflater.inflate(R.layout.fragment_seeinstallmethod_fragment, container, false);
        sure = (Button) view.findViewById(R.id.sure_button);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        
        // Each button gets its own listener that calls the same helpers onClick uses.
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSure();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        interruptBackKeyEvent();

        return view;
    }

    //拦截back事件
    private void interruptBackKeyEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Back release counts as cancel: it notifies onCancel and closes, while
                // setCancelable(false) blocks every other cancel path.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    consume = true;
                    onCancel();
                }
                return consume;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that implements the interface takes precedence over the listener given to
        // newInstance.
        if (activity instanceof OnDialogClickListener){
            mDialogClickListener = new WeakReference<>((OnDialogClickListener) activity);
        }

        // Must be paired with the unregister in onDetach, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
        RooTVHelper.instance.addListener(callBack);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing drops the listener, so after a reattach only an implementing activity brings
        // one back.
        if (mDialogClickListener != null){
            mDialogClickListener.clear();
        }

        EventBus.getDefault().unregister(this);
        RooTVHelper.instance.removeListener(callBack);
    }

    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Posts an event instead of dismissing directly, so the close happens on the main thread
     * through handleDismissEvent whichever thread RooTVHelper calls from. A disconnect does
     * nothing.
     */
    final RooTVHelper.CallBack callBack = new RooTVHelper.CallBack() {
        @Override
        public void onTvStateChange(boolean isTvConnect) {
            if(isTvConnect)
                EventBus.getDefault().post(new DismissEvent());
        }
    };
}
