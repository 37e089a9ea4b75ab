/*
 * Member info success callback that does nothing when it is invoked.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;

class NoOpPortalCallback implements MissionDataCallback {
    @Override
    public void rpgclientcallback() {
    }
}
