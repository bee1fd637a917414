/*
 * Feeds local audio to native code. startRecorder builds a MicrophoneInputSource from the config,
 * opens it and starts one thread. That thread reads chunks until stopped, passing each chunk to
 * the native pushAudioData and a level computed from it to currentLevel. End of input is signalled
 * by pushing an empty array, and errors go to the native recorderError. stopRecorder clears the
 * flag and joins the thread, so it returns only after the source has been closed.
 */
package com.baidu.speech.audio;

import android.util.Log;

import com.baidu.speech.core.BDSParamBase;
import com.baidu.speech.core.LogUtil;

import java.io.InputStream;
import java.util.HashMap;

/* 本地语音流入口。
 * 管理录音相关功能：开启/结束录音，计算并上报能量。
 */
public class BDSRecorder {
    private static final String TAG = "BDSRecorder";
    private static final boolean DEBUG = true;

    /**
     * Set before the thread starts and read by it on every loop; volatile so that the write in
     * stopRecorder is seen by the thread.
     */
    private volatile boolean mIsRecording;   // 是否录音中
    private InputSource mInputSource;
    private Thread mInputSourceThread;
    private InputStream mInputStream;

    public static BDSRecorder newRecorder() {
        LogUtil.log_d("Init new recorder instance");
        return new BDSRecorder();
    }
    /**
     * 本地语音麦克风采集初始化。
     */
    public void prepareRecorder() {
        LogUtil.log_d("MISSING IMPLEMENTATION BDSRecorder: public void prepareRecorder()");
    }

    /**
     * 本地语音流计算及数据抛出。
     * @param config
     * {
     *     "mic_package_duration.float": ...,
     *     "mic_audio_file_path.string": ""
     * }
     * NOTE： mic_audio_file_path
     * - "" ：麦克风录音
     * - "res://some.pcm" ：读取resource目录文件
     * - "asset://some.pcm" ：读取assets目录下的文件
     * - "#class#method()" ：通过反射调用class下的静态方法method()返回InputStream
     * - other ：本地文件路径
     */
    public void startRecorder(HashMap<String,BDSParamBase> config) {
        Log.d(TAG, "startRecorder");

        // A second call while recording is ignored, config included.
        if (!mIsRecording) {
            mIsRecording = true;
            initConfig(config);
            startRecorderHelper();
        }
    }

    /**
     * 根据参数初始化；
     * @param config
     */
    private void initConfig(HashMap<String,BDSParamBase> config) {
        mInputSource = new MicrophoneInputSource(config);
        // 出错处理
        if (mInputSource != null && mInputSource.mSourceErrorCode!=0) {
            recorderError(mInputSource.mSourceErrorCode, mInputSource.mSourceErrorDescription);
        }
    }

    /**
     * 启动录音线程；
     */
    private void startRecorderHelper(){
        if(mInputSource != null ) {
            mInputSource.open();
            if (mInputSource.mSourceStatus!= InputSource.SourceStatus.OPEN){
                recorderError(mInputSource.mSourceErrorCode,mInputSource.mSourceErrorDescription);
            }else {
                // The finally block closes the source and nulls the field however the loop ends.
                mInputSourceThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (mInputSource.mSourceStatus == InputSource.SourceStatus.OPEN) {
                                while (mIsRecording) {
                                    byte[] buffer = mInputSource.read();
                                    if (buffer!=null && buffer.length>0){
                                        pushAudioData(buffer);
                                        currentLevel(computePower(buffer,buffer.length));
                                    } else {
                                        switch (mInputSource.mSourceStatus) {
                                            case END:
                                                mIsRecording = false;
                                                pushAudioData(new byte[0]); //end of stream
                                                break;
                                            case ERROR:
                                                mIsRecording = false;
                                                recorderError(mInputSource.mSourceErrorCode, mInputSource.mSourceErrorDescription);
                                                break;
                                            default:
                                                Thread.sleep(20);
                                                break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including an interrupt during the sleep, is reported
                            // with code 3008 and the exception message.
                            recorderError(3008,e.getMessage());
                        }finally {
                            mInputSource.close();
                            mInputSource = null;
                        }
                    }
                };
                mIsRecording = true;
                mInputSourceThread.start();
            }
        }
    }

    public void stopRecorder() {
        mIsRecording = false;
        if (mInputSourceThread!=null) {
            try {
                mInputSourceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mInputSourceThread = null;
        }
    }

    // for byte[]
    protected long computePower(byte[] buffer, int length) {
        // Builds little-endian 16-bit samples: the low byte is masked to unsigned and the high
        // byte keeps its sign. For example, bytes 0x10, 0xFF give (-1<<8)|0x10 = -240. An odd
        // trailing byte is ignored.
        short[] tmp = new short[length/2];
        for (int i=0;i<tmp.length;i++) {
            tmp[i] = (short)(((buffer[i*2+1]<<8) | (buffer[i*2+0] & 0xff)));
        }
        return computePower(tmp,tmp.length);
    }

    // for short[]
    private static long computePower(short[] buffer, int length) {
        long ret = 0;
        if (buffer==null) {
            return (long) 0;
        }
        // Takes length/2 capped at 512 and reads indices 0, 2, 4 and so on, so it squares every
        // second sample. The mean is truncated by integer division before the square root. For
        // example, a 640-byte chunk gives 320 samples, of which 160 are used.
        int tmpBufferSize = Math.min(length/2, 256*2) ; //limit to 512 samples
        if (tmpBufferSize>0) {
            long sum = 0;
            for (int i = 0; i < tmpBufferSize; i++) {
                sum += buffer[i*2] * buffer[i*2] ; // get the square value
            }
            ret = (long) Math.sqrt((sum /(tmpBufferSize)));
        }
        return ret;
    }

   /**
    * Implemented in native code; the reading thread calls all three.
    */
   private static native void pushAudioData(byte[] data);
   private static native void recorderError(int errorCode, String errorDescription);
   private static native void currentLevel(float level);
}
