package jp.co.valvilio.reward.rewardsdk.api.listener;

/**
 * Told how a sign-in started by RakutenReward.doSignin ended.
 */
public interface RakutenRewardSigninListener {

    void onRakutenRewardSigninSuccess();

    /**
     * @param errorCode 1001 invalid app code, 1002 offline, 1003 invalid app code before start,
     *                  1004 page load error, 1005 internal SSO not available, 2001 wrong id or
     *                  password, 9999 other
     */
    void onRakutenRewardSigninFailed(int errorCode);
}
