/*
 * Wraps three speech-engine event managers, one each for recognition ("asr"), wake-up ("wp") and
 * slot upload ("slot"), behind one process-wide singleton. Each manager is created lazily when its
 * first listener is registered. Start, stop, cancel and engine-load requests are sent to it as
 * named events with a JSON parameter string. startVoiceReco and startWakeUp store the caller's
 * VoiceParam under a lock. writeAudioByte and writeWakeByte check that stored parameter to decide
 * whether caller-supplied bytes go into a piped stream the engine reads, and recordEnd clears the
 * recognition parameter. A listener must be registered before the start calls, or most of them
 * send nothing.
 */
package com.baidu.duersdk.voice.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.message.SendMessageData;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.voice.VoiceAudioManager;
import com.baidu.duersdk.voice.VoiceInterface;
import com.baidu.duersdk.voice.VoiceWakeManager;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 语音识别管理类
 *
 */
public class VoiceRecognitionManager{
    /**
     * Log tag for the wake-up and offline-engine logs; several other log calls pass the same text
     * as a literal.
     */
    String Tag="VoiceImpl";
    private static final String RECOGNIZE_NETMODE="networkmode";
    private static final String RECOGNIZE_NETMODE_OFFLINE="networkmode_offline";
    private static final String RECOGNIZE_NETMODE_ONLINE="networkmode_online";

    public static final boolean isVoiceDebug=false;

    /**
     * These values are sent as the "pid" parameter. The VOICE_ONLY branch uses this constant,
     * while the offline, VOICE_DUER and slot paths write 708 and the VOICE_INPUT path writes 711
     * as literals.
     */
    public static final int XIAODU_VOICE_PID=707;

    public static final int XIAODU_VOICEDUER_PID=708;

    public static final int XIAODU_VOICEINPUT_PID=711;

    /**
     * Default "url" for the VOICE_DUER and VOICE_INPUT modes when the caller's VoiceParam has an
     * empty server URL.
     */
    public static final String VOICE_SERVER="https://vse.baidu.com/v2";

    /**
     * startVoiceReco compares its vadMode only against VOICE_MODE_VAD; any other value, including
     * null or VOICE_MODE_TOUCH, takes the touch branch.
     */
    public static final String VOICE_MODE_VAD="model-vad";
    public static final String VOICE_MODE_TOUCH="touch";
    /**
     * Parameter of the recognition session in progress. startVoiceReco and recordEnd write it
     * under mLock, and writeAudioByte reads it under mLock so a write cannot interleave with its
     * replacement.
     */
    private VoiceInterface.VoiceParam currentVoiceParam;
    /**
     * Wake-up counterpart of currentVoiceParam, guarded by mWakeLock; startWakeUp sets it, and
     * writeWakeByte reads it.
     */
    private VoiceInterface.VoiceParam currentWakeParam;
    private Object mLock=new Object();
    private Object mWakeLock=new Object();

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile VoiceRecognitionManager instance = null;
    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static VoiceRecognitionManager getInstance(){
        if(instance==null) {
            synchronized (VoiceRecognitionManager.class) {
                if(instance==null) {
                    instance = new VoiceRecognitionManager();
                }
            }
        }
        return instance;
    }
    /**
     * Each manager stays null until its register method runs and becomes null again after its
     * destory method; while null, the matching send calls do nothing.
     */
    private EventManager mVoiceEventManager;
    private EventManager mWpEventManager;
    private EventManager mSlotEventManager;


    /**
     * 添加监听器
     * @param iRecogListener
     */
    public void registerSlotEventManagerListener(final Context context, EventListener iRecogListener) {
        // The manager is built with the first caller's context; contexts passed on later calls are
        // ignored while it exists.
        if (mSlotEventManager == null) {
            mSlotEventManager = EventManagerFactory.create(context, "slot");
        }
        // Removing the listener before adding it keeps repeated registration of the same listener
        // from attaching it twice, provided the manager ignores removal of a listener it does not
        // hold.
        mSlotEventManager.unregisterListener(iRecogListener);
        mSlotEventManager.registerListener(iRecogListener);
    }

    /**
     * 取消监听器
     * @param iRecogListener
     */
    public void unRegisterSlotEventManagerListener(EventListener iRecogListener) {
        if (null != mSlotEventManager) {
            mSlotEventManager.unregisterListener(iRecogListener);
        }
    }

    /**
     * 清除EventManager
     * @param iRecogListener
     */
    public void destorySlotEventManager(EventListener iRecogListener) {

        // Only the given listener is detached; clearing the field makes the next
        // registerSlotEventManagerListener create a new manager.
        unRegisterSlotEventManagerListener( iRecogListener);
        if (mSlotEventManager != null) {
            mSlotEventManager=null;
        }
    }

    /**
     * Event names for the slot manager; only SLOT_START is sent from this class.
     */
    public static final String SLOT_START = "slot.start";
    public static final String SLOT_FINISH = "slot.finish";

    /**
     * 添加监听器
     * @param iRecogListener
     */
    public void registerWpEventManagerListener(final Context context, EventListener iRecogListener) {
        // Same lazy creation and re-registration pattern as the slot manager, for wake-up events.
        if (mWpEventManager == null) {
            mWpEventManager = EventManagerFactory.create(context, "wp");
        }
        mWpEventManager.unregisterListener(iRecogListener);
        mWpEventManager.registerListener(iRecogListener);
    }

    /**
     * 取消监听器
     * @param iRecogListener
     */
    public void unRegisterWpEventManagerListener(EventListener iRecogListener) {
        if (null != mWpEventManager) {
            mWpEventManager.unregisterListener(iRecogListener);
        }
    }

    /**
     * 清除EventManager
     * @param iRecogListener
     */
    public void destoryWpEventManager(EventListener iRecogListener) {

        // Clearing the field means startWakeUp and stopWakeUp send nothing until a listener is
        // registered again.
        unRegisterWpEventManagerListener( iRecogListener);
        if (mWpEventManager != null) {
            mWpEventManager=null;
        }
    }

    /**
     * Recognition event names; this class sends only ASR_START, ASR_CANCEL and ASR_STOP, plus the
     * engine load and unload events from SpeechConstant.
     */
    public static final String ASR_ENTER = "asr.enter";

    public static final String ASR_EXIT = "asr.exit";

    public static final String ASR_BEGIN = "asr.begin";

    public static final String ASR_END = "asr.end";

    public static final String ASR_START = "asr.start";

    public static final String ASR_CANCEL = "asr.cancel";

    public static final String ASR_STOP = "asr.stop";

    public static final String ASR_READY = "asr.ready";

    public static final String ASR_PARTIAL = "asr.partial";

    public static final String ASR_FINISH= "asr.finish";

    public static final String ASR_VOLUME = "asr.volume";


    // wp.data
    public static final String WP_DATA = "wp.data";
    // wp.start
    public static final String WP_START = "wp.start";
    // wp.stop
    public static final String WP_STOP = "wp.stop";
    // wp.end
    public static final String WP_END = "wp.end";
    // wp.enter
    public static final String WP_ENTER = "wp.enter";
    // wp.exit
    public static final String WP_EXIT = "wp.exit";

    /**
     * 唤醒开始
     */
    public void startWakeUp(Context context,VoiceInterface.VoiceParam voiceParam){

        // The parameter is stored even when no wake manager exists, so writeWakeByte can accept
        // bytes for a byte-stream session whether or not the start event is sent.
        synchronized (mWakeLock) {
            currentWakeParam = voiceParam;
        }

        final Map<String, Object> params = new HashMap<>();
        // Wake-up always asks for a 16000 sample rate, whatever rate the VoiceParam carries.
        params.put("sample", 16000);
        String license = "assets:///duervoice_license.txt";
        params.put("license", license);

        // 模型参数
        String res = String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "libbd_easr_s1_merge_normal_20151216.dat.so");
        // The model file is read from the app's native library directory, while the license and
        // keyword files come from assets.
        params.put("res-file",res);

        // kws参数
        String kws = "assets:///WakeUp.bin";
        params.put("kws-file",kws);

        // In byte-stream mode the "#"-prefixed infile value names
        // VoiceWakeManager.createWakeInputStream(), whose pipe writeWakeByte feeds; other wake
        // modes and a null voiceParam add no infile.
        if(voiceParam!=null && voiceParam.getWakemode()== VoiceInterface.WAKEMODE.WAKEBYTESTREAM){
            params.put("infile","#com.baidu.duersdk.voice.VoiceWakeManager.createWakeInputStream()");
        }


        AppLogger.i(Tag,"wake_up_params:"+new JSONObject(params).toString());
        if (null != mWpEventManager) {
            // WP_STOP goes first so a wake-up session already running ends before a new one starts
            // with the new parameters.
            mWpEventManager.send(WP_STOP, null, null, 0, 0);
            mWpEventManager.send(WP_START, new JSONObject(params).toString(), null, 0, 0);
        }

    }

    /**
     * 唤醒停止
     */
    public void stopWakeUp(){
        if (null != mWpEventManager) {
            // currentWakeParam is not cleared here, so writeWakeByte still accepts bytes in
            // byte-stream mode after a stop.
            mWpEventManager.send(WP_STOP, null, null, 0, 0);
        }
    }


    /**
     * 上传slot
     * @param moreSlots
     */
    public void contactsSlotStart(String moreSlots) {

        try {
            JSONObject params = new JSONObject();
            // moreSlots is sent unchanged as "words", with the SDK's CUID as "uid". Any exception
            // while building the JSON is caught below and printed, and nothing is uploaded.
            params.put("name", "contacts");
            params.put("words", moreSlots);
            params.put("pid", 708);
            params.put("uid", DuerSDKImpl.getSdkConfig().getCUID());
            //添加服务端通讯录处理
            params.put("decoder-server-fun.contact", true);


            AppLogger.i("VoiceRecognitionManager","上传通讯录："+params.toString());

            AppLogger.i("demo","uid:"+ DuerSDKImpl.getSdkConfig().getCUID());
            // With no slot manager registered, the upload is skipped without error.
            if (null != mSlotEventManager) {
                mSlotEventManager.send(SLOT_START, params.toString(), null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加监听器
     * @param iRecogListener
     */
    public void registerEventManagerListener(final Context context,EventListener iRecogListener) {
        if (mVoiceEventManager == null) {
            // Created with the first caller's context, like the other two managers.
            mVoiceEventManager = EventManagerFactory.create(context, "asr");
        }
        mVoiceEventManager.unregisterListener(iRecogListener);
        mVoiceEventManager.registerListener(iRecogListener);
    }

    /**
     * 取消监听器
     * @param iRecogListener
     */
    public void unRegisterEventManagerListener(EventListener iRecogListener) {
        if (null != mVoiceEventManager) {
            mVoiceEventManager.unregisterListener(iRecogListener);
        }
    }

    /**
     * 取消语音识别
     */
    public  void cancelVoiceReco() {

        if (mVoiceEventManager != null) {
            JSONObject params = new JSONObject();

            // The cancel event carries an empty JSON object. currentVoiceParam stays set, so only
            // recordEnd makes writeAudioByte refuse further bytes.
            mVoiceEventManager.send(ASR_CANCEL ,params.toString(), null, 0, 0);
        }


    }

    /**
     * 清除EventManager
     * @param iRecogListener
     */
    public void destoryEventManager(EventListener iRecogListener) {

        // Clearing the field makes every later recognition send a no-op until
        // registerEventManagerListener creates a new manager.
        unRegisterEventManagerListener( iRecogListener);
        if (mVoiceEventManager != null) {
            mVoiceEventManager=null;
        }
    }

    /**
     * 结束该次录音，清除当前语音参数
     */
    public  void recordEnd() {

        // After this, writeAudioByte returns false until startVoiceReco stores a new parameter.
        synchronized (mLock) {
            currentVoiceParam = null;
        }
    }

    /**
     * Read without mLock, so a caller racing with recordEnd or startVoiceReco may see either the
     * old or the new value, including null.
     */
    public VoiceInterface.VoiceParam getCurrentVoiceParam(){
        return currentVoiceParam;
    }

    public boolean writeAudioByte(byte[] audiobyte,int offset,int length){
        boolean result=false;
        Log.i("VoiceImpl","voice asr writeAudioByte");
        // The lock is held during the pipe write. PipedOutputStream.write can block while the
        // pipe's buffer is full, so startVoiceReco and recordEnd wait until the engine side reads.
        synchronized (mLock)
        {
            // Returns true only in byte-stream mode with an existing pipe and a write that did not
            // throw. length bytes of audiobyte starting at offset are written.
            if( currentVoiceParam!=null && currentVoiceParam.getAudioInputMode()== VoiceInterface.AUDIOINPUTMODE.INPUTBYTESTREAM) {


                try {
                    // The pipe is fetched on every call. A null pipe returns false, and a write
                    // that throws (for example on a closed pipe) is printed and also returns
                    // false.
                    final PipedOutputStream pipedOutputStream = VoiceAudioManager.getInstance().getPipedOutputStream();
                    if (pipedOutputStream != null) {
                        pipedOutputStream.write(audiobyte, offset, length);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return  result;
    }

    /**
     * Mirrors writeAudioByte for wake-up. It returns true only when currentWakeParam is in
     * WAKEBYTESTREAM mode, VoiceWakeManager has a pipe, and the write of length bytes from offset
     * does not throw.
     */
    public boolean writeWakeByte(byte[] audiobyte,int offset,int length){
        boolean result=false;

        Log.i("VoiceImpl","voice wakeup writeWakeByte");
        // Holding mWakeLock through the write makes startWakeUp wait for an in-progress write
        // before it replaces the parameter.
        synchronized (mWakeLock)
        {
            if( currentWakeParam!=null && currentWakeParam.getWakemode()== VoiceInterface.WAKEMODE.WAKEBYTESTREAM) {


                try {
                    final PipedOutputStream pipedOutputStream = VoiceWakeManager.getInstance().getPipedOutputStream();
                    if (pipedOutputStream != null) {
                        pipedOutputStream.write(audiobyte, offset, length);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return  result;
    }

    /**
     * 上传语音，启动语音识别
     * key 应用标识
     * pid 识别pid
     * url 识别服务器地址
     */
    public void startVoiceReco(final Context context, String vadMode, String keywords, VoiceInterface.VoiceParam voiceParam){

        try {
            synchronized (mLock) {
                // The parameter is stored before anything else, so it stays set even if a later
                // step throws. A null voiceParam fails at the sample-rate check below; the catch
                // prints the exception and no start event is sent.
                currentVoiceParam = voiceParam;
            }
            JSONObject params = new JSONObject();

                /**
                 * 认证方式
                 */
                params.put("decoder-server.app", "com.baidu.robot");
                // These server and authentication keys are sent in every result mode.
                params.put("decoder-server.uid",DuerSDKImpl.getSdkConfig().getCUID());     //必填，平台ID
                params.put("decoder-server-fun.contact", true);
                params.put("auth", false);
                params.put("contact", true);
            // keyword is sent only when non-empty. In VAD mode it also turns on the endpoint
            // timeout.
            if(!TextUtils.isEmpty(keywords)) {
                params.put("keyword", keywords);
            }

            // Only a rate other than 16000 is sent; for example 8000 adds "sample":8000, while
            // 16000 leaves the key out.
            if(voiceParam.getSampleRate()!=16000) {
                params.put("sample", voiceParam.getSampleRate());
            }
                /**
                 * 语音参数
                 */
                if( VOICE_MODE_VAD.equals(vadMode)) {//是否有长时间的静音
                    if(!TextUtils.isEmpty(keywords)) {
                        params.put("vad.endpoint-timeout", 1300);//识别vad静音时长
                    }
                        params.put("vad", "model-vad");//（必填）
                    params.put("decoder-server-fun.early-return", true); //长时间静音是否触发错误提示

                } else {//纯触屏模型
                    params.put("vad", "touch");//（必填）

                    params.put("decoder-server-fun.early-return", false);

                }

                /**
                 * 音频输入方式：mic/文件/字节数组/字节流
                 */
                if(currentVoiceParam!=null){

                    // Input type is set to -1 for mic and file, 0 for a byte array and 1 for a
                    // stream. INPUTFILE with an empty path and INPUTBYTE with a null array match
                    // no branch, so no infile is added and the previous input type remains.
                    if(currentVoiceParam.getAudioInputMode()== VoiceInterface.AUDIOINPUTMODE.INPUTMIC) {
                        VoiceAudioManager.getInstance().setInputModeType(-1);
                    }else if(currentVoiceParam.getAudioInputMode()== VoiceInterface.AUDIOINPUTMODE.INPUTFILE && !TextUtils.isEmpty(currentVoiceParam.getAudioInputFilePath())) {
                        params.put("infile", currentVoiceParam.getAudioInputFilePath());
                        VoiceAudioManager.getInstance().setInputModeType(-1);
                    }else if(currentVoiceParam.getAudioInputMode()== VoiceInterface.AUDIOINPUTMODE.INPUTBYTE && currentVoiceParam.getAudioInputByteArray()!=null) {
                        VoiceAudioManager.getInstance().setInputModeType(0);
                        VoiceAudioManager.getInstance().setAudioByte(currentVoiceParam.getAudioInputByteArray());
                        // Byte-array and stream modes both have the engine read through
                        // VoiceAudioManager.createAudioInputStream(); in stream mode
                        // writeAudioByte supplies the data through the pipe.
                        params.put("infile","#com.baidu.duersdk.voice.VoiceAudioManager.createAudioInputStream()");
                    }else if(currentVoiceParam.getAudioInputMode()== VoiceInterface.AUDIOINPUTMODE.INPUTBYTESTREAM) {
                        VoiceAudioManager.getInstance().setInputModeType(1);
                        params.put("infile","#com.baidu.duersdk.voice.VoiceAudioManager.createAudioInputStream()");

                    }
                }

                /**
                 * 离线参数
                 */
                if(currentVoiceParam!=null && currentVoiceParam.getNetworkMode()== VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE){
                    /**
                     * decoder=1，离线识别。需要grammar、slot-data、license-file-path
                     */
                    //优先使用上层调用参数
                    JSONObject slotObject=new JSONObject();
                    // The intent's "slot-data" extra is parsed as JSON and re-serialized when
                    // non-empty; otherwise an empty object is sent. Malformed slot data throws to
                    // the outer catch, and recognition is not started.
                    if(currentVoiceParam.getOfflineIntent()!=null && currentVoiceParam.getOfflineIntent().getExtras()!=null){
                        String slotDataString=currentVoiceParam.getOfflineIntent().getExtras().getString("slot-data");
                        if(!TextUtils.isEmpty(slotDataString)) {
                            slotObject=new JSONObject(slotDataString);
                            params.put("slot-data", slotObject.toString());//（离线识别需要的参数）
                        }
                    }
                    params.put("slot-data", slotObject.toString());//（离线识别需要的参数）

                    /**
                     * license-file-path：
                     */
                    String licenseFilePath=String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "liblicense_baidu_asr_offline.data.so");
                    params.put("license-file-path",
                            currentVoiceParam.getOfflineIntent()!=null && !TextUtils.isEmpty(currentVoiceParam.getOfflineIntent().getStringExtra("license-file-path")) ? currentVoiceParam.getOfflineIntent().getStringExtra("license-file-path") : licenseFilePath);
                    /**
                     * grammar：
                     */
                    String grammarPath=String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "libbaidu_asr_offline_grammar.dat.so");

                    params.put("grammar",
                            currentVoiceParam.getOfflineIntent()!=null && !TextUtils.isEmpty(currentVoiceParam.getOfflineIntent().getStringExtra("grammar")) ? currentVoiceParam.getOfflineIntent().getStringExtra("grammar") : grammarPath);//（必填）

                    params.put("decoder", 1);//模型参数
                    params.put("pid", 708);

                    if (null != mVoiceEventManager) {
                        mVoiceEventManager.send(SpeechConstant.ASR_LOAD_ENGINE, params.toString(), null, 0, 0);
                    }

                }else if(currentVoiceParam.getVoiceResultMode()== VoiceInterface.VOICERESULTMODE.VOICE_ONLY){
                    /**
                     * 仅回调语音识别结果
                     */
                    params.put("pid", XIAODU_VOICE_PID);//（必填）
                    params.put("decoder", 0);//模型参数
                    if(!TextUtils.isEmpty(currentVoiceParam.getVoiceSdkServerUrl())) {
                        params.put("url", currentVoiceParam.getVoiceSdkServerUrl());
                    }else {
                        params.put("url", "https://vse.baidu.com/echo.fcgi");
                    }

                }else if(currentVoiceParam.getVoiceResultMode()== VoiceInterface.VOICERESULTMODE.VOICE_DUER){
                    /**
                     * 回调语义结果
                     */
                    if(!TextUtils.isEmpty(currentVoiceParam.getVoiceSdkServerUrl())) {
                        params.put("url", currentVoiceParam.getVoiceSdkServerUrl());
                    }else {
                        params.put("url", VOICE_SERVER);
                    }
                    params.put("key", "com.baidu.robot");//（必填）
                    params.put("pid", 708);//（必填）
                    params.put("decoder", 0);//（必填）
                    params.put("dec-type", 1);//（必填）

                    // A message with an empty query, query type "0" and an empty speech id is
                    // built through the SDK message layer. Its raw bubble data becomes the
                    // "decoder-server.pam" value.
                    SendMessageData sendMessageData=new SendMessageData();
                    sendMessageData.setQuery("");
                    sendMessageData.setQueryType("0");
                    sendMessageData.setSpeechId("");
                    String bubbleData=DuerSDKImpl.getMessage().createMessage(sendMessageData).getBubble_raw_data();
                    //解析用户自定义参数
                    if(!TextUtils.isEmpty(currentVoiceParam.getExtraParam())){
                        // Extra keys overwrite bubble keys of the same name. For example, extra
                        // {"city":"x","n":3,"on":true} copies city and n and skips on. Malformed
                        // JSON in either object goes to the catch below, which leaves bubbleData
                        // unmerged, and recognition still starts.
                        try {
                            JSONObject bubbleObject=new JSONObject(bubbleData);
                            JSONObject extraParam=new JSONObject(currentVoiceParam.getExtraParam());
                            // Only String, Double, Long and Integer values are copied into the
                            // bubble. Nested objects, arrays and booleans are skipped.
                            Iterator keys=extraParam.keys();
                            while (keys.hasNext()){
                                String key=(String)keys.next();
                                Object value=extraParam.opt(key);
                                //只设置指定type的值
                                if(value!=null) {
                                    if(value instanceof String){
                                        bubbleObject.put(key,String.valueOf(value));
                                    }else if(value instanceof Double){
                                        bubbleObject.put(key, ((Double) value).doubleValue());
                                    }else if(value instanceof Long){
                                        bubbleObject.put(key, ((Long) value).longValue());
                                    }else if(value instanceof Integer){
                                        bubbleObject.put(key, ((Integer) value).intValue());
                                    }
                                }

                            }
                            // bubbleData is replaced only after the whole merge succeeds.
                            bubbleData=bubbleObject.toString();

                            try{
                                // Location is saved only when "location_system" is non-empty. A
                                // missing longitude or latitude makes optDouble return NaN, which
                                // is stored as a NaN float.
                                String locationSystemType=extraParam.optString("location_system");
                                if(!TextUtils.isEmpty(locationSystemType)) {
                                    double longtitude=extraParam.optDouble("longitude");
                                    double latitude=extraParam.optDouble("latitude");

                                    //保存当前定位信息
                                    PreferenceUtil.saveString(context, "com.baidu.duersdk.location.NullLocationImpl.systemtype", locationSystemType);
                                    PreferenceUtil.saveFloat(context, "com.baidu.duersdk.location.NullLocationImpl.longitude",(float) longtitude);
                                    PreferenceUtil.saveFloat(context,"com.baidu.duersdk.location.NullLocationImpl.latitude",(float) latitude);

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Holds the merged bubble, or the original one when there were no extras or
                    // the merge failed.
                    params.put("decoder-server.pam",bubbleData);

                }else if(currentVoiceParam.getVoiceResultMode()== VoiceInterface.VOICERESULTMODE.VOICE_INPUT){
                    /**
                     * 回调语义结果Input
                     */
                    if(!TextUtils.isEmpty(currentVoiceParam.getVoiceSdkServerUrl())) {
                        params.put("url", currentVoiceParam.getVoiceSdkServerUrl());
                    }else {
                        params.put("url", VOICE_SERVER);
                    }
                    params.put("key", "com.baidu.dumi_input");//（必填）
                    params.put("pid", 711);//（必填）
                    params.put("decoder", 0);//（必填）
                    params.put("dec-type", 1);//（必填）
            }

            Log.i("VoiceImpl","startVoiceReco："+params.toString()+" "+System.currentTimeMillis());
            // With no recognition manager, the start event is skipped while currentVoiceParam
            // stays stored. An exception anywhere above also skips this send.
            if (null != mVoiceEventManager) {
                AppLogger.i("VoiceImpl","start invoke voice sdk ："+System.currentTimeMillis());
                mVoiceEventManager.send(ASR_START, params.toString(), null, 0, 0);
            }
        AppLogger.i("VoiceImpl","startVoiceReco-调用api完毕： "+System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void speakTouchFinish() {

        if (mVoiceEventManager != null) {
            JSONObject params = new JSONObject();

            // Sends ASR_STOP, where cancelVoiceReco sends ASR_CANCEL. Neither one clears
            // currentVoiceParam.
            mVoiceEventManager.send(ASR_STOP ,params.toString(), null, 0, 0);
        }
    }


    /**
     * 安装离线模式
     * @param context
     * @param networkParam
     * @param slotData
     */
    public void startLoadOffline(Context context, VoiceInterface.NETWORKMODE networkParam, JSONObject slotData) {
        try {
            // Only offline mode builds and sends the load request; other modes reach just the log
            // line. A null slotData or an unregistered recognition manager throws inside this
            // branch, and the catch prints it, skipping the log.
            if(VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE==networkParam) {
                JSONObject params = new JSONObject();
                /**
                 * license-file-path：
                 */
                String licenseFilePath=String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "liblicense_baidu_asr_offline.data.so");

                if(!TextUtils.isEmpty(licenseFilePath))
                {
                    params.put("license-file-path",licenseFilePath);
                }
                /**
                 * grammar：
                 */
                String grammarPath=String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "libbaidu_asr_offline_grammar.dat.so");

                if(!TextUtils.isEmpty(grammarPath)) {
                    params.put("grammar", grammarPath);
                }
                // slotData is sent as a serialized string, the same form startVoiceReco uses for
                // its offline slot data.
                params.put("slot-data", slotData.toString());//（离线识别需要的参数）
                params.put("decoder", 1);//模型参数
                mVoiceEventManager.send(SpeechConstant.ASR_LOAD_ENGINE, params.toString(), null, 0, 0);
            }
            AppLogger.i(Tag, "install offline engine");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 卸载离线模式
     * @param networkParam
     */
    public void uninstallLoadOffline(VoiceInterface.NETWORKMODE networkParam) {
        AppLogger.i(Tag, "uninstall offline engine");
        // The unload event is sent only for offline mode with a registered manager, though the log
        // line above is written in every case.
        if(VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE==networkParam) {
            if (mVoiceEventManager != null) {

                mVoiceEventManager.send(SpeechConstant.ASR_UNLOAD_ENGINE, null, null, 0, 0);
            }
        }
    }
}
