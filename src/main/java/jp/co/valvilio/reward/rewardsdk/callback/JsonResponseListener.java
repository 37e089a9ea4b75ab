/*
 * Receives a request's parsed JSON reply together with that request's id.
 */
package jp.co.valvilio.reward.rewardsdk.callback;

import org.json.JSONObject;

public interface JsonResponseListener {

    void onResponse(String requestId, JSONObject response);
}
