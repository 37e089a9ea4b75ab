package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

/**
 * RAdSize
 * Applicable ad size that is accepted for the ad view
 */
public enum RAdSize {
    BANNER(320, 50, "banner"),
    LARGEBANNER(320, 100, "largebanner"),
    RECTANGLE(300, 250, "rectangle"),
    FULLSCREEN(300, 400, "fullscreen");

    private int width;
    private int height;
    private String apiName;

    /**
     * Constructor for RAdSize
     *
     * @param width Width
     * @param height Height
     * @param apiName API Name
     */
    RAdSize(int width, int height, String apiName) {
        this.width = width;
        this.height = height;
        this.apiName = apiName;
    }

    /**
     * Convert string to Ad Size
     * @param size Ad size
     * @return Applicable Ad Size
     */
    public static RAdSize fromValue(final String size) {
        RAdSize adSize = BANNER;
        if (size != null) {
            if (size.equals("BANNER")) {
                adSize = BANNER;
            } else if (size.equals("LARGEBANNER")) {
                adSize = LARGEBANNER;
            } else if (size.equals("RECTANGLE")) {
                adSize = RECTANGLE;
            } else if (size.equals("FULLSCREEN") || size.equals("FULLCRESSN")) {
                adSize = FULLSCREEN;
            }
        }

        return adSize;
    }

    /**
     * Get height of ad size
     * @return Height of ad size
     */
    public final int getH() {
        return this.height;
    }

    /**
     * Get width of ad size
     * @return Width of ad size
     */
    public final int getW() {
        return this.width;
    }

    /**
     * Get API Name of ad size
     * @return API name of ad size
     */
    public final String toAPI() {
        return this.apiName;
    }
}
