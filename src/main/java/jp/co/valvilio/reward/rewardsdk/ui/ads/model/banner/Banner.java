package jp.co.valvilio.reward.rewardsdk.ui.ads.model.banner;

/**
 * A fixed banner: its image and the page its tap opens.
 */
public class Banner {

    private final String imageUrl;
    private final String linkUrl;

    public Banner(String imageUrl, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
