/*
 * Plays the key click sound through a one-stream SoundPool. The pool is built and the sound loaded
 * when the enum constant is first used; play() fires the sound and uninit() frees the pool.
 */
package com.baidu.roocontroller.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocore.utils.BDLog;

public enum KeySoundManager {
    INSTANCE;

    private SoundPool mSoundPool;

    private int mGameSoundId;
    KeySoundManager() {
        BDLog.i("KeySoundManager", "KeySoundManager Init");
        // API 21 and later use the builder with the legacy music stream; older versions use the
        // constructor with the same one-stream limit.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attr_bulider = new AudioAttributes.Builder();
            attr_bulider.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attr_bulider.build());

            mSoundPool = builder.build();
        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }
        // load is asynchronous, so a play() call made before loading finishes can stay silent.
        mGameSoundId = mSoundPool.load(RooControllerApp.getAppContext(), R.raw.game_click, 1);
    }

    public void play() {
        if (mSoundPool == null) {
            BDLog.w("KeySoundManager", "mSoundPool is null!");
            return;
        }
        mSoundPool.play(mGameSoundId, 1, 1, 0, 0, 1);
    }

    public void uninit() {
        // Because the field is nulled, later play() calls only log a warning.
        mSoundPool.release();
        mSoundPool = null;
    }


}
