/*
 * Handles the character-recognition result tagged MSG_CHARACTER_RECOGNITION. Success needs no
 * action; a failure whose error text equals one fixed message posts a ShowAiErrorEvent so the UI
 * can point the user to help.
 */
package com.baidu.roocore.utils.udp.command;

import com.baidu.roocore.event.ShowAiErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCharacterRecognition extends UdpCommandBase {

    OnCharacterRecognition(UdpCommandExecutor executor) {
        super(executor);
    }

    @Override
    int getId() {
        return InnerMsg.MSG_CHARACTER_RECOGNITION;
    }

    @Override
    public void execute(JSONObject jsonObject) {
        try {
            JSONObject resultJson = (JSONObject) jsonObject.get("msg");
            boolean isSuc = resultJson.getBoolean("isSuc");
            // Other failure texts are dropped; a missing "isSuc" or "errMsg" throws a
            // JSONException, which is caught and printed.
            if (!isSuc){
                String errorMsg = resultJson.getString("errMsg");
                if(errorMsg.compareTo("智能模式才可体验该功能，详情见手机帮助文档")==0){
                    EventBus.getDefault().post(new ShowAiErrorEvent("识别失败，详情请见帮助文档",0, true));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
