// Stand-in for the app's catalogue servers (daishuapi/videoapi/media/api hosts), voice command server (roocommand) and report server, answering from catalogue.json,
// and for the update server's page scripts (phoenix.fcgi), answering with netjs.js and yunjs.js.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogueServer {

    /** One logged request; query is decoded, body is as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Request> LOG = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static JsonObject data;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        LOG.clear();
        data = load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        System.out.println("CatalogueServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static List<Request> requests() {
        return new ArrayList<>(LOG);
    }

    private static JsonObject load() throws IOException {
        InputStream in = CatalogueServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("standin.catalogue", "stubs/standin/catalogue.json"));
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String body = buf.toString("UTF-8");
        String path = ex.getRequestURI().getPath();
        Request request = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getQuery(), body);
        LOG.add(request);
        System.out.println(request);

        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(params(body));
        }
        int code = 200;
        String reply;
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "sundry":
                reply = sundry(q);
                break;
            case "resourceinfo":
                reply = resourceInfo(q);
                break;
            case "resourcelist":
                reply = resourceList(q);
                break;
            case "movie":
                reply = pagedList(q, "movie");
                break;
            case "teleplay":
                reply = pagedList(q, "tv");
                break;
            case "varietyshow":
                reply = pagedList(q, "varietyshow");
                break;
            case "searchnew":
                reply = searchNew(q);
                break;
            case "roocommand":
                reply = URLEncoder.encode(rooCommand(q.get("roocmd")), "UTF-8");
                break;
            case "report":
                reply = report(body);
                code = reply == null ? 400 : 200;
                reply = reply == null ? err(1, "bad report") : reply;
                break;
            case "phoenix.fcgi":
                reply = component(q);
                code = reply == null ? 404 : 200;
                reply = reply == null ? err(404, "no such component") : reply;
                break;
            default:
                code = 404;
                reply = err(404, "no such endpoint");
        }
        byte[] bytes = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String ok(JsonElement t) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", 0);
        o.addProperty("msg", "");
        o.add("data", t);
        return GSON.toJson(o);
    }

    private static String err(int errno, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("msg", msg);
        return GSON.toJson(o);
    }

    // ---- phoenix.fcgi: the update server's components; of the app's product it holds the page scripts ----

    private static String component(Map<String, String> q) throws IOException {
        InputStream in = "Roocontrol".equals(str(q, "product_name"))
                ? CatalogueServer.class.getResourceAsStream(str(q, "comp_names") + ".js") : null;
        if (in == null) {
            return null;
        }
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    // ---- sundry: boot_screen, banner, carousel, special_topic ----

    private static String sundry(Map<String, String> q) {
        String subject = str(q, "subject");
        switch (subject) {
            case "boot_screen":
                return data.has("splash") ? ok(data.get("splash")) : err(-1, "no data");
            case "banner":
                return data.has("banner") ? ok(data.get("banner")) : err(-1, "no data");
            case "carousel": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("carousel")) {
                    if (str(e.getAsJsonObject(), "position").equals(str(q, "position"))) {
                        list.add(e);
                    }
                }
                return list.size() == 0 ? err(-1, "no data") : ok(wrap(list));
            }
            case "special_topic":
                for (JsonElement e : data.getAsJsonArray("themes")) {
                    JsonObject theme = e.getAsJsonObject();
                    if (str(theme, "id").equals(str(q, "id"))) {
                        JsonObject info = new JsonObject();
                        info.addProperty("name", str(theme, "name"));
                        info.addProperty("introduction", str(theme, "introduction"));
                        info.add("banner", theme.get("banner"));
                        JsonArray list = new JsonArray();
                        for (JsonElement id : theme.getAsJsonArray("ids")) {
                            JsonObject v = video(id.getAsString());
                            if (v != null) {
                                list.add(profile(v));
                            }
                        }
                        info.add("list", list);
                        return ok(info);
                    }
                }
                return err(-1, "no such topic");
            default:
                return err(1, "unknown subject");
        }
    }

    // ---- resourceinfo: category_list, filter_conditions, detail_page, episodes_update ----

    private static String resourceInfo(Map<String, String> q) {
        switch (str(q, "scene")) {
            case "category_list": {
                Set<String> categories = new LinkedHashSet<>();
                categories.add("all");
                for (JsonObject v : videos()) {
                    categories.add(str(v, "category"));
                }
                return ok(condition(new LinkedHashSet<String>(), new LinkedHashSet<String>(), categories));
            }
            case "filter_conditions": {
                Set<String> regions = new LinkedHashSet<>();
                Set<String> types = new LinkedHashSet<>();
                regions.add("全部");
                types.add("全部");
                for (JsonObject v : videos()) {
                    if (str(v, "category").equals(str(q, "category"))) {
                        regions.add(str(v, "region"));
                        types.add(str(v, "type"));
                    }
                }
                return ok(condition(types, regions, new LinkedHashSet<String>()));
            }
            case "detail_page": {
                JsonObject v = video(str(q, "id"));
                if (v == null) {
                    return err(-1, "no such video");
                }
                JsonArray list = new JsonArray();
                list.add(full(v));
                JsonObject videos = new JsonObject();
                videos.add("list", list);
                videos.addProperty("img_url", str(data, "img_url"));
                videos.addProperty("total", 1);
                videos.addProperty("sum", 1);
                return ok(videos);
            }
            case "episodes_update": {
                JsonArray list = new JsonArray();
                for (String id : str(q, "id_list").split(",")) {
                    JsonObject v = video(id);
                    if (v != null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", str(v, "id"));
                        item.addProperty("title", str(v, "title"));
                        item.addProperty("epinum", String.valueOf(latest(v)));
                        list.add(item);
                    }
                }
                return ok(wrap(list));
            }
            default:
                return err(1, "unknown scene");
        }
    }

    private static JsonObject condition(Set<String> types, Set<String> regions, Set<String> categories) {
        JsonObject c = new JsonObject();
        c.add("typelist", GSON.toJsonTree(types));
        c.add("regionlist", GSON.toJsonTree(regions));
        c.add("categorylist", GSON.toJsonTree(categories));
        return c;
    }

    // ---- resourcelist (recommend rows, filter results, layout paths): filters + cursor/count/maxid ----

    private static String resourceList(Map<String, String> q) {
        List<JsonObject> all = byHot(select(q));
        int maxid = num(q.get("maxid"), -1);
        if (maxid > 0) {
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject v : all) {
                if (id(v) <= maxid) {
                    kept.add(v);
                }
            }
            all = kept;
        }
        int cursor = num(q.get("cursor"), 0);
        List<JsonObject> page = slice(all, cursor, num(q.get("count"), 6));
        if (page.isEmpty()) {
            return err(-1, "no more");
        }
        int max = -1;
        for (JsonObject v : all) {
            max = Math.max(max, id(v));
        }
        JsonArray list = new JsonArray();
        for (JsonObject v : page) {
            list.add(profile(v));
        }
        JsonObject r = new JsonObject();
        r.addProperty("maxid", max);
        r.addProperty("img_url", str(data, "img_url"));
        r.add("list", list);
        return ok(r);
    }

    // ---- movie / teleplay / varietyshow: start/end/action/count paging, newest (highest id) first ----

    private static String pagedList(Map<String, String> q, String category) {
        Map<String, String> filter = new HashMap<>(q);
        filter.put("category", category);
        // A versioned tab list without a region is a foreign one (WdMovie, Mj); featured lists send neither.
        boolean foreign = !q.containsKey("region") && q.containsKey("version");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : select(filter)) {
            if (!foreign || !str(v, "region").equals("中国大陆")) {
                all.add(v);
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return id(b) - id(a);
            }
        });
        int count = num(q.get("count"), 10);
        List<JsonObject> page = new ArrayList<>();
        boolean flush = "flush".equals(q.get("action"));
        if (flush) {
            int end = num(q.get("end"), 0);
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                if (id(all.get(i)) > end) {
                    page.add(all.get(i));
                }
            }
        } else {
            int start = num(q.get("start"), 0);
            for (JsonObject v : all) {
                if ((start <= 0 || id(v) < start) && page.size() < count) {
                    page.add(v);
                }
            }
        }
        if (page.isEmpty()) {
            return err(-1, "no more");
        }
        JsonArray list = new JsonArray();
        for (JsonObject v : page) {
            list.add(item(v));
        }
        JsonObject r = new JsonObject();
        r.addProperty("startid", flush ? "" : str(page.get(page.size() - 1), "id"));
        r.addProperty("endid", flush ? str(page.get(page.size() - 1), "id")
                : num(q.get("start"), 0) <= 0 ? str(page.get(0), "id") : "");
        r.addProperty("count", page.size());
        r.addProperty("img_url", str(data, "img_url"));
        r.add("list", list);
        return ok(r);
    }

    // ---- searchnew: search (key or voice fields), hotkeys, hotresources ----

    private static String searchNew(Map<String, String> q) {
        String action = str(q, "action");
        int count = num(q.get("count"), 10);
        if (action.equals("hotkeys") || action.equals("hotresources")) {
            JsonArray list = new JsonArray();
            for (JsonObject v : slice(byHot(videos()), 0, count)) {
                if (action.equals("hotkeys")) {
                    JsonObject key = new JsonObject();
                    key.addProperty("title", str(v, "title"));
                    list.add(key);
                } else {
                    list.add(full(v));
                }
            }
            JsonObject r = wrap(list);
            r.addProperty("img_url", str(data, "img_url"));
            return ok(r);
        }
        if (!action.equals("search")) {
            return err(1, "unknown action");
        }
        List<JsonObject> found = byHot(select(q));
        String rectified = "";
        String key = str(q, "key");
        if (found.isEmpty() && !key.isEmpty() && !"false".equals(q.get("correction"))) {
            int best = 0;
            for (JsonObject v : videos()) {
                int same = 0;
                for (char c : key.toCharArray()) {
                    same += str(v, "title").indexOf(c) >= 0 ? 1 : 0;
                }
                if (same > best && same * 2 >= key.length()) {
                    best = same;
                    rectified = str(v, "title");
                }
            }
            if (!rectified.isEmpty()) {
                Map<String, String> fixed = new HashMap<>(q);
                fixed.put("key", rectified);
                found = byHot(select(fixed));
            }
        }
        int cursor = num(q.get("cursor"), 0);
        List<JsonObject> page = slice(found, cursor, count);
        if (page.isEmpty()) {
            return err(-1, found.isEmpty() ? "no result" : "no more");
        }
        JsonArray list = new JsonArray();
        for (JsonObject v : page) {
            list.add(full(v));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("img_url", str(data, "img_url"));
        r.addProperty("total", found.size());
        r.addProperty("cursor", cursor + page.size());
        r.addProperty("sum", found.size());
        r.addProperty("cn_startid", "");
        r.addProperty("startid", "");
        r.addProperty("rgt_word", rectified);
        return ok(r);
    }

    // ---- roocommand: spoken text -> intent/param by the rule table ----

    static String rooCommand(String roocmd) {
        JsonObject reply = new JsonObject();
        if (roocmd == null) {
            reply.addProperty("status", "error");
            reply.addProperty("errno", 1);
            reply.addProperty("errmsg", "missing roocmd");
            return GSON.toJson(reply);
        }
        String raw = roocmd;
        try {
            JsonElement e = new JsonParser().parse(roocmd);
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("merged_res")) {
                    o = o.getAsJsonObject("merged_res").getAsJsonObject("semantic_form");
                }
                raw = o.has("raw_text") ? str(o, "raw_text") : o.has("raw") ? str(o, "raw") : str(o, "text");
            } else if (e.isJsonPrimitive()) {
                raw = e.getAsString();
            }
        } catch (RuntimeException notJson) {
            raw = roocmd;
        }
        String text = raw.replaceAll("[\\s，。！？,.!?]", "");
        String intent = "";
        String param = "";
        for (JsonElement e : data.getAsJsonArray("voice_rules")) {
            JsonObject rule = e.getAsJsonObject();
            String word = null;
            if (rule.has("prefix")) {
                for (JsonElement p : rule.getAsJsonArray("prefix")) {
                    if (text.startsWith(p.getAsString()) && text.length() > p.getAsString().length()) {
                        word = p.getAsString();
                        param = searchParams(text.substring(word.length()));
                        break;
                    }
                }
            } else {
                for (JsonElement w : rule.getAsJsonArray("words")) {
                    if (text.contains(w.getAsString())) {
                        word = w.getAsString();
                        break;
                    }
                }
            }
            if (word != null) {
                intent = str(rule, "intent");
                int n = number(text.substring(text.indexOf(word) + word.length()));
                if (n >= 0 && "time".equals(str(rule, "arg"))) {
                    param = (text.contains("分") ? "minute=" : "second=") + n;
                } else if (n >= 0 && "count".equals(str(rule, "arg"))) {
                    param = "target=" + n;
                }
                break;
            }
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("intent", intent);
        entity.addProperty("param", param);
        entity.addProperty("raw", raw);
        JsonArray result = new JsonArray();
        result.add(entity);
        reply.addProperty("status", "ok");
        reply.addProperty("errno", 0);
        reply.addProperty("errmsg", "");
        reply.add("result", result);
        return GSON.toJson(reply);
    }

    /** Splits what follows a search word into the fields the search endpoint reads, using the names in the data. */
    private static String searchParams(String rest) {
        StringBuilder p = new StringBuilder();
        for (String field : new String[]{"actors", "directors", "region"}) {
            for (JsonObject v : videos()) {
                for (String name : str(v, field).split(",")) {
                    if (!name.isEmpty() && rest.contains(name)) {
                        p.append(p.length() > 0 ? "&" : "").append(field).append('=').append(name);
                        rest = rest.replace(name, "");
                    }
                }
            }
        }
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("voice_categories").entrySet()) {
            if (rest.contains(c.getKey())) {
                p.append(p.length() > 0 ? "&" : "").append("category=").append(c.getValue().getAsString());
                rest = rest.replace(c.getKey(), "");
            }
        }
        rest = rest.replace("的", "");
        if (!rest.isEmpty()) {
            p.append(p.length() > 0 ? "&" : "").append("title=").append(rest);
        }
        return p.toString();
    }

    /** First number (digits or Chinese numerals up to 99) in s, or -1. */
    private static int number(String s) {
        Matcher m = Pattern.compile("\\d+").matcher(s);
        if (m.find()) {
            return Integer.parseInt(m.group());
        }
        m = Pattern.compile("[一二两三四五六七八九十]+").matcher(s);
        if (!m.find()) {
            return -1;
        }
        int n = 0;
        int digit = 0;
        for (char c : m.group().toCharArray()) {
            if (c == '十') {
                n += (digit == 0 ? 1 : digit) * 10;
                digit = 0;
            } else {
                digit = c == '两' ? 2 : "零一二三四五六七八九".indexOf(c);
            }
        }
        return n + digit;
    }

    // ---- report: accepts a JSON pack with a cmdid ----

    private static String report(String body) {
        try {
            JsonObject pack = new JsonParser().parse(body).getAsJsonObject();
            return pack.has("cmdid") ? ok(new JsonObject()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- catalogue helpers ----

    private static List<JsonObject> videos() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject video(String id) {
        for (JsonObject v : videos()) {
            if (str(v, "id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** Videos matching every filter the request carries; "全部", "all", "hottest" and empty match anything. */
    private static List<JsonObject> select(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        String region = "cn".equals(q.get("region")) ? "中国大陆" : q.get("region");
        String key = q.get("key");
        for (JsonObject v : videos()) {
            String sub = q.get("subcategory");
            boolean match = is(v, "category", q.get("category")) && is(v, "type", q.get("type"))
                    && is(v, "region", region)
                    && (any(sub) || str(v, "region").equals(sub) || str(v, "type").equals(sub))
                    && has(v, "title", q.get("title")) && has(v, "actors", q.get("actors"))
                    && has(v, "directors", q.get("directors"))
                    && (any(key) || has(v, "title", key) || has(v, "actors", key) || has(v, "directors", key));
            if (match && q.containsKey("begin")) {
                int year = num(str(v, "year"), 0);
                match = year >= num(q.get("begin"), 0) && year <= num(q.get("end"), 9999);
            }
            if (match) {
                list.add(v);
            }
        }
        return list;
    }

    private static boolean any(String want) {
        return want == null || want.isEmpty() || want.equals("全部") || want.equals("all") || want.equals("hottest");
    }

    private static boolean is(JsonObject v, String field, String want) {
        return any(want) || str(v, field).equals(want);
    }

    private static boolean has(JsonObject v, String field, String want) {
        return any(want) || str(v, field).toLowerCase().contains(want.toLowerCase());
    }

    private static List<JsonObject> byHot(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("hot").getAsInt() - a.get("hot").getAsInt();
            }
        });
        return list;
    }

    private static List<JsonObject> slice(List<JsonObject> list, int from, int count) {
        from = Math.max(0, Math.min(from, list.size()));
        return list.subList(from, Math.max(from, Math.min(list.size(), from + count)));
    }

    /** Episode links of one source: the link template with {n} = 1..count. */
    private static List<String> links(JsonObject source) {
        List<String> links = new ArrayList<>();
        for (int n = 1; n <= source.get("count").getAsInt(); n++) {
            links.add(str(source, "link").replace("{n}", String.valueOf(n)));
        }
        return links;
    }

    private static int latest(JsonObject v) {
        int max = 0;
        for (JsonElement s : v.getAsJsonArray("sources")) {
            max = Math.max(max, s.getAsJsonObject().get("count").getAsInt());
        }
        return max;
    }

    private static String total(JsonObject v) {
        return v.has("total") ? str(v, "total") : String.valueOf(latest(v));
    }

    /** Shape of Profile (recommend rows, theme list). */
    private static JsonObject profile(JsonObject v) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id(v));
        p.addProperty("title", str(v, "title"));
        p.addProperty("img_md5", str(v, "img_md5"));
        p.addProperty("epinum", String.valueOf(latest(v)));
        p.addProperty("totalcount", total(v));
        return p;
    }

    /** Shape of MovieVideo / DsjVideo / FeaturedVideo / KeepWatchingVideo items. */
    private static JsonObject item(JsonObject v) {
        JsonObject p = new JsonObject();
        for (String f : new String[]{"id", "title", "img_md5", "region", "directors", "actors", "year", "intro"}) {
            p.addProperty(f, str(v, f));
        }
        p.addProperty("epinum", String.valueOf(latest(v)));
        p.addProperty("totalcount", total(v));
        return p;
    }

    /** Shape of CommonVideo.Video: sources joined by "|", episodes by spaces, epinum per source. */
    private static JsonObject full(JsonObject v) {
        JsonObject p = item(v);
        for (String f : new String[]{"type", "category", "update_forecast", "extract_code"}) {
            p.addProperty(f, str(v, f));
        }
        StringBuilder origins = new StringBuilder();
        StringBuilder playLinks = new StringBuilder();
        StringBuilder epinums = new StringBuilder();
        for (JsonElement e : v.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject();
            String sep = origins.length() > 0 ? "|" : "";
            origins.append(sep).append(str(s, "origin"));
            playLinks.append(sep).append(String.join(" ", links(s)));
            epinums.append(sep).append(s.get("count").getAsInt());
        }
        p.addProperty("resource_origin", origins.toString());
        p.addProperty("play_link", playLinks.toString());
        p.addProperty("epinum", epinums.toString());
        return p;
    }

    private static JsonObject wrap(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static int id(JsonObject v) {
        return Integer.parseInt(str(v, "id"));
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String str(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key) : "";
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
