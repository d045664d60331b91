// Stub of the game portal's servers for tests and the start command: one HTTP server on
// 127.0.0.1:80 answers every host of stubs/hosts by path, computing each answer from the request
// and the games, tags and topics in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String DATA_FILE = "stubs/server/stubserver/data.json";
    public static final String CDN = "http://static.gamecdn.example/beldafen/";
    // LOG, HITS, DOWN and CDN_LOG are shared (through the system properties) by the copies of this class in other class loaders
    /** Parameters of every hit on the log server (/log.html), oldest first. */
    public static final List<Map<String, String>> LOG = shared("stubserver.log", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
    /** Path and query of every request, oldest first. */
    public static final List<String> HITS = shared("stubserver.hits", Collections.synchronizedList(new ArrayList<String>()));
    /** While set, every request gets 503 (an outage). */
    public static final AtomicBoolean DOWN = shared("stubserver.down", new AtomicBoolean());
    /** While set, CDN files go out chunked, with no Content-Length. */
    public static final AtomicBoolean NO_LENGTH = shared("stubserver.nolength", new AtomicBoolean());
    /** The data file as read; games also get their addresses (see load). */
    public static JsonObject data;
    /** The data file's games by id, in file order, in the Gson beans' field names. */
    public static final Map<String, JsonObject> GAMES = new LinkedHashMap<>();
    /** CDN files by path: each game's zip (an index.html from its data) and the Crosswalk library archives. */
    public static final Map<String, byte[]> FILES = new HashMap<>();
    /** CDN hits, oldest first: "path Range-header-or-none status". */
    public static final List<String> CDN_LOG = shared("stubserver.cdnlog", Collections.synchronizedList(new ArrayList<String>()));
    /** Forms accepted by the feedback server (/listen/api/addfeedback), oldest first. */
    public static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Like counts by game id, once a game has been asked for (see click). */
    public static final Map<String, Integer> LIKES = shared("stubserver.likes", new HashMap<String, Integer>());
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
                FILES.put("/beldafen/zip/" + id + ".zip", zip("index.html", "<html><head><title>" + g.get("name").getAsString()
                        + "</title></head><body><p>" + g.get("intro").getAsString() + "</p></body></html>"));
            }
            for (String arch : new String[]{"arm", "x86"})
                FILES.put("/beldafen/app/support/libxwalkcore_" + arch + ".apk", zip("libxwalkcore.so", "stub Crosswalk runtime, " + arch));
            JsonObject v = data.getAsJsonObject("version_control");
            FILES.put(URI.create(v.get("url").getAsString()).getPath(), zip("AndroidManifest.xml", "BeldaFen " + v.get("version").getAsString()));
            for (JsonObject g : GAMES.values()) FILES.put(URI.create(g.get("icon_pic").getAsString()).getPath(), png(g.get("likeNum").getAsInt()));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StubServer::handle);
            server.createContext("/obderen/", ObderenServer::handle);
            ToolboxServer.register(server);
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
        HITS.add(ex.getRequestURI().toString());
        if (DOWN.get()) {
            reply(ex, 503, "down");
            return;
        }
        byte[] file = FILES.get(ex.getRequestURI().getPath());
        if (file != null) {
            cdn(ex, file);
            return;
        }
        if (ex.getRequestURI().getPath().startsWith("/beldafen/img/")) {
            image(ex, ex.getRequestURI().getPath());
            return;
        }
        switch (ex.getRequestURI().getPath()) {
            case "/beldafen/moved": // a redirect to "to", or to itself when none is given
                ex.getResponseHeaders().set("Location", q.getOrDefault("to", CDN + "moved"));
                reply(ex, 302, "");
                return;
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
            case "/beldafen/msg":
                body = msg(q);
                break;
            case "/listen/api/addfeedback":
                body = feedback(q);
                break;
            case "/beldafen/h5":
                body = h5(q);
                break;
            case "/beldafen/click":
                body = hull(click(q));
                break;
            case "/beldafen/config":
                body = node(obj("root", data.get("config")), q.get("dbg"));
                break;
            case "/beldafen/h5/search":
                body = search(q);
                break;
            case "/beldafen/h5/info":
                body = info(q);
                break;
            case "/beldafen/h5/cate":
                JsonObject cate = obj("tagList", data.get("tags"));
                cate.add("themeList", data.get("topics"));
                body = node(obj("pageInfo", cate), q.get("dbg"));
                break;
            case "/beldafen/h5/listData":
                body = page(listData(q), q);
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

    /**
     * Push: the message after data_key (the first for none or an unknown key, the last again once all are out) under its
     * own key as the data key, its show time (s) "delay" s from now; a game message carries its game, with the icon.
     */
    private static JsonObject msg(Map<String, String> q) {
        JsonArray ms = data.getAsJsonArray("messages");
        int i = 0;
        while (i < ms.size() && !ms.get(i).getAsJsonObject().get("key").getAsString().equals(q.get("data_key"))) i++;
        JsonObject m = ms.get(i == ms.size() ? 0 : Math.min(i + 1, ms.size() - 1)).getAsJsonObject(), o = new JsonObject();
        if (m.has("game")) {
            o = xlList(List.of(GAMES.get(m.get("game").getAsString()))).get(0).getAsJsonObject();
            o.add("url", o.get("playUrl"));
            o.add("showImg", o.get("imgUrl"));
        }
        for (Map.Entry<String, JsonElement> e : m.entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("showtime", System.currentTimeMillis() / 1000 + m.get("delay").getAsLong());
        JsonObject h = hull(o);
        h.getAsJsonObject("head").add("datakey", m.get("key"));
        return h;
    }

    /** Feedback: error_no 0 and the form kept; 1 for another product line or a description empty or over the limit. */
    private static JsonObject feedback(Map<String, String> q) {
        JsonObject f = data.getAsJsonObject("feedback");
        String d = q.getOrDefault("description", "");
        boolean ok = f.get("product_line").getAsString().equals(q.get("product_line")) && !d.isEmpty()
                && d.length() <= f.get("max_description").getAsInt();
        if (ok) FEEDBACK.add(q);
        JsonObject o = new JsonObject();
        o.addProperty("error_no", ok ? 0 : 1);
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

    /** A tag's games (tagId; most liked first) or a topic's (groupId; in the topic's order). */
    private static List<JsonObject> listData(Map<String, String> q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement t : data.getAsJsonArray("topics"))
            if (t.getAsJsonObject().get("id").getAsString().equals(q.get("groupId")))
                for (JsonElement id : t.getAsJsonObject().getAsJsonArray("games")) l.add(GAMES.get(id.getAsString()));
        for (JsonObject g : sorted(Comparator.comparing(g -> -g.get("likeNum").getAsInt())))
            if (g.getAsJsonArray("tags").contains(new JsonPrimitive(num(q.get("tagId"), -1)))) l.add(g);
        return l;
    }

    /** The games whose names hold the key (case ignored; a blank key holds none), paged by pn/rn. */
    private static JsonElement search(Map<String, String> q) {
        String key = q.containsKey("key") ? q.get("key").trim().toLowerCase() : "";
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : GAMES.values())
            if (!key.isEmpty() && g.get("name").getAsString().toLowerCase().contains(key)) l.add(g);
        return node(obj("pageInfo", obj("search", page(l, q))), q.get("dbg"));
    }

    /** Game page: the game, its screenshots, 5 recommendations (sharing a tag first, then most liked), an ad of its first tag. */
    private static JsonElement info(Map<String, String> q) {
        JsonObject g = GAMES.get(q.get("id"));
        if (g == null) return JsonNull.INSTANCE;
        String id = g.get("id").getAsString();
        JsonArray tags = g.getAsJsonArray("tags"), pics = new JsonArray();
        for (int i = 1; i <= data.get("screenshots").getAsInt(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id + "_" + i);
            p.addProperty("internal_picture", CDN + "img/" + id + "_shot" + i + ".jpg");
            p.addProperty("original_picture", CDN + "img/" + id + "_shot" + i + "_big.jpg");
            pics.add(p);
        }
        List<JsonObject> rec = sorted(Comparator.comparing((JsonObject o) -> shares(o, tags) ? 0 : 1)
                .thenComparing(o -> -o.get("likeNum").getAsInt()));
        rec.remove(g);
        JsonObject page = obj("basicInfo", gsonList(Collections.singletonList(g)).get(0));
        page.add("pictureList", pics);
        page.add("recommendList", gsonList(rec.subList(0, Math.min(5, rec.size()))));
        for (JsonElement e : data.getAsJsonArray("tags"))
            if (tags.size() > 0 && e.getAsJsonObject().get("id").equals(tags.get(0))) {
                JsonObject ad = new JsonObject();
                ad.addProperty("type", "tag");
                ad.addProperty("link", tags.get(0).getAsString());
                ad.add("content", e.getAsJsonObject().get("title"));
                ad.addProperty("image", CDN + "img/tag" + tags.get(0).getAsString() + "_ad.jpg");
                page.add("infoAd", ad);
            }
        return node(obj("pageInfo", page), q.get("dbg"));
    }

    private static boolean shares(JsonObject g, JsonArray tags) {
        for (JsonElement t : g.getAsJsonArray("tags"))
            if (tags.contains(t)) return true;
        return false;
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

    // ---- CDN files: whole (200) or the part a "Range: bytes=from-[to]" asks for (206); a start past the end: 416 ----

    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            ZipEntry e = new ZipEntry(name);
            e.setTime(1451606400000L); // fixed, so every copy of this class serves the same bytes
            z.putNextEntry(e);
            z.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return b.toByteArray();
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, rgb * 2654435);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return b.toByteArray();
    }

    private static void cdn(HttpExchange ex, byte[] file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = file.length - 1, code = 200;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            from = num(r[0], 0);
            to = r[1].isEmpty() ? to : Math.min(num(r[1], to), to);
            code = from < file.length ? 206 : 416;
        }
        CDN_LOG.add(ex.getRequestURI().getPath() + " " + range + " " + code);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (code == 416) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        if (code == 206) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(code, NO_LENGTH.get() ? 0 : to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, to - from + 1);
        }
    }

    /** Any other image under img/ (banners, shots, covers): a tile in a colour of its name with a light disc. */
    private static void image(HttpExchange ex, String name) throws IOException {
        boolean wide = name.matches(".*(_focus|_shot|_ad|topic).*");
        BufferedImage img = new BufferedImage(wide ? 320 : 96, wide ? 160 : 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0x9f9f9f | 0x404040));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(255, 255, 255, 160));
        g.fillOval(img.getWidth() / 2 - 30, img.getHeight() / 2 - 30, 60, 60);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.size());
        try (OutputStream out = ex.getResponseBody()) {
            b.writeTo(out);
        }
    }

    /** Likes by game id, counted from the data file's likeNum: func=1 adds one; the answer is the count. */
    private static synchronized JsonObject click(Map<String, String> q) {
        String id = q.get("id");
        JsonObject g = GAMES.get(id), o = new JsonObject();
        int n = LIKES.getOrDefault(id, g == null ? 0 : g.get("likeNum").getAsInt()) + ("1".equals(q.get("func")) ? 1 : 0);
        LIKES.put(id, n);
        o.addProperty("count", n);
        return o;
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static <T> T shared(String key, T value) {
        return (T) System.getProperties().computeIfAbsent(key, k -> value);
    }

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
