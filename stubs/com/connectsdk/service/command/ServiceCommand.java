// Stands in for Connect SDK's ServiceCommand (not served): one request that its processor (a service) sends.
package com.connectsdk.service.command;

import com.connectsdk.service.capability.listeners.ResponseListener;

public class ServiceCommand<T extends ResponseListener<? extends Object>> {
    protected ServiceCommandProcessor processor;
    protected String target;
    protected Object payload;
    protected ResponseListener<Object> responseListener;

    public ServiceCommand(ServiceCommandProcessor processor, String target, Object payload, ResponseListener<Object> listener) {
        this.processor = processor;
        this.target = target;
        this.payload = payload;
        this.responseListener = listener;
    }

    public void send() {
        processor.sendCommand(this);
    }

    public String getTarget() {
        return target;
    }

    public Object getPayload() {
        return payload;
    }

    public ResponseListener<Object> getResponseListener() {
        return responseListener;
    }

    public interface ServiceCommandProcessor {
        void unsubscribe(URLServiceSubscription<?> subscription);

        void sendCommand(ServiceCommand<?> command);
    }
}
