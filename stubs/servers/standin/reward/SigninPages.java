/*
 * Stands in for the reward service's sign-in pages and the SSO login pages (outside servers),
 * served by RewardStandin: the SSO parameters (sso.json beside this file), the login form and its
 * post checked against users.properties, a session cookie, sign-out and the portal home page.
 */
package standin.reward;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import org.json.JSONObject;

public class SigninPages {

    public static final String SESSION_COOKIE = "rewardsession";

    /** Whether sso.json lets the SDK sign in on the user's behalf (from sso.json at start). */
    public volatile boolean internalSso;

    private final RewardStandin server;
    private final Properties users = new Properties();
    private final JSONObject sso;

    public SigninPages(RewardStandin server) throws Exception {
        this.server = server;
        try (InputStream u = SigninPages.class.getResourceAsStream("users.properties");
             InputStream s = SigninPages.class.getResourceAsStream("sso.json")) {
            users.load(u);
            sso = new JSONObject(new Scanner(s, "UTF-8").useDelimiter("\\A").next());
        }
        internalSso = sso.getBoolean("internalSso");
        server.pages.put("/static/rewardsdk/common/sso.json", (r, v, b) -> RewardStandin.json(
                new JSONObject(sso.toString().replace("{base}", base(r))).put("internalSso", internalSso)));
        server.pages.put("/mission/api/auth/v1/signin", (r, v, b) ->
                redirect(base(r) + (server.isSignedIn(r) ? "/mission" : "/sso/login"), null));
        server.pages.put("/sso/login", (r, v, b) -> r.getMethod() == NanoHTTPD.Method.POST ? login(r)
                : page("Login", "<form id=\"login\" method=\"post\" action=\"/sso/login\">"
                + "<input name=\"u\"><input name=\"p\" type=\"password\"><input type=\"submit\"></form>"));
        server.pages.put("/sso/error", (r, v, b) ->
                page("Login failed", "<p>Wrong id or password.</p><a href=\"/sso/login\">Retry</a>"));
        server.pages.put("/mission/api/auth/v1/signout", (r, v, b) -> {
            server.sessions.remove(r.getCookies().read(SESSION_COOKIE));
            return redirect(base(r) + "/mission",
                    SESSION_COOKIE + "=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Secure");
        });
        server.pages.put("/mission", (r, v, b) -> page("Mission", server.isSignedIn(r)
                ? "<p>" + v.point + " points</p><a href=\"/mission/api/auth/v1/signout\">Sign out</a>"
                : "<p>Not signed in</p><a href=\"/mission/api/auth/v1/signin\">Sign in</a>"));
    }

    /** The form post: a known id and password get a session and the home page, others the error page. */
    private Response login(IHTTPSession request) {
        String id = first(request.getParameters().get("u"));
        String password = first(request.getParameters().get("p"));
        if (id == null || password == null || !password.equals(users.getProperty(id))) {
            return redirect(base(request) + "/sso/error", null);
        }
        String token = UUID.randomUUID().toString();
        server.sessions.add(token);
        return redirect(base(request) + "/mission", SESSION_COOKIE + "=" + token + "; Path=/; Secure");
    }

    private static String base(IHTTPSession request) {
        return "https://" + request.getHeaders().get("host");
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Response redirect(String location, String cookie) {
        Response r = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "");
        r.addHeader("location", location);
        if (cookie != null) {
            // Under another spelling than RewardStandin's "set-cookie" (rpga), which would replace it
            // in NanoHTTPD's header map; a browser reads header names in any case.
            r.addHeader("Set-Cookie", cookie);
        }
        return r;
    }

    private static Response page(String title, String body) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }
}
