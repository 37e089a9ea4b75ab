package jp.co.valvilio.reward.rewardsdk.model.result;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

import org.json.JSONObject;

/**
 * A mission achieved by an action: its data, whether it is claimed automatically and how the
 * SDK shows it.
 */
public class MissionEvent {

    public enum DisplayType {
        BANNER,
        MODAL
    }

    private String missionId;
    private boolean autoClaim;
    private DisplayType displayType;
    private MissionAchievementData missionData;

    /**
     * Reads missionId, autoClaim and displayType ("BANNER"/"MODAL"; anything else gives null) next
     * to the achievement fields.
     */
    public static MissionEvent fromJson(JSONObject json) {
        MissionEvent event = new MissionEvent();
        event.missionId = json.optString("missionId");
        event.autoClaim = json.optBoolean("autoClaim");
        try {
            event.displayType = DisplayType.valueOf(json.optString("displayType"));
        } catch (IllegalArgumentException e) {
            event.displayType = null;
        }
        event.missionData = MissionAchievementData.fromJson(json);
        return event;
    }

    public String getMissionId() {
        return missionId;
    }

    public boolean isAutoClaim() {
        return autoClaim;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public MissionAchievementData getMissionData() {
        return missionData;
    }
}
