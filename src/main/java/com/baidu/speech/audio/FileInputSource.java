/*
 * Reads audio from a file, a classpath resource or a reflected stream in chunks of up to 512
 * bytes, following the InputSource status protocol. open moves the source from NOTOPEN to OPEN or
 * records an ERROR code and description. read returns a copy of the bytes read, or null after
 * setting END or ERROR. close marks the source CLOSED and releases the stream.
 * createMicrophoneInputStream picks the stream from the path prefix.
 */
package com.baidu.speech.audio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileInputSource extends InputSource {

    private InputStream mFileHandler;
    protected String mAudioFilePath;
    private final static int RECORDER_BUFFER_SIZE = 512;

    @Override
    protected void open() {
        // Opening twice, or after close, fails with code 3008. A null or empty path leaves the
        // status at NOTOPEN, so a later read reports code 3009.
        if (mSourceStatus!= SourceStatus.NOTOPEN) {
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = 3008;
            mSourceErrorDescription = "FileInputSource open error: file still openning.";
        }else if (mAudioFilePath == null || mAudioFilePath.equals("")) {
            // 路径为空时不做处理
        }
        else {
            try {
                mFileHandler = createMicrophoneInputStream(mAudioFilePath);
                if (mFileHandler == null) {
                    // A resource lookup that finds nothing returns null instead of throwing, as
                    // does a # path the pattern does not match; this line turns both cases into an
                    // error.
                    throw new IOException("no input stream, file: " + mAudioFilePath);
                }
                mSourceStatus = SourceStatus.OPEN;
            } catch (Exception e) {
                mFileHandler = null;
                mSourceStatus = SourceStatus.ERROR;
                mSourceErrorCode = 3008;
                mSourceErrorDescription = "FileInputSource open error: " + e.getMessage();
            }
        }
    }

    @Override
    protected void close() {
        // CLOSED is set first. A failing close overrides it with ERROR 3010, and the stream
        // reference is dropped in either case.
        mSourceStatus = SourceStatus.CLOSED;
        try {
            if (mFileHandler!=null) {
                mFileHandler.close();
                mFileHandler = null;
            }
        } catch (IOException e) {
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = 3010;
            mSourceErrorDescription = "FileInputSource close error: " + e.getMessage();
        } finally {
            mFileHandler = null;
        }
    }

    @Override
    protected byte[] read() {
        if (mSourceStatus == SourceStatus.OPEN) {
            try {
                byte[] buffer = new byte[RECORDER_BUFFER_SIZE];
                int len = mFileHandler.read(buffer,0, buffer.length);
                // A read of 0 or -1 counts as end of data. A short read returns only the bytes
                // read, so 300 of 512 gives a 300-byte array.
                if (len > 0) {
                    byte[] ret;
                    ret = new byte[len];
                    System.arraycopy(buffer, 0, ret, 0, len);
                    return ret;
                } else {
                    mSourceStatus = SourceStatus.END;
                }
            }catch (IOException e) {
                mSourceStatus = SourceStatus.ERROR;
                mSourceErrorCode = 3009;
                mSourceErrorDescription = "FileInputSource read error: " + e.getMessage();
            }
        } else {
            mSourceStatus = SourceStatus.ERROR;
            mSourceErrorCode = 3009;
            mSourceErrorDescription = "FileInputSource open error: source not opened.";
        }
        return null;
    }


    public InputStream createMicrophoneInputStream(String filePath) throws Exception {
        InputStream clientin = null;
        try {

            if (filePath.startsWith("res://") ) {
                String asset = filePath.replaceFirst("res://" , "");
                asset = asset.replaceFirst("/","");
                clientin = this.getClass().getResourceAsStream("/" + asset);

            } else if ( filePath.startsWith("asset://")){ // assets
                String asset = filePath.replaceFirst("asset://","");
                asset = asset.replaceFirst("/","");
                clientin = this.getClass().getResourceAsStream("/assets/" + asset);

            } else if (filePath.startsWith("#")) { // 返回实例
                // Group 1 is greedy, so the split falls at the last '#' or '.' before '('. For
                // example, "#com.x.Src.open()" gives class com.x.Src and method open.
                Matcher matcher = Pattern.compile("^#(.*)[#.](.*?)\\(").matcher(filePath);
                if (matcher.find()) {
                    String className = matcher.group(1);
                    String method = matcher.group(2);

                    try {
                        Class<?> class1 = Class.forName(className);
                        Method m = class1.getMethod(method);
                        clientin = (InputStream) m.invoke(null);
                    } catch (Exception e) {
                        throw new Exception("invoke " + filePath + " failed",e);
                    }
                }

            } else {
                clientin = new FileInputStream(filePath);
            }
        } catch (Exception e) {
            throw new Exception(", file: " + filePath,e);
        }
        return clientin;
    }
}
