/*
 * Sends a JSON API request on a background thread, attaching the WebView cookies of the target
 * origin. Cookies from the response are written back before the body is looked at. The JSON body
 * is delivered to the response listener under the request's id. Any failure goes to the error
 * listener as a RequestError: a malformed URL, a body that is not a JSON object, or an error
 * reported by the task. Subclasses define parseResponse and may extend the two callbacks, calling
 * the base callback first.
 */
package jp.co.valvilio.reward.rewardsdk.net.request;

import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.callback.AdRequestCallback;
import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.exception.RequestError;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.task.HttpRequestTask;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;

import org.json.JSONObject;

/**
 * A JSON request to the reward API, known to its listeners by its id. It sends the WebView
 * cookies of the target host and stores the cookies of the response there, so API calls and
 * pages share one session.
 */
public abstract class ApiRequest implements AdRequestCallback {

    /**
     * The key that both listeners receive, so callers can match a reply to the request that
     * produced it.
     */
    private final String id;
    private final ErrorResponseListener errorListener;
    private final JsonResponseListener responseListener;

    public ApiRequest(String id, ErrorResponseListener errorListener, JsonResponseListener responseListener) {
        this.id = id;
        this.errorListener = errorListener;
        this.responseListener = responseListener;
    }

    public String getId() {
        return id;
    }

    /**
     * Turns the JSON body of a successful response into the request's result object.
     */
    public abstract Object parseResponse(JSONObject response);

    /**
     * Uses the SDK's default API headers and sends no body.
     */
    public void send(String url, HttpMethod method) {
        send(url, method, ApiHeaders.getHeaders());
    }

    public void send(String url, HttpMethod method, Map<String, String> headers) {
        send(url, method, headers, null);
    }

    public void send(String url, HttpMethod method, Map<String, String> headers, String body) {
        // Works on a copy, so adding the Cookie header never changes the caller's map.
        Map<String, String> allHeaders = new HashMap<String, String>(headers);
        try {
            URL requestUrl = new URL(url);
            // Cookies are looked up by origin (scheme and authority), not by the full URL.
            String cookies = CookieHelper.getCookieLine(origin(requestUrl));
            if (cookies != null && !cookies.isEmpty()) {
                allHeaders.put("Cookie", cookies);
            }
            // The request runs on the shared thread pool, so several requests can be in flight at
            // once and their replies may arrive in any order.
            new HttpRequestTask(requestUrl, method, allHeaders, body, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (MalformedURLException e) {
            // A malformed URL is reported at once, with code 0, before any task is started.
            onRequestFailed(0, "URL style is wrong");
        }
    }

    private static String origin(URL url) {
        return url.getProtocol() + "://" + url.getAuthority();
    }

    @Override
    public void onRequestCompleted(ApiResponse response) {
        // Cookies are stored even when the body turns out not to be JSON, so the session still
        // advances in that case.
        if (response.getCookies() != null) {
            for (String cookie : response.getCookies()) {
                CookieHelper.setCookie(origin(response.getUrl()), cookie);
            }
        }
        if (response.getBody() == null) {
            // The HTTP exchange succeeded here but the body was not a JSON object, so the failure
            // is reported with code 200.
            onRequestFailed(200, "Response is not JSON");
        } else if (responseListener != null) {
            // The listener gets the raw JSON object; parseResponse is not called on this path.
            responseListener.onResponse(id, response.getBody());
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {
        // With no error listener, the failure is dropped without any report.
        if (errorListener != null) {
            errorListener.onFailure(id, new RequestError(errorMessage));
        }
    }
}
