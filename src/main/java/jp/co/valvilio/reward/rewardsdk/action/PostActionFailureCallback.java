/*
 * Member info error listener passed by postAction; it only logs, and nothing here sends or stores
 * the waiting action.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import android.util.Log;

import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;

class PostActionFailureCallback implements MemberInfoErrorListener {
    @Override
    public void onError(int rpgaId) {
        Log.w("RakutenRewardAction","Failed to get memberinformation when posting action");
    }
}
