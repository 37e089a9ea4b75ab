package jp.co.valvilio.reward.rewardsdk.net.request;

import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.api.simple.BooleanRequest;

/**
 * Reports that the SDK presented the UI of a mission; the reply is a success flag.
 */
public class PresentUiRequest extends BooleanRequest {

    public PresentUiRequest(String id, JsonResponseListener responseListener, ErrorResponseListener errorListener) {
        super(id, errorListener, responseListener);
    }
}
