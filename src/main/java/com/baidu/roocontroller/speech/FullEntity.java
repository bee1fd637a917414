/*
 * Holds one recognized speech result (intent, parameter string and raw text) read by Gson, and
 * flattens it into a map. buildContent turns time-like parameters into a numeric "target" and
 * otherwise keeps the search pairs that removeExtra filters.
 */
package com.baidu.roocontroller.speech;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FullEntity {

    @SerializedName("intent")
    public String intent = "";
    @SerializedName("param")
    public String param = "";

    @SerializedName("raw")
    public String raw = "";

    /**
     * Keeps only the &-separated pairs that contain a known search field, joined again with &. For
     * example, "title=x&foo=1&actors=y" gives "title=x&actors=y", and no match gives "".
     */
    String removeExtra(String str) {
        String[] spars = str.split("&");
        String ret = "";
        for (String spar : spars) {
            if (spar.contains("key=") || spar.contains("title=")
                    || spar.contains("actors=") || spar.contains("begin=") || spar.contains("begin=")
                    || spar.contains("end=") || spar.contains("directors="
            ) || spar.contains("region=") || spar.contains("category=")) {
                ret += spar + "&";
            }
        }
        return ret.length() == 0 ? "" : ret.substring(0, ret.length()-1);
    }
    public Map<String, Object> buildContent() {
        Map<String,Object> content = new HashMap<String,Object>();
        if(!TextUtils.isEmpty(intent))
            content.put("intent",intent);
        if(!TextUtils.isEmpty(param) && !TextUtils.isEmpty(intent)) {
            try {
                // Only the first key=value pair is inspected: "minute=2" splits into "minute" and
                // "2" and yields target 120. A non-numeric value throws, leaving neither target
                // nor param.
                if(param.split("=")[0].contains("target"))
                    content.put("target",Integer.parseInt(param.split("=")[1]));
                else if(param.split("=")[0].contains("minute"))
                    content.put("target",Integer.parseInt(param.split("=")[1]) * 60);
                else if(param.split("=")[0].contains("second"))
                    content.put("target",Integer.parseInt(param.split("=")[1]));
                else
                    content.put("param",removeExtra(param));
            }catch (NumberFormatException ignored){}
            // When parameters are present, a play intent is dropped and only the extracted values
            // stay. A search intent without parameters is dropped as well.
            if(intent.equals(SpeechEvents.PLAY))
                content.remove("intent");
        } else if(intent.equals(SpeechEvents.SEARCH)) {
            content.remove("intent");
        }
        if(!TextUtils.isEmpty(raw))
            content.put("raw",raw);
        return content;
    }

}
