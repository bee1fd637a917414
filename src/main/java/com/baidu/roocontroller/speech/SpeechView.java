/*
 * A full-screen overlay with a wave animation and three child frames (speaking, result,
 * ready-to-quit), of which showFrame shows at most one. Speech logic is handed to a
 * SpeechPresenter, which receives EventBus events only while this view is attached and drives the
 * view through showFrame, changeTitle, changeContent and setFrameResult. Passing -1 to showFrame
 * hides the whole overlay. When the host activity's simple class name is LockScreenActivity, the
 * wave and all texts switch to white on a translucent background.
 */
package com.baidu.roocontroller.speech;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.customerview.WaterWaveView;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.utils.BDLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SpeechView extends FrameLayout {
    private static final String TAG = "SpeechView";

    private WaterWaveView waterWave;
    private ArrayList<View> frames = new ArrayList<>();
    private boolean showing;
    Activity current;

    private TextView mSpeakingTextView;
    private TextView mSpeakingResTitle;
    private TextView mSpeakingNotListen;

    /**
     * Flags read by doSpeak and passed to the presenter as they stand at call time.
     */
    public boolean inweb = false;
    public boolean connnected = false;
    public boolean supportable = false;

    /**
     * Command codes taken by setFrameResult; DIRECT_BYE, COMMAND_NO_NET and COMMAND_SEARCH all
     * close the overlay.
     */
    static final int DIRECT_BYE = -3;
    static final int COMMAND_NO_NET = -2;
    static final int COMMAND_NOT_SUPPORT = -1;
    static final int COMMAND_EXECUTE = 1;
    static final int COMMAND_SEARCH = 2;

    private final SpeechPresenter presenter = new SpeechPresenter(this);
    public SpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with an Activity context, or this cast throws
        // ClassCastException.
        current = (Activity) context;
    }

    public void doSpeak(Activity act,int direction, int attr2, int channel_id) {
        presenter.doSpeak(act, direction, attr2, channel_id, inweb, connnected, supportable);
    }

    public boolean isVisable() {
        return showing;
    }

    public void hide() {
        showFrame(-1, 0, 0);
    }

    public void setNormalOrProgressController(String type) {
        presenter.setNormalOrProgressController(type);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow so the presenter never receives events
        // while the view is detached.
        EventBus.getDefault().register(presenter);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(presenter);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cleared first so a second inflate does not duplicate entries; the three ids must exist
        // in the layout, or later calls hit a null frame.
        frames.clear();
        waterWave = (WaterWaveView) findViewById(R.id.waver);
        frames.add(findViewById(R.id.speaking_frame));
        frames.add(findViewById(R.id.result_frame));
        frames.add(findViewById(R.id.ready_quit));

        mSpeakingTextView = (TextView) findViewById(R.id.speaking_text);
        mSpeakingResTitle = (TextView) findViewById(R.id.speaking_result_title);
        mSpeakingNotListen = (TextView) findViewById(R.id.speaking_not_listen);
    }

    /**
     * Resets the speaking frame's texts to the listening prompt and the default suggestion, which
     * stays hidden until changeContent is called.
     */
    private void initSpeakFrame(){
        mSpeakingTextView.setText(RooControllerApp.getAppContext()
                .getString(R.string.text_listening));
        mSpeakingResTitle.setText("");
        findViewById(R.id.recommended_part).setVisibility(View.VISIBLE);
        mSpeakingNotListen.setText(RooControllerApp.getAppContext()
                .getString(R.string.text_recommend_speak));
        mSpeakingNotListen.setVisibility(View.INVISIBLE);
    }

    void changeTitle(String title){
        // Hides the suggestion block so the recognized title takes its place.
        findViewById(R.id.recommended_part).setVisibility(View.INVISIBLE);
        mSpeakingTextView.setVisibility(View.VISIBLE);
        mSpeakingTextView.setText(title);
    }

    /**
     * 功能描述:根据状态显示特定的假面 .
     *          如果显示，设置view为可见，其他的frame为不可见
     *          如果消失，直接所有的frame置为不可见。
     */
    void showFrame(int id,int x,int y) {
        // Only the wave animation depends on the id here; -1 and unknown ids skip this switch.
        switch (id){
            case R.id.speaking_frame:
                // 显示 -> 激活
                initSpeakFrame();
                waterWave.setStyle(Paint.Style.FILL);
                waterWave.setCenter(x, y);
                // Host is matched by simple class name only, so any activity named
                // LockScreenActivity gets the white wave.
                if(getContext().getClass().getSimpleName().equals("LockScreenActivity"))
                    waterWave.setColor(0xFFFFFFFF);
                else
                    waterWave.setColor(0xFF223457);
                waterWave.start();
                BDLog.i(TAG, "说话中界面");
                break;
            case R.id.result_frame:
                // 识别结果
                waterWave.stop();
                BDLog.i(TAG, "识别中界面");
                break;

            case R.id.ready_quit:
                // 准备取消
                waterWave.stop();
                break;
        }
        // The matching frame is shown and all others hidden; with -1 no frame matches, so all are
        // hidden. The speaking frame fades in from alpha 0 over 500 ms.
        for (View frame:frames) {
            if (frame.getId()==id){
                if(frame.getId() == R.id.speaking_frame) {
                    frame.setAlpha(0);
                    frame.setVisibility(View.VISIBLE);
                    frame.animate()
                            .alpha(1)
                            .setDuration(500)
                            .setListener(null);
                }
                else {
                    frame.setVisibility(View.VISIBLE);
                }
            }
            else
                frame.setVisibility(View.INVISIBLE);
        }

        // 如果不是-1的命令 那么就是显示自己 否则消失自己
        if(id == -1) {
            showing = false;
            SpeechView.this.setVisibility(View.INVISIBLE);
        }
        else {
            showing = true;
            SpeechView.this.setVisibility(View.VISIBLE);
            // Lock styling is applied each time the overlay is shown and never reverted within
            // this class.
            if(getContext().getClass().getSimpleName().equals("LockScreenActivity"))
                toLockStyle();
        }
    }

    /**
     * 功能描述:锁屏状态的显示假面。 .
     */
    void toLockStyle(){
        // Sets a translucent dark backdrop, pushes the controller 200 px down and whitens all
        // texts for the lock screen.
        SpeechView.this.setBackgroundColor(0x8A000000);
        findViewById(R.id.pos_controller).setPadding(0,200,0,0);
        mSpeakingTextView.setTextColor(0xFFFFFFFF);
        mSpeakingResTitle.setTextColor(0xFFFFFFFF);
        mSpeakingNotListen.setTextColor(0xFFFFFFFF);
        ((TextView)findViewById(R.id.recommended_part)).setTextColor(0xFFFFFFFF);
        ((TextView)findViewById(R.id.up_to_cancel)).setTextColor(0xFFFFFFFF);
        ((TextView)findViewById(R.id.confirm_cancel)).setTextColor(0xFFFFFFFF);
    }

    void changeContent(String content){
        // Shows the given text in the suggestion line, which initSpeakFrame left hidden.
        mSpeakingNotListen.setVisibility(View.VISIBLE);
        mSpeakingNotListen.setText(content);
    }


    /**
     * 功能描述:设置frame显示的内容 .
     */
    void setFrameResult(int command, String content) {
        // For COMMAND_EXECUTE, two fixed inputs get the fixed reply "您好", other non-empty content
        // is rendered as HTML, and empty content closes the overlay.
        switch (command) {
            case COMMAND_EXECUTE:
                if(content.equals("你好") || content.equals("傻逼")){
                    mSpeakingResTitle.setText("您好");
                }
                else if (content.length()>0) {
                    mSpeakingResTitle.setText(Html.fromHtml(content));
                } else {
                    showFrame(-1,0,0);
                }
                mSpeakingNotListen.setVisibility(View.INVISIBLE);
                break;

            case COMMAND_NOT_SUPPORT:
                mSpeakingResTitle.setText("抱歉，暂不支持该指令");
                // Prefixes whatever the line currently shows, normally the suggestion text set by
                // initSpeakFrame.
                mSpeakingNotListen.setText("您可以这样说\n"+mSpeakingNotListen.getText());
                mSpeakingNotListen.setVisibility(View.VISIBLE);
                break;

            case DIRECT_BYE:
                showFrame(-1,0,0);
                break;

            case COMMAND_NO_NET:
                // Closes the overlay before showing the network toast.
                showFrame(-1,0,0);
                ToastHelper.showToast(new ToastHelper.ToastBuilder(getContext()).text("网络异常"), true);
                break;

            case COMMAND_SEARCH:
                // The title is set and the overlay is closed at once, so the search text is not
                // left on screen.
                mSpeakingResTitle.setText(content);
                mSpeakingNotListen.setVisibility(View.INVISIBLE);
                showFrame(-1,0,0);
                break;

            default:
                // Unknown codes only log and leave the display unchanged.
                BDLog.i(TAG, "not support this command:" + command);
                break;
        }
    }
}
