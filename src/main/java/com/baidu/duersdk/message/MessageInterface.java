package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

public interface MessageInterface {
    public void setReceiveMessageListener(IReceiveMessageListener listener);

    public DuerMessage createMessage(SendMessageData messageData);

    /**
     * The send outcome is delivered to the listener as an MsgSendStatus.
     */
    public DuerMessage sendMessage(DuerMessage message, ISendMessageFinishListener listener);

}
