package jp.co.valvilio.reward.rewardsdk.model.result.content.coupon;

import java.util.ArrayList;

/**
 * Coupons of one response, with the list type: "normal" or "search".
 */
public class CouponList extends ArrayList<CouponItem> {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
