/*
 * Fetches the SSO settings of the sign-in flow and maps the login page URL, error URL, script and
 * internal-SSO flag into a MemberInfo.
 */
package jp.co.valvilio.reward.rewardsdk.network.request;

import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.data.member.MemberInfo;
import jp.co.valvilio.reward.rewardsdk.net.request.ApiRequest;

import org.json.JSONObject;

/**
 * Fetches the SSO parameters of the sign-in flow ("rewardinternalsso") as a MemberInfo.
 */
public class JsonApiRequest extends ApiRequest {

    public JsonApiRequest(String id, ErrorResponseListener errorListener,
                          JsonResponseListener responseListener) {
        super(id, errorListener, responseListener);
    }

    @Override
    public Object parseResponse(JSONObject response) {
        // A missing key gives "" for the strings and false for the flag, so a sparse reply still
        // yields a MemberInfo.
        return new MemberInfo(response.optString("loginPageUrl"), response.optString("loginErrorUrl"),
                response.optString("loginScript"), response.optBoolean("internalSso"));
    }
}
