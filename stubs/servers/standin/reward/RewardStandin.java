/*
 * Stands in for the reward API server (the "rewardhost" of the SDK) on 127.0.0.1 over HTTPS:
 * member info, actions with the mission rules of missions.json (beside this file), the
 * achievement list, claim, presentui and client-error reports. Visitors are told apart by the
 * rpga cookie it sets; the app code comes from the appCode cookie and must be one of "apps"
 * (HTTP 400 otherwise). A member is signed in while a cookie of the request holds a value in
 * sessions. More pages (sign-in, sign-out, home) are added to pages by path.
 */
package standin.reward;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;
import org.json.JSONArray;
import org.json.JSONObject;
import standin.StandinTls;

public class RewardStandin extends NanoHTTPD {

    /** A page or API call: gets the request, its visitor and its body ("" for none). */
    public interface Page {
        Response serve(IHTTPSession session, Visitor visitor, String body) throws Exception;
    }

    /** One device (rpga cookie): points, action counts and unclaimed achievements. */
    public static class Visitor {
        public int point;
        final Map<String, Integer> counts = new HashMap<>();
        final List<JSONObject> achievements = new CopyOnWriteArrayList<>();
    }

    public final Map<String, Page> pages = new ConcurrentHashMap<>();
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** "METHOD path body" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> clientErrors = new CopyOnWriteArrayList<>();
    /** While true every request gets 503, as during maintenance. */
    public volatile boolean maintenance;

    private final Map<String, Visitor> visitors = new ConcurrentHashMap<>();
    private final JSONObject data;
    /** The sign-in, sign-out and home pages. */
    public final SigninPages signin;

    public RewardStandin() throws Exception {
        super("127.0.0.1", 0);
        try (InputStream in = RewardStandin.class.getResourceAsStream("missions.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        makeSecure(StandinTls.serverSocketFactory(), null);
        String api = "/mission/api/";
        pages.put(api + "sdkmember/v1/memberinfo", (s, v, b) -> json(member(s, v)));
        pages.put(api + "sdkmission/v1/actions", this::action);
        pages.put(api + "sdkmission/v1/basicinfo", (s, v, b) -> json(new JSONObject().put("achievements", new JSONArray(v.achievements))));
        pages.put(api + "sdkmission/v1/claim-point", this::claim);
        pages.put(api + "sdkreport/v1/presentui", (s, v, b) -> json(new JSONObject().put("success", mission(new JSONObject(b).optString("actionCode")) != null)));
        pages.put(api + "sdklogs/v1/clienterror", (s, v, b) -> {
            clientErrors.add(b);
            return json(new JSONObject().put("success", true));
        });
        signin = new SigninPages(this);
    }

    private static RewardStandin shared;

    /**
     * The stand-in of this class loader, started once; it sets the "rewardhost" property (read when
     * the SDK's AppConfig first loads) and makes HTTPS connections trust it.
     */
    public static synchronized RewardStandin shared() throws Exception {
        if (shared == null) {
            shared = new RewardStandin();
            System.setProperty("rewardhost", shared.begin());
            standin.ads.AdServer.shared(); // sets "rewardadapihost" before AppConfig loads too
            StandinTls.trust();
        }
        return shared;
    }

    /** Starts on a free port and returns the host for the SDK's "rewardhost" property. */
    public String begin() throws Exception {
        start(SOCKET_READ_TIMEOUT, true);
        return "https://127.0.0.1:" + getListeningPort();
    }

    public boolean isSignedIn(IHTTPSession session) {
        for (String cookie : cookieValues(session).values()) {
            if (sessions.contains(cookie)) {
                return true;
            }
        }
        return false;
    }

    public static Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String body = files.containsKey("postData") ? files.get("postData") : "";
            requests.add(session.getMethod() + " " + path + " " + body);
            if (maintenance) {
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", "maintenance");
            }
            Page page = pages.get(path);
            for (String prefix = path; page == null && prefix.lastIndexOf('/') > 0; ) {
                prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                page = pages.get(prefix);
            }
            if (page == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
            }
            if (path.startsWith("/mission/api/") && !knownApp(cookieValues(session).get("appCode"))) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "unknown app code");
            }
            String rpga = cookieValues(session).get("rpga");
            Visitor visitor = rpga == null ? null : visitors.get(rpga);
            if (visitor == null) {
                rpga = UUID.randomUUID().toString();
                visitor = new Visitor();
                visitors.put(rpga, visitor);
            }
            Response response = page.serve(session, visitor, body);
            response.addHeader("set-cookie", "rpga=" + rpga + "; Path=/; Secure");
            return response;
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> cookieValues(IHTTPSession session) {
        Map<String, String> values = new HashMap<>();
        String header = session.getHeaders().get("cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            try {
                values.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private boolean knownApp(String appCode) throws Exception {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getString(i).equals(appCode)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject member(IHTTPSession session, Visitor visitor) throws Exception {
        return new JSONObject().put("signin", isSignedIn(session)).put("point", visitor.point)
                .put("clientError", data.optBoolean("clientError"));
    }

    private JSONObject mission(String missionId) throws Exception {
        JSONArray missions = data.getJSONArray("missions");
        for (int i = 0; i < missions.length(); i++) {
            if (missions.getJSONObject(i).getString("missionId").equals(missionId)) {
                return missions.getJSONObject(i);
            }
        }
        return null;
    }

    /** Counts the action; every "times"-th one of a mission's action code achieves the mission. */
    private Response action(IHTTPSession session, Visitor visitor, String body) throws Exception {
        String code = new JSONObject(body).getString("actionCode");
        int count = visitor.counts.merge(code, 1, Integer::sum);
        JSONObject reply = new JSONObject();
        JSONArray missions = data.getJSONArray("missions");
        for (int i = 0; i < missions.length(); i++) {
            JSONObject mission = missions.getJSONObject(i);
            if (mission.getString("actionCode").equals(code) && count % mission.getInt("times") == 0) {
                JSONObject achievement = new JSONObject(mission.toString())
                        .put("achievementKey", mission.getString("missionId") + "-" + count)
                        .put("achievedDate", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
                visitor.achievements.add(achievement);
                reply.put("achievement", achievement);
            }
        }
        return json(reply.put("user", member(session, visitor)));
    }

    /** .../claim-point/{achievementKey}/{date}: a signed-in member gets the achievement's points. */
    private Response claim(IHTTPSession session, Visitor visitor, String body) throws Exception {
        String key = session.getUri().replaceFirst(".*/claim-point/", "").split("/")[0];
        boolean claimed = false;
        for (JSONObject achievement : new ArrayList<>(visitor.achievements)) {
            if (isSignedIn(session) && achievement.getString("achievementKey").equals(key)) {
                visitor.achievements.remove(achievement);
                visitor.point += achievement.getInt("point");
                claimed = true;
            }
        }
        return json(new JSONObject().put("success", claimed).put("user", member(session, visitor)));
    }
}
