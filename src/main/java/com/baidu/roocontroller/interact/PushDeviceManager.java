/*
 * Counts push attempts per device model name in a process-wide singleton, and posts a
 * ShowInstallMethodEvent for any model already at three.
 */
package com.baidu.roocontroller.interact;

import android.text.TextUtils;

import com.baidu.roocore.event.ShowInstallMethodEvent;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public enum  PushDeviceManager {
    INSTANCE;

    private ConcurrentHashMap<String , Integer> devices = new ConcurrentHashMap<>();

    /**
     * Counts go 1, 2, 3 on the first three calls for a name. Each later call posts the event and
     * leaves the count at 3. modelName must not be null, because ConcurrentHashMap rejects null
     * keys.
     */
    public void add(String modelName) {
        Integer integer = devices.get(modelName);
        if (integer != null) {
            if (integer > 2) {
                EventBus.getDefault().post(new ShowInstallMethodEvent());
            } else {
                devices.put(modelName, integer + 1);
            }
        } else {
            devices.put(modelName, 1);
        }
    }

    /**
     * Returns true after three add calls for the name. An empty or null name gives false.
     */
    public boolean hasPushFailedThreeTimes(String modelName) {
        if (!TextUtils.isEmpty(modelName)) {
            Integer integer = devices.get(modelName);
            if (integer != null && integer > 2) {
                return true;
            }
        }
        return false;
    }

}
