/*
 * Captures mono 16-bit PCM from the microphone at 16 kHz as an InputSource. open() builds and
 * starts an AudioRecord, then probes it to confirm data arrives. read() hands out copied chunks
 * only while the shared status is OPEN, and close() stops and releases the recorder. Failures are
 * reported through the inherited status, error code and description fields rather than exceptions.
 */
package com.baidu.speech.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RecorderInputSource extends InputSource {

    /**
     * Requested recorder buffer in bytes; at 32000 bytes per second this holds about 5.12 seconds
     * of audio.
     */
    private static final int DEFAULT_BUFFER_SIZE = 163840;
    protected float mPackageDuration;
    private int mSampleRate = 16000;

    // 数据来源
    private AudioRecord mAudioRecord = null;


    @Override
    protected void open() {

        // Any status other than NOTOPEN is rejected with 3008, including CLOSED as set by close().
        if (mSourceStatus != SourceStatus.NOTOPEN) {
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = 3008; // recorder still running.
            mSourceErrorDescription = "RecorderInputSource open error: recorder still running.";
            return;
        }

        try {
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    DEFAULT_BUFFER_SIZE);

            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED){
                startRecordingFail("");
                return;
            }

            mAudioRecord.startRecording();
            mSourceStatus = SourceStatus.OPEN;

            // 测试AudioRecord是否有数据读入
            int readSize = 0;
            // Up to ten 32-byte reads, stopping at the first that returns data; negative error
            // results add into readSize, so a non-positive total means nothing was read.
            for (int i = 0; i < 10; i++) {
                byte[] data = new byte[32];
                int numofdata = mAudioRecord.read(data, 0, data.length);
                readSize += numofdata;
                if (numofdata > 0) {
                    break;
                }
            }
            if (readSize <= 0) {
                startRecordingFail("");
            }
        } catch (Exception e) {
            startRecordingFail(e.getMessage());
        }
    }

    private void startRecordingFail(String message) {
        mSourceStatus = SourceStatus.ERROR;
        mSourceErrorCode = 3009; // start recording failed.
        mSourceErrorDescription = "startRecording failed! " + message;

    }

    @Override
    protected void close() {
        mSourceStatus = SourceStatus.CLOSED;

        if (mAudioRecord != null) {
            // stop() is only called on an initialized recorder, but release() always runs.
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    @Override
    protected byte[] read() {
        byte[] pcmSource = null;
        if (mSourceStatus == SourceStatus.OPEN) {
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                // 3200 bytes is 1600 samples, or 100 ms at 16000 Hz.
                byte[] buffer = new byte[3200];
                int nLen = mAudioRecord.read(buffer, 0, buffer.length);
                // A zero or negative read yields null and leaves the status OPEN.
                if (nLen > 0) {
                    pcmSource = new byte[nLen];
                    System.arraycopy(buffer, 0, pcmSource, 0, nLen);
                }
            }
        } else {
            // Reading in any state but OPEN sets ERROR, so every later read also fails.
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = 3009; // source not opened.
            mSourceErrorDescription = "RecorderInputSource open error: source not opened.";
        }

        return pcmSource;
    }

}
