package jp.co.valvilio.reward.rewardsdk.banner;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

/**
 * Hears the controls of the achievement overlays.
 */
public interface BannerListener {

    /**
     * The acquire control was tapped for this achievement.
     */
    void claimMission(MissionAchievementData data);

    /**
     * An overlay was closed by the user, so no overlay shows any more.
     */
    void clearViews();
}
