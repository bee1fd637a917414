/*
 * Wraps the native ASR core behind a string-command, JSON-parameter interface and turns the core's
 * callbacks into named listener events carrying JSON strings. A caller first sets a listener and
 * then posts commands through the public postEvent; for start and engine-load commands, initConfig
 * translates the caller's JSON and manifest metadata into an "asr.config" message before the
 * command itself is sent. Native callbacks arrive in receiveCoreEvent, and asrCallBack dispatches
 * them by status code into events such as "asr.ready", "asr.partial" and "asr.finish". Fields set
 * during configuration or at session start (the parsed params, serial number, chunk and feedback
 * flags, output file) are read later by the callback path, so configuration has to run before any
 * callback that uses them.
 */
package com.baidu.speech.asr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.speech.core.BDSErrorDescription;
import com.baidu.speech.core.BDSMessage;
import com.baidu.speech.core.BDSParamBase;
import com.baidu.speech.core.BDSSDKLoader;
import com.baidu.speech.core.LogUtil;
import com.baidu.speech.utils.AsrError;
import com.baidu.speech.utils.Policy;
import com.baidu.speech.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the native core as its event listener in the constructor, so the core reaches
 * this object only through receiveCoreEvent, and the caller is reached only through the
 * ASRListener set by setListener.
 */
public class AsrControl implements BDSSDKLoader.BDSCoreEventListener {

    private final static String TAG = "AsrControl";

    /**
     * Public error categories; the three-argument generateErrorResult maps native domain and code
     * pairs onto them, and the empty-result path in asrCallBack reports ERROR_NO_MATCH.
     */
    public  static final int ERROR_NETWORK_TIMEOUT = 1;
    public  static final int ERROR_NETWORK =  2;
    public  static final int ERROR_AUDIO   =  3;
    public  static final int ERROR_SERVER  =  4;
    public  static final int ERROR_CLIENT  =  5;
    public  static final int ERROR_SPEECH_TIMEOUT  =  6;
    public  static final int ERROR_NO_MATCH = 7;
    public  static final int ERROR_RECOGNIZER_BUSY  =  8;
    public  static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;

    private static final boolean DEBUG = true;

    /**
     * Values of the "cb.asr.status.int" parameter in native callbacks; asrCallBack switches on
     * them to pick the listener event to emit.
     */
    private static final int EVoiceRecognitionClientWorkStatusCancel = 7;

    private static final int EVoiceRecognitionClientWorkStatusStartWorkIng = 0;
    private static final int EVoiceRecognitionClientWorkStatusStart = 1;

    private static final int EVoiceRecognitionClientWorkStatusEnd = 2;
    private static final int EVoiceRecognitionClientWorkStatusNewRecordData = 3;
    private static final int EVoiceRecognitionClientWorkStatusFlushData = 4;
    private static final int EVoiceRecognitionClientWorkStatusFinish = 5;
    private static final int EVoiceRecognitionClientWorkStatusMeterLevel = 6;

    private static final int EVoiceRecognitionClientWorkStatusError = 8;
    private static final int EVoiceRecognitionClientWorkStatusLoaded = 9;
    private static final int EVoiceRecognitionClientWorkStatusUnLoaded = 10;
    private static final int EVoiceRecognitionClientWorkStatusChunkThirdData = 11;
    private static final int EVoiceRecognitionClientWorkStatusChunkEnd = 12;
    private static final int EVoiceRecognitionClientWorkStatusLOG = 13;

    /**
     * Message names sent to the native core; the public postEvent compares the caller's command
     * against ASR_CMD_START, ASR_CMD_STOP, ASR_CMD_CANCEL and ASR_CMD_LOAD_ENGINE to decide which
     * preparation steps to run.
     */
    private static String ASR_CMD_CONFIG = "asr.config";
    private static String ASR_CMD_START = "asr.start";
    private static String ASR_CMD_STOP = "asr.stop";
    private static String ASR_CMD_CANCEL = "asr.cancel";
    private static String ASR_CMD_LOAD_ENGINE = "asr.kws.load";
    private static String ASR_CMD_UNLOAD_ENGINE = "asr.kws.unload";
    private static String ASR_CMD_UPLOAD_CONTRACT = "asr.upload.contract";
    private static String ASR_CMD_UPLOAD_WORDS = "asr.upload.words";
    private static String ASR_CMD_UPLOAD_CANCEL = "asr.upload.cancel";

    /**
     * Parameter keys for native messages; the suffix after the last dot names the value type, and
     * the BDSParamBase factory used in initConfig matches it, for example ".int" keys get intParam
     * and ".bool" keys get boolParam.
     */
    private static String ASR_PARAM_KEY_SDK_VERSION = "asr_param_key_sdk_version.string";//SDK版本号
    private static String ASR_PARAM_KEY_START_TONE = "asr_param_key_start_tone.int"; //是否有开始的提示音
    private static String ASR_PARAM_KEY_SAMPLE_RATE = "asr_param_key_sample_rate.int"; //采样率  1代表8k,2代表16k
    private static String ASR_PARAM_KEY_AUDIO_FILE_PATH = "mic_audio_file_path.string"; //PCM音频输入的文件路径
    private static String ASR_PARAM_KEY_MAX_WAIT_DURATION = "asr_param_key_max_wait_duration.float"; //断句帧时长阈值
    private static String ASR_PARAM_KEY_DISABLE_PUNCTUATION = "asr_param_key_disable_punctuation.bool"; //是否关闭标点符号
    private static String ASR_PARAM_KEY_ENABLE_SERVER_VAD = "asr_param_key_enable_server_vad.bool";//是否开启服务端端点检测
    private static String ASR_PARAM_KEY_ENABLE_CONTACTS = "asr_param_key_enable_contacts.bool";//是否开启联系人模块
    private static String ASR_PARAM_KEY_ENABLE_EARLY_RETURN = "asr_param_key_enable_early_return.bool";//是否开启early return
    private static String ASR_PARAM_KEY_API_SECRET_KEYS = "asr_param_key_api_secret_key.vector<string>";
    private static String ASR_PARAM_KEY_SERVER_URL = "asr_param_key_server_url.string";      //服务器地址
    private static String ASR_PARAM_KEY_BROWSER_USER_AGENT = "asr_param_key_browser_user_agent.string";
    private static String ASR_PARAM_KEY_PROPERTY_LIST = "asr_param_key_property_list.vector<int>";//属性列表
    private static String ASR_PARAM_KEY_PRODUCT_ID = "asr_param_key_product_id.string";//DEV-ID
    private static String ASR_PARAM_KEY_CITY_ID = "asr_param_key_city_id.int"; //城市ID
    private static String ASR_PARAM_KEY_PROTOCOL = "asr_param_key_protocol.int"; //协议
    private static String ASR_PARAM_KEY_LANGUAGE = "asr_param_key_language.int"; //语言
    private static String ASR_PARAM_KEY_ENABLE_NLU = "asr_param_key_enable_nlu.bool"; //是否开启语意理解
    private static String ASR_PARAM_KEY_ENABLE_LOCAL_VAD = "asr_param_key_enable_local_vad.bool"; //是否开启本地端点检测
    private static String ASR_PARAM_KEY_COMPRESSION_TYPE = "asr_param_key_compression_type.int";
    private static String ASR_PARAM_KEY_ENABLE_DRC = "asr_param_key_enable_drc.bool";
    private static String ASR_PARAM_KEY_PAM = "asr_param_key_pam.string";
    private static String ASR_PARAM_KEY_STC = "asr_param_key_stc.string";
    private static String ASR_PARAM_KEY_LTP = "asr_param_key_ltp.string";
    private static String ASR_PARAM_KEY_TXT = "asr_param_key_txt.string";
    private static String ASR_PARAM_KEY_NETWORK_STATUS = "asr_param_key_network_status.int";
    private static String ASR_PARAM_KEY_APP = "asr_param_key_app.string";
    private static String ASR_PARAM_KEY_PLATFORM = "asr_param_key_platform.string";//平台id
    private static String ASR_PARAM_KEY_BUA = "asr_param_key_bua.string";
    private static String ASR_PARAM_KEY_COK = "asr_param_key_cok.string";
    private static String ASR_PARAM_KEY_PU = "asr_param_key_pu.string";
    private static String ASR_PARAM_KEY_FRM = "asr_param_key_frm.string";
    private static String ASR_PARAM_KEY_RSV = "asr_param_key_rsv.map<string,string>";
    private static String ASR_PARAM_KEY_MODEL_VAD_DAT_FILE = "asr_param_key_model_vad_dat_file.string"; //本地模型文件
    private static String ASR_PARAM_KEY_ENABLE_MODEL_VAD = "asr_param_key_enable_model_vad.bool"; //是否开启本地语音端点检测模型

    private static String BDS_ASR_OFFLINE_ENGINE_TRIGGERED_WAKEUP_WORD = "kws_param_key_triggered_wakeup_word.string"; //唤醒词

    private static String ASR_PARAM_KEY_STRATEGY = "asr_param_key_strategy.int"; //识别策略
    private static String ASR_PARAM_KEY_OFFLINE_APP_CODE = "offline_param_key_app_code.string"; //app code
    private static String ASR_PARAM_KEY_OFFLINE_ENGINE_DAT_FILE_PATH = "kws_param_key_dat_filepath.string"; //本地引擎模型文件地址
    private static String ASR_PARAM_KEY_OFFLINE_ENGINE_GRAMMER_FILE_PATH = "kws_param_key_grammer_filepath.string"; //本地引擎语法规则文件路径
    private static String OFFLINE_PARAM_KEY_LICENSE_FILE_PATH = "offline_param_key_license_filepath.string"; //授权文件路径
    private static String BDS_ASR_OFFLINE_ENGINE_GRAMMER_SLOT = "kws_param_key_slot.string";


    private static String COMMON_PARAM_KEY_DEBUG_LOG_LEVEL = "common_param_key_debug_log_level.int"; //debug log 等级

    private static String ASR_PARAM_KEY_UID_STRING = "uid.string";
    private static String ASR_PARAM_KEY_CHUNK_KEY = "asr_param_key_chunk_key.string";
    private static String ASR_PARAM_KEY_CHUNK_PARAM = "asr_param_key_chunk_param.string";
    private static String ASR_PARAM_KEY_CHUNK_ENABLE = "asr_param_key_chunk_enable.bool";

    private static String ASR_PARAM_KEY_REALTIME_DATA = "asr_param_key_realtime_data.string";

    /**
     * Receives every event built by asrCallBack; postEvent also uses it directly for the
     * no-network failure, so it should be set before the first command.
     */
    private ASRListener mListener;

    /**
     * Native core handle obtained in the constructor; every command and configuration message goes
     * through its postMessage, where a non-zero return is reported as a JNI error.
     */
    private BDSSDKLoader.BDSSDKInterface m_ASRcore;
    /**
     * Path taken from the "outfile" parameter in initConfig; when non-empty, recorded audio is
     * appended to it and it is truncated at each start.
     */
    private String outFile = null;
    private boolean mStartWrite = false;

    private Context context = null;
    private JSONObject mParams ;
    /**
     * Session ID taken from the core's start-working callback; it is reset to "" after a
     * successful start and is copied as "sn" into every error and chunk-end result.
     */
    private String mSerialNumber; //本次识别ID
    /**
     * True when the "dec-type" parameter equals 1; it switches partial, final and third-party data
     * callbacks to the chunk result formats.
     */
    private boolean mEnableChunk = false;
    /**
     * Set from "accept-audio-data"; when true, each recorded audio buffer is also passed to the
     * listener as an "asr.audio" event.
     */
    private boolean mFeedBackAudio = false;
    /**
     * Final result sent on the chunk-end callback; a background thread started at the
     * start-working callback fills it in with the current serial number.
     */
    private String mChunkFinishResult = "";

    /**
     * Counts meter-level callbacks so only every fifth one produces an "asr.volume" event; it is
     * not reset between sessions, so the cadence carries on from the previous session.
     */
    private int mVolumeFeedbackCount = 0;

    /**
     * "realtime-data" value from the latest start, stop or cancel params; it is attached to the
     * next such command message once and then cleared.
     */
    private String mUserData = null;

    /**
     * Set from "feedback-log"; when true, log callbacks from the core are passed on as "asr.log"
     * events.
     */
    private boolean mEnableLogFeedBack = false;

    /**
     * Needs a Context because configuration reads manifest metadata, the network state, file paths
     * and sound resources through it. Throws if the native libraries fail to load, if no ASRCore
     * object exists, or if its native layer did not initialize.
     */
    public AsrControl(Context contxt) throws Exception
    {
        context = contxt;
        try {

            // A load failure is turned into an IOException whose message is a JSON error object,
            // shaped like the error results sent to listeners, with ERROR_CLIENT and the original
            // exception message.
            BDSSDKLoader.loadLibraries();

        } catch (Exception e) {
            JSONObject jobj = new JSONObject();
            JSONObject origin_result = new JSONObject();
            origin_result.put("sn",mSerialNumber);
            origin_result.put("error",ERROR_CLIENT);
            origin_result.put("desc",e.getMessage());
            jobj.put("origin_result", origin_result);
            jobj.put("error",ERROR_CLIENT);
            jobj.put("desc",e.getMessage());
        	throw new IOException(jobj.toString());
        }

        // The SDK type name "ASRCore" selects the native object; a null return means that core is
        // not available, which is reported separately from a failed native initialization.
        m_ASRcore = BDSSDKLoader.getSDKObjectForSDKType("ASRCore", contxt);

        if (m_ASRcore  == null) {
            throw new Exception("ASR core support is not linked in package");
        } else if (!m_ASRcore.instanceInitialized()) {
            throw new Exception("Failed initialize ASR Core native layer");
        }

        // The listener is registered only after both checks pass, so callbacks cannot reach an
        // object whose core failed to initialize.
        m_ASRcore.setListener(this);
    }

    /**
     * Entry point for all commands. An empty or null command name returns an error description
     * with code -1. For start and engine-load, the params JSON is parsed into mParams and sent as
     * "asr.config" before the command; a non-null result from that step is returned and the
     * command is not sent. A null return means the command was accepted by the native layer.
     */
    public BDSErrorDescription postEvent(String messageName, String params) {
        BDSErrorDescription result = null;
        if(messageName!=null && !messageName.equals("")){
            int decoder =  parseDecoder(params);
            // online decoding requested without any network
            if(messageName.equals(ASR_CMD_START) && decoder == 0 && Utility.getWifiOr2gOr3G(context) == 0){
                try{
                    mListener.onEvent("asr.finish",generateErrorResult(2100),null,0,0);
                    return result;
                }catch (Exception e){
                    // continue with the normal path
                }
            }
            // The native layer is checked on every call, not just in the constructor, and an
            // uninitialized core gets an error description with code -1 and domain 1 instead of a
            // message.
            if (!m_ASRcore.instanceInitialized()) {
                result = new BDSErrorDescription();
                result.errorCode = -1;
                result.errorDomain = 1;
                result.errorDescription = "JNI: ASR Core native layer is not initialized!";
            } else {
                // The user data is read before the parse and config steps, so a stop or cancel can
                // carry its own "realtime-data" even though it does not replace mParams.
                if(messageName.equals(ASR_CMD_START) || messageName.equals(ASR_CMD_STOP) || messageName.equals(ASR_CMD_CANCEL)){
                    updateUserData(params);
                }
                // Only start and engine-load refresh mParams; stop and cancel keep the params from
                // the last start, which the later callbacks still read for sound settings.
                if(messageName.equals(ASR_CMD_START) || messageName.equals(ASR_CMD_LOAD_ENGINE)) {
                    try{
                        if(params !=null && !params.equals(""))
                            mParams = new JSONObject(params);
                        else
                            mParams = new JSONObject();
                    }catch (Exception e){
                        e.printStackTrace();
                        mParams = new JSONObject();
                    }

                    try {
                        // result is still null here, so initConfig returns null unless the native
                        // config call fails; a PackageManager exception is printed and also leaves
                        // result null, and the command is then sent anyway.
                        result = initConfig(result, mParams);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    if (result != null) {
                        return result;
                    }
                }
                // Runs after initConfig because outFile is set there; truncating the file at this
                // point keeps audio from an earlier session out of the new recording.
                if(messageName.equals(ASR_CMD_START)) {
                    clearOutFile();
                }
                // The command message is sent last, after configuration, so the core sees the new
                // settings before it starts.
                result = postEvent(result, messageName);
            }

        }else{
            LogUtil.log_e("ASR param can not empty!");
            result = new BDSErrorDescription();
            result.errorCode = -1;
            result.errorDomain = 1;
            result.errorDescription = "ASR param can not empty!";
        }


        return result;
    }


    /**
     * Reads the "decoder" field as an int and defaults to 0 when the field is missing or params
     * cannot be parsed as JSON; the exception is printed, not rethrown.
     */
    private int parseDecoder(String params){
        int decoder = 0;
        try{
            JSONObject jParams = new JSONObject(params);
            decoder = jParams.optInt("decoder");
        }catch (Exception e){
            e.printStackTrace();
        }
        return decoder;
    }


    /**
     * Builds and posts one "asr.config" message from the caller's JSON, with defaults from the
     * manifest metadata and Policy helpers. Returns the err argument unchanged on success and a
     * new description with code -2 when the native call returns non-zero. It also sets
     * mFeedBackAudio, mEnableLogFeedBack, mEnableChunk and outFile as a side effect.
     */
    private BDSErrorDescription initConfig(BDSErrorDescription err, JSONObject params) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // Manifest metadata supplies default credentials; with no metadata block all three stay
        // null, and if only APP_ID is absent the Bundle getInt default of 0 gives the string "0".
        String apiKey = ai.metaData==null ? null : ai.metaData.getString("com.baidu.speech.API_KEY");
        String secretKey = ai.metaData==null ? null : ai.metaData.getString("com.baidu.speech.SECRET_KEY");
        String appId = ai.metaData==null ? null : Integer.toString(ai.metaData.getInt("com.baidu.speech.APP_ID"));

        // Each optString call uses the manifest value as a fallback, so a key in the params JSON
        // overrides the manifest for this session only.
        String key = params.optString("key", apiKey);
        String secret = params.optString("secret", secretKey);
        String offLineAppCode = params.optString("appcode", appId);
        String vadPolicy = params.optString("vad", params.optString("vad", "model-vad"));
        int sample = params.optInt("sample", params.optInt("sample", Policy.sample(context)));
        String url = params.optString("decoder-server.url", params.optString("url", "http://vop.baidu.com/echo.fcgi"));
        String pdt = params.optString("decoder-server.pdt", params.optString("pid"));
        String authSn = params.optString("decoder-server.auth", params.optString("auth", "false"));
        String language = params.optString("language", params.optString("language", "cmn-Hans-CN"));
        String pfm = params.optString("decoder-server.pfm", Policy.pfm(context));
        String uid = params.optString("decoder-server.uid", Policy.uid(context));
        String ver = params.optString("decoder-server.ver", Policy.ver(context));
        boolean isNlu = params.optString("nlu", "disable").equals("enable");
        String ptc = params.optString("decoder-server.ptc", isNlu ? "305" : "1");
        boolean isdisable_punctuation = params.optBoolean("disable-punctuation", false);
        boolean isServerVad = params.optBoolean("server-vad", true);
        boolean isContact = params.optBoolean("contact", false);
        boolean isEarlyReturn = params.optBoolean("enable-early-return", false);
        String inFile = params.optString("infile");
        String keyword = params.optString("keyword");
        mFeedBackAudio = params.optBoolean("accept-audio-data",false);
        mEnableLogFeedBack = params.optBoolean("feedback-log",false);
        int log_level = params.optInt("log_level",0);
        int decoder = params.optInt("decoder");
        String grammar = params.optString("grammar");
        // Path of a model file inside the app's native library directory; it is the default for
        // the offline base file and is always used as the model VAD data file.
        String baseSourceFileName = String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "libbd_easr_s1_merge_normal_20151216.dat.so");
        String asrBaseFileName = params.optString("asr-base-file-path", baseSourceFileName);
        String licenseFileName = params.optString("license-file-path");
        String slotData = params.optString("slot-data");
        JSONArray jsonArray = params.optJSONArray("prop");
        int cid = params.optInt("cid");
        String pam = params.optString("decoder-server.pam");
        String chunk = params.optString("decoder-server.pam", "");
        String ck = params.optString("key", "com.baidu.searchbox");
        // Chunk mode is on only when "dec-type" is exactly 1; any other value or a missing key
        // turns it off.
        mEnableChunk = 1 == params.optInt("dec-type");
        // optString returns "" for a missing key, so without "outfile" the save and clear helpers
        // return at once.
        outFile = params.optString("outfile");

        // Non-integer entries of the "prop" array are printed and skipped instead of failing the
        // whole configuration.
        Vector<Integer> intProperties = new Vector<Integer>();
        if (jsonArray != null) {
            for(int i = 0; i<jsonArray.length();i++){
                try {
                    intProperties.add(jsonArray.getInt(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        BDSMessage message = new BDSMessage();
        message.m_messageName = ASR_CMD_CONFIG;
        message.m_messageParams = new HashMap<String, BDSParamBase>();


        // Credentials are sent only when both key and secret are non-empty; otherwise the message
        // has no key pair.
        if(key != null && secret != null && !key.equals("") && !secret.equals("")) {
            Vector<String> tokens = new Vector<String>();
            tokens.add(key);
            tokens.add(secret);
            message.m_messageParams.put(ASR_PARAM_KEY_API_SECRET_KEYS,BDSParamBase.objectParam(tokens, "java.util.Vector;"));
        }
        message.m_messageParams.put(ASR_PARAM_KEY_SDK_VERSION, BDSParamBase.objectParam("C++ ASR core", "java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_PLATFORM,BDSParamBase.objectParam("Android","java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_NETWORK_STATUS, BDSParamBase.intParam(Utility.getWifiOr2gOr3G(context)));
        // The raw rate is reduced to a flag: 8000 gives 1, 16000 gives 2 and any other rate gives
        // 0.
        message.m_messageParams.put(ASR_PARAM_KEY_SAMPLE_RATE, BDSParamBase.intParam(getSampleReateFlag(sample)));
        message.m_messageParams.put(ASR_PARAM_KEY_AUDIO_FILE_PATH, BDSParamBase.objectParam(inFile, "java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_DISABLE_PUNCTUATION, BDSParamBase.boolParam(isdisable_punctuation));
        message.m_messageParams.put(ASR_PARAM_KEY_SERVER_URL,BDSParamBase.objectParam(url,"java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_PRODUCT_ID,BDSParamBase.objectParam(pdt,"java.lang.String"));

        message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_NLU, BDSParamBase.boolParam(isNlu));
        message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_SERVER_VAD, BDSParamBase.boolParam(isServerVad));
        message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_CONTACTS, BDSParamBase.boolParam(isContact));
        message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_EARLY_RETURN, BDSParamBase.boolParam(isEarlyReturn));
        message.m_messageParams.put(BDS_ASR_OFFLINE_ENGINE_TRIGGERED_WAKEUP_WORD, BDSParamBase.objectParam(keyword, "java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_UID_STRING,BDSParamBase.objectParam(uid,"java.lang.String"));

        Log.e("asrdebug","======= vad param is " + vadPolicy);
         // The vad policy decides local endpoint detection: "touch" turns it off; "input" and
         // "search" turn it on, with "input" also setting a one-entry property list; "model-vad"
         // or "model_vad" also turn on the model detector with its data file. Any other value
         // leaves these keys unset.
         if(vadPolicy.equals("touch")) {
             message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_LOCAL_VAD, BDSParamBase.boolParam(false));
         } else if(vadPolicy.equals("input")) {
             Vector<Integer> pids = new Vector<Integer>();
             pids.add(20000);
             message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_LOCAL_VAD, BDSParamBase.boolParam(true));
             message.m_messageParams.put(ASR_PARAM_KEY_PROPERTY_LIST, BDSParamBase.objectParam(pids,"java.util.Vector;"));
         } else if(vadPolicy.equals("search")){
             message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_LOCAL_VAD, BDSParamBase.boolParam(true));
         } else if(vadPolicy.equals("model-vad") || vadPolicy.equals("model_vad"))
         {
             message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_LOCAL_VAD, BDSParamBase.boolParam(true));
             message.m_messageParams.put(ASR_PARAM_KEY_ENABLE_MODEL_VAD, BDSParamBase.boolParam(true));
             message.m_messageParams.put(ASR_PARAM_KEY_MODEL_VAD_DAT_FILE,BDSParamBase.objectParam(baseSourceFileName,"java.lang.String"));
         }
        // optString never returns null, so the PAM key is always set, to "" when
        // "decoder-server.pam" is absent.
        if(pam != null)
            message.m_messageParams.put(ASR_PARAM_KEY_PAM, BDSParamBase.objectParam(pam,"java.lang.String"));

        // A non-empty "prop" list is put under the same key as the "input" policy's list, so it
        // replaces that list when both are present.
        if (intProperties.size() > 0)
            message.m_messageParams.put(ASR_PARAM_KEY_PROPERTY_LIST,BDSParamBase.objectParam(intProperties,"java.util.Vector;"));

        // The language string is turned into an int by getLanguageInt, where "cmn-Hans-CN" and
        // unknown or empty values give 0.
        message.m_messageParams.put(ASR_PARAM_KEY_LANGUAGE, BDSParamBase.intParam(getLanguageInt(language)));
        message.m_messageParams.put(COMMON_PARAM_KEY_DEBUG_LOG_LEVEL, BDSParamBase.intParam(log_level));
        message.m_messageParams.put(ASR_PARAM_KEY_STRATEGY, BDSParamBase.intParam(decoder));
        message.m_messageParams.put(ASR_PARAM_KEY_OFFLINE_APP_CODE, BDSParamBase.objectParam(offLineAppCode, "java.lang.String"));

        // Offline engine files are resolved only for a non-zero decoder with a grammar;
        // loadSourceFromUri may copy them into app storage, and a null path from it is passed to
        // the core as is.
        if(decoder != 0 && grammar != null &&!grammar.equals("")){
            message.m_messageParams.put(ASR_PARAM_KEY_OFFLINE_ENGINE_DAT_FILE_PATH, BDSParamBase.objectParam(loadSourceFromUri(asrBaseFileName), "java.lang.String"));
            message.m_messageParams.put(ASR_PARAM_KEY_OFFLINE_ENGINE_GRAMMER_FILE_PATH, BDSParamBase.objectParam(loadSourceFromUri(grammar), "java.lang.String"));
            message.m_messageParams.put(OFFLINE_PARAM_KEY_LICENSE_FILE_PATH, BDSParamBase.objectParam(loadSourceFromUri(licenseFileName), "java.lang.String"));
            message.m_messageParams.put(BDS_ASR_OFFLINE_ENGINE_GRAMMER_SLOT, BDSParamBase.objectParam(slotData, "java.lang.String"));
        }
       /**
        * PUBLIC_DECODER SUPPORT
        */
        if(SpeechConstant.PUBLIC_DECODER){
            // With the PUBLIC_DECODER switch on, a grammar forces strategy 4 with the offline
            // files, and no grammar forces strategy 0, overriding the "decoder" value put in
            // earlier.
            if(grammar != null &&!grammar.equals("")){
                message.m_messageParams.put(ASR_PARAM_KEY_STRATEGY, BDSParamBase.intParam(4));
                message.m_messageParams.put(ASR_PARAM_KEY_OFFLINE_ENGINE_DAT_FILE_PATH, BDSParamBase.objectParam(loadSourceFromUri(asrBaseFileName), "java.lang.String"));
                message.m_messageParams.put(ASR_PARAM_KEY_OFFLINE_ENGINE_GRAMMER_FILE_PATH, BDSParamBase.objectParam(loadSourceFromUri(grammar), "java.lang.String"));
                message.m_messageParams.put(OFFLINE_PARAM_KEY_LICENSE_FILE_PATH, BDSParamBase.objectParam(loadSourceFromUri(licenseFileName), "java.lang.String"));
                message.m_messageParams.put(BDS_ASR_OFFLINE_ENGINE_GRAMMER_SLOT, BDSParamBase.objectParam(slotData, "java.lang.String"));
            }else {
                message.m_messageParams.put(ASR_PARAM_KEY_STRATEGY, BDSParamBase.intParam(0));
            }
        }

        //城市id
        message.m_messageParams.put(ASR_PARAM_KEY_CITY_ID, BDSParamBase.intParam(cid));

        // The chunk values are sent on every configuration, and the enable flag matches
        // mEnableChunk, which the callback path checks to choose result formats.
        message.m_messageParams.put(ASR_PARAM_KEY_CHUNK_KEY,BDSParamBase.objectParam(ck,"java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_CHUNK_PARAM,BDSParamBase.objectParam(chunk,"java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_CHUNK_ENABLE, BDSParamBase.boolParam(mEnableChunk));

        // The native call is synchronous here; its integer result decides success, with 0 meaning
        // the configuration was accepted.
        int resultCode = m_ASRcore.postMessage(message);
        if ( resultCode!= 0) {
            err = new BDSErrorDescription();
            err.errorCode = -2;
            err.errorDomain = 1;
            err.errorDescription = "JNI: initConfig Call to Native layer returned error! err( " + resultCode + " )";
        }
        return err;

    }

    /**
     * Sends the command message with platform, version and network status, plus the app field when
     * params exist. On a non-zero native result it returns a description with code -2; otherwise
     * err is returned unchanged.
     */
    private BDSErrorDescription postEvent(BDSErrorDescription err, String command) {
        BDSMessage message = new BDSMessage();
        message.m_messageName = command;
        message.m_messageParams = new HashMap<String, BDSParamBase>();
        message.m_messageParams.put(ASR_PARAM_KEY_PLATFORM,BDSParamBase.objectParam("Android","java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_SDK_VERSION, BDSParamBase.objectParam("C++ ASR core", "java.lang.String"));
        message.m_messageParams.put(ASR_PARAM_KEY_NETWORK_STATUS, BDSParamBase.intParam(Utility.getWifiOr2gOr3G(context)));
        // mParams is null until the first start or engine-load, so a stop or cancel sent before
        // that has no app field.
        if(mParams !=null){
            String app = mParams.optString("decoder-server.app",Policy.app(context));
            message.m_messageParams.put(ASR_PARAM_KEY_APP,BDSParamBase.objectParam(app,"java.lang.String"));
        }
        // The user data is cleared right after being attached, so each "realtime-data" value goes
        // with at most one command message.
        if((command.equals(ASR_CMD_START) || command.equals(ASR_CMD_STOP) || command.equals(ASR_CMD_CANCEL)) && mUserData != null){
            message.m_messageParams.put(ASR_PARAM_KEY_REALTIME_DATA, BDSParamBase.objectParam(mUserData,"java.lang.String"));
            mUserData = null;
        }

        int resultCode = m_ASRcore.postMessage(message);
        if (resultCode != 0) {
            err = new BDSErrorDescription();
            err.errorCode = -2;
            err.errorDomain = 1;
            err.errorDescription = "JNI: readyParamsAsrStart Call to Native layer returned error! err( " + resultCode + " )";
        }
        else {
            // A successful start clears the serial number until the core reports the new one, and
            // plays the "sound_start" resource. With isPlay true, play waits until the sound ends,
            // so postEvent blocks its caller for the tone's length.
            if (command.equals(ASR_CMD_START)) {
                mSerialNumber = "";
                play(context,mParams.optInt("sound_start",-1), true);
            }
        }
        return err;
    }
    /**
     * Replaces the listener used by all later callbacks; receiveCoreEvent reads it once per
     * message.
     */
    public void setListener(ASRListener listener) {
        this.mListener = listener;
    }

    /**
     * Plays a sound given as a resource id or a URI string. An Integer at or below 0 is ignored,
     * so the -1 default from the optInt calls means no sound. When isPlay is true the calling
     * thread polls every millisecond until playback stops; otherwise it returns right after start.
     * Any exception during setup or playback is printed and ignored.
     */
    private void play(Context c, Object rawId, boolean isPlay) {
        if (rawId == null) return;

        if (rawId instanceof Integer) {
            Integer i = (Integer) rawId;
            if (i == null || i <= 0) return;
        }

        try {
            final MediaPlayer[] player = new MediaPlayer[1];
            String s = rawId + "";
            // A string made only of digits, with an optional "0x" prefix, is treated as a resource
            // id and parsed with Integer.parseInt; anything else goes to Uri.parse.
            if (s.matches("^(0x)?\\d+$")) {
                int id = Integer.parseInt(s);
                player[0] = MediaPlayer.create(c, id);
            } else {
                Uri uri = Uri.parse(s);
                player[0] = MediaPlayer.create(c, uri);
            }

            // The player releases itself 1000 ms after completion on the main looper, so the
            // caller keeps no reference to it.
            player[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            player[0].release();
                        }
                    }, 1000);
                }
            });

            player[0].start();
            if (isPlay) {
                try {
                    while (player[0].isPlaying()) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the native core for each event; messages are dropped when no listener is set or
     * the message is null.
     */
    public void receiveCoreEvent(BDSMessage message, BDSSDKLoader.BDSSDKInterface sdkObject) {
        // Reading the field once into a local means a setListener call during dispatch does not
        // switch listeners partway through one message.
        ASRListener listener = this.mListener;
        if (listener != null && message != null) {
               asrCallBack(message, listener);
        }
    }

    /**
     * Appends one audio buffer to outFile, opening and closing the stream on each call; a missing
     * path or null buffer returns without writing, and IO errors are printed only.
     */
    private void saveOutFile(byte[] ds) {
        if (null == outFile || outFile.equals("")) return ;


        if (null == ds) {
            //empty - skip
            return ;
        }

        OutputStream os = null;

        try {
            // The append flag makes each buffer go after the earlier ones; clearOutFile truncates
            // the file at session start.
            os = new FileOutputStream(outFile, true);
            os.write(ds);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Truncates outFile to zero length by opening it without append and writing an empty array; a
     * missing path returns at once.
     */
    private void clearOutFile() {
        if (null == outFile || outFile.equals("")) return ;

        OutputStream os = null;

        try {
            os = new FileOutputStream(outFile);
            os.write("".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns one "ASR.callback" message into listener events by its status value; messages with
     * other names are ignored. Status cases read their parameters by fixed keys and cast them, and
     * several cases read mParams for sound settings, so a session must be configured first.
     */
    private void asrCallBack(BDSMessage message,ASRListener listener){
        if(message.m_messageName.equals("ASR.callback")) {
            // The status parameter is read as an int param; each case below then reads only the
            // keys its status carries.
            int status = ((BDSParamBase.BDSIntParam)message.m_messageParams.get("cb.asr.status.int")).iValue;
            switch (status) {
                case EVoiceRecognitionClientWorkStatusStartWorkIng:
                    // The start-working callback carries the session serial number in its result
                    // string; later error and chunk-end results include it as "sn".
                    mSerialNumber = (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.asr.result.string")).iValue;
                    Map<String,Object> params = new HashMap<>();
                    params.put("sn",mSerialNumber);
                    // The chunk final result is built on a separate thread from the serial number
                    // just stored; the chunk-end case later sends whatever mChunkFinishResult
                    // holds.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            generateEndResult();
                        }
                    }).start();
                    // "asr.sn" goes out before "asr.ready", so a listener knows the session ID
                    // before it acts on readiness.
                    listener.onEvent("asr.sn", new JSONObject(params).toString(), null, 0, 0);
                    listener.onEvent("asr.ready", null, null, 0, 0);
                    break;
                case EVoiceRecognitionClientWorkStatusStart:
                    Log.e("asrdebug", "EVoiceRecognitionClientWorkStatusStart ");
                    listener.onEvent("asr.begin", null, null, 0, 0);
                    break;
                case EVoiceRecognitionClientWorkStatusEnd:
                    Log.e("asrdebug", "EVoiceRecognitionClientWorkStatusEnd ");
                    // The end sound plays without waiting, so the "asr.end" event is not delayed
                    // by the tone.
                    play(context,mParams.optInt("sound_end",-1), false);
                    listener.onEvent("asr.end", null, null, 0, 0);
                    break;
                case EVoiceRecognitionClientWorkStatusNewRecordData:
                    // Each audio buffer goes to the listener only when audio feedback was
                    // requested, but it is saved to outFile whenever a path is set.
                    byte[] eData  = message.m_messageData;
                    if(mFeedBackAudio && (eData !=null ))
                        listener.onEvent("asr.audio", null, eData, 0, eData.length);
                    saveOutFile(eData);
                    break;
                case EVoiceRecognitionClientWorkStatusFlushData:
                    // In chunk mode the partial result is rewrapped with a result type and best
                    // result; otherwise the core's string is passed on unchanged.
                    String flushResult = (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.asr.result.string")).iValue;
                    if(mEnableChunk){
                        listener.onEvent("asr.partial", generateChunkPartialResult(flushResult), null, 0, 0);
                    }else{
                        listener.onEvent("asr.partial", flushResult, null, 0, 0);
                    }
                    break;
                //识别结束，结束录音
                case EVoiceRecognitionClientWorkStatusFinish:
                    // The same result string is read again in each branch below; all reads use the
                    // same key, so they return the same value.
                    String finishJsonResult = (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.asr.result.string")).iValue;

                    // An empty or missing results_recognition array, or a result that is not valid JSON, is
                    // reported as ERROR_NO_MATCH through "asr.finish" instead of as a result.
                    boolean isEmpty = false;
                    try{
                        JSONArray jsonArray =  new JSONObject(finishJsonResult).optJSONArray("results_recognition");
                        if(jsonArray == null || jsonArray.length() == 0){
                            isEmpty = true;
                        }
                    }catch (JSONException e) {
                        isEmpty = true;
                    }

                    if(isEmpty){
                        play(context,mParams.optInt("sound_error",-1), false);
                        try {
                            JSONObject jobj = new JSONObject();
                            JSONObject origin_result = new JSONObject();
                            origin_result.put("sn",mSerialNumber);
                            origin_result.put("error",ERROR_NO_MATCH);
                            jobj.put("desc", "Speech Quality Problem");
                            jobj.put("origin_result", origin_result);
                            jobj.put("error",ERROR_NO_MATCH);
                            jobj.put("desc", "Speech Quality Problem");

                            listener.onEvent("asr.finish", jobj.toString(), null, 0, 0, true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        // In chunk mode the final recognition goes out as an "asr.partial" event
                        // with the trailing true flag, and the session result comes later through
                        // the chunk-end case.
                        if(mEnableChunk){
                            String finishJsonResult1 = (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.asr.result.string")).iValue;
                            listener.onEvent("asr.partial", generateChunkFinalResult(finishJsonResult1), null, 0, 0, true);
                        }else{
                            // Outside chunk mode the core's JSON gets "desc" "success" and "error"
                            // 0 added; if parsing fails, an empty object is sent instead, without
                            // those fields.
                            play(context,mParams.optInt("sound_success",-1), false);
                            JSONObject jsonObject = null;
                            String finishJsonResult2 = (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.asr.result.string")).iValue;
                            try{
                                jsonObject = new JSONObject(finishJsonResult2);
                                jsonObject.put("desc","success");
                                jsonObject.put("error",0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(jsonObject ==null )
                                jsonObject = new JSONObject();
                            listener.onEvent("asr.finish", jsonObject.toString(), null, 0, 0, true);
                        }
                    }
                    break;
                // Cancel plays the "sound_cancel" resource, then emits "asr.cancel" with no
                // payload.
                case EVoiceRecognitionClientWorkStatusCancel:
                    play(context,mParams.optInt("sound_cancel",-1), false);
                    listener.onEvent("asr.cancel", null, null, 0, 0);
                    break;
                case EVoiceRecognitionClientWorkStatusError:
                    play(context,mParams.optInt("sound_error",-1), false);
                    // Error callbacks carry domain, description and code; only domain and code go
                    // into the listener's JSON, through the two-argument generateErrorResult.
                    int errorDomain = ((BDSParamBase.BDSIntParam)message.m_messageParams.get("cb.error.domain.int16_t")).iValue;
                    String errorDesc = (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.error.desc.string")).iValue;
                    int errorCode = ((BDSParamBase.BDSIntParam)message.m_messageParams.get("cb.error.code.int16_t")).iValue;
                    Log.e("demo", "errorDomain: "+errorDomain+ " errorCode "+errorCode + " desc " + errorDesc);
                    String generateErrResult = "";
                    try {
                        // If building the JSON throws, the "asr.finish" event still goes out, with
                        // an empty string as its payload.
                        generateErrResult = generateErrorResult(errorDomain,errorCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onEvent("asr.finish", generateErrResult, null, 0, 0);
                    break;

                case EVoiceRecognitionClientWorkStatusLoaded:
                    listener.onEvent("asr.loaded", null, null, 0, 0);
                    break;
                case EVoiceRecognitionClientWorkStatusUnLoaded:
                    listener.onEvent("asr.unloaded", null, null, 0, 0);
                    break;
                case EVoiceRecognitionClientWorkStatusMeterLevel:
                    // The level is divided by 100 and capped at 5000 before dividing by 50, giving
                    // a 0 to 100 percent. Example: level 350000 gives volume 3500 and percent 70;
                    // level 600000 gives volume 6000 and percent 100.
                    mVolumeFeedbackCount ++ ;

                    if(mVolumeFeedbackCount%5 == 0){
                        int volume = ((BDSParamBase.BDSIntParam)message.m_messageParams.get("cb.asr.level.int")).iValue / 100;
                        int volumePercent = (int) (Math.min((float) (5000.0F), volume) / 50.0F);
                        Map<String,Object> params1 = new HashMap<>();
                        params1.put("volume",volume);
                        params1.put("volume-percent",volumePercent);
                        listener.onEvent("asr.volume", new JSONObject(params1).toString(), null, 0, 0);
                    }

                    break;
                // Third-party chunk data is passed on as "asr.partial" with a fixed "third_result"
                // JSON and the raw bytes, only in chunk mode and only when bytes are present.
                case EVoiceRecognitionClientWorkStatusChunkThirdData:
                    if(mEnableChunk){
                        String resultTemp = generateThirdResult();
                        byte[] eTempData  = message.m_messageData;

                        if(eTempData !=null){
                            listener.onEvent("asr.partial", resultTemp, eTempData, 0, eTempData.length);
                        }

                    }
                    break;
                case EVoiceRecognitionClientWorkStatusChunkEnd:
                    // Sends the result prepared by generateEndResult at session start; if that
                    // thread has not run yet, the text from an earlier session or "" is sent.
                    listener.onEvent("asr.finish", mChunkFinishResult, null, 0, 0);
                    play(context,mParams.optInt("sound_success",-1), false);
                    break;
                case EVoiceRecognitionClientWorkStatusLOG :
                    // Log callbacks are passed on only when "feedback-log" was true at the last
                    // configuration.
                    if(mEnableLogFeedBack == true){
                        listener.onEvent("asr.log", (String) ((BDSParamBase.BDSObjectParam) message.m_messageParams.get("cb.asr.result.string")).iValue, null, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Maps a language tag to the core's language int: "yue-Hans-CN" gives 1, "en-GB" gives 2, and
     * null, "", "cmn-Hans-CN" or any other tag give 0.
     */
    private int getLanguageInt(String language){
        int languageInt = 0;
        if(language != null && !"".equals(language) && !language.equals("cmn-Hans-CN") ){
            if(language.equals("yue-Hans-CN")){
                languageInt =1;
            }else if(language.equals("en-GB")){
                languageInt =2;
            }else if(language.equals("yue-Hans-CN")){
                languageInt =3;
            }
        }
        return languageInt;

    }

    /**
     * Returns a local file path for a model, grammar or license source. Paths starting with the
     * listed storage prefixes are returned unchanged. "file", "asset"/"assets" and "res" URIs are
     * copied into the app's files directory and that copy's path is returned. Any other input,
     * including a plain path without a scheme, ends in the IOException branch and returns null.
     */
    private String loadSourceFromUri(String fname) {
        int readBytes;
        int byteLen = 1024;

        if (fname == null || fname.equals(""))
            return null;

        // These prefixes are treated as paths the core can open directly, so no copy is made.
        if (fname.startsWith("sdcard") || fname.startsWith("/sdcard")
            	|| fname.startsWith("/data/app/") || fname.startsWith("/system/app/") 
            	|| fname.startsWith("/data/app-lib/") || fname.startsWith("/data/data/")
        	   ) {
            return fname;
        }

        String uriSchemeRegex = "(.*?)://(.*)";
        Pattern p = Pattern.compile(uriSchemeRegex);
        Matcher m = p.matcher(fname);

        String uriScheme = null;
        String uriBody = null;
        if (m.find()) {
            uriScheme = m.group(1);
            uriBody = m.group(2);
        }

        InputStream inputStream = null;
        RandomAccessFile raf = null;
        try {
            // Without a scheme no stream is opened, so the null check below throws and the method
            // returns null.
            if (uriScheme != null) {
                if (uriScheme.equalsIgnoreCase("file")) {
                    File file = new File(uriBody);
                    inputStream = new FileInputStream(file);
                } else if (uriScheme.equalsIgnoreCase("asset") ||
                        uriScheme.equalsIgnoreCase("assets")) {

                    String separator = (uriBody.startsWith("/"))?"":"/";
                    inputStream = this.getClass().getResourceAsStream("/assets" + separator + uriBody);
                } else if (uriScheme.equalsIgnoreCase("res")) {
                    inputStream = this.getClass().getResourceAsStream(uriBody);
                }
            }

            // Throwing here sends unknown schemes and missing resources to the same handler, which
            // returns null.
            if (inputStream == null) {
                throw new IOException("bad data source");
            }

            // copy the source into the app's files directory
            byte[] buffer = new byte[byteLen];
            // The copy keeps the URI body as its relative path under the files directory; "/x.dat"
            // becomes filesDir plus "/x.dat".
            File outputFile = new File(getFilepath((uriBody.startsWith("/") ? "" : "/") + uriBody));
            raf = new RandomAccessFile(outputFile, "rw");
            // Truncating first keeps a shorter source from leaving bytes of an earlier, longer
            // copy at the end of the file.
            raf.setLength(0);

            while ((readBytes = inputStream.read(buffer)) > 0) {
                raf.write(buffer, 0, readBytes);
            }
            fname = outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.log_e("loadSourceFromUri uri: " + fname);
            fname = null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On success fname now holds the copy's absolute path; on failure it is null and the core
        // receives no file.
        return fname;
    }

    /**
     * Joins the files directory and uri without adding a separator, so uri should start with "/".
     */
    private String getFilepath(String uri) {
        return context.getFilesDir().getAbsolutePath() + uri;
    }

    /**
     * Returns the native sample-rate flag: 8000 gives 1, 16000 gives 2, and any other value gives
     * 0.
     */
    private int getSampleReateFlag(int samepleRate){
        int flag = 0;
        if(samepleRate ==8000){
            flag = 1;
        }else if(samepleRate ==16000){
            flag = 2;
        }
        return flag;
    }
    // last digit of the error code
    private int checkNetException(int errorCode){
        // Works on the decimal string, so the sign does not matter. Example: 2100 gives 0 and
        // -3005 gives 5.
        String str = Integer.toString(errorCode);
        return Integer.valueOf(str.substring(str.length() - 1));

    }
    /**
     * Rewraps a core result as a chunk partial result. The best result is the first entry of
     * origin_result.result.word, or "" when any level is missing. Example: word ["hello","hallo"]
     * gives best_result "hello". Input that is null or not JSON is printed and returns "".
     */
    private String generateChunkPartialResult(String json) {
        Map<String,Object> params = new HashMap<>();
        String json_result_str = "";

        try {
            if(json == null){
                json = "";
            }

            JSONObject jObject = new JSONObject(json);
            JSONObject orgin = jObject.optJSONObject("origin_result");
            String best_result = "";
            if(orgin !=null && orgin.optJSONObject("result") != null && orgin.optJSONObject("result").optJSONArray("word") != null){
                best_result = orgin.optJSONObject("result").optJSONArray("word").optString(0);
            }

            if(best_result == null){
                best_result = "";
            }

            params.put("result_type","partial_result");
            params.put("best_result",best_result);
            params.put("original_result",orgin);

            json_result_str = new JSONObject(params).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json_result_str;
    }
    /**
     * Builds the same shape as generateChunkPartialResult, but with result_type "final_result";
     * asrCallBack sends it as an "asr.partial" event flagged true.
     */
    private String generateChunkFinalResult(String json){
        String json_result_str = "";
        try {
            if(json == null){
                json = "";
            }

            JSONObject jObject = new JSONObject(json);
            JSONObject orgin = jObject.optJSONObject("origin_result");
            String best_result = "";
            if(orgin !=null && orgin.optJSONObject("result") != null && orgin.optJSONObject("result").optJSONArray("word") != null)
                best_result = orgin.optJSONObject("result").optJSONArray("word").optString(0);

            if(best_result == null)
                best_result = "";

            Map<String,Object> params = new HashMap<>();
            params.put("result_type","final_result");
            params.put("best_result",best_result);
            params.put("original_result",orgin);
            json_result_str = new JSONObject(params).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json_result_str;
    }

    /**
     * Fixed JSON sent with third-party chunk bytes; best and original results are empty strings
     * because the data travels in the event's byte array.
     */
    private String generateThirdResult(){
        String tempJsonStr = "";
        Map<String,Object> params = new HashMap<>();
        params.put("result_type","third_result");
        params.put("best_result","");
        params.put("original_result","");
        tempJsonStr = new JSONObject(params).toString();

        return  tempJsonStr;
    }
    /**
     * Prepares the chunk-end payload: error 0 with a success description, and an origin_result
     * holding the serial number and err_no 0. It runs on its own thread and reads mSerialNumber
     * when it runs.
     */
    private void generateEndResult(){
        Map<String,Object> map = new HashMap<>();
        Map<String,Object> map1 = new HashMap<>();
        map.put("error",0);
        map.put("desc","Speech Recognize success.");

        map1.put("sn",mSerialNumber);
        map1.put("err_no",0);
        map1.put("error","Speech Recognize success.");
        map.put("origin_result",new JSONObject(map1));

        mChunkFinishResult = new JSONObject(map).toString();
    }

    /**
     * Sets mUserData from "realtime-data"; optString gives "" when the key is missing, and empty
     * params or parse failure give null, so only null skips the attachment in the private
     * postEvent.
     */
    private void updateUserData(String params){
        try{
            if(params!=null && !params.equals(""))
                mUserData = new JSONObject(params).optString("realtime-data");
            else
                mUserData = null;
        }catch (Exception e){
            e.printStackTrace();
            mUserData = null;
        }

    }

    /**
     * Maps a domain and code to one of the public ERROR_ constants and a description, defaulting
     * to ERROR_AUDIO. Unlisted codes in domains 30 and 31 give -1, and unknown domains give
     * ERROR_NO_MATCH. Returns the JSON text, or "" if building it fails.
     */
    private String generateErrorResult( int errDomain,int errCode,String inter) {
        Log.isLoggable(TAG, Log.DEBUG);

        if (DEBUG)
            Log.d(TAG, "generateErrorResult errDomain = " + errDomain + " errCode = " + errCode);

        int asrError = ERROR_AUDIO;
        String errDesc = "";

        // Domain 10 code 10004 is the only pair that maps to ERROR_INSUFFICIENT_PERMISSIONS; other
        // domain 10 codes keep ERROR_AUDIO.
        if (errDomain == 10) {
            if(errCode == 10004) {
                asrError = ERROR_INSUFFICIENT_PERMISSIONS;
                errDesc = "Recorder error, maybe permission denied";
            } else {
                errDesc = "Recorder error, maybe it is working already";
            }
        } else if (errDomain == 20) {
            errDesc = "VAD error, maybe no speech detected";
        } else if (errDomain == 30) {
            if (errCode == 1) {
                asrError = ERROR_CLIENT;
                errDesc = "ASR engine error: status error";
            } else if (errCode == 2) {
                asrError = ERROR_NETWORK;
                errDesc = "Network error: no available network";
            } else if (errCode == 3) {
                asrError = ERROR_CLIENT;
                errDesc = "ASR engine error: get token error";
            } else if (errCode == 4) {
                asrError = ERROR_NETWORK;
                errDesc = errCode +":Network error: parse url failed";
            } else {
                asrError = -1;
            }
        } else if (errDomain == 31) {
            if (errCode == 1) {
                asrError = ERROR_NETWORK;
                errDesc = errCode +":Network error: network timeout";
            } else if (errCode == 2) {
                asrError = ERROR_NETWORK;
                errDesc = errCode +":Network error: no available network";
            } else {
                asrError = -1;
            }
        } else if (errDomain == 32) {
            asrError = ERROR_SERVER;
            errDesc = "Server error: maybe speech not qualify";
        } else if (errDomain == 33) {
            // In domain 33, -3005 and -3006 mean no match; other codes from -1 to -9 and all
            // remaining codes both map to ERROR_NETWORK, differing only in the description.
            if (errCode == -3005 || errCode == -3006) {
                errDesc = errCode +":Recognition error: no match result";
                asrError = ERROR_NO_MATCH;
            } else if (errCode < 0 && errCode > -10) {
                asrError = ERROR_NETWORK;
                errDesc = errCode +":Network error: no available network";
            } else {
                asrError = ERROR_NETWORK;
                errDesc = errCode +":Server error: maybe speech not qualify";
            }
        } else {
            errDesc = "Recognition error: no match result";
            asrError = ERROR_NO_MATCH;
        }

        String tempJsonStr = "";
        try {
            JSONObject jobj = new JSONObject();
            JSONObject origin_result = new JSONObject();
            origin_result.put("sn",mSerialNumber);
            origin_result.put("error",asrError);
            origin_result.put("desc",errDesc);
            jobj.put("origin_result", origin_result);
            jobj.put("error",asrError);
            jobj.put("desc",errDesc);

            tempJsonStr = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempJsonStr;
    }
    /**
     * Opens the app's library file as a zip archive and writes each entry to a fixed directory on
     * external storage, creating the directory if needed. It does nothing if the library file is
     * missing, and an IOException stops extraction with the error printed.
     */
    private void unzipLibrary(){
        String soPath = "/data/data/" + context.getPackageName() + "/lib/libBaiduSpeechSDK.so";
        File so = new File(soPath);
        if (so.exists())
            try {
                ZipFile zipFile = new ZipFile(soPath);
                Enumeration<?> enumeration = zipFile.entries();
                while (enumeration.hasMoreElements()){
                    ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                    InputStream is = zipFile.getInputStream(zipEntry);

                    String destPath = "/sdcard/bdspeech/libBaiduSpeechSDK.so";
                    // URL-encoding flattens entry paths into single file names; "lib/x.so" becomes
                    // "lib%2Fx.so", so every entry lands directly in the target directory.
                    String destName= URLEncoder.encode(zipEntry.getName(), "UTF-8");
                    File temp = new File(destPath, destName);
                    if (!temp.exists()) {
                        File parentFile = temp.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                    }
                    OutputStream os = new FileOutputStream(temp);

                    // Copies with a 1 MiB buffer until read returns -1.
                    byte[] buf = new byte[1024*1024];
                    int i = is.read(buf);
                    while (i != -1) {
                        os.write(buf, 0, i);
                        i = is.read(buf);
                    }
                    os.close();
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

    }


    /**
     * Builds the listener error JSON from a final error code, with the description from AsrError,
     * the code as sub_error and the code divided by 1000 as error. Example: 2100 gives error 2 and
     * sub_error 2100; -1 gives error 0, since Java integer division rounds toward zero.
     */
    private String generateErrorResult(int errCode) throws JSONException {
        String errDesc = AsrError.getDescFromCode(errCode);
        // The error category is the code's thousands part, so codes from the mapping below fall
        // into groups such as 3 for 3100 to 3102 and 4 for 4001 to 4004.
        int errType = errCode / 1000;
        JSONObject jobj = new JSONObject();
        JSONObject origin_result = new JSONObject();
        origin_result.put("sn",mSerialNumber);
        origin_result.put("error", errType);
        origin_result.put("desc", errDesc);
        origin_result.put("sub_error", errCode);
        jobj.put("origin_result", origin_result);
        jobj.put("error", errType);
        jobj.put("desc", errDesc);
        jobj.put("sub_error", errCode);

        return jobj.toString();
    }

    /**
     * Normalizes a native domain and code into a final error code, then formats it through
     * generateErrorResult(int). Codes AsrError already knows, and any domain 10 code, pass through
     * unchanged; the rest are remapped by domain.
     */
    private String generateErrorResult(int errDomain, int errCode) throws JSONException {
        Log.isLoggable(TAG, Log.DEBUG);

        if (DEBUG)
            Log.d(TAG, "generateErrorResult errDomain = " + errDomain + " errCode = " + errCode);

        // codes that are already known, and recorder errors, are passed on unchanged
        if(AsrError.getDescFromCode(errCode) == null && errDomain != 10){
            // Example mappings: domain 20 code 2 gives 3101 (error 3); domain 30 code 2 and any
            // domain 31 code give 2100 (error 2); domain 33 code -3005 gives 7001 (error 7). Codes
            // outside the listed ones become -1 in domains 20 and 30, but stay as they are in
            // domain 33.
            if (errDomain == 20) {
                if(1 == errCode)
                    errCode =3100;
                else if(2 == errCode)
                    errCode =3101;
                else if(3 == errCode)
                    errCode =3102;
                else
                    errCode = -1;
            }else if (errDomain == 30) {
                if (errCode == 1) {
                    errCode = 8001;
                } else if (errCode == 2) {
                    errCode = 2100;
                } else if (errCode == 3) {
                    errCode = 5003;
                }else if (errCode == 4) {
                    errCode = 5004;
                }else {
                    errCode = -1;
                }
            } else if (errDomain == 31) {
                errCode = 2100;
            } else if (errDomain == 32) {
                // server errors keep their code
            } else if (errDomain == 33) {
                if (errCode == -3001) {
                    errCode = 4001;
                } else if (errCode == -3002) {
                    errCode = 4002;
                } else if (errCode == -3003) {
                    errCode = 4003;
                } else if (errCode == -3004) {
                    errCode = 4004;
                } else if (errCode == -3005) {
                    errCode = 7001;
                }else if (errCode == -3006) {
                    errCode = 6001;
                }
            }else if (errDomain == 34) {
                // Domains 34 and 38 are shifted into their own ranges: domain 34 code 5 gives
                // 10005 (error 10), and domain 38 code 2 gives 11002 (error 11).
                errCode = 10000+ errCode;
            }else if (errDomain == 38) {
                errCode = 11000+ errCode;
            }else
            {
                // Any domain not listed above is reported as 7001, error category 7.
                errCode = 7001;
            }
        }


        // All branches end here, so every listener error from this path has the same
        // origin_result, error, desc and sub_error shape.
        return generateErrorResult(errCode);
    }

}
