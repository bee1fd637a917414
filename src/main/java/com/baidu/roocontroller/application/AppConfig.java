package com.baidu.roocontroller.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent app settings, kept in the "app_config" preferences file. Typed keys are the Type
 * names; string keys (cached config urls, "video"+id, "title.id") are stored as strings.
 */
public enum AppConfig {
    INSTANCE;

    public static final String PREF_NAME = "app_config";
    private static final String LIST_DIVIDER = "\n";

    public enum Type {
        QuickCtrl, FirstCloseLockScreenActivity, FirstUseSpeech, KeyVibrate, KeyVoice, HISTORY_USETIME,
        FirstUseTelePause, FirstUseAi, NeverShowLockSearchKnowTips, NeverShowLockCaptureKnowTips, HandsUpWakeup,
        LockScreenCtrl, BDYPushService, PlayingId, LastWatchID, FirstShowVideoGuide, SearchHistory,
        FirstShowScrollNote, FirstShowVoiceGuide, NewContent, UseForSuccessFind
    }

    SharedPreferences prefs() {
        return RooControllerApp.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public <T> T getValue(Type key, T def) {
        return getValue(key.name(), def);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T def) {
        SharedPreferences sp = prefs();
        if (!sp.contains(key)) {
            return def;
        }
        try {
            if (def instanceof Boolean) {
                return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
            } else if (def instanceof Integer) {
                return (T) Integer.valueOf(sp.getInt(key, (Integer) def));
            } else if (def instanceof Long) {
                return (T) Long.valueOf(sp.getLong(key, (Long) def));
            } else {
                return (T) sp.getString(key, (String) def);
            }
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void setBool(Type key, boolean value) {
        prefs().edit().putBoolean(key.name(), value).apply();
    }

    public void setInt(Type key, int value) {
        prefs().edit().putInt(key.name(), value).apply();
    }

    public void setLong(Type key, long value) {
        prefs().edit().putLong(key.name(), value).apply();
    }

    public void setString(Type key, String value) {
        setString(key.name(), value);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void setValue(String key, Object value) {
        setString(key, String.valueOf(value));
    }

    public List<String> getStringList(Type key) {
        return getStringList(key.name());
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        String value = getValue(key, "");
        for (String item : value.split(LIST_DIVIDER)) {
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    public void setStringList(Type key, List<String> value) {
        setStringList(key.name(), value);
    }

    public void setStringList(String key, List<String> value) {
        StringBuilder sb = new StringBuilder();
        for (String item : value) {
            if (sb.length() > 0) {
                sb.append(LIST_DIVIDER);
            }
            sb.append(item);
        }
        setString(key, sb.toString());
    }
}
