package jp.co.valvilio.reward.rewardsdk.errorview;

/**
 * Close button of the loading view ErrorView2.
 */
public interface ViewCallbacks {

    void closeLoading();
}
