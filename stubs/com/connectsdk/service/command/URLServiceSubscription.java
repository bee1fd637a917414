// Stands in for Connect SDK's URLServiceSubscription (not served): a subscription named by its target.
package com.connectsdk.service.command;

import com.connectsdk.service.capability.listeners.ResponseListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class URLServiceSubscription<T extends ResponseListener<?>> extends ServiceCommand<T> implements ServiceSubscription<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<T>();

    public URLServiceSubscription(ServiceCommandProcessor processor, String target, JSONObject payload, ResponseListener<Object> listener) {
        super(processor, target, payload, listener);
    }

    @Override
    public void unsubscribe() {
        processor.unsubscribe(this);
    }

    @Override
    public T addListener(T listener) {
        listeners.add(listener);
        return listener;
    }

    @Override
    public List<T> getListeners() {
        return listeners;
    }
}
