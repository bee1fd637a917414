/*
 * Wraps a speech engine held in mSpeechSynthesizer behind TTSInterface and fans its callbacks out
 * to registered ITTSListener objects. The constructor only copies model and license files from
 * assets to external storage, and only when the SDK config is offline. The public initTTS checks a
 * TTSParam, then creates and configures the engine on a worker thread. play, synthesize, pause,
 * resume, stop, reset and destory all go through the engine under mLock. They return -1 until that
 * engine exists, and play and synthesize also return -1 while closeTTS has turned the gate off.
 * Engine callbacks update the isSpeaking and isSynthesizing flags and notify a snapshot of
 * stateListeners, which is guarded by its own monitor.
 */
package com.baidu.duersdk.tts;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.tts.client.TtsMode;
import com.baidu.tts.client.a_2;
import com.baidu.tts.client.b;
import com.baidu.tts.client.c;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TTSImpl implements TTSInterface{

    private static final String TAG = "TTSPlayerManager";
    /**
     * Guarded by its own monitor rather than mLock, so listeners can be added or removed while
     * engine work holds mLock.
     */
    private List<ITTSListener> stateListeners = new ArrayList<>();

    private b mSpeechSynthesizer;
    private static final String TAG_TIME = "TTSPlayerManager";
    /*
     * 本地模型文件名称
     */
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "license-android-etts-dumisdk.dat";

    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";

    //license目录
    private static final String SAMPLE_DIR_NAME = "baiduDuerTTS";
    /**
     * Set on first use by initialEnv; stays null if offline mode was never enabled, and the engine
     * paths built from it then begin with "null".
     */
    private String mSampleDirPath;

    /**
     * Gate checked only by play and synthesize; starts open, and closeTTS closes it after stopping
     * output.
     */
    private boolean ttsIsOpen = true;
    private TTSParam ttsParam;
    private InitTTSListener initTTSListener;
    /**
     * Serialises engine creation with every engine call, so a call made during setup waits until
     * the worker thread is finished.
     */
    final Object mLock = new Object();

    /**
     * Blocks only until the worker thread holds mLock. Because isInitEngine is false, no engine is
     * built here and every engine call returns -1 until the public initTTS succeeds.
     */
    public TTSImpl(Context mContext){
        AppLogger.i(TAG, "TTSImpl-1:"+System.currentTimeMillis());
        // Always true here, because field initialisers run before the constructor body and
        // ttsParam has none.
        if(ttsParam == null){
            ttsParam = new TTSParam();
        }
        initTTS(mContext,ttsParam,false);
    }

    /**
     * Written from engine callbacks and read without a lock by isSpeaking() and isSynthesizing().
     */
    private boolean isSpeaking = false;
    private boolean isSynthesizing = false;

    /**
     * The latch is counted down as soon as the worker enters mLock, not when setup ends. So this
     * returns early, and any later call that needs mLock queues behind the whole setup. If the
     * wait is interrupted, the stack trace is printed and the method returns while the worker
     * keeps going.
     */
    private void initTTS(final Context mContext, final TTSParam param, final boolean isInitEngine){
        final CountDownLatch countDownLock = new CountDownLatch(1);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mLock){
                    AppLogger.i(TAG, "TTSImpl-2-0-initTTS:"+System.currentTimeMillis());
                    // This is done inside the lock so that the caller's next locked call cannot
                    // get in before the setup work.
                    countDownLock.countDown();
                    if(DuerSDKImpl.getSdkConfig().getIsTTSOffline()){
                        initialEnv(mContext);
                    }
                    AppLogger.i(TAG, "TTSImpl-2-1-initTTS:"+System.currentTimeMillis());
                    // Only the public initTTS passes true; the constructor copies the files but
                    // leaves the engine unbuilt.
                    if(isInitEngine){
                        initTTSEngine(mContext,param);
                    }
                    AppLogger.i(TAG, "TTSImpl-3:"+System.currentTimeMillis());
                }
            }
        };
        new Thread(runnable).start();

        try {
            countDownLock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seven copies are made with isCover false, so files already present from an earlier run are
     * kept and not refreshed. The English files are read from an "english" asset subfolder but
     * land flat in the same directory.
     */
    private void initialEnv(Context mContext) {
        if (mSampleDirPath == null) {
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + SAMPLE_DIR_NAME;
        }
        makeDir(mSampleDirPath);
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + File.separator + SPEECH_FEMALE_MODEL_NAME,mContext);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + File.separator + SPEECH_MALE_MODEL_NAME,mContext);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + File.separator + TEXT_MODEL_NAME,mContext);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + File.separator + LICENSE_FILE_NAME,mContext);
        copyFromAssetsToSdcard(false, "english" + File.separator + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + File.separator + ENGLISH_SPEECH_FEMALE_MODEL_NAME,mContext);
        copyFromAssetsToSdcard(false, "english" + File.separator + ENGLISH_SPEECH_MALE_MODEL_NAME, mSampleDirPath + File.separator + ENGLISH_SPEECH_MALE_MODEL_NAME,mContext);
        copyFromAssetsToSdcard(false, "english" + File.separator + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + File.separator + ENGLISH_TEXT_MODEL_NAME,mContext);
    }

    /**
     * Any result from mkdirs is ignored; if the directory cannot be made, the later copies fail
     * inside their own error handling.
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Writes to dest plus ".temp" and renames only after the whole stream was read. So dest either
     * does not exist or holds a complete copy, and an interrupted copy is retried on the next run
     * because dest is still missing.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest,Context mContext) {
        File file = new File(dest);
        // With isCover false this reduces to !file.exists(), for example a copy is skipped when
        // bd_etts_text.dat is already in place.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            String tmpFile = dest + ".temp";
            boolean copied = false;
            try {
                is = DuerSDKImpl.getRes().getAssets(mContext).open(source);
                fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 only at end of stream; a read of 0 bytes writes nothing and the
                // loop goes on.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
                // Set only after the loop ends without an exception, so the rename in finally
                // happens only for a full copy.
                copied = true;

            } catch (FileNotFoundException e) {
                // missing asset or target is silently skipped
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();

                        File destFile = new File(tmpFile);
                        // The rename sits inside the fos != null branch, so nothing is renamed
                        // when the output stream could not be opened. A failed renameTo is not
                        // checked and leaves the temp file behind.
                        if (copied && destFile.isFile() && destFile.exists()) {
                            destFile.renameTo(file);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any existing engine, registers the callback adapter, sets model paths, optional
     * credentials and the TTSParam values as strings, applies mix mode and audio rate, then sets
     * the mode and loads the English models. It runs inside mLock on the worker thread.
     */
    private void initTTSEngine(Context mContext,TTSParam param) {
        AppLogger.i(TAG, "initTTSEngine-1:"+System.currentTimeMillis());
        // The old engine gets the same three calls that pause(), stop() and destory() make, in
        // that order, before a new one is obtained.
        if(mSpeechSynthesizer != null){
            mSpeechSynthesizer.b();
            mSpeechSynthesizer.d();
            mSpeechSynthesizer.e();
            mSpeechSynthesizer = null;
        }
        mSpeechSynthesizer = b.a();

        mSpeechSynthesizer.a(mContext);
        mSpeechSynthesizer.a(new c() {
            @Override
            public void onSynthesizeStart(String s) {
                AppLogger.i(TAG, "onSynthesizeStart: "+System.currentTimeMillis());
                synthesizeStart(s);
                AppLogger.i(TAG, "tts start syc" + System.currentTimeMillis());
                // The flag changes after listeners are notified, so a listener asking
                // isSynthesizing() from inside onSynthesizeStart still sees the previous value;
                // the same holds for the other three flag updates.
                isSynthesizing = true;
            }

            @Override
            public void onSynthesizeFinish(String s) {
                AppLogger.i(TAG, "onSynthesizeFinish:");
                synthesizeFinish(s);
                isSynthesizing = false;
                AppLogger.i(TAG, "tts finish syc" + System.currentTimeMillis());
            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
                AppLogger.i(TAG, "onSynthesizeDataArrived:" + s +
                        " "+bytes.length+" "+i +" "+System.currentTimeMillis());
                synthesizeDataArrived(s, bytes, i);
            }

            @Override
            public void onSpeechStart(String s) {
                AppLogger.i(TAG, "onSpeechStart:" + s);
                speechStart(s);
                isSpeaking = true;
                AppLogger.i(TAG, "tts start speech" + System.currentTimeMillis());

            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {
                AppLogger.i(TAG, "onSpeechProgressChanged: utteranceId=" + s + " progress=" + i);
                speechProgressChanged(s, i);
            }

            @Override
            public void onSpeechFinish(String s) {
                AppLogger.i(TAG, "onSpeechFinish:" + s);
                speechFinish(s);
                isSpeaking = false;
                AppLogger.i(TAG, "tts finish speech" + System.currentTimeMillis());
            }

            @Override
            public void onError(String s, a_2 mixError) {
                error(s, mixError);
                AppLogger.i(TAG, "onError:" + s + " " + mixError);
            }
        });
        // The Chinese text and female speech model paths are set on every init, even when offline
        // mode was never set up and mSampleDirPath is still null.
        mSpeechSynthesizer.b(b.j_2, mSampleDirPath + File.separator + TEXT_MODEL_NAME);
        mSpeechSynthesizer.b(b.k, mSampleDirPath + File.separator + SPEECH_FEMALE_MODEL_NAME);
        // Credentials are passed only in offline mode; when any one of the three values is empty,
        // the fixed strings are used for all three instead.
        if(DuerSDKImpl.getSdkConfig().getIsTTSOffline()){
            if(TextUtils.isEmpty(param.getAppId()) || TextUtils.isEmpty(param.getApikey()) || TextUtils.isEmpty(param.getSecretkey())){
                mSpeechSynthesizer.a("YOUR_APP_ID");
                mSpeechSynthesizer.a("YOUR_API_KEY", "YOUR_SECRET_KEY");
            }else{
                mSpeechSynthesizer.a(param.getAppId());
                mSpeechSynthesizer.a(param.getApikey(), param.getSecretkey());
            }
        }
        mSpeechSynthesizer.b(b.p, "132");
        mSpeechSynthesizer.b(b.t, param.speeaker + "");
        mSpeechSynthesizer.b(b.h_2, param.pitch + "");
        mSpeechSynthesizer.b(b.g_3, param.speed + "");
        mSpeechSynthesizer.b(b.i, param.volume + "");
        // Applied as a default here. setTTSEngineAudioRate overwrites it for each rate it has a
        // case for, so for audioRate 10 this value stays.
        mSpeechSynthesizer.b(b.s, b.L);
        mSpeechSynthesizer.b(b.o, "1");
        mSpeechSynthesizer.b(b.n_2, "1");
        // Both helpers read the ttsParam field, not param; the public initTTS assigns ttsParam =
        // param before starting, so the two are the same object.
        setTTSEngineMixMode();
        setTTSEngineAudioRate();
        mSpeechSynthesizer.a(TtsMode.MIX);
        AppLogger.i(TAG, "path:" + mSampleDirPath + File.separator + ENGLISH_TEXT_MODEL_NAME + " AUDIO_BITRATE_AMR_6K6:" + b.H);
        // The return code is only logged, so a failure to load the English models does not stop
        // init or get reported to the InitTTSListener.
        int result = mSpeechSynthesizer.c(mSampleDirPath + File.separator + ENGLISH_TEXT_MODEL_NAME,mSampleDirPath + File.separator+ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        AppLogger.i(TAG, "initTTSEngine-2:"+System.currentTimeMillis());
        AppLogger.i(TAG, "loadEnglishModel：" + result);
    }

    /**
     * Maps mixmode 0 to 3 onto four engine values, for example mixmode 2 gives b.x. Any other
     * value falls back to the same value as 3, although the public initTTS already rejects such
     * values.
     */
    private void setTTSEngineMixMode(){
        if(ttsParam.mixmode == 0){
            mSpeechSynthesizer.b(b.u, b.v);
        }else if(1 ==ttsParam.mixmode){
            mSpeechSynthesizer.b(b.u, b.w);
        }else if(2 ==ttsParam.mixmode){
            mSpeechSynthesizer.b(b.u, b.x);
        }else if(3==ttsParam.mixmode){
            mSpeechSynthesizer.b(b.u, b.y);
        }else {
            mSpeechSynthesizer.b(b.u, b.y);
        }
    }

    /**
     * Covers rates 0 to 9 and 11 to 16. A rate of 10 is accepted by the range check but hits
     * default and leaves the earlier setting unchanged.
     */
    private void setTTSEngineAudioRate(){
        switch (ttsParam.getAudioRate()){
            case 0:
                mSpeechSynthesizer.b(b.s, b.G);
                break;
            case 1:
                mSpeechSynthesizer.b(b.s, b.H);
                break;
            case 2:
                mSpeechSynthesizer.b(b.s, b.I);
                break;
            case 3:
                mSpeechSynthesizer.b(b.s, b.J);
                break;
            case 4:
                mSpeechSynthesizer.b(b.s, b.K);
                break;
            case 5:
                mSpeechSynthesizer.b(b.s, b.L);
                break;
            case 6:
                mSpeechSynthesizer.b(b.s, b.M);
                break;
            case 7:
                mSpeechSynthesizer.b(b.s, b.N);
                break;
            case 8:
                mSpeechSynthesizer.b(b.s, b.O);
                break;
            case 9:
                mSpeechSynthesizer.b(b.s, b.P);
                break;
            case 11:
                mSpeechSynthesizer.b(b.s, b.Q);
                break;
            case 12:
                mSpeechSynthesizer.b(b.s, b.R);
                break;
            case 13:
                mSpeechSynthesizer.b(b.s, b.S);
                break;
            case 14:
                mSpeechSynthesizer.b(b.s, b.T);
                break;
            case 15:
                mSpeechSynthesizer.b(b.s, b.U);
                break;
            case 16:
                mSpeechSynthesizer.b(b.s, b.V);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when param and listener are both non-null and every value is in range.
     * Checks stop at the first failure and report its code 1 to 6; for example volume 5 with speed
     * 12 reports code 2. Null arguments give false with no callback. On success, nothing is
     * reported here, and the method returns once the worker holds mLock, before the engine is
     * built.
     */
    @Override
    public boolean initTTS(Context mContext, TTSParam param, InitTTSListener mTTSListener) {
        boolean isParamInvalid = true;
        if(param != null && mTTSListener != null){
            if (param.volume < 0 || param.volume > 9) {
                mTTSListener.onInitResult(1, "volume 取值范围 (volume>=0 && volume<=9)");
                isParamInvalid = false;
            }else if (param.speed < 0 || param.speed > 9) {
                mTTSListener.onInitResult(2, "speed 取值范围 (speed>=0 && speed<=9)");
                isParamInvalid = false;
            }else if (param.pitch < 0 || param.pitch > 9) {
                mTTSListener.onInitResult(3, "pitch 取值范围 (pitch>=0 && pitch<=9)");
                isParamInvalid = false;
            }else if (param.speeaker < 0 || param.speeaker > 4) {
                mTTSListener.onInitResult(4, "speeaker 取值范围 (speeaker>=0 && speeaker<=4)");
                isParamInvalid = false;
            }else if (param.mixmode < 0 || param.mixmode > 3) {
                mTTSListener.onInitResult(5, "mixmode 取值范围 " +
                        "(MIX_MODE_DEFAULT,MIX_MODE_HIGH_SPEED_NETWORK," +
                        "MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI,MIX_MODE_HIGH_SPEED_SYNTHESIZE)");
                isParamInvalid = false;
            }else if (param.audioRate < 0 || param.audioRate > 16) {
                mTTSListener.onInitResult(6, "audioRate 取值范围 (audioRate>=0 && audioRate<= 16)");
                isParamInvalid = false;
            }else{
                // The listener and the params are stored before initTTS runs, so the engine setup
                // uses these values.
                isParamInvalid = true;
                ttsParam = param;
                initTTSListener = mTTSListener;
                initTTS(mContext,ttsParam,true);
            }
        }else{
            isParamInvalid = false;
        }
        return isParamInvalid;
    }


    /**
     * Null listeners are ignored; the same listener added twice is kept twice and notified twice
     * per event.
     */
    private void addTTSPlayStateListener(ITTSListener stateListener) {
        synchronized (stateListeners){
            if (stateListener != null) {
                stateListeners.add(stateListener);
            }
        }
    }

    private void removeTTSPlayStateListener(ITTSListener stateListener) {
        synchronized (stateListeners){
            // ArrayList.remove(Object) drops only the first matching entry, so a listener added
            // twice needs two removals.
            stateListeners.remove(stateListener);
        }
    }

    /**
     * Reopens the gate only; it does not create an engine, so play still returns -1 if none
     * exists.
     */
    @Override
    public int openTTS() {
        AppLogger.i(TAG, "openTTS:");
        ttsIsOpen = true;
        return 0;
    }

    @Override
    public int closeTTS() {
        AppLogger.i(TAG, "closeTTS:");
        // Output is stopped before the gate closes; the engine result is returned even though
        // later play calls will return -1.
        int result = reset();
        ttsIsOpen = false;
        return result;
    }

    @Override
    public int pause() {
        // Like resume, stop, reset and play, this returns -1 until the public initTTS has
        // created the engine.
        AppLogger.i(TAG, "pause:");
        int result;
        synchronized (mLock) {
            result = mSpeechSynthesizer != null ? mSpeechSynthesizer.b() : -1;
            AppLogger.i(TAG, "pause:result=" + result);
        }
        return result;
    }

    /**
     * Returns the engine result, or -1 before an engine exists.
     */
    @Override
    public int resume() {
        int result;
        synchronized (mLock) {
            result = mSpeechSynthesizer != null ? mSpeechSynthesizer.c() : -1;
            AppLogger.i(TAG, "resume:result=" + result);
        }
        return result;
    }

    @Override
    public int stop() {
        AppLogger.i(TAG, "stop:");
        int result;
        synchronized (mLock) {
            result = mSpeechSynthesizer != null ? mSpeechSynthesizer.d() : -1;
            AppLogger.i(TAG, "stop:result=" + result);
        }
        return result;
    }

    @Override
    public int reset() {
        AppLogger.i(TAG, "reset:");
        int result;
        synchronized (mLock) {
            result = mSpeechSynthesizer != null ? mSpeechSynthesizer.d() : -1;
            AppLogger.i(TAG, "reset:result=" + result);
        }
        return result;
    }

    @Override
    public int play(String ttsText) {
        return play(ttsText,null);
    }
    @Override
    public int play(String ttsText, String userId) {
        AppLogger.i(TAG, "play:" + ttsText + " ttsIsOpen:" + ttsIsOpen);
        // Returns -1 while closed or without an engine, otherwise the engine result.
        int result = 0;
        // The gate is read outside mLock, so a closeTTS running at the same moment may let one
        // call through.
        if(ttsIsOpen){
            synchronized (mLock) {
                AppLogger.i(TAG, "play mLock play");
                if (mSpeechSynthesizer == null) {
                    result = -1;
                } else if (!TextUtils.isEmpty(ttsText)) {
                    result = mSpeechSynthesizer.d(ttsText, userId);
                } else {
                    result = mSpeechSynthesizer.b(ttsText);
                }
            }
        }else{
            result = -1;
        }
        return result;
    }

    @Override
    public int synthesize(String ttsText) {
        return synthesize(ttsText,null);
    }

    @Override
    public int synthesize(String ttsText, String userId) {
        AppLogger.i(TAG, "play:" + ttsText + " ttsIsOpen:" + ttsIsOpen);
        int result = 0;
        // Same gate and -1 rules as play, but the branch depends on userId rather than on the
        // text.
        if(ttsIsOpen){
            synchronized (mLock) {
                AppLogger.i(TAG, "play mLock synthesize");
                if (mSpeechSynthesizer == null) {
                    result = -1;
                } else if (!TextUtils.isEmpty(userId)) {
                    result = mSpeechSynthesizer.e(ttsText, userId);
                } else {
                    result = mSpeechSynthesizer.c(ttsText);
                }
            }
        }else{
            result = -1;
        }
        return result;
    }

    /**
     * Reports false whenever no engine exists, even if a callback left the flag true before
     * destory.
     */
    @Override
    public boolean isSynthesizing() {
        boolean result = false;
        if(mSpeechSynthesizer != null){
            result = isSynthesizing;
        }
        AppLogger.i(TAG, "isSynthesizing=" + result);
        return result;
    }

    @Override
    public boolean isSpeaking() {
        boolean result = false;
        if(mSpeechSynthesizer != null){
            result = isSpeaking;
        }
        AppLogger.i(TAG, "isSpeaking=" + result);
        return result;
    }

    /**
     * Listeners are cleared first, so any callback still arriving finds an empty snapshot. The
     * field is then set to null, after which every engine call returns -1 until the public initTTS
     * builds a new engine.
     */
    @Override
    public void destory() {
        synchronized (stateListeners){
            stateListeners.clear();
        }
        synchronized (mLock){
            if (mSpeechSynthesizer != null) {
                mSpeechSynthesizer.e();
            }
            mSpeechSynthesizer = null;
        }
    }

    /**
     * Callbacks loop over this copy, so a listener may add or remove listeners while being
     * notified, and the stateListeners lock is not held while outside code runs.
     */
    private List<ITTSListener> copyListeners() {
        synchronized (stateListeners) {
            return new ArrayList<>(stateListeners);
        }
    }

    private void synthesizeStart(String utteranceId) {
        AppLogger.i(TAG, "synthesizeStart: utteranceId=" + utteranceId);
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSynthesizeStart(utteranceId);
        }
    }

    private void synthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        AppLogger.i(TAG, "synthesizeDataArrived: utteranceId=" + utteranceId + " progress=" + progress);
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSynthesizeDataArrived(utteranceId, audioData, progress);
        }
    }

    private void synthesizeFinish(String utteranceId) {
        AppLogger.i(TAG, "synthesizeFinish: utteranceId=" + utteranceId);
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSynthesizeFinish(utteranceId);
        }
    }

    private void speechStart(String utteranceId) {
        AppLogger.i(TAG, "speechStart: utteranceId=" + utteranceId);
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSpeechStart(utteranceId);
        }
    }

    private void speechProgressChanged(String utteranceId, int progress) {
        AppLogger.i(TAG, "onSpeechProgressChanged: utteranceId=" + utteranceId + " progress=" + progress);
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSpeechProgressChanged(utteranceId, progress);
        }
    }

    private void speechFinish(String utteranceId) {
        AppLogger.i(TAG, "speechFinish: utteranceId=" + utteranceId);
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSpeechFinish(utteranceId);
        }
    }

    /**
     * A null engine error still reaches listeners as a TtsError with default code and description.
     */
    private void error(String utteranceId, a_2 error) {
        AppLogger.i(TAG, "error: utteranceId=" + utteranceId+" error="+ (error == null ? "null" : error.toString()));
        List<ITTSListener> listeners = copyListeners();
        for (int i = 0; i < listeners.size(); i++) {
            // A new TtsError is built for each listener, so one listener changing its object does
            // not affect the others.
            TtsError ttsError =  new TtsError();
            if(error != null){
                ttsError.code = error.a;
                ttsError.description = error.b;
            }
            listeners.get(i).onError(utteranceId, ttsError);
        }
    }

    @Override
    public void addTTSStateListener(ITTSListener stateListener) {
        addTTSPlayStateListener(stateListener);
    }

    @Override
    public void removeTTSStateListener(ITTSListener stateListener) {
        removeTTSPlayStateListener(stateListener);
    }

    /**
     * Always true, whether or not an engine has been created.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
