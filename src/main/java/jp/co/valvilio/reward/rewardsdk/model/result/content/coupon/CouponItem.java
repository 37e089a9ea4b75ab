/*
 * A plain holder that response parsing fills through its setters; nothing is validated or derived
 * except by the two millisecond getters, which turn the stored start and end Dates into epoch
 * numbers. The Dates have setters but no getters, so callers read times only as milliseconds.
 */
package jp.co.valvilio.reward.rewardsdk.model.result.content.coupon;

import java.util.Date;

/**
 * One coupon: the item, its discount, its shop and the time it is valid. Fields the response
 * leaves out keep their defaults (null, 0).
 */
public class CouponItem {

    private String itemId;
    private String itemName;
    private int itemPrice;
    private String itemImageUrl;
    private String redirectUrl;
    private int discountType;
    private int discountAmount;
    private String shopId;
    private String shopMngId;
    private String shopName;
    /**
     * Kept as a Date and read back only through getStartMillis.
     */
    private Date startTime;
    /**
     * Kept as a Date and read back only through getEndMillis.
     */
    private Date endTime;
    private String scClid;
    /**
     * Stored as given; nothing here relates it to startTime or endTime.
     */
    private long durationMillis;

    /**
     * Start time in epoch milliseconds, 0 when unknown.
     */
    public long getStartMillis() {
        // Null maps to 0, which compares as earlier than any real time; a Date set 1000 ms after
        // the epoch gives 1000.
        return startTime == null ? 0 : startTime.getTime();
    }

    /**
     * End time in epoch milliseconds, 0 when unknown.
     */
    public long getEndMillis() {
        // Null also maps to 0, so an unknown end time compares as earlier than any real time
        // rather than as open-ended.
        return endTime == null ? 0 : endTime.getTime();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopMngId() {
        return shopMngId;
    }

    public void setShopMngId(String shopMngId) {
        this.shopMngId = shopMngId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Accepts null, which getStartMillis then reports as 0.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getScClid() {
        return scClid;
    }

    public void setScClid(String scClid) {
        this.scClid = scClid;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }
}
