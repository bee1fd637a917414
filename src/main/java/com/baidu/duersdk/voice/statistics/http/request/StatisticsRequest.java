/*
 * Builds the HTTP request that sends one serialized statistics JSON string, as the raw body, to
 * the "/log" path. StatisticsParser handles the reply.
 */
package com.baidu.duersdk.voice.statistics.http.request;

import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.voice.statistics.http.parser.StatisticsParser;
import com.baidu.robot.framework.network.http.BaseRequest;
import com.baidu.robot.framework.network.http.RequestData;
import com.baidu.robot.framework.network.http.parser.ResponseParser;
import com.baidu.robot.framework.network.http.type.RequestType;

public class StatisticsRequest extends BaseRequest {

    /**
     * Already-serialized JSON text. createSendData encodes it to bytes with the platform default
     * charset through String.getBytes().
     */
    private String jsonObject;

    private static final String HTTPS_HOST_ONLINE = "https://api.example/saiya";
    private static final String HTTTP_HOST_OFFLINE = "http://test-host.example:8206/saiya";
    /**
     * Optional offline host. When it is non-empty, it takes the place of the built-in offline
     * host.
     */
    private static String HTTP_HOST_OFFLINE_CONFIG = "";
    private static final String STATICS_URL = "/log";

    public StatisticsRequest(String jsonObject){
        this.jsonObject = jsonObject;
    }

    @Override
    protected ResponseParser createParser() {
        return new StatisticsParser();
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.BODY;
    }

    @Override
    protected RequestData createSendData() {
        RequestData requestData = new RequestData(getStaticsUrl());
        requestData.setFlag(false);
        requestData.setBody(jsonObject.getBytes());
        return requestData;
    }

    /**
     * Picks the host from the SDK config. Online mode uses the HTTPS host. Offline mode uses the
     * configured host if one is set, or the built-in offline host if not. In each case "/log" is
     * appended.
     */
    public static String getStaticsUrl(){
        if(!DuerSDKImpl.getSdkConfig().getIsOffline()){
            return HTTPS_HOST_ONLINE + STATICS_URL;
        }else{
            if(!TextUtils.isEmpty(HTTP_HOST_OFFLINE_CONFIG))
                return HTTP_HOST_OFFLINE_CONFIG + STATICS_URL;
            else
                return HTTTP_HOST_OFFLINE + STATICS_URL;
        }
    }

}
