package jp.co.valvilio.reward.rewardsdk.api;

/**
 * Ad settings of the host app. An app code set here is used by the ad views in place of the one
 * from the manifest.
 */
public class RakutenRewardAds {

    private static String appCode;

    private RakutenRewardAds() {
    }

    public static String getAppCode() {
        return appCode;
    }

    public static void setAppCode(String appCode) {
        RakutenRewardAds.appCode = appCode;
    }
}
