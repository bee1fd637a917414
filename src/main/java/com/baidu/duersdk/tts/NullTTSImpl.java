/*
 * A placeholder TTSInterface that produces no speech. initTTS, isSynthesizing, isSpeaking and
 * isAvailable return false, and every control, play and synthesize call returns -1. Listener
 * registration and destory do nothing.
 */
package com.baidu.duersdk.tts;

import android.content.Context;

public class NullTTSImpl implements TTSInterface {
    public NullTTSImpl(Context context) {

    }

    @Override
    public boolean initTTS(Context context, TTSInterface.TTSParam param, TTSInterface.InitTTSListener initListener) {
        return false;
    }

    @Override
    public int openTTS() {
        return -1;
    }

    @Override
    public int closeTTS() {
        return -1;
    }

    @Override
    public int pause() {
        return -1;
    }

    @Override
    public int resume() {
        return -1;
    }

    @Override
    public int stop() {
        return -1;
    }

    @Override
    public int reset() {
        return -1;
    }

    @Override
    public int play(String text) {
        return -1;
    }

    @Override
    public int play(String text, String utteranceId) {
        return -1;
    }

    @Override
    public int synthesize(String text) {
        return -1;
    }

    @Override
    public int synthesize(String text, String utteranceId) {
        return -1;
    }

    @Override
    public boolean isSynthesizing() {
        return false;
    }

    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public void addTTSStateListener(TTSInterface.ITTSListener ttsListener) {

    }

    @Override
    public void removeTTSStateListener(TTSInterface.ITTSListener ttsListener) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void destory() {

    }
}
