package jp.co.valvilio.reward.rewardsdk.api.listener;

/**
 * Told how a sign-out started by RakutenReward.doSignout ended.
 */
public interface RakutenRewardSignoutListener {

    void onRakutenRewardSignoutSuccess();

    /**
     * @param errorCode 1001 invalid app code, 1002 offline, 1003 not signed in or invalid app
     *                  code, 1004 page load error, 9999 other
     */
    void onRakutenRewardSignoutFailed(int errorCode);
}
