package jp.co.valvilio.reward.rewardsdk.api.listener;

/**
 * Told when syncMissionData has stored the latest achievements on the user.
 */
public interface RakutenRewardMissionDataListener {

    void updateMissionData();
}
