package jp.co.valvilio.reward.rewardsdk.api.listener;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;

/**
 * Implemented by the host app to hear about the SDK state, the user and new achievements.
 */
public interface RakutenRewardListener {

    void onSDKStateChanged(Status status);

    void onUserUpdated(RakutenRewardUser user);

    void onUnclaimedAchievement(MissionAchievementData achievement);
}
