/*
 * Keeps one shared instance that turns a URL into a zip file on disk and a zip file into an
 * extracted directory, reporting each outcome through HandleCallBack. downloadFile passes the URL
 * to abh.a with a g subclass. Bytes delivered to its onSuccess are written on a new thread to a
 * .tmp file, optionally checked against an MD5, then renamed to the final zip name. unzip extracts
 * on an AsyncTask into a sibling temp directory, swaps it in for the target directory and deletes
 * the zip. downloadCache and unzipCache mark a URL or zip path as busy so that a repeat call gets
 * onExcute instead, and worker-thread results go through doSendHandler to mHander, which calls the
 * callback and clears the busy flag.
 */
package com.baidu.duersdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.b;
import com.loopj.android.http.g;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

public class ZipUtil {

    private final String TAG = "cys";

    /**
     * Maps a download URL to true while its download is in progress; every outcome sets it back to
     * false, and downloadFile checks it before anything else.
     */
    private Map<String,Boolean> downloadCache = new HashMap<String, Boolean>();
    /**
     * The same busy flag for unzip, keyed by the zip path instead of the URL.
     */
    private Map<String,Boolean> unzipCache = new HashMap<String, Boolean>();

    private static ZipUtil mUtil = null;

    /**  主目录  */
    private String mRootPath = null;

    /**
     * Lazily creates the single instance with double-checked locking. mHander is built together
     * with the instance, so it binds to the Looper of the thread that makes the first call, and
     * that thread must have one.
     */
    public static ZipUtil getInstance(){
        if(null == mUtil){
            synchronized (ZipUtil.class){
                if(mUtil == null){
                    mUtil = new ZipUtil();
                }
            }
        }
        return mUtil;
    }

    /**
     * 描述：下载zip文件，判断文件是否有效，不然就删除之
     */
    public void downloadFile(final Context context,
                             final String downloadurl,
                             final String zipDirPath,
                             final String zipFileName,
                             final String md5,
                             final boolean isCheckmd5,
                             final HandleCallBack callBack){

        // A URL already marked busy gets onExcute and no second request; this runs before argument
        // validation, so a busy URL never reaches the checks below.
        if(downloadCache.containsKey(downloadurl) && downloadCache.get(downloadurl) == true){
            callBack.onExcute();
            return;
        }

        //先进行基本数据校验
        if(TextUtils.isEmpty(downloadurl) || TextUtils.isEmpty(zipFileName) || !zipFileName.contains(".zip")){
            // Thrown when the URL or file name is empty or the name lacks ".zip" anywhere in it;
            // the test is a plain contains, so "res.zip.bak" passes.
            throw new IllegalArgumentException("参数传输非法");
        }

        if(isCheckmd5 && TextUtils.isEmpty(md5)){
            throw new IllegalArgumentException("参数传输非法");
        }

        // Bytes land in the name plus ".tmp" first: dir "/sdcard/res" and "a.zip" give
        // "/sdcard/res/a.zip.tmp", and only a complete, verified file is renamed to
        // "/sdcard/res/a.zip".
        final String tmpzip = zipDirPath + "/" + zipFileName + ".tmp";
        final String zip = zipDirPath + "/" + zipFileName;

        b abh = new b();

        final String fileType[] = {"application/zip"};
        // Marked busy before the request starts; each outcome path below clears it, either
        // directly or through mHander.
        downloadCache.put(downloadurl,true);
        abh.a(downloadurl, new g(fileType) {// 处理二进制请求的回复，可以下载文件之类的

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] binaryData) {

                // Non-empty data is written on a new thread so the file work stays off the
                // callback's thread, and results are posted back through doSendHandler.
                if(binaryData != null && binaryData.length > 0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            File dir = new File(zipDirPath);
                            if(!dir.exists()){//创建临时文件目录
                                // mkdir creates only the last path level, so the parent of
                                // zipDirPath must already exist.
                                dir.mkdir();
                            }

                            File fiTmp = new File(tmpzip);

                            if(fiTmp.exists()){//临时文件已经存在，先删除之
                                fiTmp.delete();
                            }
                            try {
                                fiTmp.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // write only prints its own I/O errors, so success is judged
                            // afterwards by the temp file being readable and non-empty.
                            write(binaryData,fiTmp);//把二进制保存到文件中去

                            if(fiTmp.canRead() && fiTmp.length() > 0){//文件可读，而且有数据

                                // Any previous zip is removed before the MD5 check, so a failed
                                // check or rename leaves no zip at that path.
                                File fiZip = new File(zip);
                                if(fiZip.exists()){
                                    fiZip.delete();
                                }

                                if(isCheckmd5){//进行md5码的判断

                                    String md5FromFile = Md5Util.getFileMD5(fiTmp);
                                    // An empty digest counts as failure; removing the temp file
                                    // means the next call downloads again.
                                    if(TextUtils.isEmpty(md5FromFile)){
                                        fiTmp.delete();//删除非法的文件
                                        doSendHandler(DOWN_ON_FAILURE,  downloadurl, callBack);
                                        return;
                                    }

                                    if(md5FromFile.equals(md5)){
                                        AppLogger.d(TAG,"这个是可以使用的压缩包");
                                        boolean bRename = fiTmp.renameTo(fiZip);
                                        if(bRename){
                                            AppLogger.d(TAG,"下载成功");
                                            fiTmp.delete();
                                            doSendHandler(DOWN_ON_SUCCESS, downloadurl, callBack);
                                        }else{
                                            AppLogger.d(TAG,"重命名失败");
                                            fiTmp.delete();
                                            doSendHandler(DOWN_ON_FAILURE, downloadurl, callBack);
                                        }
                                    }else{
                                        AppLogger.d(TAG,"这个压缩包有问题");
                                        fiTmp.delete();//删除下载的压缩包，当做不存在，下次会此下载
                                        doSendHandler(DOWN_ON_FAILURE, downloadurl, callBack);
                                    }

                                }else{
                                    boolean bRename = fiTmp.renameTo(fiZip);
                                    if(bRename){
                                        AppLogger.d(TAG,"下载成功");
                                        fiTmp.delete();
                                        doSendHandler(DOWN_ON_SUCCESS, downloadurl, callBack);
                                    }else{
                                        AppLogger.d(TAG,"重命名失败");
                                        fiTmp.delete();
                                        doSendHandler(DOWN_ON_FAILURE, downloadurl, callBack);
                                    }

                                }
                            }else{
                                fiTmp.delete();
                                doSendHandler(DOWN_ON_FAILURE, downloadurl, callBack);
                            }
                        }
                    }).start();
                }else{//进行下载失败的操作
                    // Null or empty data: the busy flag is cleared here and onFailure runs
                    // directly on the callback's thread, not through mHander.
                    downloadCache.put(downloadurl,false);
                    callBack.onFailure();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if (error != null) {
                    AppLogger.d(TAG, "error:" + error);
                } else {
                    AppLogger.d(TAG, "error: null ");
                }

                //下载失败，对于有可能存在的临时文件，进行处理
                File fiTmp = new File(tmpzip);
                // A leftover temp file is removed only when unreadable. The final zip is removed
                // only when unreadable or empty, so a readable zip from an earlier download
                // survives a failed re-download.
                if(fiTmp.exists()){
                    if(!fiTmp.canRead() ){//不可读，说明有问题了，直接删除之
                        fiTmp.delete();
                    }
                }

                //下载失败，对于有可能存在的最终文件，进行处理
                File fiZip = new File(zip);
                if(fiZip.exists()){
                    if(!fiZip.canRead() || fiZip.length() <= 0){//不可读，说明有问题了，直接删除之
                        fiZip.delete();
                    }
                }

                // Failure is reported directly here, after the busy flag is cleared.
                downloadCache.put(downloadurl,false);
                callBack.onFailure();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });

    }

    /**
     * A zip path already busy gets onExcute. Otherwise the work runs on an AsyncTask, and the
     * outcome is posted through doSendHandler so the callback runs on mHander's thread.
     */
    public void unzip(final Context context,final String relUnzipDir,final String zipPath,final HandleCallBack callBack) {

        if(unzipCache.containsKey(zipPath) && unzipCache.get(zipPath) == true){
            callBack.onExcute();
        }else{
            unzipCache.put(zipPath, true);
            // The temp dir is relUnzipDir + "tmp/" with no separator, so "/sdcard/res" extracts
            // into the sibling "/sdcard/restmp/" while the final directory is "/sdcard/res/".
            // Keeping them apart leaves the old contents in place until extraction has finished.
            final String tmpUnzipDir = relUnzipDir + "tmp/";
            final String relUnzipDirFinal = relUnzipDir +"/";

            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {

                        File fiZip = new File(zipPath);
                        File fiUnzipDir = new File(relUnzipDirFinal);
                        File fiTmpUnzipDir = new File(tmpUnzipDir);

                        // A missing zip fails at once, and unlike the failures below nothing is
                        // deleted.
                        if(!fiZip.exists()){
                            doSendHandler(UNZI_ON_FAILURE, zipPath, callBack);
                            return false;
                        }

                        try {

                            // Extraction goes to the temp directory first, and the live directory
                            // is replaced only after Unzip returns without error. A failed rename
                            // is turned into an IOException so it takes the same failure path.
                            FileUtil.removeDirectory(fiTmpUnzipDir);
                            Unzip(zipPath, tmpUnzipDir);
                            FileUtil.removeDirectory(fiUnzipDir);
                            if(!fiTmpUnzipDir.renameTo(fiUnzipDir)){
                                throw new IOException("rename failed: " + tmpUnzipDir);
                            }
                            // The zip is deleted on success and also on failure below, so any
                            // later unzip needs a fresh download.
                            fiZip.delete();

                            /**
                             * 给出回调，解压成功
                             */
                            doSendHandler(UNZI_ON_SUCCESS, zipPath, callBack);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an IOException the partial temp directory and the zip are
                            // removed. The live directory still holds its old contents if the
                            // failure came from Unzip, since its removal happens only afterwards.
                            FileUtil.removeDirectory(fiTmpUnzipDir);
                            fiZip.delete();

                            /**
                             * 给出回调，解压失败
                             */
                            doSendHandler(UNZI_ON_FAILURE, zipPath, callBack);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        doSendHandler(UNZI_ON_FAILURE, zipPath, callBack);
                    }
                    return false;
                }

            }.execute("");
        }

    }

    /**
     * Streams each entry of zipFile into targetDir. Entry names are appended to targetDir
     * directly, so targetDir must end in a separator.
     */
    private void Unzip(String zipFile, String targetDir) throws IOException {
        int BUFFER = 4096;
        String strEntry;

        BufferedOutputStream dest = null;

        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        try {

        String targetCanonical = new File(targetDir).getCanonicalPath();

        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            AppLogger.i("Unzip: ", "=" + entry);
            int count;
            byte data[] = new byte[BUFFER];
            strEntry = entry.getName();

            File entryFile = new File(targetDir + strEntry);
            // 条目路径不能跑出解压目录之外
            String entryCanonical = entryFile.getCanonicalPath();
            // Canonical paths resolve "..": with target "/sdcard/restmp", the entry "../a.txt"
            // resolves to "/sdcard/a.txt", fails both tests and aborts the whole extraction with
            // an IOException.
            if (!entryCanonical.equals(targetCanonical)
                    && !entryCanonical.startsWith(targetCanonical + File.separator)) {
                zis.close();
                throw new IOException("illegal zip entry: " + strEntry);
            }
            // Parent directories come from directory entries, or are created before a file is
            // written.
            if (entry.isDirectory()) {
                if (!entryFile.exists()) {
                    entryFile.mkdirs();
                }
            } else {
                // An existing file with the same name is replaced rather than appended to.
                if (entryFile.exists()) {
                    entryFile.delete();
                }

                entryFile.getParentFile().mkdirs();
                entryFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(entryFile);
                dest = new BufferedOutputStream(fos, BUFFER);
                // read returns -1 at the end of the current entry, not of the archive, so each
                // pass of this loop copies exactly one entry through the reused 4096-byte buffer.
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
        }
        zis.close();
        } finally {
            // Covers an exception in mid-copy. dest may already be closed on the normal path, and
            // closeQuietly swallows any IOException from closing it again.
            closeQuietly(dest);
            closeQuietly(zis);
        }

    }

    /**
     * Writes the whole array and closes the file. Null arguments throw, but I/O errors are only
     * printed, so callers must inspect the file afterwards.
     */
    private static void write(final byte[] bytes, final File file) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        if (file == null) {
            throw new NullPointerException("file is null");
        }

        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
        }
    }

    /**
     * Distinct message codes that handleMessage switches on to pick the callback and the cache to
     * reset.
     */
    private final int DOWN_ON_SUCCESS  = 3333;
    private final int DOWN_ON_FAILURE  = 3334;
    private final int UNZI_ON_SUCCESS  = 3335;
    private final int UNZI_ON_FAILURE  = 3336;

    /**
     * Wraps the key and callback in a HandleMSG and posts it to mHander, so the callback runs on
     * mHander's thread rather than the worker's.
     */
    private void doSendHandler(int msgId, String key, HandleCallBack callBack){

        HandleMSG handleMSG = new HandleMSG();
        handleMSG.keyValue = key;
        handleMSG.handleCallBack = callBack;

        Message message = new Message();
        message.what = msgId;
        message.obj = handleMSG;
        mHander.sendMessage(message);
    }

    /**
     * Each case calls the callback first and clears the busy flag second, so a same-key request
     * started from inside onSuccess or onFailure still gets onExcute.
     */
    private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWN_ON_FAILURE:
                    ((HandleMSG)msg.obj).handleCallBack.onFailure();
                    downloadCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
                case DOWN_ON_SUCCESS:
                    ((HandleMSG)msg.obj).handleCallBack.onSuccess();
                    downloadCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
                case UNZI_ON_FAILURE:
                    ((HandleMSG)msg.obj).handleCallBack.onFailure();
                    unzipCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
                case UNZI_ON_SUCCESS:
                    ((HandleMSG)msg.obj).handleCallBack.onSuccess();
                    unzipCache.put(((HandleMSG)msg.obj).keyValue,false);
                    break;
            }
        }
    };

    private class HandleMSG{
        String keyValue;
        HandleCallBack handleCallBack;

    }

    /**
     * Closes if non-null and drops any IOException, so it can follow a close that already
     * happened.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }


    /**
     * onExcute means the key was already busy and the call did nothing; onSuccess and onFailure
     * report the end of a run that actually started.
     */
    public interface HandleCallBack{
        void onSuccess();
        void onFailure();
        void onExcute();//运行的时候，当前请求来了
    }



}
