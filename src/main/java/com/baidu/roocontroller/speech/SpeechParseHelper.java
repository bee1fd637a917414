/*
 * Sends recognized speech text to a parsing server and reports the outcome through the default
 * EventBus. sendSpeechResult builds a GET URL from the server base, the URL-encoded text, the app
 * id and the device CUID, then hands it to HttpClient. The callback turns a response whose status
 * is "T" into a SpeechParseSucEvent carrying the parsed result. A network failure, an unreadable
 * body, or any other status becomes a SpeechParseFailEvent. Callers learn the result only by
 * subscribing to these events; nothing is returned.
 */
package com.baidu.roocontroller.speech;

import com.baidu.roocontroller.pojo.SpeechParseData;
import com.baidu.roocontroller.pojo.SpeechResult;
import com.baidu.roocontroller.utils.GsonIns;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.CUIDProxy;
import com.baidu.roocore.utils.HttpClient;
import com.google.gson.reflect.TypeToken;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;

public enum SpeechParseHelper {
    INSTANCE;
    private static final String TAG = "SpeechParseHelper";
    private static final String SERVER = "https://speech-parse.example/parsing?raw=";
    private static final String APPID = "&appid=YOUR_APP_ID";
    /**
     * Built once when the enum class initializes, so the CUID value read then is used for every
     * request.
     */
    private static final String GUID = "&guid=" + CUIDProxy.getCuid();

    public void sendSpeechResult(String text) {
        // Uri.encode escapes the text so spaces or '&' cannot break the query; for example "a b&c"
        // becomes "a%20b%26c".
        String url = SERVER + Uri.encode(text) + APPID + GUID;
        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a request failure a log line is written and the fail event is posted.
                BDLog.e(TAG, "error in get speech parse" + e);
                EventBus.getDefault().post(new SpeechEvents.SpeechParseFailEvent());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once, so it is kept in str for parsing.
                    String str = response.body().string();
                    SpeechParseData<SpeechResult> speechResultSpeechParseData = GsonIns.INS.getGson().fromJson(str, new TypeToken<SpeechParseData<SpeechResult>>() {
                    }.getType());
                    // Success requires the status to match "T" exactly; "F" or any other value
                    // logs and posts a fail event. A null status throws and is caught below.
                    if (speechResultSpeechParseData != null && speechResultSpeechParseData.status.compareTo("T") == 0) {
                        EventBus.getDefault().post(new SpeechEvents.SpeechParseSucEvent(speechResultSpeechParseData.result));
                    } else {
                        if (speechResultSpeechParseData == null) {
                            BDLog.e(TAG, "error in pull speech parse, data is null");
                        } else {
                            BDLog.e(TAG, "error in pull speech parse");
                        }
                        EventBus.getDefault().post(new SpeechEvents.SpeechParseFailEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new SpeechEvents.SpeechParseFailEvent());
                }

            }
        });
    }
}
