/*
 * Checks how the coupon requests turn a JSON reply into a CouponList: the list's type follows the
 * request class, a status other than ok yields no items, and items are read in order with defaults
 * for missing fields until one fails to parse.
 */
package jp.co.valvilio.reward.rewardsdk.network.api.json.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.valvilio.reward.rewardsdk.model.result.content.coupon.CouponItem;
import jp.co.valvilio.reward.rewardsdk.model.result.content.coupon.CouponList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponRequestTest {

    @Test
    public void statusNotOkGivesEmptyListOfItsType() throws Exception {
        // Even with an item in the reply, status "ng" gives an empty list, still typed "search" by
        // SearchCouponRequest.
        CouponList list = (CouponList) new SearchCouponRequest("id", null, null).parseResponse(
                new JSONObject("{\"status\":\"ng\",\"items\":[{\"item_id\":\"a\"}]}"));
        assertTrue(list.isEmpty());
        assertEquals("search", list.getType());
    }

    @Test
    public void absentFieldsKeepDefaultsAndBadDateStopsTheLoop() throws Exception {
        CouponList list = (CouponList) new CouponRequest("id", null, null).parseResponse(new JSONObject(
                "{\"status\":\"ok\",\"items\":["
                        + "{\"item_id\":\"a\",\"item_name\":\"Tea\",\"item_price\":500,\"shop_name\":null,"
                        + "\"redirect_url\":\"https://shop.example/tea\","
                        + "\"start_time\":\"2024-05-01T10:00:00.000\",\"end_time\":\"2024-05-01T12:00:00.000\"},"
                        + "{\"item_id\":\"b\"},"
                        + "{\"item_id\":\"c\",\"start_time\":\"tomorrow\"},"
                        + "{\"item_id\":\"d\"}]}"));
        assertEquals("normal", list.getType());
        // Items a and b are kept; c's start_time "tomorrow" does not parse as a date, which ends
        // the loop, so d after it is never read.
        assertEquals(2, list.size());
        CouponItem first = list.get(0);
        assertEquals("Tea", first.getItemName());
        assertEquals("https://shop.example/tea", first.getRedirectUrl());
        assertEquals(500, first.getItemPrice());
        assertNull(first.getShopName());
        // End 12:00 minus start 10:00 is two hours: 2 × 3,600,000 = 7,200,000 ms.
        assertEquals(7200000, first.getDurationMillis());
        CouponItem second = list.get(1);
        assertEquals("b", second.getItemId());
        // b has no price or times, so both stay 0.
        assertEquals(0, second.getItemPrice());
        assertEquals(0, second.getDurationMillis());
    }
}
