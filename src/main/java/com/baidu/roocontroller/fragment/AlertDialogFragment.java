/*
 * Shows a confirm dialog set up through Builder, which copies wording, button labels, style, icon,
 * an optional clickable append row and listeners onto a new instance. onCreateView inflates
 * fragment_alert_dialog and hides the cancel button and divider for styles 2 and 3. It shows the
 * icon and append row when set, and installs a back-key handler. Sure, cancel and the clickable
 * text each notify their listener and then dismiss. Wording, labels, style and icon go through the
 * saved-state Bundle. The append row, listeners and cancelable flag come from Builder, though
 * onAttach also picks up an activity that implements OnDialogClickListener.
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

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final int DIALOG_ALERT = 1;// 提示框
    public static final int DIALOG_WARNING = 2;// 不提供取消按钮的提示框
    /**
     * Hides the cancel button like DIALOG_WARNING, but the back key takes no action for it:
     * interruptBackKeyEvent consumes the release without calling anything.
     */
    public static final int DIALOG_BDYUN = 3;

    /**
     * These Bundle keys are shared by onSaveInstanceState and onCreate.
     */
    private static final String DIALOG_WORDING = "dialog_wording";
    private static final String SURE_TEXT = "dialog_sure_text";
    private static final String CANCEL_TEXT = "dialog_cancel_text";
    private static final String DIALOG_STYLE = "dialog_style";
    private static final String DIALOG_ICON = "dialog_resid";
    private Button mBtnCancel;
    private Button mBtnSure;
    private String mStrWording;
    private String mStrSure;
    private String mStrCancel;
    private int style;
    /**
     * The append fields are set only by Builder and are not saved, so a recreated dialog shows no
     * append row.
     */
    private String appendWord = null;
    private String appendClickable = null;
    /**
     * Applied in onCreate through setCancelable. Builder sets it before onCreate runs; after
     * recreation it is back to false.
     */
    private boolean bCancelable = false;
    private OnDialogClickListener mDialogClickListener;
    private OnRecommendClickListenter recommend;
    private TextView clickableText;
    /**
     * -1 means no icon; any other value is shown as an image resource.
     */
    private int resId = -1;
    /**
     * For DIALOG_WARNING, decides whether releasing back acts as sure (true) or as cancel (false).
     */
    private boolean cancleIsTrueInWarning = true;

    /**
     * The style goes into the arguments so onCreate can read it back when the system recreates the
     * fragment through its no-arg constructor.
     */
    private static AlertDialogFragment newInstance(int style) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_STYLE, style);
        f.setArguments(args);
        return f;
    }

    /**
     * Views are matched by identity. The clickable text calls only the recommend listener, not
     * mDialogClickListener, before dismissing.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnSure) {
            onSure();
        } else if (v == mBtnCancel) {
            onCancle();
        } else if (v == clickableText) {
            if (recommend != null) {
                recommend.acceptReco();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Empty strings are skipped, so they restore as null and onCreateView keeps the layout's own
     * text. For example, Builder's default "" wording is not saved.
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

    /**
     * Saved state is read after the arguments, so a saved style overrides the argument style.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(bCancelable);
        if (getArguments() != null) {
            style = getArguments().getInt(DIALOG_STYLE);
        }
        if (savedInstanceState != null) {
            mStrWording = savedInstanceState.getString(DIALOG_WORDING);
            mStrSure = savedInstanceState.getString(SURE_TEXT);
            mStrCancel = savedInstanceState.getString(CANCEL_TEXT);
            style = savedInstanceState.getInt(DIALOG_STYLE);
            resId = savedInstanceState.getInt(DIALOG_ICON);
        }
    }

    /**
     * dismissAllowingStateLoss does not throw if the state has already been saved; onCancle uses
     * plain dismiss instead.
     */
    private void onSure() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onSure();
        }
        dismissAllowingStateLoss();
    }

    private void onCancle() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onCancel();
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

        View root = inflater.inflate(R.layout.fragment_alert_dialog, container,
                false);
        mBtnSure = (Button) root.findViewById(R.id.sure_button);
        mBtnCancel = (Button) root.findViewById(R.id.cancel_button);
        TextView wording = (TextView) root.findViewById(R.id.wording);

        // 2 and 3 are DIALOG_WARNING and DIALOG_BDYUN. Both leave only the sure button.
        if (style == 2 || style == 3) {
            mBtnCancel.setVisibility(View.GONE);
            root.findViewById(R.id.line).setVisibility(View.GONE);
        }

        if (resId != -1) {
            ImageView icon = (ImageView) root.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(resId);
            // With an icon, the wording's left padding becomes 18dp and the other sides keep their
            // values.
            wording.setPadding(LocalDisplay.dp2px(18), wording.getPaddingTop(),
                    wording.getPaddingRight(), wording.getPaddingBottom());
        }


        // Without appendWord, clickableText stays null, so the third branch of onClick never
        // matches.
        if (appendWord != null) {
            root.findViewById(R.id.append_holder).setVisibility(View.VISIBLE);
            TextView textView = (TextView) root
                    .findViewById(R.id.pure_inform);
            textView.setText(appendWord);
            clickableText = (TextView) root.findViewById(R.id.clickable);
            clickableText
                    .setText(appendClickable);
            clickableText.setOnClickListener(this);
        }

        if (null != mStrWording) {
            wording.setText(mStrWording);
        }
        mBtnSure.setOnClickListener(this);
        if (null != mStrSure) {
            mBtnSure.setText(mStrSure);
        }
        mBtnCancel.setOnClickListener(this);
        if (null != mStrCancel) {
            mBtnCancel.setText(mStrCancel);
        }
        interruptBackKeyEvent();
        return root;
    }

    /**
     * Only the release of back is consumed: DIALOG_ALERT cancels, and DIALOG_WARNING picks sure or
     * cancel by cancleIsTrueInWarning. Other styles consume it with no action. The back press and
     * all other keys return false and are handled by the dialog as usual.
     */
    private void interruptBackKeyEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean processed = true;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    if (style == DIALOG_ALERT) {
                        onCancle();
                    } else if (style == DIALOG_WARNING) {
                        if (cancleIsTrueInWarning) {
                            onSure();
                        } else {
                            onCancle();
                        }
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
     * throw, though the dialog may then not be restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public interface OnDialogClickListener {

        void onSure();

        void onCancel();
    }

    public interface OnRecommendClickListenter {
        void acceptReco();
    }

    /**
     * Defaults are not cancelable, empty wording, labels "确定" and "取消", DIALOG_ALERT and no icon.
     * Passing null to the text setters or setListener keeps the previous value, while
     * setAppendContent stores null as given.
     */
    public static class Builder {
        private boolean canCancel = false;
        private String contentText = "";
        private String sureText = "确定";
        private String cancelText = "取消";
        private String appendWord = null;
        private String appendClickable = null;
        private boolean cancleIsTrueInWarning = true;
        private int style = AlertDialogFragment.DIALOG_ALERT;
        private OnRecommendClickListenter recommended;
        private OnDialogClickListener listener;
        private int resId = -1;

        public Builder() {
        }

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public Builder cancleIsTrueInWarning(boolean cancleIsTrueInWarning) {
            this.cancleIsTrueInWarning = cancleIsTrueInWarning;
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

        public Builder setAppendContent(String append, String clickable, OnRecommendClickListenter listener) {
            this.appendWord = append;
            this.appendClickable = clickable;
            this.recommended = listener;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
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
         * The style is written both into the arguments and into the field, so onCreateView sees it
         * even if onCreate finds no arguments.
         */
        public AlertDialogFragment build() {
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(style);
            fragment.bCancelable = canCancel;
            fragment.mStrWording = contentText;
            fragment.mStrSure = sureText;
            fragment.mStrCancel = cancelText;
            fragment.style = style;
            fragment.mDialogClickListener = listener;
            fragment.resId = resId;
            fragment.appendClickable = appendClickable;
            fragment.appendWord = appendWord;
            fragment.recommend = recommended;
            fragment.cancleIsTrueInWarning = cancleIsTrueInWarning;
            return fragment;
        }
    }
}
