/*
 * Adapts a speech engine's string-named events into VoiceResult callbacks for one app listener,
 * and forwards recognition and wake-up control calls to the VoiceRecognitionManager singleton.
 * startRecognition stores the request parameters and the listener, then registers the inner event
 * listener once; asr.finish later uses the shared buffers and timing record to build the final
 * result and upload statistics. Partial results collected between asr.begin and asr.finish are
 * kept in two StringBuffers that asr.begin empties, so each session starts clean. Wake-up events
 * take a separate path: a wrapper listener forwards them to whichever wake-up listener is
 * currently stored.
 */
package com.baidu.duersdk.voice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.voice.manager.VoiceRecognitionManager;
import com.baidu.duersdk.voice.statistics.LogInfoT105;
import com.baidu.duersdk.voice.statistics.VoiceStatisticsUtil;
import com.baidu.speech.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceImpl implements VoiceInterface {

    /**
     * App-side receiver of every VoiceResult; set in startRecognition and cleared by destory, and
     * each event branch checks it for null before calling it.
     */
    private IVoiceEventListener eventStartListener;

    private static final String TAG = "VoiceImpl";
    private static final String TAG_TIME = "VoiceImpl2";
    /**
     * Created lazily on the first startRecognition and registered with the manager only then, so
     * later sessions reuse the same registration until destory drops it.
     */
    private WebViewAsrEventManagerListener mEventManagerListener;
    // 唤醒事件的监听器
    private EventListener speechWakeUpEventListener;
    /**
     * Read by the wrapper at event time rather than captured, so clearing this field silences
     * wake-up delivery even while the wrapper stays registered.
     */
    private IWakeUpEventListener wakeUpEventListener;
    /**
     * Numbers the tagged third_result chunks in the timing log; startRecognition resets it to
     * zero.
     */
    private int isLogDumiTimeIndex = 0;
    /**
     * Timing record for statistics: speech start is stamped at asr.end, send time at the first
     * final_result, receive time at the first tagged chunk, and end time at asr.finish.
     */
    private final LogInfoT105 logInfo = new LogInfoT105();
    /**
     * Set by startRecognition; asr.finish reads it to choose the offline or online way of building
     * the result, while speech-id parsing reads the manager's current parameters instead.
     */
    private VoiceParam curVoiceParam = new VoiceParam();
    // 用于在识别结束时，进行完整结果回调
    private StringBuffer partialDuerResultBuffer = new StringBuffer();
    /**
     * Holds the text for the final result; asr.finish falls back to results_recognition[0] when
     * this is still empty.
     */
    private StringBuffer partialVoiceResultBuffer = new StringBuffer();

    /**
     * Translates each engine event into a fresh VoiceResult; the ready, begin, end, volume and
     * partial checks are independent ifs, while finish and exit form one chain.
     */
    public class WebViewAsrEventManagerListener implements EventListener {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            VoiceResult mvr = new VoiceResult();
            AppLogger.i(TAG, "event ："+ name);
            AppLogger.i(TAG,"params ："+ params);
            if ("asr.ready".equals(name)) {
                AppLogger.i(TAG,"start "+ System.currentTimeMillis());
                AppLogger.i(TAG_TIME, "ASR_READY:" + System.currentTimeMillis());
                if (null != eventStartListener) {
                    mvr.setErrorCode(0);
                    mvr.setSpeakText("");
                    mvr.setSpeechId("");
                    mvr.setStatus(VoiceState.READY);
                    mvr.setVolume(0);
                    eventStartListener.onVoiceEvent(mvr);
                }
            }

            if ("asr.begin".equals(name)) {
                AppLogger.i(TAG_TIME, "ASR_BEGIN:" + System.currentTimeMillis());
                // partialResultBuffer
                if (partialDuerResultBuffer == null) {
                    partialDuerResultBuffer = new StringBuffer();
                } else {
                    // Emptied here rather than replaced, so both buffers only ever hold text from
                    // the current session.
                    partialDuerResultBuffer.delete(0, partialDuerResultBuffer.length());
                }
                if (partialVoiceResultBuffer == null) {
                    partialVoiceResultBuffer = new StringBuffer();
                } else {
                    partialVoiceResultBuffer.delete(0, partialVoiceResultBuffer.length());
                }

                AppLogger.i(TAG,"speaking");
                if (null != eventStartListener) {
                    mvr.setErrorCode(0);
                    mvr.setSpeakText("");
                    mvr.setSpeechId("");
                    mvr.setStatus(VoiceState.BEGIN);
                    mvr.setVolume(0);
                    eventStartListener.onVoiceEvent(mvr);
                }
            }

            if ("asr.end".equals(name)) {
                AppLogger.i(TAG_TIME, "ASR_END:" + System.currentTimeMillis());
                AppLogger.i(TAG,"recognition");
                mvr.setErrorCode(0);
                mvr.setSpeakText("");
                mvr.setSpeechId("");
                mvr.setStatus(VoiceState.REC_END);
                mvr.setVolume(0);
                // 这里给上层
                if (null != eventStartListener) {
                    eventStartListener.onVoiceEvent(mvr);
                }
                // Marks the speech start for statistics; asr.finish subtracts it from the end
                // time, e.g. end 5400 minus start 4200 gives a speechtime of 1200.
                logInfo.setSpeechStartTime(System.currentTimeMillis());
            }

            if ("asr.volume".equals(name)) {
                int volumePercent = 0;
                try {
                    // A missing key yields 0, and unparsable params keep the default 0, so the
                    // listener still gets a VOLUME event.
                    volumePercent = new JSONObject(params).optInt("volume-percent");
                    AppLogger.i(TAG_TIME, "ASR_VOLUME:" + volumePercent + " " + System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != eventStartListener) {
                    mvr.setErrorCode(0);
                    mvr.setSpeakText("");
                    mvr.setSpeechId("");
                    mvr.setStatus(VoiceState.VOLUME);
                    mvr.setVolume(volumePercent);
                    eventStartListener.onVoiceEvent(mvr);
                }
            }

            if ("asr.partial".equals(name)) {
                AppLogger.i(TAG,"partial:" + params + " data:" + data);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tagged binary chunks take this branch; they update only the internal buffer and
                // never call the listener.
                if (data != null && null != jobj && jobj.optString("result_type") != null && jobj.optString("result_type").equals("third_result")) {
                    // 解析数据
                    int sequence = 0;
                    try {
                        // Builds an int from the first four bytes, least significant byte first;
                        // the value is only written to the log.
                        sequence = (data[0] & 0x000000FF) | ((data[1] << 8) & 0x0000FF00) | ((data[2] << 8 * 3) >>> 8) | ((data[3] << 8 * 3));
                        byte[] tmpBytes = new byte[8];
                        // Bytes 4 to 11 hold an 8-byte tag and the payload starts at byte 12; a
                        // chunk shorter than 12 bytes throws, the catch below swallows it, and the
                        // chunk is skipped.
                        System.arraycopy(data, 4, tmpBytes, 0, 8);
                        String dumiLogid = new String(tmpBytes);
                        if (dumiLogid != null && dumiLogid.contains("dumi")) {
                            // Zero means not yet set, so only the first tagged chunk of a session
                            // records the receive time.
                            if (logInfo.getMesgReceiveTime() == 0) {
                                logInfo.setMesgReceiveTime(System.currentTimeMillis());
                            }
                            AppLogger.i(TAG_TIME, "ASR_DUMI_RESULT" + (isLogDumiTimeIndex++) + ": " + System.currentTimeMillis());
                            byte[] resBytes = new byte[data.length - 12];
                            System.arraycopy(data, 12, resBytes, 0, resBytes.length);
                            if (!TextUtils.isEmpty(new String(resBytes))) {
                                // Payload chunks are concatenated in arrival order; asr.finish
                                // later parses the joined text as one JSON object.
                                partialDuerResultBuffer.append(new String(resBytes));
                            }
                            AppLogger.i(TAG,"data:" + sequence + " " + dumiLogid + " " + partialDuerResultBuffer);
                        }
                    } catch (Exception e) { // 跳过处理
                        e.printStackTrace();
                    }

                } else if (null != jobj && jobj.optString("result_type") != null && jobj.optString("result_type").equals("final_result")) {
                    if (null != eventStartListener) {
                        String tmpString = "";
                        try {
                            tmpString = jobj.optString("best_result");
                            AppLogger.i(TAG_TIME, "ASR_FINAL_RESULT: " + System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String speechid = "";
                        try {
                            VoiceParam vp = VoiceRecognitionManager.getInstance().getCurrentVoiceParam();
                            // VOICE_ONLY reads origin_result while the other two modes read
                            // original_result; if the object is missing, optJSONObject gives null,
                            // the exception is caught and the speech id stays empty.
                            if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_ONLY) {
                                speechid = jobj.optJSONObject("origin_result").optString("sn");
                            } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_DUER) {
                                speechid = jobj.optJSONObject("original_result").optString("sn");
                            } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_INPUT) {
                                speechid = jobj.optJSONObject("original_result").optString("sn");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        partialVoiceResultBuffer.append(tmpString);
                        AppLogger.i(TAG_TIME, "ASR_FINISH_RESULTQUERY: " + tmpString + " " + System.currentTimeMillis());

                        // Only the first final_result of a session sets the send time used for
                        // mesgtime.
                        if (logInfo.getMesgSendTime() == 0) {
                            logInfo.setMesgSendTime(System.currentTimeMillis());
                        }
                        mvr.setErrorCode(0);
                        mvr.setSpeakText(tmpString);
                        mvr.setSpeechId(speechid);
                        mvr.setStatus(VoiceState.PARTIAL);
                        mvr.setVolume(0);
                        eventStartListener.onVoiceEvent(mvr);
                    }

                } else { // 其他结果类型
                    // 这里给上层
                    if (null != eventStartListener) {
                        String tmpString = "";
                        try {
                            VoiceParam vp = VoiceRecognitionManager.getInstance().getCurrentVoiceParam();
                            if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_ONLY) {
                                JSONArray resultArray = jobj.optJSONArray("results_recognition");
                                if (null != resultArray && resultArray.length() >= 1) {
                                    tmpString = resultArray.optString(0);
                                }
                            } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_DUER) {
                                tmpString = jobj.optString("best_result");
                            } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_INPUT) {
                                tmpString = jobj.optString("best_result");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String speechid = "";
                        try {
                            VoiceParam vp = VoiceRecognitionManager.getInstance().getCurrentVoiceParam();
                            if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_ONLY) {
                                // In VOICE_ONLY mode the speech id sits one level deeper, under
                                // origin_result.result.
                                speechid = jobj.optJSONObject("origin_result").optJSONObject("result").optString("sn");
                            } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_DUER) {
                                speechid = jobj.optJSONObject("original_result").optString("sn");
                            } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_INPUT) {
                                speechid = jobj.optJSONObject("original_result").optString("sn");
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            }catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }

                        mvr.setErrorCode(0);
                        mvr.setSpeakText(tmpString);
                        mvr.setSpeechId(speechid);
                        mvr.setStatus(VoiceState.PARTIAL);
                        mvr.setVolume(0);
                        eventStartListener.onVoiceEvent(mvr);

                    }
                }
            }

            if ("asr.finish".equals(name)) {
                AppLogger.i(TAG,"finished："+ params);
                AppLogger.i(TAG_TIME, "ASR_FINISH:" + System.currentTimeMillis());
                int error = 0;
                int subError = 0;
                String speechId = "";
                String errorMessage = "";
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(params);
                    error = jobj.optInt("error", 0);
                    subError = jobj.optInt("sub_error", 0);
                    errorMessage = jobj.optString("desc");
                    // The speech id path depends on the manager's current network and result
                    // modes; for offline it is always origin_result.result.sn.
                    VoiceParam vp = VoiceRecognitionManager.getInstance().getCurrentVoiceParam();
                    if (vp.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_ONLINE) {
                        // 获取SpeechID
                        if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_ONLY) {
                            speechId = jobj.optJSONObject("origin_result").optJSONObject("result").optString("sn");
                        } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_DUER) {
                            speechId = jobj.optJSONObject("origin_result").optString("sn");
                        } else if (vp.getVoiceResultMode() == VoiceInterface.VOICERESULTMODE.VOICE_INPUT) {
                            speechId = jobj.optJSONObject("origin_result").optJSONObject("result").optString("sn");
                        }
                    } else if (vp.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE) {
                        // 获取SpeechID
                        speechId = jobj.optJSONObject("origin_result").optJSONObject("result").optString("sn");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    speechId = "";
                }
                if (error == 0) {
                    // If no final_result arrived, the text comes from this event's own
                    // results_recognition[0]; if jobj is null or that array is missing, the catch
                    // leaves the buffer empty.
                    if (partialVoiceResultBuffer!=null && partialVoiceResultBuffer.length()==0){
                       // 未收到中间结果时，取最终识别结果
                        try {
                            partialVoiceResultBuffer.append(jobj.getJSONArray("results_recognition").getString(0));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    if (null != eventStartListener) {
                        long countTime = System.currentTimeMillis();
                        // 区分判断在线还是离线
                        if (curVoiceParam.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE) {
                            // 离线
                            String voice = partialVoiceResultBuffer.toString();
                            mvr.setSpeakText(voice);
                            // Offline, a duer result is produced by the local parser from the
                            // recognized text only in VOICE_DUER mode; other modes leave it unset.
                            if (curVoiceParam.getVoiceResultMode()== VOICERESULTMODE.VOICE_DUER)
                            {
                                String tmpString = DuerSDKImpl.getOfflinemsg().parseQueryResult(DuerSDKImpl.getInstance().getmContext(), voice, null);
                                mvr.setDuerResult(tmpString);
                            }
                        } else { //在线
                            // Online, the duer result is the joined payload of the tagged chunks
                            // and the text is the joined final_result strings.
                            mvr.setDuerResult(partialDuerResultBuffer.toString());
                            mvr.setSpeakText(partialVoiceResultBuffer.toString());
                        }
                        AppLogger.i(TAG, "语音解析结果为：" + "duer："+ mvr.getDuerResult() + " \nvoice:" + mvr.getSpeakText());
                        // 打印解析结果
                        try {
                            JSONObject tmpDumiJobj = new JSONObject();
                            // An empty duer buffer leaves an empty object, so the logged logid is
                            // empty; a buffer that is not valid JSON throws and is caught.
                            if (partialDuerResultBuffer != null && partialDuerResultBuffer.length() > 0) {
                                tmpDumiJobj = new JSONObject(partialDuerResultBuffer.toString());
                            }
                            AppLogger.i(TAG_TIME, "ASR_DUMI_LOGID: " + tmpDumiJobj.optString("logid") + " " + System.currentTimeMillis());
                            AppLogger.i(TAG_TIME, "ASR_VOICE_SN: " + speechId + " " + System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppLogger.i(TAG_TIME, "countidtime: " + (System.currentTimeMillis() - countTime));
                        mvr.setSpeechId(speechId);
                        mvr.setStatus(VoiceState.FINISH);
                        mvr.setVolume(0);
                        // 终态，清空缓存队列
                        VoiceAudioManager.getInstance().clearStream();
                        eventStartListener.onVoiceEvent(mvr);

                        // 日志记录内容
                        try {
                            logInfo.setSpeechEndTime(System.currentTimeMillis());
                            logInfo.setSpeechId(speechId);
                            JSONObject mesgJobj = new JSONObject();
                            // recog_type starts as "1" and becomes "3" when a non-empty duer
                            // result parses as JSON; optString returns an empty string rather than
                            // null for a missing key, so the logid may be stored empty.
                            logInfo.setMesgLogId("");
                            mesgJobj.put("recog_type","1");
                            if(!TextUtils.isEmpty(mvr.getDuerResult())){
                                JSONObject jobj2 = new JSONObject(mvr.getDuerResult());
                                if(jobj2!=null && jobj2.optString("logid")!=null){
                                    logInfo.setMesgLogId(jobj2.optString("logid"));
                                    mesgJobj.put("recog_type","3");
                                }
                            }
                            mesgJobj.put("mesglogid", logInfo.getMesgLogId());
                            mesgJobj.put("speechid", logInfo.getSpeechId());
                            mesgJobj.put("speechtime", (logInfo.getSpeechEndTime() - logInfo.getSpeechStartTime()));
                            // mesgtime is reported only when a logid was found, as receive minus
                            // send time; with send 1000 and receive 1300 it is 300, otherwise 0.
                            if (!TextUtils.isEmpty(logInfo.getMesgLogId())) {
                                mesgJobj.put("mesgtime", (logInfo.getMesgReceiveTime() - logInfo.getMesgSendTime()));
                            } else {
                                mesgJobj.put("mesgtime", 0);
                            }
                            VoiceStatisticsUtil.uploadLog105(DuerSDKImpl.getInstance().getmContext(), mesgJobj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppLogger.v(TAG,"错误码：" + error + "，错误信息:" + errorMessage);
                    if (null != eventStartListener) {
                        // Error events carry the engine's code, sub-code and description, plus any
                        // speech id parsed before a failure.
                        mvr.setErrorCode(error);
                        mvr.setSubErrorCode(subError);
                        mvr.setErrorDesc(errorMessage);
                        mvr.setSpeakText("");
                        mvr.setSpeechId(speechId);
                        mvr.setStatus(VoiceState.ERROR);
                        mvr.setVolume(0);
                        // 终态，清空缓存队列
                        VoiceAudioManager.getInstance().clearStream();
                        eventStartListener.onVoiceEvent(mvr);
                    }

                    // 错误统计
                    AppLogger.d(TAG," VoiceRecognition Exception !  ");
                    // This runs even without a listener, so the code comes from this event.
                    try {
                        JSONObject recgObject = new JSONObject();
                        recgObject.put("recognizeType", "VOICE_RECOGNIZEING_ERROR");
                        recgObject.put("recognizeErrorCode", error);
                        JSONArray array = new JSONArray();
                        // recognizeResult holds the empty array serialized as a string, and the
                        // whole object is embedded as a string in errordesc.
                        recgObject.put("recognizeResult", array.toString());
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("errortype", "1");
                        errorObject.put("errorcode", error + "");
                        errorObject.put("errordesc", recgObject.toString());
                        VoiceStatisticsUtil.uploadLog106(DuerSDKImpl.getInstance().getmContext(), errorObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("asr.exit".equals(name)) {
                if (null != eventStartListener) {
                    mvr.setErrorCode(0);
                    mvr.setSpeakText("");
                    mvr.setSpeechId("");
                    mvr.setStatus(VoiceState.EXIT);
                    mvr.setVolume(0);
                    eventStartListener.onVoiceEvent(mvr);
                }
            }

        }

    }

    /**
     * The context argument is not used; registration waits for startRecognition.
     */
    public VoiceImpl(Context context) {
    }

    @Override
    public void startRecognition(Context context, VoiceInterface.VoiceParam voiceParam, IVoiceEventListener voiceListener) {
        try {
            if (voiceParam == null) {
                voiceParam = new VoiceParam();
            }
            curVoiceParam = voiceParam;
            if (logInfo != null) {
                logInfo.reSetInfo();
            }
            AppLogger.i(TAG_TIME,"startRecognition-1:"+ System.currentTimeMillis());
            isLogDumiTimeIndex = 0;
            if (mEventManagerListener == null) {
                mEventManagerListener = new WebViewAsrEventManagerListener();
                // Registration happens only while the field is null, so repeated starts do not
                // register duplicate listeners.
                VoiceRecognitionManager.getInstance().registerEventManagerListener(context, mEventManagerListener);
            }
            // TOUCH maps to "touch", AUTO_REC to "model-vad", and a null or any other mode stays
            // "touch".
            String finalVoiceMode = "touch";
            if (voiceParam.getVoiceMode() != null) {
                switch (voiceParam.getVoiceMode()) {
                    case TOUCH:
                        finalVoiceMode = "touch";
                        break;
                    case AUTO_REC:
                        finalVoiceMode = "model-vad";
                        break;
                    default:
                        break;
                }
            }
            AppLogger.i(TAG_TIME,"startRecognition-2:"+ System.currentTimeMillis());
            // The listener is assigned before the manager starts, so events from this session
            // reach the new listener.
            eventStartListener = voiceListener;
            VoiceRecognitionManager.getInstance().startVoiceReco(context, finalVoiceMode, voiceParam.getKeyworld(), voiceParam);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelRecognition(Context context) {
        try{
            Log.i(TAG,"voice asr cancel");
            // Clearing the stream has its own try, so a failure there still lets the cancel and
            // the statistics reset run.
            VoiceAudioManager.getInstance().clearStream();
        }catch (Exception e){
            e.printStackTrace();
        }
        VoiceRecognitionManager.getInstance().cancelVoiceReco();
        if (logInfo != null) {
            logInfo.reSetInfo();
        }
    }

    /**
     * Reports availability unconditionally; nothing is checked.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean writeAudioByte(byte[] pcmData, int offset, int length) {
        // Returns whatever the manager reports for the write.
        return VoiceRecognitionManager.getInstance().writeAudioByte(pcmData, offset, length);
    }

    @Override
    public boolean writeWakeByte(byte[] pcmData, int offset, int length) {
        return VoiceRecognitionManager.getInstance().writeWakeByte(pcmData, offset, length);
    }

    @Override
    public void recognitionFinish(Context context) {
        // Signals the manager that touch-mode speech has ended; statistics are reset right after
        // the call, and times recorded later still apply to the final upload.
        VoiceRecognitionManager.getInstance().speakTouchFinish();
        if (logInfo != null) {
            logInfo.reSetInfo();
        }
    }

    @Override
    public boolean startWakeUp(Context context, VoiceParam voiceParam) {
        if (context == null) {
            return false;
        }
        VoiceRecognitionManager.getInstance().startWakeUp(context, voiceParam);
        return true;
    }

    @Override
    public boolean stopWakeUp() {
        // Clearing the wake stream has its own try so stopWakeUp still reaches the manager; the
        // method always returns true.
        try{
            VoiceWakeManager.getInstance().clearStream();
        }catch (Exception e){
            e.printStackTrace();
        }
        VoiceRecognitionManager.getInstance().stopWakeUp();
        return true;
    }

    @Override
    public void destory() {
        // 销毁识别事件管理器
        VoiceRecognitionManager.getInstance().destoryEventManager(mEventManagerListener);
        mEventManagerListener = null;
        eventStartListener = null;
    }

    @Override
    public boolean registerWpEventManagerListener(Context mContext, final IWakeUpEventListener eventListener) {
        if (mContext == null || eventListener == null) {
            return false;
        }
        if (wakeUpEventListener != null) {
            wakeUpEventListener = null;
        }
        wakeUpEventListener = eventListener;
        if (speechWakeUpEventListener != null) {
            VoiceRecognitionManager.getInstance().unRegisterWpEventManagerListener(speechWakeUpEventListener);
            speechWakeUpEventListener = null;
        }
        speechWakeUpEventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if (wakeUpEventListener != null) {
                    try {
                        // Exceptions thrown by the app listener are caught here so they do not
                        // pass back into the engine callback.
                        wakeUpEventListener.onEvent(name, params, data, offset, length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        VoiceRecognitionManager.getInstance().registerWpEventManagerListener(mContext, speechWakeUpEventListener);
        return true;
    }

    @Override
    public boolean unRegisterWpEventManagerListener(IWakeUpEventListener eventListener) {
        if (eventListener == null) {
            return false;
        }
        wakeUpEventListener = null;
        // The wrapper reference is kept after unregistering, so a later register call unregisters
        // it once more before replacing it.
        if (speechWakeUpEventListener != null) {
            VoiceRecognitionManager.getInstance().unRegisterWpEventManagerListener(speechWakeUpEventListener);
        }
        return true;
    }

    @Override
    public void reloadOfflineEngine(Context context, JSONArray generalSlotArray) {
        try {
            VoiceRecognitionManager.getInstance().uninstallLoadOffline(NETWORKMODE.NETWORKMODE_OFFLINE);

            JSONObject paramJobj = new JSONObject();
            if (generalSlotArray != null) {
                try {
                    paramJobj = assembleOfflineReLoadParam(context, generalSlotArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            VoiceRecognitionManager.getInstance().startLoadOffline(context, NETWORKMODE.NETWORKMODE_OFFLINE, paramJobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the keys in order; if one source throws, the later keys are skipped, and the object is
     * returned with only the entries added before the failure.
     */
    private JSONObject assembleOfflineReLoadParam(Context context, JSONArray generalSlotArray) {
        JSONObject loadParamJobj = new JSONObject();
        try {
            loadParamJobj.put("contactname", DuerSDKImpl.getOfflinemsg().getOfflineContactJsonArray(context));
            loadParamJobj.put("songname", DuerSDKImpl.getOfflinemsg().getOfflineSongJsonArray(context));
            loadParamJobj.put("singername", DuerSDKImpl.getOfflinemsg().getOfflineSingerJsonArray(context));
            loadParamJobj.put("playlist", DuerSDKImpl.getOfflinemsg().getOfflinePlayJsonArray(context));
            loadParamJobj.put("appname", DuerSDKImpl.getOfflinemsg().getOfflineAppJsonArray(context));
            loadParamJobj.put("generalslot", generalSlotArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadParamJobj;
    }

}
