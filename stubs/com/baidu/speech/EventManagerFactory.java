// Stand-in for the Baidu speech SDK's EventManagerFactory (not served): an "asr" engine with no microphone that recognises the text of the System property "speech.text" and emits the SDK's events on the main thread.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static final String TEXT_PROPERTY = "speech.text";

    public static EventManager create(Context context, String name) {
        return new AsrEngine();
    }

    private static class AsrEngine implements EventManager {

        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;
        private String text;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            switch (name) {
                case "asr.start":
                    running = true;
                    text = System.getProperty(TEXT_PROPERTY, "");
                    emit("asr.begin", null, null);
                    if (!text.isEmpty()) {
                        emit("asr.partial", result("partial_result"), null);
                    }
                    // With "infile" the file is the whole utterance, so recognition ends by itself.
                    if (params != null && params.contains("\"infile\"")) {
                        finish();
                    }
                    break;
                case "asr.stop":
                    finish();
                    break;
                case "asr.cancel":
                    if (running) {
                        running = false;
                        emit("asr.exit", null, null);
                    }
                    break;
                default:
                    break;
            }
        }

        private void finish() {
            if (!running) {
                return;
            }
            running = false;
            if (text.isEmpty()) {
                emit("asr.finish", "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}", null);
            } else {
                emit("asr.partial", result("final_result"), null);
                emit("asr.partial", "{\"result_type\":\"nlu_result\"}", nlu(text).getBytes(Charset.forName("UTF-8")));
                emit("asr.finish", "{\"error\":0}", null);
            }
            emit("asr.exit", null, null);
        }

        private String result(String type) {
            try {
                return new JSONObject().put("result_type", type)
                        .put("results_recognition", new JSONArray().put(text)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void emit(final String name, final String params, final byte[] data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
                    }
                }
            });
        }
    }

    /** NLU JSON for the text: numbers (digits or Chinese numerals) stand as their own tokens in parsed_text. */
    static String nlu(String text) {
        StringBuilder parsed = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0 && isNumber(text.charAt(i)) != isNumber(text.charAt(i - 1))) {
                parsed.append(' ');
            }
            parsed.append(text.charAt(i));
        }
        try {
            JSONObject form = new JSONObject().put("raw_text", text).put("parsed_text", parsed.toString())
                    .put("results", new JSONArray());
            return new JSONObject().put("merged_res", new JSONObject().put("semantic_form", form)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isNumber(char c) {
        return Character.isDigit(c) || "零一二三四五六七八九十两".indexOf(c) >= 0;
    }
}
