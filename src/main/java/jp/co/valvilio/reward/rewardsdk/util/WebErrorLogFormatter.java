/*
 * Builds one JSON object for each kind of web load failure and returns it as a string. base puts
 * the shared type, url and SDK version fields, and each format method then adds the failure's own
 * fields. A JSONException from any put is passed on to the caller.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;

/**
 * Formats a web load error as one JSON line for RakutenRewardWebErrorListener.
 */
public class WebErrorLogFormatter {

    /**
     * The type value tells the three formats apart: "error", "resourceerror" or "httperror".
     */
    private static JSONObject base(String type, String url) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("type", type);
        log.put("url", url);
        log.put("sdkversion", RakutenReward.getInstance().getVersion());
        return log;
    }

    public static String formatError(int errorCode, String description, String failingUrl)
            throws JSONException {
        JSONObject log = base("error", failingUrl);
        log.put("errorcode", errorCode);
        log.put("description", description);
        return log.toString();
    }

    public static String formatResourceError(WebResourceRequest request, WebResourceError error)
            throws JSONException {
        JSONObject log = base("resourceerror", request.getUrl().toString());
        log.put("method", request.getMethod());
        log.put("errorcode", error.getErrorCode());
        // getDescription returns a CharSequence. String.valueOf turns it into plain text, or into
        // "null" when it is null.
        log.put("description", String.valueOf(error.getDescription()));
        return log.toString();
    }

    public static String formatHttpError(WebResourceRequest request, WebResourceResponse response)
            throws JSONException {
        JSONObject log = base("httperror", request.getUrl().toString());
        log.put("method", request.getMethod());
        log.put("statuscode", response.getStatusCode());
        // The reason phrase is stored under "description", so all three formats use the same key
        // for their text.
        log.put("description", response.getReasonPhrase());
        return log.toString();
    }
}
