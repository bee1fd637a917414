/*
 * Shows a one-style dialog with a sure button and a register button in place of a cancel button.
 * Builder copies wording, labels, icon and listener onto a new instance. onCreateView inflates
 * fragment_bdyun_dialog, wires both buttons and installs a back-key handler. Sure calls onSure and
 * dismisses allowing state loss, register calls onClickReg then dismisses, and releasing back
 * calls onCancel. Wording, labels, style and icon are saved and restored through the Bundle, the
 * same way AlertDialogFragment does it.
 */
package com.baidu.roocontroller.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;

public class BdYunDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Its value is 1, which differs from AlertDialogFragment.DIALOG_BDYUN (3), so the two
     * constants cannot be swapped.
     */
    public static final int DIALOG_BDYUN = 1;

    private static final String DIALOG_WORDING = "dialog_wording";
    private static final String SURE_TEXT = "dialog_sure_text";
    private static final String CANCEL_TEXT = "dialog_cancel_text";
    private static final String DIALOG_STYLE = "dialog_style";
    private static final String DIALOG_ICON = "dialog_resid";
    private Button mBtnSure;
    private String mStrWording;
    private String mStrSure;
    /**
     * Saved and restored, but onCreateView never reads it because the layout has no cancel button.
     */
    private String mStrCancel;
    private int style;
    private boolean bCancelable = false;
    private OnDialogClickListener mDialogClickListener;
    private int resId = -1;
    /**
     * Set in onCreateView and compared by identity in onClick.
     */
    private Button regBtn;

    private static BdYunDialogFragment newInstance(int style) {
        BdYunDialogFragment f = new BdYunDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_STYLE, style);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSure) {
            onSure();
        } else if (v == regBtn) {
            onClickReg();
        }
    }

    /**
     * Empty strings are skipped, so they restore as null and the layout's own text stays in place.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mStrWording && mStrWording.length() > 0) {
            outState.putString(DIALOG_WORDING, mStrWording);
        }
        if (null != mStrSure && mStrSure.length() > 0) {
            outState.putString(SURE_TEXT, mStrSure);
        }
        if (null != mStrCancel && mStrCancel.length() > 0) {
            outState.putString(CANCEL_TEXT, mStrCancel);
        }
        outState.putInt(DIALOG_STYLE, style);
        outState.putInt(DIALOG_ICON, resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCancelable uses the Builder value. After recreation the field is back to its default
        // of false.
        super.onCreate(savedInstanceState);
        setCancelable(bCancelable);
        if (getArguments() != null) {
            style = getArguments().getInt(DIALOG_STYLE);
        }
        // Saved values are read after the arguments, so a saved style overrides the argument
        // style.
        if (savedInstanceState != null) {
            mStrWording = savedInstanceState.getString(DIALOG_WORDING);
            mStrSure = savedInstanceState.getString(SURE_TEXT);
            mStrCancel = savedInstanceState.getString(CANCEL_TEXT);
            style = savedInstanceState.getInt(DIALOG_STYLE);
            resId = savedInstanceState.getInt(DIALOG_ICON);
        }
    }

    private void onSure() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onSure();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Reached only from the back-key handler, since no view is wired to it.
     */
    private void onCancle() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onCancel();
        }
        dismiss();
    }

    /**
     * Calls the listener's onClickReg, then dismisses without allowing state loss.
     */
    private void onClickReg() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onClickReg();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Requesting the window feature must come before any content is set, so it runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundResource(R.drawable.bg_popup);
        }

        View root = inflater.inflate(R.layout.fragment_bdyun_dialog, container,
                false);
        mBtnSure = (Button) root.findViewById(R.id.sure_button);
        TextView wording = (TextView) root.findViewById(R.id.wording);
        regBtn = (Button) root.findViewById(R.id.button_reg);
        regBtn.setOnClickListener(this);
        // With an icon, the wording's left padding becomes 18dp and the other sides are kept.
        if (resId != -1) {
            ImageView icon = (ImageView) root.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(resId);
            wording.setPadding(LocalDisplay.dp2px(18), wording.getPaddingTop(),
                    wording.getPaddingRight(), wording.getPaddingBottom());
        }

        if (null != mStrWording) {
            wording.setText(mStrWording);
        }
        mBtnSure.setOnClickListener(this);
        if (null != mStrSure) {
            mBtnSure.setText(mStrSure);
        }
        interruptBackKeyEvent();
        return root;
    }

    /**
     * Builder always produces DIALOG_BDYUN, so releasing back calls onCancle and consumes the
     * event. The back press and any other key return false and go to the dialog's default
     * handling.
     */
    private void interruptBackKeyEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean processed = true;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    if (style == DIALOG_BDYUN) {
                        onCancle();
                    } else if (style == DIALOG_BDYUN) {
                        onSure();
                    }
                } else {
                    processed = false;
                }
                return processed;
            }
        });
    }

    /**
     * An activity implementing OnDialogClickListener replaces any listener set through Builder.
     * After recreation, this is the only way a listener returns.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnDialogClickListener) {
            mDialogClickListener = (OnDialogClickListener) activity;
        }
    }

    /**
     * Committing with state loss allowed means showing after the activity saved its state does not
     * throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Unlike AlertDialogFragment's interface, this one adds onClickReg for the register button.
     */
    public interface OnDialogClickListener {

        void onSure();

        void onCancel();

        void onClickReg();
    }

    /**
     * Defaults are not cancelable, empty wording, labels "确定" and "取消", DIALOG_BDYUN and no icon.
     * Null text or a null listener keeps the previous value.
     */
    public static class Builder {

        private boolean canCancel = false;
        private String contentText = "";
        private String sureText = "确定";
        private String cancelText = "取消";
        private int style = BdYunDialogFragment.DIALOG_BDYUN;
        private OnDialogClickListener listener;
        private int resId = -1;

        public Builder() {
        }

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public Builder setContentText(String content) {
            if (content != null) {
                this.contentText = content;
            }
            return this;
        }

        public Builder setSureText(String text) {
            if (text != null) {
                this.sureText = text;
            }
            return this;
        }

        public Builder setCancelText(String text) {
            if (text != null) {
                this.cancelText = text;
            }
            return this;
        }

        /**
         * Any other value is ignored; for example, setStyle(2) leaves the style at 1.
         */
        public Builder setStyle(int style) {
            if (style == BdYunDialogFragment.DIALOG_BDYUN) {
                this.style = style;
            }
            return this;
        }

        public Builder setListener(OnDialogClickListener l) {
            if (l != null) {
                listener = l;
            }
            return this;
        }

        public Builder setResId(int resId) {
            this.resId = resId;
            return this;
        }

        /**
         * Fields are assigned directly on the new instance, and the style goes into both the
         * arguments and the field.
         */
        public BdYunDialogFragment build() {
            BdYunDialogFragment fragment = BdYunDialogFragment.newInstance(style);
            fragment.bCancelable = canCancel;
            fragment.mStrWording = contentText;
            fragment.mStrSure = sureText;
            fragment.mStrCancel = cancelText;
            fragment.style = style;
            fragment.mDialogClickListener = listener;
            fragment.resId = resId;
            return fragment;
        }
    }
}
