/*
 * Receives the id of a failed request together with its RequestError.
 */
package jp.co.valvilio.reward.rewardsdk.callback;

import jp.co.valvilio.reward.rewardsdk.exception.RequestError;

public interface ErrorResponseListener {

    void onFailure(String requestId, RequestError error);
}
