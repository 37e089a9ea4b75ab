package jp.ralvovik.marketcondition;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * HTTP access to the trading server: each service takes its parameters as a JSON object in a POST
 * and answers JSON. The session cookie from the log in is sent with every later call.
 */
public class ServerApi {

    /** Runs server calls off the main thread. */
    protected static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "server-call");
        thread.setDaemon(true);
        return thread;
    });

    /** Hands results back to the main thread. */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String baseUrl;

    private volatile String cookie;

    /** An error answer of the server, or a failed connection (status 0). */
    public static class ServerException extends Exception {
        public final int status;
        public final String errorCode;

        public ServerException(int status, String errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    public ServerApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A service call to send: its path and the parameters posted. */
    public static class RequestBuilder {
        public final String path;
        public final Map<String, Object> params = new HashMap<>();

        public RequestBuilder(String path) {
            this.path = path;
        }
    }

    /** A service's answer. */
    public static class Response {
        private final JSONObject body;

        public Response(JSONObject body) {
            this.body = body;
        }

        public JSONObject getBody() {
            return body;
        }
    }

    /**
     * A sent call. Its answer reaches onSuccess, or its error onError, on the main thread, so
     * handlers set right after send are in place.
     */
    public static class PendingCall {
        private Function<Response, ?> success;
        public Consumer<ServerException> onError;

        public PendingCall onSuccess(Function<Response, ?> handler) {
            success = handler;
            return this;
        }
    }

    public RequestBuilder newRequest(String path) {
        return new RequestBuilder(path);
    }

    public PendingCall send(RequestBuilder req) {
        PendingCall call = new PendingCall();
        EXECUTOR.execute(() -> {
            try {
                Response res = new Response(post(req.path, req.params));
                mainHandler.post(() -> {
                    if (call.success != null) call.success.apply(res);
                });
            } catch (ServerException e) {
                mainHandler.post(() -> {
                    if (call.onError != null) call.onError.accept(e);
                });
            }
        });
        return call;
    }

    /**
     * Posts the parameters to the service path and returns its answer. Blocks: call it off the
     * main thread.
     */
    public JSONObject post(String path, Map<String, Object> params) throws ServerException {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (cookie != null) con.setRequestProperty("Cookie", cookie);
            try (OutputStream out = con.getOutputStream()) {
                out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = con.getResponseCode();
            String setCookie = con.getHeaderField("set-cookie");
            if (setCookie != null) cookie = setCookie.split(";", 2)[0];
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            JSONObject body = new JSONObject(in == null ? "{}" : read(in));
            con.disconnect();
            if (status >= 400) {
                throw new ServerException(status, body.optString("errorCode"), body.optString("errorMessage"));
            }
            return body;
        } catch (IOException | JSONException e) {
            throw new ServerException(0, "CONNECTION", e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
