/*
 * Reads the "success" flag of a JSON reply as a Boolean for an ApiRequest, yielding false when the
 * flag is missing or cannot be read as a boolean.
 */
package jp.co.valvilio.reward.rewardsdk.network.api.simple;

import jp.co.valvilio.reward.rewardsdk.net.request.ApiRequest;
import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic JSON request that assumes the success response is in the following format:
 * {
 * "success": boolean
 * }
 */
public class BooleanRequest extends ApiRequest {

    public BooleanRequest(String id, ErrorResponseListener errorListener,
                          JsonResponseListener responseListener) {
        super(id, errorListener, responseListener);
    }

    @Override
    public Object parseResponse(JSONObject response) {
        boolean booleanResult = false;
        try {
            booleanResult = response.getBoolean("success");
        } catch (JSONException ignored) {
        }
        // Boxed to a Boolean and never null, so a malformed reply looks the same as an explicit
        // false.
        return booleanResult;
    }
}
