package jp.co.valvilio.reward.rewardsdk.callback;

import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;

/**
 * Receives the outcome of an HttpRequestTask on the main thread.
 */
public interface AdRequestCallback {

    void onRequestCompleted(ApiResponse response);

    /**
     * errorCode is 400 for a bad request; other failures use 200.
     */
    void onRequestFailed(int errorCode, String errorMessage);
}
