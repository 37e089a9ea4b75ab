package jp.co.valvilio.reward.rewardsdk.network.callback.listener;

import jp.co.valvilio.reward.rewardsdk.exception.model.AdSdkError;

/**
 * Told when an ad API request fails.
 */
public interface AdSdkCallback {

    void onAdSDKErrorResponse(String uuid, AdSdkError error);
}
