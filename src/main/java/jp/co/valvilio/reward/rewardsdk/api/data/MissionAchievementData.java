package jp.co.valvilio.reward.rewardsdk.api.data;

import java.text.ParseException;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.action.RewardActionManager;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;

import org.json.JSONObject;

/**
 * An achieved mission whose points the user can claim.
 */
public class MissionAchievementData {

    private String name;
    private String instruction;
    private int point;
    private String achievementKey;
    private Date achievedDate;

    /**
     * Reads an achievement of the reward API: name, instruction, point, achievementKey and
     * achievedDate (DateUtils.format form).
     */
    public static MissionAchievementData fromJson(JSONObject json) {
        MissionAchievementData data = new MissionAchievementData();
        data.name = json.optString("name");
        data.instruction = json.optString("instruction");
        data.point = json.optInt("point");
        data.achievementKey = json.optString("achievementKey");
        try {
            data.achievedDate = DateUtils.parse(json.optString("achievedDate"));
        } catch (ParseException e) {
            data.achievedDate = new Date();
        }
        return data;
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public int getPoint() {
        return point;
    }

    /**
     * Claims the points: opens the claim page for a signed-in user, the portal otherwise.
     */
    public void claim() {
        RewardActionManager.getInstance().claim(achievementKey, achievedDate, false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MissionAchievementData)) {
            return false;
        }
        MissionAchievementData other = (MissionAchievementData) o;
        return point == other.point && achievementKey.equals(other.achievementKey) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return achievementKey.hashCode();
    }
}
