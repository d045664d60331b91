// Stand-in for the Obderen ad servers (ad server, app wall, install tracking, user data/events), served
// by StubServer under /obderen/ (see src/test/resources/com/obderen/config/ObderenConfig.properties):
// answers from obderen.json and the request, and records every request it receives.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObderenServer {
    public static final JsonObject DATA = load();
    /** Every request, oldest first: "path" (after /obderen) then its query or form parameters. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static void handle(HttpExchange ex) throws IOException {
        boolean post = "POST".equals(ex.getRequestMethod());
        // a form post is read in the charset its Content-Type names, else HTTP's default ISO-8859-1
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Charset charset = !post ? StandardCharsets.UTF_8 : type != null && type.toLowerCase().contains("charset=utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        String query = post ? new String(ex.getRequestBody().readAllBytes(), charset) : ex.getRequestURI().getRawQuery();
        Map<String, String> q = new LinkedHashMap<>();
        q.put("path", ex.getRequestURI().getPath().substring("/obderen".length()));
        for (NameValuePair p : URLEncodedUtils.parse(query, charset))
            q.put(p.getName(), p.getValue());
        HITS.add(q);
        String body;
        switch (q.get("path")) {
            case "/v2/getAds.jsp":
                body = ad(q.get("adTypeId"));
                break;
            case "/wall":
                body = wall(q.get("siteId"));
                break;
            case "/v2/installAd.jsp":
            case "/v2/user/event":
            case "/v2/user/data":
                body = "ok";
                break;
            default:
                reply(ex, 404, "not found");
                return;
        }
        reply(ex, 200, body);
    }

    /** The script of the ad booked for the size (adTypeId), or nothing when none is. */
    private static String ad(String adTypeId) {
        JsonElement app = DATA.getAsJsonObject("ads").get(String.valueOf(adTypeId));
        return app == null ? "" : "document.write('" + link(app.getAsString()) + "');";
    }

    /** The wall page: a market link for each app of the data file's wall. */
    private static String wall(String siteId) {
        StringBuilder b = new StringBuilder("<html><head><title>Apps for site " + siteId + "</title></head><body>");
        for (JsonElement app : DATA.getAsJsonArray("wall")) b.append(link(app.getAsString())).append("<br>");
        return b.append("</body></html>").toString();
    }

    private static String link(String app) {
        return "<a href=\"market://details?id=" + app + "\">" + DATA.getAsJsonObject("apps").get(app).getAsString() + "</a>";
    }

    private static JsonObject load() {
        try (FileReader r = new FileReader("stubs/server/stubserver/obderen.json", StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
