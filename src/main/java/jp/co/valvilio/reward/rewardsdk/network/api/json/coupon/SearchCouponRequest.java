/*
 * Coupon request whose list is typed "search" instead of "normal". Parsing and delivery come
 * unchanged from CouponRequest.
 */
package jp.co.valvilio.reward.rewardsdk.network.api.json.coupon;

import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkResponseListener;

public class SearchCouponRequest extends CouponRequest {

    public SearchCouponRequest(String uuid, AdSdkResponseListener listener, AdSdkCallback errorListener) {
        super(uuid, listener, errorListener);
        couponList.setType("search");
    }

}
