package jp.co.valvilio.reward.rewardsdk.network.api.json;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.exception.model.AdSdkError;
import jp.co.valvilio.reward.rewardsdk.network.api.BaseRequest;
import jp.co.valvilio.reward.rewardsdk.net.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.callback.AdRequestCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.task.HttpRequestTask;

import org.json.JSONObject;

/**
 * Base for JSON endpoints. Subclasses turn the body into a result object, success goes to
 * responseListener and failures go to errorListener.
 */
public abstract class JsonRequest extends BaseRequest implements AdRequestCallback {

    protected AdSdkCallback errorListener;
    protected AdSdkResponseListener responseListener;

    /**
     * constructor of error request(get/post)
     * @param errorListener callback
     */
    public JsonRequest(String uuid, AdSdkCallback errorListener) {
        // Requests built with this constructor have a null responseListener, so onRequestCompleted never
        // delivers a result.
        super(uuid);
        this.errorListener = errorListener;
    }

    /**
     * constructor of get/post request
     * @param listener callback
     * @param errorListener callback
     */
    public JsonRequest(String uuid, AdSdkResponseListener listener, AdSdkCallback errorListener) {
        this(uuid, errorListener);
        this.responseListener = listener;
    }

    public abstract Object parseResponse(JSONObject jObj);

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {
        notifyError(errorCode, errorMessage);
    }

    /**
     * execute http request
     *
     * @param url       api url
     * @param method    post or get
     * @param headerMap header param
     */
    public void send(String url, HttpMethod method, Map<String, String> headerMap) {

        try {
            URL requestUrl = new URL(url);
            HttpRequestTask client = new HttpRequestTask(requestUrl, method, headerMap, this);

            // Uses the shared thread pool so this request does not queue behind other AsyncTasks
            // on the default serial executor.
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (MalformedURLException e) {
            // A malformed URL is only logged and neither listener is called.
            Log.w("AdSDKHttpClient", "URL style is wrong");
        }
    }

    /**
     * execute http request
     *
     * @param url         api url
     * @param method      post or get
     * @param headerMap   header param
     * @param requestBody param
     */
    public void send(String url, HttpMethod method, Map<String, String> headerMap, String requestBody) {

        try {
            URL requestUrl = new URL(url);
            HttpRequestTask client = new HttpRequestTask(requestUrl, method, headerMap, requestBody, this);

            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (MalformedURLException e) {
            Log.w("AdSDKHttpClient", "URL style is wrong");
        }
    }

    @Override
    public void onRequestCompleted(ApiResponse response) {
        Object result = parseResponse(response.getBody());

        // A null parse result is dropped silently. Clearing the listener afterwards means each
        // request delivers at most one response.
        if (result != null && responseListener != null) {
            responseListener.onAdSDKResponse(getUuid(), result);
            responseListener = null;
        }
    }

    @Override
    public void notifyError(int errorCode, String errorMessage) {
        if (errorListener != null) {
            errorListener.onAdSDKErrorResponse(getUuid(), new AdSdkError(errorMessage));
        }
        // Cleared even when already null, so each request reports at most one error.
        errorListener = null;
    }
}
