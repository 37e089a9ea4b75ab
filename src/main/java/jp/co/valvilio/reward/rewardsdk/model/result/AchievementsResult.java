/*
 * Turns the mission list JSON into MissionAchievementData objects in array order; a missing
 * "achievements" array yields an empty list, never null.
 */
package jp.co.valvilio.reward.rewardsdk.model.result;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's unclaimed achievements ("achievements" array of the mission list).
 */
public class AchievementsResult {

    private final List<MissionAchievementData> achievements = new ArrayList<MissionAchievementData>();

    public static AchievementsResult fromJson(JSONObject json) {
        AchievementsResult result = new AchievementsResult();
        JSONArray array = json.optJSONArray("achievements");
        // The null check sits in the loop condition, so a missing array ends the loop before
        // length is read.
        for (int i = 0; array != null && i < array.length(); i++) {
            result.achievements.add(MissionAchievementData.fromJson(array.optJSONObject(i)));
        }
        return result;
    }

    public List<MissionAchievementData> getAchievements() {
        return achievements;
    }
}
