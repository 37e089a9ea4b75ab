/*
 * Lets the owner of an ErrorView decide what retry and close do.
 */
package jp.co.valvilio.reward.rewardsdk.errorview;

/**
 * Buttons of ErrorView.
 */
public interface ErrorViewCallback {

    void retryClick();

    void closeErrorView();
}
