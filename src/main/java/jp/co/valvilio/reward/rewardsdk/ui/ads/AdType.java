package jp.co.valvilio.reward.rewardsdk.ui.ads;

/**
 * AdType enum
 */
public enum AdType {
    DFP(0),
    COUPON(1),
    SEARCHCOUPON(2),
    DFPWEB(3),
    OTHERS(99);

    private int value;

    /**
     * Constructor for AdType
     *
     * @param value Ad type
     */
    AdType(int value) {
        this.value = value;
    }

    /**
     * Get AdType from value
     * @param value Ad type value
     * @return Ad type code
     */
    public static AdType from(int value) {
        AdType adType = OTHERS;
        switch (value) {
            case 0:
               adType = DFP;
               break;
            case 1:
                adType = COUPON;
                break;
            case 2:
                adType = SEARCHCOUPON;
                break;
            case 3:
                adType = DFPWEB;
                break;
            default:
                break;
        }
        return  adType;
    }

    /**
     * Convert Ad Type to int
     * @return Value of ad type
     */
    public final int toInt() {
        return this.value;
    }
}
