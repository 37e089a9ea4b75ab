/*
 * Member info success callback that opens the portal through the SDK controller once member info
 * has been fetched.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;

class OpenPortalCallback implements MissionDataCallback {
    @Override
    public void rpgclientcallback() {
        RewardSdkController.getInstance().openPortal();
    }
}
