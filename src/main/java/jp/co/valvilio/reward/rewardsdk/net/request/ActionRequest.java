package jp.co.valvilio.reward.rewardsdk.net.request;

import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.model.result.ActionResult;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;

import org.json.JSONObject;

/**
 * A logged action; it keeps its action code and retry count so a failure can resend it.
 */
public class ActionRequest extends ApiRequest {

    private final MissionDataCallback callback;
    private String actionCode;
    private int retryCount;

    public ActionRequest(String id, JsonResponseListener responseListener, ErrorResponseListener errorListener,
                         MissionDataCallback callback) {
        super(id, errorListener, responseListener);
        this.callback = callback;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        return ActionResult.fromJson(response);
    }

    @Override
    public void onRequestCompleted(ApiResponse response) {
        super.onRequestCompleted(response);
        if (response.getBody() != null && callback != null) {
            callback.rpgclientcallback();
        }
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
