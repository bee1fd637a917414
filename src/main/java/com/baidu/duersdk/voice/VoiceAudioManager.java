/*
 * Holds a process-wide audio source chosen by input mode. It is either a byte array set through
 * setAudioByte and read via a ByteArrayInputStream, or a pipe whose output end callers write to
 * and whose InputStream_Duer end is handed out. createAudioInputStream picks the source from
 * curInputModeType. In pipe mode each call rebuilds the pair, so writers must fetch
 * getPipedOutputStream after that call. clearStream closes both ends.
 */
package com.baidu.duersdk.voice;

import android.util.Log;

import com.baidu.duersdk.utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class VoiceAudioManager {

    final String TAG = "VoiceImpl";

    static VoiceAudioManager instance = null;
    private static final Object mCreateLock = new Object();
    private static final Object mByteLock = new Object();

    /**
     * Every call takes mCreateLock, so only one instance is ever created.
     */
    public static VoiceAudioManager getInstance(){
        synchronized (mCreateLock){
            if(instance == null){
                instance = new VoiceAudioManager();
            }
        }
        return instance;
    }

    public final static int INPUT_MODE_DEFAULT = -1 ;
    public final static int INPUT_MODE_BYTE = 0 ;
    public final static int INPUT_MODE_PIPOUTSTREM = 1 ;

    private int curInputModeType = INPUT_MODE_DEFAULT ;

    /**
     * Any value other than 0 or 1 falls back to INPUT_MODE_DEFAULT; for example, 5 becomes -1, and
     * createAudioInputStream then returns null.
     */
    public void setInputModeType(int inputModeType){
        switch (inputModeType){
            case INPUT_MODE_BYTE:
            case INPUT_MODE_PIPOUTSTREM:
                curInputModeType = inputModeType;
                break;
            default:
                curInputModeType = INPUT_MODE_DEFAULT;
                break;
        }
    }

    public int getCurInputModeType(){
        return curInputModeType;
    }


    private PipedOutputStream pipedOutputStream = null;
    private PipedInputStream pipedInputStream = null;

    public PipedOutputStream getPipedOutputStream(){
        return pipedOutputStream;
    }

    public PipedInputStream getPipedInputStream(){
        return pipedInputStream;
    }

    /**
     * 重新生成Out输入，然后进行连接
     */
    public void createPipedInOutStream(){
        // Closes and drops any earlier pair so each call ends with a fresh pipe.
        try {
            if(pipedOutputStream != null){
                pipedOutputStream.close();
                pipedOutputStream = null;
            }

            if(pipedInputStream != null){
                pipedInputStream.close();
                pipedInputStream = null;
            }

        }catch (Exception lclose){
            lclose.printStackTrace();
        }

        try {
            if (pipedInputStream == null) {
                pipedInputStream = new InputStream_Duer();
            }

            if (pipedOutputStream == null) {
                pipedOutputStream = new PipedOutputStream();
            }

            // A PipedOutputStream must be connected before any write, or the write throws
            // IOException.
            pipedOutputStream.connect(pipedInputStream);
        }catch (Exception addEx){
            addEx.printStackTrace();
            try {
                pipedOutputStream.close();
                pipedOutputStream.close();
            }catch (Exception ldcloe){
                ldcloe.printStackTrace();
            }
        }
    }

    /**
     * Keeps reading until the total is even, so a 16-bit sample is never split across reads. For
     * byteCount 320, if the first read returns 161, the next asks for 159 bytes at byteOffset +
     * 161. It also returns once byteCount is reached or the stream ends or fails.
     */
    class InputStream_Duer extends PipedInputStream{

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) {

            Log.i(TAG, "VoiceAudioManager InputStream- read byteCount:" + byteCount
                    + " byteOffset:" + byteOffset
                    + " buffer:" + (buffer != null ? buffer.length : "null"));
            int byteRead = 0;
            int byteR1 = byteCount;
            int byteOff = byteOffset;
            int byteReadAll = 0;
            do {
                try {
                    byteR1 = byteCount - byteReadAll;
                    byteOff = byteOffset + byteReadAll;
                    byteRead = super.read(buffer, byteOff, byteR1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    byteRead = -1;
                }
                // At end of stream or on error, bytes already read in this call are still
                // returned; -1 comes back only when nothing was read.
                if (byteRead < 0) {
                    return byteReadAll > 0 ? byteReadAll : -1;
                }
                byteReadAll = byteReadAll + byteRead;
            } while (byteReadAll % 2 == 1 && byteReadAll < byteCount);//说明只读取了半个,进行重新再读取

            AppLogger.i(TAG, "VoiceAudioManager InputStream- return:" + byteReadAll);
            return byteReadAll;
        }
    }

    /**
     * Starts empty rather than null, so byte mode before any setAudioByte still yields a readable,
     * empty stream.
     */
    byte[] audioBytesArray = new byte [0];
    /**
     * Stores the given array itself under mByteLock; null is replaced by an empty array.
     */
    public void setAudioByte(byte[] audioBytes){

        synchronized (mByteLock) {
            if(audioBytes != null){
                audioBytesArray = audioBytes;
            }else{
                audioBytesArray = new byte [0];
            }
        }
    }

    public byte[] getAudioBytesArray(){
        synchronized (mByteLock){
            return audioBytesArray;
        }
    }

    /**
     * Returns null in default mode or if building the stream throws.
     */
    public static InputStream createAudioInputStream(){

        InputStream inputStream = null;
        try {
            switch (VoiceAudioManager.getInstance().getCurInputModeType()){
                case VoiceAudioManager.INPUT_MODE_BYTE:
                    byte[] bytes = getInstance().getAudioBytesArray();
                    synchronized (mByteLock){
                        inputStream = new ByteArrayInputStream(bytes);
                    }
                    break;
                case VoiceAudioManager.INPUT_MODE_PIPOUTSTREM:
                    // Pipe mode closes and recreates both ends on every call, so any stream handed
                    // out earlier is closed here.
                    VoiceAudioManager.getInstance().createPipedInOutStream();//生成输入输出流
                    inputStream = VoiceAudioManager.getInstance().getPipedInputStream();
                default:
                    break;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return inputStream;
    }
    
    /**
     * Closes and nulls both ends, so both pipe getters return null until createPipedInOutStream
     * runs again.
     */
    public void clearStream(){
        try {           
            Log.i("VoiceImpl", "voice clear audioStream");
            if (pipedOutputStream != null) {
                pipedOutputStream.close();
                pipedOutputStream = null;
            }
            if (pipedInputStream != null) {
                pipedInputStream.close();
                pipedInputStream = null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

}
