/*
 * Picks a MIME type for a media URL, trying the URL's extension first, then the extension with the
 * query string removed, then the title's suffix, and finally a caller-given default. For m3u8, the
 * answer depends on whether the current controller device is a Roo DLNA device.
 */
package com.baidu.roocore.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeUtil {
    private static final String TAG = "MimeTypeUtil";

    /**
     * Extra types for extensions the platform map may not know. Keys are lowercase and are
     * consulted for title suffixes.
     */
    private static Map<String, String> mimeMap = new HashMap<String, String>() {
        {
            put("rmvb", "video/rmvb");
            put("ts", "video/ts");
            put("webm", "video/webm");
            put("vob", "video/vob");
            put("mkv", "video/mkv");
        }
    };

    public static String autoGetMimeType(String url, String title, String defaultMime) {
        int index = url.lastIndexOf(".");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.substring(index + 1).toLowerCase());

        //若无法直接根据后缀获取到，就尝试把?后字符剔除再取
        if (type == null || type.length() == 0) {
            int question_mark_pos = url.indexOf("?");
            // The check is > 0 and not >= 0, so a URL that starts with "?" is not stripped. The
            // same holds for dot_pos below.
            if (question_mark_pos > 0) {
                String pre_url = url.substring(0, question_mark_pos);
                int dot_pos = pre_url.lastIndexOf(".");
                if (dot_pos > 0) {
                    String prefix = pre_url.substring(dot_pos + 1);
                    if (prefix.compareTo("m3u8") == 0) {
                        BDLog.w(TAG, "m3u8");
                        if (isRooDevice()) {
                            return "video/m3u8";
                        } else {
                            return "video/mp4";
                        }
                    } else {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(prefix);
                    }
                }
            }
        }

        if (type == null || type.isEmpty()) {
            type = getMimeFromTitle(title);
        }

        if (type == null || type.isEmpty()) {
            BDLog.w(TAG, "mimeType is default");
            type = defaultMime;
        } else {
            BDLog.i(TAG, "mimeType : " + type);
        }
        return type;
    }

    public static String autoGetMimeType(String url, String title) {
        return autoGetMimeType(url, title, "text/html");
    }

    /**
     * This only checks the prefix, so any "video/..." type counts. A null argument throws.
     */
    public static boolean isVideo(String mimetype) {
        return mimetype.startsWith("video");
    }

    /**
     * The do/while(false) loop gives early breaks, which leave type as "". For example, the title
     * "movie.mkv?x" yields the suffix "mkv?x", which is cut at '?' to "mkv" and mapped through
     * mimeMap to "video/mkv". A title with no dot uses the whole title as its suffix.
     */
    private static String getMimeFromTitle(String title) {
        String type = "";
        do {
            if (title == null) {
                break;
            }
            String suffix = title.substring(title.lastIndexOf(".") + 1);
            if (suffix.isEmpty()) {
                break;
            }
            boolean cut = false;
            for (int i = 0; i < suffix.length(); i++) {
                char ch = suffix.charAt(i);
                if (!Character.isLetterOrDigit(ch)) {
                    suffix = suffix.substring(0, i);
                    cut = true;
                    break;
                }
            }
            // The suffix, cut or not, is lowercased and looked up in mimeMap, then in the platform
            // map. Only a cut suffix gets video/m3u8 on a Roo device.
            String lower = suffix.toLowerCase();
            type = getMimeFromSuffix(lower);
            if (TextUtils.isEmpty(type)) {
                if (cut && lower.compareTo("m3u8") == 0 && isRooDevice()) {
                    type = "video/m3u8";
                } else {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower);
                }
            }
        } while (false);
        return type;
    }

    /**
     * The device is fetched twice, so the non-null check assumes it does not change between the
     * two calls.
     */
    private static boolean isRooDevice() {
        return ControllerManager.instance.getDevice() != null
                && ControllerManager.instance.getDevice().getType() == DiscoveryHelper.DeviceType.ROODLNADEVICE;
    }

    /**
     * Turns a missing entry into "" so callers can test emptiness instead of null.
     */
    private static String getMimeFromSuffix(String suffix) {
        String type = mimeMap.get(suffix);
        String ret = "";
        if (TextUtils.isEmpty(type)) {
            return ret;
        }
        return type;
    }
}
