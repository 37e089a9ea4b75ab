package standin.trading;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stands in for the FX trading server (condor-server-ws) of the FX app: services under
 * /condor-server-ws/services/, each a POST of a JSON object answered with JSON, served from its own
 * data file trading-data.json. Log in opens a session (cookie) with the data's business date; every
 * other service needs that session.
 * A service is one entry of the route table: route("name/method", handler).
 */
public class TradingServer extends NanoHTTPD {

    public static final String PREFIX = "/condor-server-ws/services/";

    /** One service: the request's JSON and the server's data give the answer. */
    public interface Handler {
        JSONObject handle(JSONObject request) throws JSONException, ServiceError;
    }

    /** An error answer: HTTP status, error code and message. */
    public static class ServiceError extends Exception {
        final int status;
        final String code;

        public ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** The data file, changed in place by the services. */
    public final JSONObject data;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public TradingServer() throws IOException, JSONException {
        super("127.0.0.1", 0);
        try (InputStream in = TradingServer.class.getResourceAsStream("trading-data.json")) {
            data = new JSONObject(read(in));
        }
        route("loginService/login", req -> new JSONObject().put("businessDate", data.getString("businessDate")));
        route("symbolService/getSymbols", req -> new JSONObject().put("symbols", data.getJSONArray("symbols")));
        SwapLogService.register(this);
        OrderService.register(this);
    }

    public void route(String service, Handler handler) {
        routes.put(service, handler);
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String startServer() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Handler handler = uri.startsWith(PREFIX) ? routes.get(uri.substring(PREFIX.length())) : null;
        try {
            if (handler == null || session.getMethod() != Method.POST) {
                throw new ServiceError(404, "NOT_FOUND", "サービスがありません: " + uri);
            }
            String cookie = session.getCookies().read("SESSION");
            boolean login = uri.endsWith("loginService/login");
            if (!login && (cookie == null || !sessions.contains(cookie))) {
                throw new ServiceError(401, "NOT_LOGGED_IN", "ログインしていません。");
            }
            long length = Long.parseLong(session.getHeaders().getOrDefault("content-length", "0"));
            byte[] body = new byte[(int) length];
            int off = 0;
            while (off < length) off += session.getInputStream().read(body, off, (int) length - off);
            JSONObject request = new JSONObject(length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
            JSONObject result;
            synchronized (data) {
                result = handler.handle(request);
            }
            Response res = json(Response.Status.OK, result);
            if (login) {
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                res.addHeader("set-cookie", "SESSION=" + id + "; Path=/");
            }
            return res;
        } catch (ServiceError e) {
            return error(e.status, e.code, e.getMessage());
        } catch (JSONException | IOException | RuntimeException e) {
            return error(400, "BAD_REQUEST", e.toString());
        }
    }

    private static Response error(int status, String code, String message) {
        try {
            Response.IStatus st = Response.Status.lookup(status);
            return json(st, new JSONObject().put("errorCode", code).put("errorMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response json(Response.IStatus status, JSONObject body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
