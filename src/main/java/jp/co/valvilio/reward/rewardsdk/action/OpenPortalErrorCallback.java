/*
 * Member info error listener passed by openSignIn; it ignores the given id and only logs a
 * warning.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import android.util.Log;

import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;

class OpenPortalErrorCallback implements MemberInfoErrorListener {
    @Override
    public void onError(int rpgaId) {
        Log.w("RakutenRewardAction","Failed to get memberinformation when opening portal");
    }
}
