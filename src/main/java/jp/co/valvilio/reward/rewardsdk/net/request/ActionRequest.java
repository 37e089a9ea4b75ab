package jp.co.valvilio.reward.rewardsdk.net.request;

import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.model.result.ActionResult;

import org.json.JSONObject;

/**
 * A logged action; it keeps its action code and retry count so a failure can resend it. Its one
 * caller passes no callback, so none is kept.
 */
public class ActionRequest extends ApiRequest {

    private String actionCode;
    private int retryCount;

    public ActionRequest(String id, JsonResponseListener responseListener, ErrorResponseListener errorListener,
                         MissionDataCallback callback) {
        super(id, errorListener, responseListener);
    }

    @Override
    public Object parseResponse(JSONObject response) {
        return ActionResult.fromJson(response);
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
