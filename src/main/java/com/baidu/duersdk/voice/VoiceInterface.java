/*
 * Defines the voice contract: two class-name constants, enums for recognition mode, result mode,
 * state, network, wake and audio input, two value holders and two listener types. A caller fills a
 * VoiceParam and passes it to startRecognition with an IVoiceEventListener. Results come back as
 * VoiceResult objects whose status field carries a VoiceState. Wake-up takes the same VoiceParam
 * through startWakeUp, with an IWakeUpEventListener registered through its own method and pushed
 * audio fed in by writeWakeByte.
 */
package com.baidu.duersdk.voice;

import android.content.Context;
import android.content.Intent;

import com.baidu.duersdk.CommonInterface;

import org.json.JSONArray;

public interface VoiceInterface extends CommonInterface{

    /**
     * impl class name
     */
    public final static String CLASSIMPLNAME = "com.baidu.duersdk.voice.VoiceImpl";
    /**
     * Both constants are plain fully qualified class-name strings; nothing in this interface loads
     * them or chooses between them.
     */
    public final static String CLASSDEFAULTNAME = "com.baidu.duersdk.voice.NullVoiceImpl";
    /**
     * 语音识别模式
     * @TOUCH 点击识别
     * @AUTO_REC 自动识别
     */
    static public enum VOICEMODE{
        TOUCH,AUTO_REC
    }

    /**
     * 语音识别结果回传模式，代表回传到音箱什么
     * @VOICE_ONLY 只将百度服务器返回的识别结果回传至音箱
     * @VOICE_DUER 将完整的duer回复内容回传至音箱
     * @VOICE_INPUT 将识别文本作为action内容，回传至音箱
     */
    static public enum VOICERESULTMODE{
        VOICE_ONLY,VOICE_DUER,VOICE_INPUT
    }

    /**
     * start识别参数的封装
     */
    public static class VoiceParam{
        /**
         * Defaults are microphone input, AUTO_REC, VOICE_DUER results, online network and a 16000
         * sample rate. The file path, byte array, wake mode, extra and debug strings, server URL
         * and offline Intent stay null until set.
         */
        private AUDIOINPUTMODE audioInputMode = AUDIOINPUTMODE.INPUTMIC;
        private String audioInputFilePath;
        private byte[] audioInputByteArray;
        private VOICEMODE voiceMode = VOICEMODE.AUTO_REC;
        private VOICERESULTMODE voiceResultMode = VOICERESULTMODE.VOICE_DUER;
        /**
         * Starts as an empty string rather than null, so getKeyworld returns a non-null value
         * unless the setter is given null.
         */
        private String keyworld="";
        private String extraParam;
        /**
         * A plain int; setSampleRate accepts any value, including zero or negatives, without
         * checking.
         */
        private int sampleRate = 16000;
        private String voiceSdkServerUrl;
        /**
         * No default, so getWakemode returns null until setWakemode is called.
         */
        private WAKEMODE wakemode;
        private NETWORKMODE networkMode = NETWORKMODE.NETWORKMODE_ONLINE;
        private Intent offlineIntent;
        private String debugParam;

        public WAKEMODE getWakemode() {
            return wakemode;
        }

        public void setWakemode(WAKEMODE wakemode) {
            this.wakemode = wakemode;
        }

        public AUDIOINPUTMODE getAudioInputMode() {
            return audioInputMode;
        }

        public void setAudioInputMode(AUDIOINPUTMODE audioInputMode) {
            this.audioInputMode = audioInputMode;
        }

        public String getAudioInputFilePath() {
            return audioInputFilePath;
        }

        public byte[] getAudioInputByteArray() {
            return audioInputByteArray;
        }

        public void setAudioInputByteArray(byte[] audioInputByteArray) {
            // Stores the caller's array reference itself, so later writes to that array are
            // visible through getAudioInputByteArray.
            this.audioInputByteArray = audioInputByteArray;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setAudioInputFilePath(String audioInputFilePath) {
            this.audioInputFilePath = audioInputFilePath;
        }

        public VOICEMODE getVoiceMode() {
            return voiceMode;
        }

        /**
         * 设置语音识别模式
         * @param voiceMode
         */
        public void setVoiceMode(VOICEMODE voiceMode) {
            this.voiceMode = voiceMode;
        }

        public VOICERESULTMODE getVoiceResultMode() {
            return voiceResultMode;
        }

        public void setVoiceResultMode(VOICERESULTMODE voiceResultMode) {
            this.voiceResultMode = voiceResultMode;
        }

        public String getKeyworld() {
            return keyworld;
        }

        public void setKeyworld(String keyworld) {
            this.keyworld = keyworld;
        }
        public String getExtraParam() {
            return extraParam;
        }

        public void setExtraParam(String extraParam) {
            this.extraParam = extraParam;
        }

        public String getVoiceSdkServerUrl() {
            return voiceSdkServerUrl;
        }

        public void setVoiceSdkServerUrl(String voiceSdkServerUrl) {
            this.voiceSdkServerUrl = voiceSdkServerUrl;
        }

        public NETWORKMODE getNetworkMode() {
            return networkMode;
        }

        public void setNetworkMode(NETWORKMODE networkMode) {
            this.networkMode = networkMode;
        }

        public Intent getOfflineIntent() {
            return offlineIntent;
        }

        public void setOfflineIntent(Intent offlineIntent) {
            this.offlineIntent = offlineIntent;
        }

        public String getDebugParam() {
            return debugParam;
        }

        public void setDebugParam(String debugParam) {
            this.debugParam = debugParam;
        }
    }
    /**
     * 语音识别状态信息
     * @BEGIN 语音识别开始
     * @PARTIAL 部分识别结果，回传语音识别结果
     * @FINISH 语音识别成功完成，回传音箱识别语音结果
     * @ERROR 语音识别出现异常，回传异常信息
     * @EXIT 语音是被由另外的语音比退出识别
     */
    static public enum VoiceState{
        /**
         * Declaration order fixes ordinal(), from READY at 0 to EXIT at 7, so reordering changes
         * any code that stores or compares ordinals. READY, VOLUME and REC_END have no entry in
         * the comment above.
         */
        READY,BEGIN,PARTIAL,VOLUME,FINISH,REC_END,ERROR,EXIT
    }

    static public enum NETWORKMODE{
        NETWORKMODE_ONLINE,NETWORKMODE_OFFLINE
    }

    /**
     * 识别结果信息,由在线语音回调回来
     * @status 语音识别状态
     * @speakText 语音识别结果文本，进行音箱语音播报时，需要播报的内容
     * @voiceOriginalResult 语音识别百度服务识别返回的原始结果
     * @duerResult action结果的原始值
     * @speechId 语音识别的语音id
     */
    public static class VoiceResult{
        /**
         * Has no default, so getStatus returns null until setStatus is called.
         */
        private VoiceState status;
        private String speakText;
        private String duerResult;
        private String speechId;
        private int volume;
        /**
         * Error codes default to 0, voiceOriginalResult and errorDesc to empty strings and
         * netWorkMode to online, while speakText, duerResult and speechId stay null until set.
         */
        private int errorCode = 0;
        private int subErrorCode = 0;
        private NETWORKMODE netWorkMode = NETWORKMODE.NETWORKMODE_ONLINE;
        private String voiceOriginalResult = "";
        private String errorDesc = "";

        public VoiceState getStatus() {
            return status;
        }

        public void setStatus(VoiceState status) {
            this.status = status;
        }

        public String getSpeakText() {
            return speakText;
        }

        public void setSpeakText(String speakText) {
            this.speakText = speakText;
        }

        public String getVoiceOriginalResult() {
            return voiceOriginalResult;
        }

        public void setVoiceOriginalResult(String voiceOriginalResult) {
            this.voiceOriginalResult = voiceOriginalResult;
        }

        public String getDuerResult() {
            return duerResult;
        }

        public void setDuerResult(String duerResult) {
            this.duerResult = duerResult;
        }

        public String getSpeechId() {
            return speechId;
        }

        public void setSpeechId(String speechId) {
            this.speechId = speechId;
        }


        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getSubErrorCode() {
            return subErrorCode;
        }

        public void setSubErrorCode(int subErrorCode) {
            this.subErrorCode = subErrorCode;
        }

        public String getErrorDesc() {
            return errorDesc;
        }

        public void setErrorDesc(String errorDesc) {
            this.errorDesc = errorDesc;
        }

        public NETWORKMODE getNetWorkMode() {
            return netWorkMode;
        }

        public void setNetWorkMode(NETWORKMODE netWorkMode) {
            this.netWorkMode = netWorkMode;
        }
    }

    static public enum WAKEMODE{
        WAKEMIC,WAKEBYTESTREAM
    }

    static public enum AUDIOINPUTMODE{
        INPUTMIC,INPUTFILE,INPUTBYTE,INPUTBYTESTREAM
    }
    static public enum DUERSTATE{
        RESULTOK,NETERR
    }
    /**
     * 语音识别状态监听器
     * @see VoiceState
     */
    public static interface IVoiceEventListener{
        /**
         * Each event arrives as a single VoiceResult; the listener tells the events apart by
         * reading getStatus.
         */
        public void onVoiceEvent(VoiceResult voiceResult);
    }
    /**
     * 唤醒状态监听器
     */
    public interface IWakeUpEventListener {
        /**
         * 当语音唤醒事件发生的时候被调用
         * @param eventName
         *        事件名称
         * @param params
         *        json格式的参数字符串
         * @param data
         *        本次事件回调的数据
         * @param offset
         *        数据偏移
         * @param length
         *        数据长度
         */
        void onEvent(String eventName, String params, byte[] data, int offset, int length);
    }

    /**
     * The JSONArray parameter is named contact_list; its expected shape is not fixed by this
     * signature.
     */
    public void reloadOfflineEngine(Context context ,JSONArray contact_list);
    
    public boolean registerWpEventManagerListener(Context context ,IWakeUpEventListener wakeUpEventListener);

    /**
     * Like registration, it reports its outcome only through the returned boolean.
     */
    public boolean unRegisterWpEventManagerListener(IWakeUpEventListener wakeUpEventListener);

    public boolean startWakeUp(Context context, VoiceParam voiceParam);

    public boolean stopWakeUp();

    /**
     * Takes a buffer, start offset and byte count, the same shape that
     * IWakeUpEventListener.onEvent delivers.
     */
    public boolean writeWakeByte(byte[] data, int offset, int length);

    public boolean writeAudioByte(byte[] data, int offset, int length);
    
    /**
     * Returns nothing, so all progress and results reach the caller through the callback.
     */
    public void startRecognition(Context context, VoiceParam voiceParam, IVoiceEventListener callback);

    public void recognitionFinish(Context context);
    
    public void cancelRecognition(Context context);
}
