package jp.co.valvilio.reward.rewardsdk.callback;

/**
 * Runs after a request for member or mission data has succeeded and its result is applied.
 */
public interface MissionDataCallback {

    void rpgclientcallback();
}
