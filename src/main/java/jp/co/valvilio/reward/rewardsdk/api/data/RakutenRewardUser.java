package jp.co.valvilio.reward.rewardsdk.api.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The reward member as last reported by the server: signed in or not, points, and the
 * achievements still to claim.
 */
public class RakutenRewardUser {

    private boolean signin;
    private int point;
    private List<MissionAchievementData> achievementsList = new ArrayList<MissionAchievementData>();

    /**
     * Reads a member of the reward API: signin and point.
     */
    public static RakutenRewardUser fromJson(JSONObject json) {
        RakutenRewardUser user = new RakutenRewardUser();
        user.signin = json.optBoolean("signin");
        user.point = json.optInt("point");
        return user;
    }

    public boolean isSignin() {
        return signin;
    }

    public int getPoint() {
        return point;
    }

    public List<MissionAchievementData> getAchievementsList() {
        return achievementsList;
    }

    public void setAchievementsList(List<MissionAchievementData> achievementsList) {
        this.achievementsList = achievementsList;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RakutenRewardUser)) {
            return false;
        }
        RakutenRewardUser other = (RakutenRewardUser) o;
        return signin == other.signin && point == other.point
                && achievementsList.equals(other.achievementsList);
    }

    @Override
    public int hashCode() {
        return point * 2 + (signin ? 1 : 0);
    }
}
