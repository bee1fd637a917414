/*
 * Picks an audio stream once, at construction, and then serves it through the InputSource status
 * protocol in chunks of up to 640 bytes. An empty path records from MicrophoneInputStream; other
 * paths open a reflected static stream, a classpath resource or a local file. The constructor does
 * not throw on failure; it stores an ERROR status and code, which open keeps, so callers must
 * check the status after open. isRecorder selects between the microphone and file variants of each
 * error code.
 */
package com.baidu.speech.audio;

import com.baidu.speech.MicrophoneInputStream;
import com.baidu.speech.core.BDSParamBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicrophoneInputSource extends InputSource {

    private InputStream mInputStream;
    protected String mAudioFilePath;     // 音频文件路径，为空时使用麦克风录音
    private boolean isRecorder = false;
    private final int READ_SIZE = 640;

    public MicrophoneInputSource(final HashMap<String,BDSParamBase> config){
        super();
        try {
            // A missing entry or a wrong parameter type for either key throws here and is handled
            // by the catch below.
            float milliseconds = ((BDSParamBase.BDSFloatParam)config.get("mic_package_duration.float")).iValue;
            mAudioFilePath = (String) ((BDSParamBase.BDSObjectParam)config.get("mic_audio_file_path.string")).iValue;

            if(mAudioFilePath == null || mAudioFilePath.equals("")) {
                MicrophoneInputStream sr = new MicrophoneInputStream();
                sr.mills();
                mInputStream = sr;
                // Marks microphone mode: read never reports END in this mode, and the error codes
                // use the microphone variants.
                isRecorder = true;
            }  else if(mAudioFilePath.startsWith("#")) { // func
                Matcher matcher = Pattern.compile("^#(.*)[#.](.*?)\\(").matcher(mAudioFilePath);
                if (matcher.find()) {
                    String className = matcher.group(1);
                    String method = matcher.group(2);
                    try {
                        Class<?> class1 = Class.forName(className);
                        Method m = class1.getMethod(method);
                        mInputStream = (InputStream) m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IOException(""+e);
                    }
                }
            } else if (mAudioFilePath.startsWith("res://") ) {
                String asset = mAudioFilePath.replaceFirst("res://" , "");
                asset = asset.replaceFirst("/","");
                mInputStream = this.getClass().getResourceAsStream("/" + asset);
            } else if ( mAudioFilePath.startsWith("asset://") || mAudioFilePath.startsWith("assets://")){ // assets
                String asset = mAudioFilePath.replaceFirst("assets?://","");
                asset = asset.replaceFirst("/","");
                mInputStream = this.getClass().getResourceAsStream("/assets/" + asset);
            } else { // 本地文件
                mInputStream = new FileInputStream(mAudioFilePath);
            }
        } catch (Exception e) {
            // A message containing "permission" gets code 9001; otherwise the code is 3001 for the
            // microphone and 3008 for other sources.
            if (e.getMessage() != null && e.getMessage().contains("permission")){
                mSourceErrorCode = 9001;
            } else {
                mSourceErrorCode = isRecorder? 3001 : 3008;
            }
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorDescription = "startRecording failed! " + e.getMessage();
        }
    }

    @Override
    protected void open() {
        // Keeps any ERROR set by the constructor, so BDSRecorder finds a status other than OPEN
        // and reports it.
        if (mSourceStatus != SourceStatus.ERROR) {
            mSourceStatus = SourceStatus.OPEN;
        }
    }

    @Override
    protected void close() {
        // CLOSED is set first. A failing close overrides it with ERROR, using 3007 for the
        // microphone and 3010 otherwise.
        mSourceStatus = SourceStatus.CLOSED;
        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
        } catch (Exception e) {
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = (isRecorder? 3007 : 3010);
            mSourceErrorDescription = "startRecording failed! " + e.getMessage();
        } finally {
            mInputStream = null;
        }
    }

    @Override
    protected byte[] read() {
        if (mSourceStatus == SourceStatus.OPEN) {
            if (mInputStream!=null) {
                byte[] buffer = new byte[READ_SIZE];
                try {
                    int len = mInputStream.read(buffer, 0, buffer.length);
                    // For the microphone, a read of 0 or less returns null with the status still
                    // OPEN, so the recorder sleeps 20 ms and retries. For other sources it marks
                    // END.
                    if (len > 0) {
                        byte[] ret = new byte[len];
                        System.arraycopy(buffer, 0, ret, 0, len);
                        return ret;
                    }else if (!isRecorder){
                        mSourceStatus = SourceStatus.END;
                    }
                } catch (Exception e) {
                    mSourceStatus = SourceStatus.ERROR;
                    mSourceErrorCode = isRecorder ? 3006: 3009;
                    mSourceErrorDescription = e.getMessage();
                }
            } else {
                mSourceStatus = SourceStatus.ERROR;
                mSourceErrorCode = isRecorder ? 3006: 3009;
                mSourceErrorDescription = "inputstream is null.";
            }
        } else {
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = isRecorder?  3006: 3009;
            mSourceErrorDescription = "InputSource open error: source not opened.";
        }
        return null;
    }
}
