/*
 * Collects a verification code in a non-cancelable dialog and passes it to a listener. The
 * listener comes from newInstance via setCallBack or, when the host activity implements
 * OnDialogClickListener, from onAttach, and is held weakly either way. The sure button checks the
 * entered text before calling onSure with it, while the cancel button and the back key both go to
 * onCancel. Both paths end by dismissing the dialog, except when a check fails, which shows a
 * toast and leaves the dialog open.
 */
package com.baidu.roocontroller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.utils.ToastHelper;

import java.lang.ref.WeakReference;

public class VerificationCodeFragment extends DialogFragment implements View.OnClickListener {
    private Button sure;
    private Button cancel;
    private EditText code;
    /**
     * Held weakly so the dialog does not keep the listener alive; once it is collected or cleared,
     * sure and cancel skip the callback and only dismiss.
     */
    private WeakReference<OnDialogClickListener> mDialogClickListener;

    /**
     * The arguments bundle is empty and the listener lives only in the field, so a fragment
     * recreated by the system regains a listener only through onAttach.
     */
    public static VerificationCodeFragment newInstance(OnDialogClickListener listener) {
        VerificationCodeFragment dialogFragment = new VerificationCodeFragment();
        Bundle bundle = new Bundle();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCallBack(listener);

        return dialogFragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the two buttons; any other view is ignored.
        if (v == sure) {
            onSure();
        } else if (v == cancel) {
            onCancel();
        }
    }

    public void setCallBack(OnDialogClickListener callBack) {
        // A null argument leaves an existing reference in place rather than clearing it.
        if (callBack != null) {
            mDialogClickListener = new WeakReference<>(callBack);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside or pressing back does not dismiss the dialog on its own; back is
        // handled by the key listener from interruptBackKeyEvent instead.
        this.setCancelable(false);
    }

    private void onSure() {
        // The checks run only when a live listener exists; with none, the dialog is dismissed
        // without looking at the input.
        if (mDialogClickListener != null) {
            OnDialogClickListener dialogClickListener = mDialogClickListener.get();
            if (dialogClickListener != null) {
                String ss = code.getText().toString();
                // Each failed check returns before dismissing, so the user can correct the input:
                // "123" fails the length check, "12a4" passes length but fails on 'a', and "1234"
                // reaches the callback.
                if (ss.length() == 0) {
                    ToastHelper.showToast(new ToastHelper.ToastBuilder(getActivity()).text("请输入验证码"), true);
                    return;
                } else if (ss.length() != 4) {
                    ToastHelper.showToast(new ToastHelper.ToastBuilder(getActivity()).text("验证码只能是四位数"), true);
                    return;
                }
                char[] cts = ss.toCharArray();
                for (char xx : cts) {
                    // Only letters are rejected here, since the length is already fixed at four
                    // characters.
                    if (Character.isLetter(xx)) {
                        ToastHelper.showToast(new ToastHelper.ToastBuilder(getActivity()).text("验证码只能包含数字"), true);
                        return;
                    }
                }

                dialogClickListener.onSure(code.getText().toString());
            }
        }
        dismissAllowingStateLoss();
    }

    private void onCancel() {
        if (mDialogClickListener != null) {
            OnDialogClickListener dialogClickListener = mDialogClickListener.get();
            if (dialogClickListener != null) {
                dialogClickListener.onCancel();
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 90% of the screen, truncated to int: a 1080-pixel display gives 972 pixels,
            // and height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, so it is done here
        // and not in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setBackgroundResource(R.drawable.bg_popup);
        }

        View view = inflater.inflate(R.layout.fragment_verfication_fragment, container, false);

        sure = (Button) view.findViewById(R.id.sure_button);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        code = (EditText) view.findViewById(R.id.code);

        // Focus the input and show the soft keyboard once the view is laid out
        code.post(new Runnable() {
            @Override
            public void run() {
                code.requestFocus();
                InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        interruptBackKeyEvent();
        return view;
    }

    private void interruptBackKeyEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean interrupt = false;
                // Acts only on key-up and consumes it, so back cancels once per press; key-down
                // and other keys are not consumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    onCancel();
                    interrupt = true;
                }
                return interrupt;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after newInstance has called setCallBack, so an activity implementing the interface
        // replaces the listener given there.
        if (activity instanceof OnDialogClickListener) {
            mDialogClickListener = new WeakReference<OnDialogClickListener>((OnDialogClickListener) activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mDialogClickListener != null) {
            // Clearing makes later get() calls return null, so a click after detach only
            // dismisses.
            mDialogClickListener.clear();
        }
    }

    /**
     * Adds this Fragment with the given tag and commits the transaction allowing state loss.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Allowing state loss lets the dialog be added after the host has saved its state without
        // an IllegalStateException, at the cost that the add may not survive recreation.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //click listener callback interface
    public interface OnDialogClickListener {
        /**
         * Receives the text only after it has passed the checks in onSure.
         */
        void onSure(String code);

        void onCancel();
    }
}
