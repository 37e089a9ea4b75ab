package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

/**
 * Listener of an ad view: the ad is shown, or it failed with an error code (1001 load failure,
 * 1007 unsupported Android version).
 */
public interface RakutenAdViewListener {

    void didReceiveAd();

    void didFailedToReceiveAd(String message, int errorCode);
}
