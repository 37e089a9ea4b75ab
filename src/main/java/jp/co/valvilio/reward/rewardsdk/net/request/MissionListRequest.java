/*
 * Fetches the member's mission achievements, parses them into an AchievementsResult, and fires the
 * mission callback after a successful reply.
 */
package jp.co.valvilio.reward.rewardsdk.net.request;

import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.model.result.AchievementsResult;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;

import org.json.JSONObject;

/**
 * Mission list: gives the member's achievements; the callback runs after they are applied.
 */
public class MissionListRequest extends ApiRequest {

    private final MissionDataCallback callback;

    public MissionListRequest(String id, JsonResponseListener responseListener, ErrorResponseListener errorListener,
                              MissionDataCallback callback) {
        super(id, errorListener, responseListener);
        this.callback = callback;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        return AchievementsResult.fromJson(response);
    }

    @Override
    public void onRequestCompleted(ApiResponse response) {
        // The base class stores cookies and notifies the response listener before the callback
        // runs.
        super.onRequestCompleted(response);
        // The callback is skipped when the body was not JSON, because the base class has already
        // sent that case to the error listener.
        if (response.getBody() != null && callback != null) {
            callback.rpgclientcallback();
        }
    }
}
