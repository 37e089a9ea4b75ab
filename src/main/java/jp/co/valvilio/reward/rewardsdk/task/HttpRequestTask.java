/*
 * Performs one HTTP request on a background thread and reports the outcome to an AdRequestCallback
 * on the main thread. doInBackground opens the connection through HttpConnectionHelper, applies
 * method, timeouts and headers, and writes the body for POST. It returns the response text, an
 * empty string for 400, or null for anything else, and records the set-cookie values in the
 * cookies field. onPostExecute turns those three outcomes into onRequestFailed or
 * onRequestCompleted with an ApiResponse, then drops the callback.
 */
package jp.co.valvilio.reward.rewardsdk.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.callback.AdRequestCallback;
import jp.co.valvilio.reward.rewardsdk.net.HttpConnectionHelper;
import jp.co.valvilio.reward.rewardsdk.net.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;

public class HttpRequestTask extends AsyncTask<Object, Object, String> {

    private Map<String, String> headers;
    private HttpMethod method;
    private URL url;
    private AdRequestCallback callback;
    /**
     * Only sent for POST; other methods ignore it.
     */
    private String body;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute; stays null unless
     * a successful response's header map holds the key set-cookie.
     */
    private List<String> cookies;

    // The cookie handler in place before any request. Each request puts it back when it ends, also
    // on failure, so overlapping or failed requests leave no accept-all handler installed.
    private static final CookieHandler DEFAULT_COOKIE_HANDLER = CookieHandler.getDefault();

    /**
     * Delegates to the three-argument constructor; headers may be null, meaning no extra request
     * headers.
     */
    public HttpRequestTask(URL url, HttpMethod method, Map<String, String> headers,
                           AdRequestCallback callback) {

        this(url, method, callback);

        this.headers = headers;
    }

    public HttpRequestTask(URL url, HttpMethod method,
                           Map<String, String> headers, String body,
                           AdRequestCallback callback) {

        this(url, method, headers, callback);

        this.body = body;
    }

    /**
     * Base constructor; headers and body stay null unless a longer overload sets them.
     */
    public HttpRequestTask(URL url, HttpMethod method, AdRequestCallback callback) {
        this.callback = callback;
        this.method = method;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Reads an error stream to its end and discards the bytes; the loop stops when read returns -1
     * or 0.
     */
    private static void drainStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8096];
        while (inputStream.read(buffer) > 0) {
            // Do nothing
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        HttpURLConnection c = null;
        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            // install a handler that accepts all cookies for this request
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieManager.setDefault(cookieManager);

            // Returning null here still runs the finally block, so the cookie handler is reset
            // even when no connection was opened.
            c = HttpConnectionHelper.openConnection(url);
            if (c == null) {
                return null;
            }

            c.setRequestMethod(method.getMethodName());
            // 8000 ms for both connect and read; a timeout surfaces as an IOException and so as a
            // null result.
            c.setReadTimeout(8000);
            c.setConnectTimeout(8000);
            c.setRequestProperty("Connection", "close");

            if (headers != null) {
                for (Map.Entry<String, String> pair : headers.entrySet()) {
                    c.setRequestProperty(pair.getKey(), pair.getValue());
                }
            }

            // For POST, getOutputStream connects implicitly, so connect is only called on the
            // other branch; a POST with a null body connects at getResponseCode instead.
            if (method == HttpMethod.POST) {
                c.setDoOutput(true);

                if (body != null) {
                    os = c.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    os.write(body.getBytes());
                    os.flush();
                }

            } else {
                c.connect();
            }

            int status = c.getResponseCode();

            // Only 200 counts as success; for example 201 or 204 fall into the final branch and
            // return null, the same as 500.
            if (status == HttpURLConnection.HTTP_OK) {
                is = c.getInputStream();

            } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                // Drain the error body; an empty result marks a bad request
                is = c.getErrorStream();
                if (is != null) {
                    drainStream(is);
                }
                return "";
            } else {
                is = c.getErrorStream();
                if (is != null) {
                    drainStream(is);
                }
                return null;
            }

            byte[] byteBuffer = new byte[8096];
            bos = new ByteArrayOutputStream();
            int length;
            // Copies the body 8096 bytes at a time until read returns -1.
            while ((length = is.read(byteBuffer)) > 0) {
                bos.write(byteBuffer, 0, length);
            }

            Map<String, List<String>> headerFields = c.getHeaderFields();
            cookies = headerFields.get("set-cookie");

            // An empty 200 body also yields an empty string here, so onPostExecute reports it
            // through the 400 path.
            return new String(bos.toByteArray());

        } catch (IOException ioe) {
            return null;
        } catch (Exception e) {
            // Non-IO exceptions thrown by the connection calls are logged and mapped to null, the
            // same as IO failures.
            Log.w("RakutenRewardSDK", "Unknown exception");
            return null;

        } finally {
            CookieManager.setDefault(DEFAULT_COOKIE_HANDLER);
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ignored) {

            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {

            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {

            }

            if (c != null) {
                // disconnect runs last, after all streams are closed.
                c.disconnect();
            }
        }
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Every null result maps to code 200 with "Connection failed", whatever the HTTP status
        // was; for example, a 500 response returns null above and arrives here as 200.
        if (result == null) {
            if (callback != null) {
                callback.onRequestFailed(200, "Connection failed");
            }
        } else {
            if (result.isEmpty() && callback != null) {
                callback.onRequestFailed(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
            } else if (callback != null) {
                ApiResponse response = new ApiResponse();
                response.setCookies(cookies);
                response.setUrl(url);
                response.setBody(result);

                callback.onRequestCompleted(response);
            }
        }

        // Clearing the field after delivery means the task no longer holds the callback once the
        // outcome is reported.
        callback = null;
    }
}
