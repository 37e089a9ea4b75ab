package jp.co.valvilio.reward.rewardsdk.ui.pager;

/**
 * Hears the buttons of {@link TutorialView}.
 */
public interface FloatingViewListener {

    /**
     * The close button was tapped.
     */
    void closeFloatingView();

    /**
     * The sign-in button was tapped.
     */
    void onSignInClick();
}
