package jp.co.valvilio.reward.rewardsdk.api.status;

/**
 * Connection state of the SDK.
 */
public enum Status {
    OFFLINE,
    ONLINE,
    APPCODEINVALID
}
