package jp.co.valvilio.reward.rewardsdk.api.listener;

/**
 * Receives each load error of the SDK's web screens, formatted by WebErrorLogFormatter as JSON.
 */
public interface RakutenRewardWebErrorListener {

    void rewardWebLogError(String weberror);
}
