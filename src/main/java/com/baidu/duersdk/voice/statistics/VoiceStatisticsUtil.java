/*
 * Uploads voice statistics records in two variants that differ only in their numeric type tag, 105
 * or 106. Each method adds the current network state to the caller's JSON and nests it as
 * "content" in the base envelope from StatisticsUtil. It then passes the serialized string to a
 * StatisticsRequest. Nothing is returned, and the completion callback does not act on the
 * response.
 */
package com.baidu.duersdk.voice.statistics;

import android.content.Context;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.utils.NetWorkUtil;
import com.baidu.duersdk.utils.StatisticsUtil;
import com.baidu.duersdk.voice.statistics.http.request.StatisticsRequest;
import com.baidu.robot.framework.network.http.HttpResponse;
import com.baidu.robot.framework.network.http.RequestCallback;

import org.json.JSONObject;

public class VoiceStatisticsUtil {

    public static void uploadLog105(Context context,JSONObject json){
        try{
            // Changes the caller's object in place: afterwards it holds "network_type", which
            // replaces any earlier value under that key. The state is read through the SDK
            // singleton's context.
            json.put("network_type", NetWorkUtil.netState(DuerSDKImpl.getInstance().getmContext()));

            JSONObject baseJsonObject = StatisticsUtil.getBaseJsonData();
            baseJsonObject.put("content", json);
            baseJsonObject.put("type", 105);

            StatisticsRequest request = new StatisticsRequest(baseJsonObject.toString());
            request.StartRequest(new RequestCallback() {
                @Override
                public void onRequestComplete(HttpResponse httpResponse) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void uploadLog106(Context context,JSONObject json){
        try{
            json.put("network_type", NetWorkUtil.netState(DuerSDKImpl.getInstance().getmContext()));

            JSONObject baseJsonObject = StatisticsUtil.getBaseJsonData();
            baseJsonObject.put("content", json);
            baseJsonObject.put("type", 106);

            StatisticsRequest request = new StatisticsRequest(baseJsonObject.toString());
            request.StartRequest(new RequestCallback() {
                @Override
                public void onRequestComplete(HttpResponse httpResponse) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
