/*
 * Event objects for speech recognition outcomes. They cover parse success or failure with results,
 * a request to open a search screen, and a general event carrying a Status, raw text and
 * optionally a buildContent map. The intent-name constants are compared against recognized
 * intents. clearWord turns a parameter string into plain search words.
 */
package com.baidu.roocontroller.speech;

import com.baidu.roocontroller.pojo.SpeechResult;

import java.util.Map;

public class SpeechEvents {

    public static class SpeechParseSucEvent {
        public final SpeechResult[] result;

        public SpeechParseSucEvent(SpeechResult[] result) {
            this.result = result;
        }
    }

    public static class SpeechParseFailEvent {
    }

    /**
     * SEARCH--按指定人名,电影种类等信息搜索
     * PLAY--根据指令播放电影
     * PAUSE--暂停
     * QUIT--退出
     * next_episode--下一集
     * previous_episode--上一集
     * chat--陪聊
     * conti_ward--放
     * conti_back--倒
     * setting--设置
     * fast_forward快
     * fast_forward_to
     * fast_backward
     * fast_backward_to
     * ring_silent--静音
     * volume_down---减小音量
     * volume_up--
     * switch_high--高画质
     * switch_flow--流畅画质
     * */
    public static final String FAST_FORWARD = "fast_forward";
    public static final String FAST_FORWARD_TO = "fast_forward_to";
    public static final String FAST_BACKWARD = "fast_backward";
    public static final String FAST_BACKWARD_TO = "fast_backward_to";
    static final String RING_SILENT = "ring_silent";
    static final String SWITCH_HIGH = "switch_high";
    static final String SWITCH_FLOW = "switch_flow";
    static final String VOLUME_DOWN = "volume_down";
    static final String VOLUME_UP = "volume_up";
    static final String SEARCH = "search";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String BACK_HOME = "back_home";
    static final String QUIT = "quit";
    static final String NEXT_EPISODE = "next_episode";
    static final String PREVIOUS_EPISODE = "previous_episode";
    static final String CHAT = "chat";
    static final String CONTI_WARD = "conti_ward";
    static final String CONTI_BACK = "conti_back";
    static final String SETTING = "setting";
    static final String SCREEN_CAPTURE = "screen_capture";
    static final String CAPTURE_AND_SHOWINFO = "captureandshowinfo";
    static final String CHARACTER_RECOGNITION = "character_recognition";
    static final String YAN_VALUES_COMPETITION = "yan_values_competition";
    static final String BACK = "back";
    static final String REPLAY = "replay";// 重新开始
    public String content;
    public String fileName;
    public Status cur;
    /**
     * Only the map constructor sets parsed; the other constructors leave it null.
     */
    public Map<String,Object> parsed;
    /**
     * Either carries a single search key, or, with multi set, the "param" string from a parsed map
     * prefixed with "&".
     */
    public static class StartActivityEvent {
        public boolean multi;
        public String searchKey;
        public String params;
        public StartActivityEvent(String searchKey) {
            this.searchKey = searchKey;
            this.multi = false;
        }
        public StartActivityEvent(Map<String,Object> params) {
            // If the map has no "param" entry, content is null and params becomes "&null".
            String content = (String) params.get("param");
            this.multi = true;
            this.params = "&" + content;
        }
    }

    public SpeechEvents(Status cur, String content) {
        this.cur = cur;
        this.content = content;
    }


    /**
     * Takes the raw text as content and always marks the event MEANINGFUL.
     */
    public SpeechEvents(Map<String,Object> obj) {
        this.content = (String) obj.get("raw");
        this.cur = Status.MEANINGFUL;
        parsed = obj;
    }

    /**
     * Status-only event; content and parsed stay null.
     */
    public SpeechEvents(Status cur) {
        this.cur = cur;
    }


    public enum Status {
        // permission denied
        NO_PERMISSION,
        // network error
        NO_NETWORK,
        // part finish
        PART_RESULT,
        // full event
        SPEAK_RESULT,
        // not support, only part right, text format error
        NOT_SUPPORT,
        // parse success
        MEANINGFUL,
        // all finish
        ALL_FINISH,
        WITH_ERROR,
        NO_MORE_FILE,
    }

    // 源字符串过滤“要搜索的字段”前后的字符
    public static String clearWord(String raw) {
        // This cuts from the first "begin" up to the next "end". For example,
        // "title=a&begin=2000&end=2010" becomes "title=a&end=2010". pos must be above zero, so a
        // string starting with "begin" is not cut.
        int pos = raw.indexOf("begin");
        int pos2 = raw.indexOf("end", pos);
        if (pos > 0 && pos2 > pos)
            raw = raw.replace(raw.substring(pos, pos2), "");
        // Continuing the example, & becomes a space and "=" and the field names are removed,
        // giving "a 2010". Category values movie, varietyshow, tv and children are swapped for
        // Chinese labels.
        return raw.replace("&", " ")
                .replace("=", "")
                .replace("actors", "")
                .replace("directors", "")
                .replace("region", "")
                .replace("begin", "")
                .replace("end", "").replace("title", "")
                .replace("category", "")
                .replace("movie", "电影")
                .replace("varietyshow", "综艺")
                .replace("tv", "电视剧")
                .replace("children", "少儿")
                .replace("key","")
                .trim();
    }
}
