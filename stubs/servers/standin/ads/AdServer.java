/*
 * Stand-in for the reward ad API (an outside server): the layout info of an app code, size and
 * location from layouts.txt (type, size, ad page URL, parameters), impressions and clicks counted
 * per location, the ad page (its image and its click links) and the image ad.png. HTTPS on
 * 127.0.0.1 with the stand-ins' test certificate (standin.StandinTls).
 */
package standin.ads;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;

import standin.StandinTls;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer extends NanoHTTPD {

    public static final String SDK_BROWSER = "rakuten-reward-adsdk-sdkbrowser://sdkbrowser:";
    public static final String EXTERNAL = "rakuten-reward-adsdk-external://sdkbrowser:";

    private final List<String[]> layouts = new ArrayList<>();
    private final byte[] image;
    private final Map<String, AtomicInteger> impressions = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<>();
    /** The path of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServer() {
        super("127.0.0.1", 0);
        try (InputStream l = AdServer.class.getResourceAsStream("layouts.txt");
             InputStream i = AdServer.class.getResourceAsStream("ad.png")) {
            for (String line : new String(l.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    layouts.add(line.trim().split("\\s+"));
                }
            }
            image = i.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AdServer shared;

    /**
     * The stand-in of this class loader, started once; it sets the "rewardadapihost" property (read
     * when the SDK's AppConfig first loads). The reward stand-in starts it with itself.
     */
    public static synchronized AdServer shared() throws Exception {
        if (shared == null) {
            shared = new AdServer();
            shared.makeSecure(StandinTls.serverSocketFactory(), null);
            shared.start(SOCKET_READ_TIMEOUT, true);
            System.setProperty("rewardadapihost", shared.base());
            StandinTls.trust();
        }
        return shared;
    }

    /** https://127.0.0.1:port */
    public String base() {
        return "https://127.0.0.1:" + getListeningPort();
    }

    public int impressions(String locationId) {
        return count(impressions, locationId);
    }

    public int clicks(String locationId) {
        return count(clicks, locationId);
    }

    private static int count(Map<String, AtomicInteger> counts, String locationId) {
        AtomicInteger n = counts.get(locationId);
        return n == null ? 0 : n.get();
    }

    private boolean knownApp(String appCode) {
        for (String[] layout : layouts) {
            if (layout[0].equals(appCode)) {
                return true;
            }
        }
        return false;
    }

    private String[] layout(String appCode, String size, String locationId) {
        for (String[] layout : layouts) {
            if (layout[0].equals(appCode) && layout[1].equals(size) && layout[2].equals(locationId)) {
                return layout;
            }
        }
        return null;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        requests.add(path);
        Map<String, String> query = session.getParms();
        String base = base();
        try {
            if (path.equals("/api/ad/sdk/layouts")) {
                if (!knownApp(query.get("appCode"))) {
                    return json(Response.Status.BAD_REQUEST, new JSONObject().put("success", false));
                }
                String[] layout = layout(query.get("appCode"), query.get("size"), query.get("locationId"));
                if (layout == null) {
                    return json(Response.Status.NOT_FOUND, new JSONObject().put("success", false));
                }
                JSONObject params = new JSONObject();
                for (String pair : layout[5].split("&")) {
                    String[] nv = pair.split("=", 2);
                    params.put(nv[0], nv[1]);
                }
                JSONObject content = new JSONObject().put("typeId", Integer.parseInt(layout[3]))
                        .put("size", layout[1]).put("url", base + "/ad/page/" + layout[4]).put("params", params);
                return json(Response.Status.OK, new JSONObject().put("success", true).put("content", content));
            }
            if (path.equals("/api/ad/sdk/impressions") || path.equals("/api/ad/sdk/clicks")) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                JSONObject body = new JSONObject(files.get("postData"));
                if (!knownApp(query.get("appCode")) || body.isNull("locationId")) {
                    return json(Response.Status.BAD_REQUEST, new JSONObject().put("success", false));
                }
                Map<String, AtomicInteger> counts = path.endsWith("impressions") ? impressions : clicks;
                counts.computeIfAbsent(body.getString("locationId"), k -> new AtomicInteger()).incrementAndGet();
                return json(Response.Status.OK, new JSONObject().put("success", true));
            }
            if (path.startsWith("/ad/page/")) {
                // The page needs the app code and location the SDK adds; without them it is a 400.
                if (!knownApp(query.get("appCode")) || query.get("locationId") == null) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", "<p>bad request</p>");
                }
                String name = path.substring("/ad/page/".length());
                String html = "<html><body>"
                        + "<a href=\"" + SDK_BROWSER + base + "/landing/" + name + "\"><img src=\"/ad/ad.png\"></a>"
                        + "<a href=\"" + EXTERNAL + base + "/landing/" + name + "?campaign=" + query.get("campaign") + "\">more</a>"
                        + "<a href=\"mailto:ads@127.0.0.1?subject=" + name + "\">contact</a>"
                        + "</body></html>";
                return newFixedLengthResponse(Response.Status.OK, "text/html", html);
            }
            if (path.startsWith("/landing/")) {
                return newFixedLengthResponse(Response.Status.OK, "text/html",
                        "<html><body>" + path.substring("/landing/".length()) + "</body></html>");
            }
            if (path.equals("/ad/ad.png")) {
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(image), image.length);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private static Response json(Response.Status status, JSONObject body) {
        return newFixedLengthResponse(status, "application/json", body.toString());
    }
}
