/*
 * Handles a failed member info fetch after sign-in by marking the SDK offline, unless the user
 * opted out, and ending the sign-in attempt with failure 1002.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;

class SigninOfflineCallback implements MemberInfoErrorListener {

    final SigninAction signinAction;

    SigninOfflineCallback(SigninAction signinAction) {
        this.signinAction = signinAction;
    }

    @Override
    public void onError(int errorCode) {
        if (!RakutenReward.getInstance().isOptedOut()) {
            RewardSdkController.getInstance().setSdkStatus(Status.OFFLINE);
        }
        // The fetch's own error code is not passed on; notifyFailure always receives 1002.
        signinAction.notifyFailure(1002);
    }
}
