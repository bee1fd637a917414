package com.baidu.roocontroller.utils;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocore.utils.HttpClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Remote config cached by url in AppConfig's store. getValue answers from the cache (or the
 * default) at once and refreshes the cache in the background; the append operations then run
 * with the fresh body.
 */
public enum CachedConfig {
    INSTANCE;

    public interface ExtraAction {
        void moreWork(String newValue);
    }

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, List<ExtraAction>> actions = new ConcurrentHashMap<>();

    public void setDefault(String url, String defaultValue) {
        defaults.put(url, defaultValue);
    }

    public void addAppendOperation(String url, ExtraAction action) {
        List<ExtraAction> list = actions.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            actions.put(url, list);
        }
        list.add(action);
    }

    public String getValue(final String url) {
        String def = defaults.containsKey(url) ? defaults.get(url) : "";
        String value = AppConfig.INSTANCE.getValue(url, def);
        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                String body = response.body().string();
                AppConfig.INSTANCE.setString(url, body);
                List<ExtraAction> list = actions.get(url);
                if (list != null) {
                    for (ExtraAction action : list) {
                        try {
                            action.moreWork(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return value;
    }
}
