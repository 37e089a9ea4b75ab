package jp.co.valvilio.reward.rewardsdk.callback;

/**
 * Told when a member info request fails; errorCode is the HTTP status (400 for an invalid app code).
 */
public interface MemberInfoErrorListener {

    void onError(int errorCode);
}
