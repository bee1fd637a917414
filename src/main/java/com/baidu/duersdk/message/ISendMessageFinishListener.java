/*
 * Callback telling whether sending a DuerMessage succeeded or failed, along with an extra JSON
 * object of outer parameters.
 */
package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

import org.json.JSONObject;

public interface ISendMessageFinishListener {
    public enum MsgSendStatus {
        MSG_SENDSUCESS, MSG_SENDFAILURE
    };

    public void messageSendStatus(final MsgSendStatus status, final DuerMessage message, final JSONObject outerPara);
}
