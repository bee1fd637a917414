/*
 * Turns a speech-recognition JSON reply into a flat map of command parameters: an "intent" plus
 * fields such as "name" or "target". formParam drives the flow. It reads the raw and parsed text
 * and starts yunyingTest in the background. It then tries, in order, the word tables in preProc, a
 * minutes expression via searchTarget, and the result entry picked by chooseOne. If none of these
 * sets an intent, it falls back to the phrase table and time parsing in appendRule. The word
 * arrays and the Mapping list are fixed tables that these methods only read.
 */
package com.baidu.roocontroller.speech;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.MimeTypeUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRule {

    /**
     * Object fields whose values are arrays; formParam copies only the first element of each into
     * the result.
     */
    String[] variKeys = {
            "actor", "director"
    };

    /**
     * Object fields copied as strings for media domains; a value containing the variety-show word
     * does not copy the field and sets type=program instead.
     */
    String[] keys = {
            "name", "item", "sub_type",
            "type", "country", "datepublish",
            "person", "keywords"
    };

    /**
     * Fields read for control domains; each non-empty one overwrites "intent", so a later entry in
     * this array wins over an earlier one, and "minute" also sets an integer target.
     */
    String[] clts = {
            "action_type", "item", "settingtype", "minute"
    };

    /**
     * Phrase-to-command table used by appendRule, scanned in insertion order with the first
     * contained key winning. Text containing both 返回 and 主页 yields back_home, because 主页 is added
     * first, so reordering entries changes results.
     */
    private final List<Mapping> mapping = new LinkedList<Mapping>() {
        {
            add(new Mapping("主页", "back_home"));
            add(new Mapping("菜单", "setting"));
            add(new Mapping("设置", "setting"));
            add(new Mapping("返回", "back"));
            add(new Mapping("上一页", "back"));
            add(new Mapping("重新播放", "replay"));
            add(new Mapping("大声一点", "volume_up"));
            add(new Mapping("大点声", "volume_up"));
            add(new Mapping("小声一点", "volume_down"));
            add(new Mapping("小点声", "volume_down"));
            add(new Mapping("截图", "captureandshowinfo"));
            add(new Mapping("截屏", "captureandshowinfo"));
            add(new Mapping("截个图", "captureandshowinfo"));
            add(new Mapping("截个屏", "captureandshowinfo"));
            add(new Mapping("截张图片", "captureandshowinfo"));
            add(new Mapping("截取屏幕", "captureandshowinfo"));
            add(new Mapping("最美", "yan_values_competition"));
            add(new Mapping("更美", "yan_values_competition"));
            add(new Mapping("美吗", "yan_values_competition"));
            add(new Mapping("多美", "yan_values_competition"));
            add(new Mapping("好看", "yan_values_competition"));
            add(new Mapping("最帅", "yan_values_competition"));
            add(new Mapping("多帅", "yan_values_competition"));
            add(new Mapping("帅吗", "yan_values_competition"));
            add(new Mapping("帅不帅", "yan_values_competition"));
            add(new Mapping("美不美", "yan_values_competition"));
            add(new Mapping("更帅", "yan_values_competition"));
            add(new Mapping("英俊", "yan_values_competition"));
            add(new Mapping("美丽", "yan_values_competition"));
            add(new Mapping("颜值", "yan_values_competition"));
            add(new Mapping("漂亮", "yan_values_competition"));
            add(new Mapping("颜王", "yan_values_competition"));
            add(new Mapping("丑吗", "yan_values_competition"));
            add(new Mapping("真丑", "yan_values_competition"));
            add(new Mapping("丑不丑", "yan_values_competition"));
            add(new Mapping("最丑", "yan_values_competition"));
            add(new Mapping("难看", "yan_values_competition"));
            add(new Mapping("丑陋", "yan_values_competition"));
            add(new Mapping("是谁", "character_recognition"));
            add(new Mapping("谁啊", "character_recognition"));
            add(new Mapping("人谁", "character_recognition"));
            add(new Mapping("叫什么", "character_recognition"));
            add(new Mapping("叫啥", "character_recognition"));
            add(new Mapping("何人", "character_recognition"));
            add(new Mapping("人物识别", "character_recognition"));

        }
    };

    /**
     * Genre words checked by substring in preProc; every entry is tested, so when several match,
     * the last one in this order becomes the name.
     */
    String[] fixed = {
            "古装", "言情", "武侠", "偶像", "家庭", "青春",
            "都市", "喜剧", "战争", "军旅", "谍战", "悬疑",
            "罪案", "穿越", "宫廷", "历史", "神话", "科幻",
            "年代", "农村", "商战", "剧情", "奇幻", "恐怖",
            "爱情", "犯罪", "动作"
    };

    /**
     * Two parallel rows: row 0 holds whole utterances and row 1 holds the intent at the same
     * index, so both rows must keep the same length and order.
     */
    String[][] stableWord = {
            {"连续快进", "连续快退", "切换到高清", "切换到流畅", "你好", "傻逼"},

            {"conti_ward", "conti_back", "switch_high", "switch_flow", "chat", "chat"}
    };

    /**
     * Titles matched by substring in array order, and the first hit wins, so a title placed
     * earlier shadows any later title that contains it.
     */
    String[] searchWord = {
            "英伦对决", "猎场", "三个院子", "寻梦环游记", "我的体育老师",
            "爱奇艺尖叫之夜", "终结者2", "致我们单纯的小美好", "演员的诞生",
            "羞羞的铁拳", "海上牧云记", "爸爸去哪儿", "战狼2", "生逢灿烂的日子",
            "智慧树", "正义联盟", "光荣使命", "明星大侦探", "烟花团购",
            "九州海上牧云记", "中国有嘻哈", "至暗时刻", "将军在上", "维多利亚的秘密",
            "复仇者联盟", "我的前半生", "快乐大本营", "三生三世十里桃花", "白夜追凶",
            "男子甜点俱乐部", "进击的巨人", "你好旧时光", "极限挑战", "全球风暴",
            "秦时明月", "穿越吧厨房", "追龙", "急诊科医生", "蒙面唱将猜猜猜",
            "缝纫机乐队", "拜见宫主大人", "亲爱的客栈", "空天猎", "溏心风暴",
            "非正式会谈第二季", "天龙八部", "独步天下", "荒野求生", "死侍",
            "极光之恋", "奔跑吧兄弟", "人工智能", "时间都知道", "天天向上",
            "盗墓笔记", "三生三世十里桃花", "非诚勿扰", "天才枪手",
            "闪电侠", "梦想的声音", "敦刻尔克", "我不是精英", "军情解码",
            "年轻气盛", "琅琊榜", "喜剧总动员", "王牌特工", "今生是第一次",
            "天网", "你的名字", "花木兰传奇", "running man", "天黑请闭眼",
            "甄嬛传", "爱情保卫战", "长城", "当你沉睡时", "等着我", "嘉年华",
            "楚乔传", "经典传奇", "三体", "天泪传奇之凤凰无双",
            "青春旅社", "剑网3", "如懿传", "晓说", "奇异博士", "盗墓笔记",
            "新视觉", "使命召唤", "人民的名义", "梦想改造家", "钢铁侠3",
            "武林外传", "欢乐喜剧人", "东方快车谋杀案", "暖爱", "笑傲江湖",
            "水浒传", "天眼", "中国新歌声", "微微一笑很倾城",
            "我们的少年时代", "开讲啦", "神奇女侠", "那年花开月正圆",
            "金牌调解", "大话西游", "天黑请闭眼", "百家讲坛", "猩球崛起3",
            "步步惊心", "天籁之战", "欢乐喜剧人", "镇魂街", "吐槽大会",
            "刺客信条", "蒲公英", "极限挑战第三季", "看不见的客人", "使命召唤",
            "burberry", "推理笔记", "最好的我们", "直播港澳台",
            "蜘蛛侠", "微微一笑很倾城", "奇葩说", "追捕", "儿科医生",
            "天下足球", "极度隐私", "仙剑奇侠传3", "动物世界",
            "海绵宝宝", "红楼梦", "中国情歌汇", "芳华", "请回答1988",
            "财经郎眼", "北京时间", "百思不得姐", "鲁豫有约", "勇士",
            "父母爱情", "海峡新干线", "传奇", "可惜不是你", "养生堂"
    };

    // Returns the first number (Arabic or Chinese numerals) found among the space-separated tokens
    int searchWhich(String parsed) {
        // Each space-separated token is first tried as an integer; if that fails, its characters
        // are read as Chinese numerals. A result of 0 means no number was found.
        String[] results = parsed.split(" ");
        int a = 0;
        for (String result : results) {
            try {
                a = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                for (int i = 0; i < result.length(); i++) {
                    int b;
                    char c = result.charAt(i);
                    // 两 is the colloquial form of two and is mapped to 2 before the numeral
                    // lookup.
                    if (c == '两')
                        b = 2;
                    else
                        b = "零一二三四五六七八九十".indexOf(c);
                    // Any character that is not a numeral resets the value to 0 and abandons this
                    // token.
                    if (b < 0) {
                        a = 0;
                        break;
                    }
                    // Ten at the start sets 10 (十五: 10+5=15); ten later multiplies the digits so
                    // far (二十三: 2, then 20, then 23).
                    if (b == 10) {
                        if (i == 0)
                            a = 10;
                        else
                            a *= 10;
                    } else if (b < 10) {
                        a += b;
                    }
                }
            }

            // Stops at the first token that gives a non-zero value, so a is always 0 when a new
            // token starts.
            if (a != 0)
                break;
        }

        return a;
    }

    // Converts a spoken "minutes / seconds" expression into a number of seconds
    int searchTarget(String parsed) {
        // a carries across tokens, so a number token followed by a unit token assigns it. For "3
        // 分钟 20 秒": a=3, then min=3, then a=20, then sec=20, giving 200 seconds.
        int sec = 0, min = 0, a = 0;
        String[] results = parsed.split(" ");
        for (String result : results) {
            try {
                a = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                // The unit token only takes the value from the preceding token; a numeral written
                // inside the same token as the unit is not read.
                if (result.contains("分"))
                    min = a;
                else if (result.contains("秒"))
                    sec = a;
                else {
                    // A plain word resets a to 0, so a unit token right after it records 0.
                    a = 0;
                    for (int i = 0; i < result.length(); i++) {
                        char c = result.charAt(i);
                        int b = "零一二三四五六七八九十".indexOf(c);
                        if (c == '两') {
                            b = 2;
                        }
                        if (b < 0) {
                            a = 0;
                            break;
                        }
                        if (b == 10) {
                            if (i == 0)
                                a = 10;
                            else
                                a *= 10;
                        } else if (b < 10) {
                            a += b;
                        }
                    }
                }
            }
        }

        // Returns 0 when no unit token carried a value, and callers treat 0 as no time given.
        return min * 60 + sec;
    }


    /**
     * Keyword pass that runs before the recognizer results are used. A title match returns at
     * once. An exact utterance sets its intent, but the genre scan still runs and can override it
     * with a search.
     */
    Map<String, Object> preProc(String raw){
        Map<String,Object> semantic = new LinkedHashMap<>();
        semantic.put("raw",raw);

        for (int i = 0;i < searchWord.length;i++){
            if (raw.contains(searchWord[i])){
                semantic.put("intent","search");
                semantic.put("name",searchWord[i]);

                return semantic;
            }
        }

        // equals, not contains: only an utterance that is exactly one of these words matches.
        for (int i = 0;i < stableWord[0].length;i++){
            if (raw.equals(stableWord[0][i])){
                semantic.put("intent",stableWord[1][i]);
            }
        }

        for (int i = 0;i < fixed.length;i++) {
            if (raw.contains(fixed[i])) {
                semantic.put("intent", "search");
                semantic.put("name", fixed[i]);
            }
        }

        return semantic;
    }

    /**
     * Fallback when nothing else produced an intent; it builds a fresh map holding only raw and
     * whatever this method finds.
     */
    Map<String,Object> appendRule(String parsed,String raw){

        Map<String,Object> semantic = new LinkedHashMap<>();
        semantic.put("raw",raw);

        for (Mapping mapping : this.mapping){
            if (!semantic.containsKey("intent") && raw.contains(mapping.key)){
                semantic.put("intent",mapping.command);
                break;
            }
        }

        // Time parsing runs only if no phrase matched; a target of 0 adds nothing, leaving the map
        // with just "raw".
        if (!semantic.containsKey("intent")){
            int target = searchTarget(parsed);
            if (target != 0){
                semantic.put("intent","second");
                semantic.put("target", target);
            }
        }

        return semantic;
    }

    // Picks the result whose domain comes first in the priority list; keeps the first result if neither matches
    JSONObject chooseOne(JSONArray results){
        // Only the first two results are compared. For each priority entry the second result is
        // checked before the first, so when both share a domain the second is chosen. With first
        // "video" and second "person", the "person" entry matches first, so the second result is
        // chosen.
        int choose = -1;

        int size = results.length();
        // Callers pass a non-empty array, so index 0 is present.
        JSONObject one = results.optJSONObject(0);

        if (size > 1){
            JSONObject two = results.optJSONObject(1);
            String[] fix = {"novel","person","tv_show","player","video","film_news","tv_instruction","setting","calendar","navigate_instruction","baike"};
            for (String str : fix){
                if (two.optString("domain").equals(str)){
                    choose = 1;
                    break;
                }

                if (one.optString("domain").equals(str)) {
                    choose = 0;
                    break;
                }
            }

            if (choose != -1){
                one = results.optJSONObject(choose);
            }
        }

        return one;
    }

    public Map<String,Object> formParam(String merged){
        Map<String,Object> params = new LinkedHashMap<>();
        try {
            JSONObject jo = new JSONObject(merged).optJSONObject("merged_res");
            jo = jo.optJSONObject("semantic_form");
            String raw = jo.optString("raw_text");
            // Starts the promotional lookup without waiting for it; parsing continues at once
            // whatever the request returns.
            yunyingTest(raw);
            params.put("raw",raw);

            // Replaces the map built above with preProc's own map, which already holds "raw".
            params = preProc(raw);
            if (params.containsKey("intent"))
                return params;

            String parsed = jo.optString("parsed_text");
            // The minutes shortcut applies only when the parsed text contains the minute word and
            // gives a non-zero number of seconds.
            if (parsed.contains("分钟")) {
                int target = searchTarget(parsed);
                if (target != 0) {
                    params.put("intent", "second");
                    params.put("target", target);
                    return params;
                }
            }

            JSONArray array = jo.optJSONArray("results");

            if (array != null && array.length() > 0) {
                JSONObject one = chooseOne(array);

                String domain = one.optString("domain");
                // Media domains: object fields become search filters.
                if (domain.equals("novel") || domain.equals("person") || domain.equals("tv_show")
                        || domain.equals("video") || domain.equals("film_news") || domain.equals("baike")) {
                    JSONObject obj = one.optJSONObject("object");
                    for (String string : keys) {
                        String str = obj.optString(string);
                        if (str != null && !str.isEmpty()) {
                            if (str.contains("综艺")){
                                params.put("type","program");
                            }
                            else {
                                params.put(string, str);
                            }
                        }
                    }

                    for (String string : variKeys) {
                        JSONArray jsonArray = obj.optJSONArray(string);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            params.put(string, jsonArray.getString(0));
                        }
                    }

                    // A size of 1 means only "raw" is present, so no object field was copied. A
                    // play intent is then read as choosing an episode, e.g. parsed text "第 3 集"
                    // gives target 3. If no number is found, no intent is set and appendRule
                    // decides.
                    if (one.optString("intent").equals("play") && params.size() == 1){
                        int epi = searchWhich(jo.optString("parsed_text"));
                        if (epi != 0){
                            params.put("intent","choose");
                            params.put("target",epi);
                        }
                    } else {
                        params.put("intent", "search");
                    }

                } else if (domain.equals("player") || domain.equals("tv_instruction")
                        || domain.equals("setting") || domain.equals("calendar")
                        || domain.equals("navigate_instruction")) {
                    // Control domains: the object's fields name the action directly.
                    JSONObject obj = one.optJSONObject("object");
                    for (String str : clts) {
                        String s = obj.optString(str);
                        if (s != null && !s.isEmpty()) {
                            if (str.equals("minute")) {
                                params.put("intent", "minute");
                                // Integer.parseInt here is not guarded by the
                                // NumberFormatException catch used in the instruction branch.
                                params.put("target", Integer.parseInt(s));
                            } else {
                                params.put("intent", s);
                            }
                        }
                    }
                } else if (domain.equals("instruction")) {
                    // Instruction domain: the recognizer's intent is used as is, with an optional
                    // numeric value as target.
                    String intent = one.optString("intent");
                    params.put("intent", intent);

                    JSONObject obj = one.optJSONObject("object");
                    if (obj != null) {
                        String s = obj.optString("value");
                        if (s != null && !s.isEmpty()){
                            try {
                                params.put("target", Integer.valueOf(s));
                            } catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // If no intent was set, params is replaced entirely by appendRule's map, discarding
            // any fields collected from the results.
            parsed = jo.optString("parsed_text");
            if (!params.containsKey("intent"))
                params = appendRule(parsed,raw);

        } catch (JSONException e) {
            // On malformed JSON, whatever params held at that point is returned, possibly just
            // "raw" or an empty map.
            e.printStackTrace();
        }

        return params;
    }

    // Asks the server for a promotional image matching the spoken text and projects it for a few seconds
    void yunyingTest(final String keyword) {
        // The spoken text is URI-encoded into the query so spaces and Chinese characters survive.
        String url = "https://voice.example/api/voiceactivity?keyword=" + Uri.encode(keyword);
        HttpClient.instance.get(url, new Callback() {
            // Network failures are ignored; the promotion is optional.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-200 replies only close the body; 200 replies are parsed as JSON.
                if (response.code() == 200) {
                    try {
                        JSONObject res = new JSONObject(response.body().string());
                        // errno 0 marks a matching promotion; the keyword is reported before the
                        // image is shown.
                        if (res.optInt("errno") == 0) {
                            ReportHelper.reportSpeechPromote(keyword);

                            JSONObject data = res.optJSONObject("data");
                            String img_url = data.optString("img_url");
                            // The MIME type is guessed from the image URL before the image is
                            // projected.
                            ControllerManager.instance.projection(img_url, MimeTypeUtil.autoGetMimeType(img_url, ""), "0", null);
                            // The stop is posted to the main looper, so the image is withdrawn
                            // after 6000 ms, i.e. six seconds.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ControllerManager.instance.stopProjection(null);
                                }
                            }, 6000);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * One phrase-to-command pair: key is matched by substring against the raw text, and command
     * becomes the intent.
     */
    static class Mapping {
        String key;
        String command;

        Mapping(String k, String c) {
            key = k;
            command = c;
        }

    }
}
