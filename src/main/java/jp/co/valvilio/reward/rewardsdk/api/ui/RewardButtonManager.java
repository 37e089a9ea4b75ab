package jp.co.valvilio.reward.rewardsdk.api.ui;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;

/**
 * Keeps what a reward button shows: the SDK state and the achievements not yet claimed.
 */
public class RewardButtonManager {

    private static RewardButtonManager instance;

    private Status status = Status.OFFLINE;
    private final List<MissionAchievementData> unclaimed = new ArrayList<MissionAchievementData>();

    public static synchronized RewardButtonManager getInstance() {
        if (instance == null) {
            instance = new RewardButtonManager();
        }
        return instance;
    }

    public void onSDKStateChanged(Status status) {
        this.status = status;
    }

    /**
     * The user's list replaces the unclaimed achievements heard so far.
     */
    public void onUserUpdated(RakutenRewardUser user) {
        unclaimed.clear();
        unclaimed.addAll(user.getAchievementsList());
    }

    public void onUnclaimedAchievement(MissionAchievementData achievement) {
        if (!unclaimed.contains(achievement)) {
            unclaimed.add(achievement);
        }
    }

    /**
     * The badge text: the number of unclaimed achievements while online, "" otherwise.
     */
    public String getBadgeText() {
        return status == Status.ONLINE && !unclaimed.isEmpty() ? String.valueOf(unclaimed.size()) : "";
    }
}
