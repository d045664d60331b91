// Stand-in for the toolbox's offers and stats servers (an ad service, not rebuilt): answers the
// project and its group pages from toolbox.json for the publishers it knows, takes signed stats
// uploads from them, and records every request for the tests to read back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class ToolboxServer {
    public static final String DATA_FILE = "stubs/server/stubserver/toolbox.json";
    /** Every request, oldest first: its parameters plus "path", "status" and, for uploads, "body". */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static JsonObject data;

    /** Serves the offers paths (/toolbox/) and the stats upload (/orts/rp) on StubServer's server. */
    static void register(HttpServer server) throws IOException {
        data = JsonParser.parseReader(new FileReader(DATA_FILE, StandardCharsets.UTF_8)).getAsJsonObject();
        server.createContext("/toolbox/", ToolboxServer::handle);
        server.createContext("/orts/rp", ToolboxServer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String p : query.split("&")) {
                int i = p.indexOf('=');
                q.put(URLDecoder.decode(p.substring(0, Math.max(i, 0)), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement answer = null;
        if (path.equals("/orts/rp")) q.put("body", body);
        // Only a known publisher (licence and its child) is served.
        JsonObject publishers = data.getAsJsonObject("publishers");
        if (publishers.has(q.get("ls")) && publishers.get(q.get("ls")).getAsString().equals(q.get("child"))) {
            if (path.equals("/orts/rp")) {
                if (sign(body + q.get("ts") + q.get("ls")).equals(q.get("s"))) answer = JsonParser.parseString("\"ok\"");
            } else if (path.equals("/toolbox/project")) {
                answer = project();
            } else if (path.equals("/toolbox/group") && data.getAsJsonObject("groups").has(q.get("gid"))) {
                int ps = q.containsKey("ps") ? Integer.parseInt(q.get("ps")) : data.get("ps").getAsInt();
                answer = group(q.get("gid"), Integer.parseInt(q.get("pn")), ps);
            }
        }
        int status = answer == null ? (path.equals("/toolbox/group") ? 404 : 403) : 200;
        q.put("path", path);
        q.put("status", String.valueOf(status));
        HITS.add(q);
        byte[] b = (answer == null ? "refused" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** The project: each tab with its groups' first pages. */
    private static JsonObject project() {
        JsonObject p = data.getAsJsonObject("project").deepCopy();
        for (JsonElement t : p.getAsJsonArray("tabs")) {
            JsonArray groups = new JsonArray();
            for (JsonElement gid : t.getAsJsonObject().remove("groups").getAsJsonArray())
                groups.add(group(gid.getAsString(), 1, data.get("ps").getAsInt()));
            t.getAsJsonObject().add("grouplist", groups);
        }
        return p;
    }

    /** Group gid with page pn (from 1) of ps apps or banners; logId names group and page. */
    private static JsonObject group(String gid, int pn, int ps) {
        JsonObject g = head(gid);
        JsonArray all = data.getAsJsonObject("groups").getAsJsonObject(gid).getAsJsonArray(g.get("mgType").getAsInt() == 101 ? "banners" : "apps");
        JsonArray list = new JsonArray();
        for (int i = Math.max(pn - 1, 0) * ps; i < Math.min(pn * ps, all.size()); i++) {
            JsonElement e = all.get(i);
            if (e.isJsonObject()) {
                // a banner bound to an app (bindType 22) or to a group (102)
                JsonObject b = e.getAsJsonObject(), o = new JsonObject();
                boolean app = b.has("app");
                o.add("id", b.get("id"));
                o.add("title", b.get("title"));
                o.addProperty("bindType", app ? 22 : 102);
                o.add("bindId", app ? b.get("app") : b.get("group"));
                o.add("bind", app ? app(b.get("app").getAsString()) : head(b.get("group").getAsString()));
                o.add("images", images(4, "banner" + b.get("id")));
                list.add(o);
            } else {
                list.add(app(e.getAsString()));
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("pn", pn);
        page.addProperty("ps", ps);
        page.addProperty("total", all.size());
        page.addProperty("logId", "g" + gid + "p" + pn);
        page.add("list", list);
        g.add("mlistPg", page);
        return g;
    }

    /** A group's own fields, without its list. */
    private static JsonObject head(String gid) {
        JsonObject g = data.getAsJsonObject("groups").getAsJsonObject(gid).deepCopy();
        g.remove("apps");
        g.remove("banners");
        g.addProperty("id", Long.parseLong(gid));
        g.add("images", images(4, "group" + gid));
        return g;
    }

    private static JsonObject app(String id) {
        JsonObject a = data.getAsJsonObject("apps").getAsJsonObject(id).deepCopy();
        a.addProperty("id", Long.parseLong(id));
        a.add("images", images(3, "app" + id));
        return a;
    }

    private static JsonArray images(int type, String name) {
        JsonObject i = new JsonObject();
        i.addProperty("type", type);
        i.addProperty("url", StubServer.CDN + "img/" + name + ".png"); // drawn by StubServer
        JsonArray a = new JsonArray();
        a.add(i);
        return a;
    }

    /** MD5 hex, as the client signs an upload: body, then ts, then licence. */
    public static String sign(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
