/*
 * Ad configuration singleton built on PropertyStore. Its constructor adds the ad unit id and the
 * two browser protocol prefixes, which are read back through the inherited getValue. The static
 * getRandomBanner works apart from that table and picks one of a fixed set of banners.
 */
package jp.co.valvilio.reward.rewardsdk.settings.ads;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.settings.PropertyStore;
import jp.co.valvilio.reward.rewardsdk.ui.ads.model.banner.Banner;

public class AdConfig extends PropertyStore {

    private static final AdConfig instance = new AdConfig();

    private AdConfig() {

        properties.put("dfp_banner_ad_unit_id", "/6499/example/banner");

        properties.put("rewardadsdkprotocol", "rakuten-reward-adsdk-sdkbrowser://sdkbrowser:");
        properties.put("rewardadsdkexternalprotocol", "rakuten-reward-adsdk-external://sdkbrowser:");
    }

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * Builds a fresh list of three banners on each call and picks one uniformly: nextInt(3) yields
     * 0, 1 or 2. The list is never empty, so the bound is always positive.
     */
    public static Banner getRandomBanner() {
        List<Banner> banners = new ArrayList<>();

        Banner banner1 = new Banner("https://cdn.sample.example/sdk-ad/banner/bnr_6h_timesale.png", "https://rd.sample.example/s2/?R2=https%3A%2F%2Fevent.sample.example%2Fbargain%2Ftimesale%2F&D2=3.0.39945.826825.32291954&C3=e239fa22afdced307f1fcd99cebb1cd7938a0205");
        banners.add(banner1);

        Banner banner2 = new Banner("https://cdn.sample.example/sdk-ad/banner/bnr_ichiba.png", "https://rd.sample.example/s2/?R2=https%3A%2F%2Fsample.example&D2=3.0.39945.826825.32291953&C3=9837994df6baa9c5470a351ce3a2716c28fa3e7c");
        banners.add(banner2);

        Banner banner3 = new Banner("https://cdn.sample.example/sdk-ad/banner/bnr_ranking.png", "https://rd.sample.example/s2/?R2=https%3A%2F%2Franking.sample.example%2F&D2=3.0.39945.826825.32291956&C3=2f7a2e05f35cf521b61be98b90ec72fa319304f3");
        banners.add(banner3);

        return banners.get(new SecureRandom().nextInt(banners.size()));
    }

}
