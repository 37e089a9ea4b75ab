/*
 * Fetches member info. Parsing a response also updates the global client-error switch in
 * RewardConfiguration. After a successful reply, the mission callback runs once the base class has
 * stored cookies and notified the response listener. A failure is reported twice: first to the
 * generic error listener, then as a bare status code to the member info error listener.
 */
package jp.co.valvilio.reward.rewardsdk.net.request;

import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;

import org.json.JSONObject;

/**
 * Member info: gives the user (and the server's client-error switch). The callback runs after the
 * response listener has applied the user; the error listener hears the status code of a failure.
 */
public class MemberInfoRequest extends ApiRequest {

    private final MissionDataCallback callback;
    private final MemberInfoErrorListener memberInfoErrorListener;

    public MemberInfoRequest(String id, JsonResponseListener responseListener, ErrorResponseListener errorListener,
                             MissionDataCallback callback, MemberInfoErrorListener memberInfoErrorListener) {
        super(id, errorListener, responseListener);
        this.callback = callback;
        this.memberInfoErrorListener = memberInfoErrorListener;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        // If the key is missing, optBoolean gives false, so the global switch is turned off, not
        // left unchanged. This setting happens each time a response is parsed.
        RewardConfiguration.getInstance().setClienterror(response.optBoolean("clientError"));
        return RakutenRewardUser.fromJson(response);
    }

    @Override
    public void onRequestCompleted(ApiResponse response) {
        // The base call comes first, so cookies are stored and the user is applied before the
        // callback runs.
        super.onRequestCompleted(response);
        // A null body means the base class already reported a failure, so the callback is skipped.
        if (response.getBody() != null && callback != null) {
            callback.rpgclientcallback();
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {
        // The code the listener receives depends on the failure: 0 for a malformed URL, 200 for a
        // body that is not JSON, or whatever the HTTP task reports.
        super.onRequestFailed(errorCode, errorMessage);
        if (memberInfoErrorListener != null) {
            memberInfoErrorListener.onError(errorCode);
        }
    }
}
