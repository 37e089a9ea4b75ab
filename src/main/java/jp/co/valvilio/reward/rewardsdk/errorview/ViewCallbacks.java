package jp.co.valvilio.reward.rewardsdk.errorview;

/**
 * Close button of LoadingView.
 */
public interface ViewCallbacks {

    void closeLoading();
}
