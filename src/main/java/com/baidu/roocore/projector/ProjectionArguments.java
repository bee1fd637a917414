/*
 * Carries the inputs for one projection; DLNAProjector builds it through the nested Builder and
 * uses it in two steps. validate checks the URL and fills in a missing MIME type. toMediaInfo then
 * rewrites the URL into a form the TV can fetch and packs the video id, quality label, play
 * source, replay flag and an optional quality list into a JSON description. The quality label that
 * toMediaInfo picks is stored and later read by isBaiduYunSmooth.
 */
package com.baidu.roocore.projector;

import android.text.TextUtils;

import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.LocalIpUtil;
import com.baidu.roocore.utils.MimeTypeUtil;
import com.connectsdk.core.MediaInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProjectionArguments {
    private String url;
    private String mimeType;
    private String title;
    private String videoID;
    /**
     * Raw JSON text; it is added to the description under "qualitys" only if it parses as a JSON
     * array.
     */
    private String qualityJson;
    private String playSrc;
    /**
     * Empty until toMediaInfo picks a label from the source URL.
     */
    private String quality       = "";
    private Boolean isReplay = false;

    private ProjectionArguments() {
    }

    /**
     * Returns -1 for a null or empty url, -999 when no MIME type is given and none can be derived
     * from the url, and 0 otherwise. It writes the derived type into mimeType, which toMediaInfo
     * relies on.
     */
    int validate() {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        if (TextUtils.isEmpty(mimeType)) {
            String mimeType_ = MimeTypeUtil.autoGetMimeType(url, null);
            if (TextUtils.isEmpty(mimeType_)) {
                return -999;
            }
            mimeType = mimeType_;
        }
        return 0;
    }

    MediaInfo toMediaInfo() {
        String source = url;

        if (source.startsWith("https:")) {
            source = source.replaceFirst("https:", "http:");
        }
        // 非以上两种协议,使用局域网内投射
        else if (!source.startsWith("http:")) {
            source = "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + source;
        }

        // Writes the default back into the field, so later calls also see "0".
        if (TextUtils.isEmpty(videoID)) {
            videoID = "0";
        }

        // The checks run in order, so a URL containing com.baidu gets the first label even if it
        // also contains pcs.baidu; any other URL gets an empty label.
        if (source.contains("com.baidu")) {
            quality = "流畅";
        } else if (source.contains("pcs.baidu")) {
            quality = "高清";
        } else {
            quality = "";
        }

        // Double-brace initialization: an anonymous HashMap subclass filled in its instance
        // initializer. Because it is a HashMap, the key order of the resulting JSON is not fixed.
        HashMap<String, Object> description = new HashMap<String, Object>(){
            {
                put("videoid", videoID);
                put("quality", quality);
                put("playsrc", playSrc);
                put("replay", isReplay);
            }
        };

        return new MediaInfo.Builder(source, mimeType)
                .setDescription(buildDescription(description))
                .setTitle(title).build();
    }

    /**
     * A qualityJson that is not an array is left out; any other JSON error yields an empty
     * description.
     */
    private String buildDescription(Map<String, Object> description) {
        try {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null playSrc leaves "playsrc"
            // out of the description.
            for (String key : description.keySet()) object.put(key, description.get(key));

            if (TextUtils.isEmpty(qualityJson))
                BDLog.e("doye nothing", object.toString());
            else {
                try {
                    object.put("qualitys", new JSONArray(qualityJson));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only after toMediaInfo has picked the com.baidu label; before any toMediaInfo call
     * quality is empty and this returns false.
     */
    public boolean isBaiduYunSmooth() {
        return quality.compareTo("流畅") == 0;
    }

    /**
     * The fluent setters and the void setters write the same fields. build copies them into a new
     * ProjectionArguments, so later changes to the Builder do not affect instances already built.
     * The replay flag and quality label are not set here; they start at false and empty.
     */
    public static class Builder {
        private String url;
        private String mimeType;
        private String title;
        private String videoID;
        private String qualityJson;
        private String playSrc;

        public Builder url(String v) {
            url = v;
            return this;
        }

        public Builder mimetype(String v) {
            mimeType = v;
            return this;
        }

        public Builder title(String v) {
            title = v;
            return this;
        }

        public Builder videoID(String v) {
            videoID = v;
            return this;
        }

        public Builder qualityJson(String v) {
            qualityJson = v;
            return this;
        }

        public Builder playSrc(String v) {
            playSrc = v;
            return this;
        }

        public void setUrl(String v) {
            url = v;
        }

        public void setMimeType(String v) {
            mimeType = v;
        }

        public void setTitle(String v) {
            title = v;
        }

        public void setVideoID(String v) {
            videoID = v;
        }

        public void setQualityJson(String v) {
            qualityJson = v;
        }

        public ProjectionArguments build() {
            ProjectionArguments args = new ProjectionArguments();
            args.url = url;
            args.mimeType = mimeType;
            args.title = title;
            args.videoID = videoID;
            args.qualityJson = qualityJson;
            args.playSrc = playSrc;
            return args;
        }
    }

    /**
     * Affects only descriptions built by later toMediaInfo calls, and nothing here clears the flag
     * again.
     */
    public void replay() {
        isReplay = true;
    }
}
