// Stands in for Connect SDK's LaunchSession (not served): what was launched on a device, and by which service.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.LaunchSessionType;

import org.json.JSONObject;

public class LaunchSession {
    private String appId;
    private String sessionId;
    private LaunchSessionType sessionType = LaunchSessionType.Unknown;
    private DeviceService service;

    public static LaunchSession launchSessionFromJSONObject(JSONObject json) {
        LaunchSession session = new LaunchSession();
        session.appId = json.optString("appId", null);
        session.sessionId = json.optString("sessionId", null);
        String type = json.optString("sessionType", null);
        if (type != null) {
            session.sessionType = LaunchSessionType.valueOf(type);
        }
        return session;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public LaunchSessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(LaunchSessionType sessionType) {
        this.sessionType = sessionType;
    }

    public DeviceService getService() {
        return service;
    }

    public void setService(DeviceService service) {
        this.service = service;
    }
}
