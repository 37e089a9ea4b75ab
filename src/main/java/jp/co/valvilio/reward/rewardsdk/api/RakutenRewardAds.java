package jp.co.valvilio.reward.rewardsdk.api;

/**
 * Ad settings of the host app. It holds no app code of its own, so the ad views use the one from
 * the manifest.
 */
public class RakutenRewardAds {

    private RakutenRewardAds() {
    }

    public static String getAppCode() {
        return null;
    }
}
