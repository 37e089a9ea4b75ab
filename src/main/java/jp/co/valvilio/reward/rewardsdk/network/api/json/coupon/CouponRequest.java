/*
 * Parses a coupon-list JSON reply into the CouponList created with the request, adding one
 * CouponItem per entry of "items" with its ids, name, price, image and redirect URLs, discount,
 * shop fields, start and end times and duration. The items are read only when "status" is "ok" and
 * "items" is present; otherwise nothing is added. A malformed field or date stops the loop and is
 * logged, and the items added before it are kept.
 */
package jp.co.valvilio.reward.rewardsdk.network.api.json.coupon;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.valvilio.reward.rewardsdk.model.result.content.coupon.CouponItem;
import jp.co.valvilio.reward.rewardsdk.model.result.content.coupon.CouponList;
import jp.co.valvilio.reward.rewardsdk.network.api.json.JsonRequest;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponRequest extends JsonRequest {

    private static String TAG = "AdSDKCouponClient";

    /**
     * Created once per request and appended to by parseResponse, so a second call on the same
     * request adds to the items already there; subclasses change only its type.
     */
    protected CouponList couponList;

    public CouponRequest(String uuid, AdSdkResponseListener listener, AdSdkCallback errorListener) {
        super(uuid, listener, errorListener);
        couponList = new CouponList();
        couponList.setType("normal");
    }

    @Override
    public Object parseResponse(JSONObject jObj) {
        try {
            if (!jObj.isNull("status") && jObj.getString("status").equals("ok")
                    && !jObj.isNull("items")) {
                JSONArray items = jObj.getJSONArray("items");

                // The pattern has no zone field, so times are read in the device's default time
                // zone, and a value without the milliseconds part fails with ParseException.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                for (int i = 0; i < items.length(); i++) {
                    // Throws JSONException when an entry is not an object, which ends the whole
                    // loop.
                    JSONObject item = items.getJSONObject(i);

                    CouponItem couponItem = new CouponItem();

                    if (!item.isNull("item_id")) {
                        couponItem.setItemId(item.getString("item_id"));
                    }

                    if (!item.isNull("item_name")) {
                        couponItem.setItemName(item.getString("item_name"));
                    }

                    if (!item.isNull("item_price")) {
                        couponItem.setItemPrice(item.getInt("item_price"));
                    }

                    if (!item.isNull("item_image_url")) {
                        couponItem.setItemImageUrl(item.getString("item_image_url"));
                    }

                    if (!item.isNull("redirect_url")) {
                        couponItem.setRedirectUrl(item.getString("redirect_url"));
                    }

                    if (!item.isNull("discount_type")) {
                        couponItem.setDiscountType(item.getInt("discount_type"));
                    }

                    if (!item.isNull("discount_amount")) {
                        couponItem.setDiscountAmount(item.getInt("discount_amount"));
                    }

                    if (!item.isNull("shop_id")) {
                        couponItem.setShopId(item.getString("shop_id"));
                    }

                    if (!item.isNull("shop_mng_id")) {
                        couponItem.setShopMngId(item.getString("shop_mng_id"));
                    }

                    if (!item.isNull("shop_name")) {
                        couponItem.setShopName(item.getString("shop_name"));
                    }

                    if (!item.isNull("start_time")) {
                        couponItem.setStartTime(sdf.parse(item.getString("start_time")));
                    }

                    if (!item.isNull("end_time")) {
                        couponItem.setEndTime(sdf.parse(item.getString("end_time")));
                    }

                    if (!item.isNull("sc_clid")) {
                        couponItem.setScClid(item.getString("sc_clid"));
                    }

                    // End minus start in milliseconds; for example, a start of 10:00:00.000 and an
                    // end of 10:30:00.000 give 1800000.
                    couponItem.setDurationMillis(couponItem.getEndMillis() - couponItem.getStartMillis());

                    // Added only after every field parsed, so an item that throws is never in the
                    // list.
                    couponList.add(couponItem);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Coupon response format is wrong");
        } catch (ParseException e) {
            Log.w(TAG, "Coupon date format is wrong");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Dateformat is wrong");
        }

        // Returned after failures too, so the response listener always receives a non-null list,
        // possibly with no items.
        return couponList;
    }
}
