/*
 * Implements VoiceInterface with no behaviour: the constructor and every void method ignore their
 * arguments, and every boolean method returns false.
 */
package com.baidu.duersdk.voice;

import android.content.Context;

import org.json.JSONArray;

/**
 * 空的Impl
 */
public class NullVoiceImpl implements VoiceInterface {

    public NullVoiceImpl(Context context){

    }

    /**
     * Audio passed to either write method is neither read nor stored; the result is false whatever
     * buffer, offset or length is given.
     */
    @Override
    public boolean writeWakeByte(byte[] by, int byOfs, int byLen) {
        return false;
    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean writeAudioByte(byte[] audioBytes, int byteOffset, int byteCount) {
        return false;
    }

    @Override
    public void startRecognition(Context context, VoiceParam param, IVoiceEventListener IVoiceEventListener) {

    }

    @Override
    public void cancelRecognition(Context context) {

    }

    @Override
    public void recognitionFinish(Context context) {

    }

    @Override
    public void reloadOfflineEngine(Context mContext, JSONArray jsonArray) {

    }

    /**
     * No reference to the listener is kept, so no wake-up event can ever reach it, and
     * unregistering likewise reports false.
     */
    @Override
    public boolean registerWpEventManagerListener(Context context, IWakeUpEventListener eventManagerListener) {
        return false;
    }

    @Override
    public boolean unRegisterWpEventManagerListener(IWakeUpEventListener eventManagerListener) {
        return false;
    }

    @Override
    public boolean startWakeUp(Context context, VoiceParam voiceParam) {
        return false;
    }

    @Override
    public boolean stopWakeUp() {
        return false;
    }
}
