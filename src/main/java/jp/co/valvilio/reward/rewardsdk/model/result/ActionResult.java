/*
 * fromJson reads the two optional parts of the reply independently, so a reply can carry a member,
 * an achievement, both or neither. Callers check getUserData for null and call hasAchievement
 * before using either part.
 */
package jp.co.valvilio.reward.rewardsdk.model.result;

import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;

import org.json.JSONObject;

/**
 * Reply to a logged action: the member after the action ("user") and the mission it achieved,
 * if any ("achievement").
 */
public class ActionResult {

    /**
     * The member part of the reply.
     */
    public static class UserData {
        private final RakutenRewardUser user;

        /**
         * Package-private, so only parsing in this package creates it.
         */
        UserData(RakutenRewardUser user) {
            this.user = user;
        }

        public RakutenRewardUser getUser() {
            return user;
        }
    }

    /**
     * Null when the reply has no "user" object.
     */
    private UserData userData;
    /**
     * Null when the reply has no "achievement" object; hasAchievement tests exactly this.
     */
    private MissionEvent achievement;

    public static ActionResult fromJson(JSONObject json) {
        ActionResult result = new ActionResult();
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            result.userData = new UserData(RakutenRewardUser.fromJson(user));
        }
        JSONObject achievement = json.optJSONObject("achievement");
        if (achievement != null) {
            result.achievement = MissionEvent.fromJson(achievement);
        }
        return result;
    }

    public UserData getUserData() {
        return userData;
    }

    public boolean hasAchievement() {
        return achievement != null;
    }

    public MissionEvent getAchievement() {
        return achievement;
    }
}
