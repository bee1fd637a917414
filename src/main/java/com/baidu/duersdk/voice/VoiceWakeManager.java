/*
 * Keeps one process-wide pair of connected piped streams that carry audio bytes from a writer to a
 * reader. createWakeInputStream rebuilds the pair on the singleton and returns the input end; a
 * writer gets the other end from getPipedOutputStream. The input end is an InputStream_Duer, whose
 * read tries to return whole pairs of bytes. Rebuilding closes the earlier pair first, so a reader
 * still holding the old stream sees its reads end.
 */
package com.baidu.duersdk.voice;

import android.util.Log;

import com.baidu.duersdk.utils.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class VoiceWakeManager {

    final String TAG = "VoiceWakeManager";
    /**
     * Guards lazy creation in getInstance; mByteLock is not taken anywhere in this class.
     */
    private static final Object mCreateLock = new Object();
    private static final Object mByteLock = new Object();
    static VoiceWakeManager instance = null;
    private PipedInputStream pipedInputStream = null;
    private PipedOutputStream pipedOutputStream = null;

    /**
     * Check and creation both run inside the lock, so concurrent first calls share one instance.
     */
    public static VoiceWakeManager getInstance() {
        synchronized (mCreateLock) {
            if (instance == null) {
                instance = new VoiceWakeManager();
            }
            return instance;
        }
    }
    
    /**
     * Returns null if an exception escapes, though createPipedInOutStream catches its own errors
     * and so may hand back an unconnected stream.
     */
    public static InputStream createWakeInputStream() {
    	
    	PipedInputStream pin = null;
        try {
        	getInstance().createPipedInOutStream();
        	pin = getInstance().getPipedInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return pin;
    }
    
    /**
     * An inner, non-static class, so it can use the outer TAG; its default PipedInputStream
     * constructor gives a 1024-byte buffer, and the writer blocks when that buffer is full.
     */
    class InputStream_Duer extends PipedInputStream{

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) {
            Log.i(TAG, "VoiceAudioManager InputStream- read byteCount:"+byteCount+" byteOffset:"+byteOffset+" buffer:"+
                    (buffer == null ? "null" : buffer.length ));
            // Reads accumulate into finalRead. Example: byteCount 320 and a first read of 159
            // leaves an odd total, so the next read targets byteOffset+159 for up to 161 bytes.
            // The call returns once the total is even, byteCount is reached or the stream ends.
            int finalRead = 0;
            int read = 0;
            // keep reading until an even number of bytes (whole 16-bit samples) has been read
            do {
                try {
                    // super.read blocks until at least one byte is available, the pipe ends or an
                    // error occurs.
                    read = super.read(buffer, byteOffset+finalRead, byteCount-finalRead);
                } catch (Exception e) {
                    e.printStackTrace();
                    read = -1;
                }
                if (read < 0) {
                    // -1 is passed on only when nothing was read; otherwise the bytes already
                    // collected are returned, which may be an odd count.
                    if (finalRead == 0) {
                        finalRead = read;
                    }
                    break;
                }
                finalRead += read;
            } while (finalRead % 2 == 1 && finalRead < byteCount);
            AppLogger.i(TAG, "VoiceAudioManager InputStream- return:"+finalRead);
            return finalRead;
        }
    };

    public void createPipedInOutStream() {
        try {
            if (null != pipedOutputStream) {
                pipedOutputStream.close();
                pipedOutputStream = null;
            }
            if (null != pipedInputStream) {
                pipedInputStream.close();
                pipedInputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
        	if(null == pipedInputStream) {
        		pipedInputStream = new InputStream_Duer();
        	}
        	
            if (null == pipedOutputStream) {
            	pipedOutputStream = new PipedOutputStream();
            }
            // Reads and writes on the pair fail until this connect succeeds.
            pipedOutputStream.connect(pipedInputStream);
            
        } catch (Exception e) {
            e.printStackTrace();
            try {
                pipedOutputStream.close();
                pipedInputStream.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * After this, both getters return null until createPipedInOutStream runs again.
     */
    public void clearStream() {

        try {
            if (null != pipedOutputStream) {
                pipedOutputStream.close();
                pipedOutputStream = null;
            }
            if (null != pipedInputStream) {
                pipedInputStream.close();
                pipedInputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public PipedInputStream getPipedInputStream() {
        return pipedInputStream;
    }

    public PipedOutputStream getPipedOutputStream() {
        return pipedOutputStream;
    }

}
