package jp.co.valvilio.reward.rewardsdk.api.js;

import android.content.Context;

/**
 * Object that the ad views expose to their ad pages' JavaScript under its simple class name.
 */
public class RakutenRewardSDKJS {

    public RakutenRewardSDKJS(Context context) {
    }
}
