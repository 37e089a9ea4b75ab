/*
 * Handles a failed member info fetch after sign-out by marking the SDK offline, unless the user
 * opted out, and ending the sign-out attempt with failure 1002.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;

class SignoutOfflineCallback implements MemberInfoErrorListener {

    final SignoutAction signoutAction;

    SignoutOfflineCallback(SignoutAction signoutAction) {
        this.signoutAction = signoutAction;
    }

    @Override
    public void onError(int errorCode) {
        if (!RakutenReward.getInstance().isOptedOut()) {
            RewardSdkController.getInstance().setSdkStatus(Status.OFFLINE);
        }
        // The fetch's own error code is not passed on; notifyFailure always receives 1002.
        signoutAction.notifyFailure(1002);
    }
}
