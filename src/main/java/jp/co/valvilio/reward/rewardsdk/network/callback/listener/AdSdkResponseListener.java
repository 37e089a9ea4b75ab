package jp.co.valvilio.reward.rewardsdk.network.callback.listener;

/**
 * Told the result object that a request parsed from its answer.
 */
public interface AdSdkResponseListener {

    void onAdSDKResponse(String uuid, Object response);
}
