// Stub of the game portal's servers for tests and the start command: one HTTP server on
// 127.0.0.1:80 answers every host of stubs/hosts by path, computing each answer from the request
// and the games, tags and topics in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String DATA_FILE = "stubs/server/stubserver/data.json";
    public static final String CDN = "http://static.gamecdn.example/beldafen/";
    /** Parameters of every hit on the log server (/log.html), oldest first. */
    public static final List<Map<String, String>> LOG = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The data file as read; games also get their addresses (see load). */
    public static JsonObject data;
    /** The data file's games by id, in file order, in the Gson beans' field names. */
    public static final Map<String, JsonObject> GAMES = new LinkedHashMap<>();
    /** org.json parsers' name, Gson bean's name: the same game field under both vocabularies. */
    private static final String[] XL = {"id", "id", "name", "name", "imgUrl", "icon_pic", "score", "score", "playNum", "playNum",
            "fileSize", "fileSize", "tips", "intro", "isCpGame", "isCpGame", "playUrl", "play_url", "downloadUrl", "downloadUrl",
            "orientation", "isHorizontal", "praiseNum", "likeNum"};

    /** Starts the server once; later calls do nothing. Port 80 already bound: another copy serves. */
    public static synchronized void start() {
        if (data != null) return;
        try {
            data = JsonParser.parseReader(new FileReader(DATA_FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                String id = g.get("id").getAsString();
                g.addProperty("icon_pic", CDN + "img/" + id + ".png");
                g.addProperty("focusImage", CDN + "img/" + id + "_focus.jpg");
                g.addProperty("originalImg", CDN + "img/" + id + "_big.png");
                g.addProperty("play_url", CDN + "games/" + id + "/index.html");
                g.addProperty("downloadUrl", CDN + "zip/" + id + ".zip");
                GAMES.put(id, g);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            // served by a copy of this class in another class loader
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonElement body;
        switch (ex.getRequestURI().getPath()) {
            case "/log.html":
                LOG.add(q);
                reply(ex, 200, "ok");
                return;
            case "/beldafen/startup":
                body = hull(startup(q));
                break;
            case "/beldafen/taglist":
                body = hull(taglist(q));
                break;
            case "/beldafen/shortcut":
                body = hull(obj("list", xlList(ids("shortcut"))));
                break;
            case "/beldafen/h5":
                body = h5(q);
                break;
            default:
                reply(ex, 404, "not found");
                return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, 200, body.toString());
    }

    // ---- xl-library calls: envelope {"head":{datakey,status 200,timestamp},"body":…}, org.json names ----

    private static JsonObject hull(JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("datakey", Integer.toHexString(body.toString().hashCode()));
        head.addProperty("status", 200);
        head.addProperty("timestamp", System.currentTimeMillis());
        JsonObject o = obj("head", head);
        o.add("body", body);
        return o;
    }

    /** update: 2 (forced) below "min", 1 below "version", else 0; no app_version sent: 0. */
    private static JsonObject startup(Map<String, String> q) {
        JsonObject v = data.getAsJsonObject("version_control").deepCopy();
        String app = q.get("app_version"), min = v.remove("min").getAsString(), version = v.remove("version").getAsString();
        v.addProperty("update", app == null || app.isEmpty() ? 0 : older(app, min) ? 2 : older(app, version) ? 1 : 0);
        JsonObject o = obj("version_control", v);
        o.add("popup_control", data.get("popup_control"));
        return o;
    }

    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    /** type=1: the catalog ids; otherwise the tab list (name and id). */
    private static JsonObject taglist(Map<String, String> q) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject(), o = new JsonObject();
            if (!"1".equals(q.get("type"))) o.add("tagName", t.get("title"));
            o.add("tagId", t.get("id"));
            a.add(o);
        }
        return obj("1".equals(q.get("type")) ? "catalog" : "list", a);
    }

    private static JsonArray xlList(Collection<JsonObject> games) {
        JsonArray a = new JsonArray();
        for (JsonObject g : games) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < XL.length; i += 2)
                if (g.has(XL[i + 1])) o.add(XL[i], g.get(XL[i + 1]));
            a.add(o);
        }
        return a;
    }

    // ---- Volley calls: bare JSON in the Gson beans' names; dbg names the node of the page model to answer ----

    /** Home: type=all gives the focus games and both lists, type=recommend|new one list; paged by pn/rn. */
    private static JsonElement h5(Map<String, String> q) {
        String type = q.containsKey("type") ? q.get("type") : "all";
        JsonObject lists = new JsonObject();
        if (!"new".equals(type))
            lists.add("recommend", page(sorted(Comparator.comparing(g -> -g.get("likeNum").getAsInt())), q));
        if (!"recommend".equals(type))
            lists.add("new", page(sorted(Comparator.comparing(g -> g.get("added").getAsString(), Comparator.reverseOrder())), q));
        JsonObject page = obj("list", lists);
        if ("all".equals(type)) page.add("focus", gsonList(ids("focus")));
        return node(obj("pageInfo", page), q.get("dbg"));
    }

    private static List<JsonObject> sorted(Comparator<JsonObject> order) {
        List<JsonObject> l = new ArrayList<>(GAMES.values());
        l.sort(order);
        return l;
    }

    /** ListData {count, list} of page pn (from 1) with rn rows (default 20). */
    private static JsonObject page(List<JsonObject> games, Map<String, String> q) {
        int rn = Math.max(num(q.get("rn"), 20), 0), from = Math.max(num(q.get("pn"), 1) - 1, 0) * rn;
        JsonObject o = new JsonObject();
        o.addProperty("count", games.size());
        o.add("list", gsonList(games.subList(Math.min(from, games.size()), Math.min(from + rn, games.size()))));
        return o;
    }

    private static JsonArray gsonList(Collection<JsonObject> games) {
        JsonArray a = new JsonArray();
        for (JsonObject g : games) {
            JsonObject o = g.deepCopy();
            o.remove("added");
            o.remove("tags");
            a.add(o);
        }
        return a;
    }

    private static JsonElement node(JsonElement e, String dbg) {
        if (dbg != null)
            for (String k : dbg.split("\\."))
                e = e instanceof JsonObject ? e.getAsJsonObject().get(k) : null;
        return e == null ? JsonNull.INSTANCE : e;
    }

    // ---- helpers ----

    /** The games whose ids the data file lists under key, in that order. */
    private static List<JsonObject> ids(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) l.add(GAMES.get(e.getAsString()));
        return l;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
