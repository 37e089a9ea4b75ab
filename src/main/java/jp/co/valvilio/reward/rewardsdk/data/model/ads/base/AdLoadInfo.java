package jp.co.valvilio.reward.rewardsdk.data.model.ads.base;

import java.util.Map;

/**
 * What an ad view needs to load an ad: its type, the URL of its page and the page's parameters.
 */
public interface AdLoadInfo {

    int getAdType();

    String getAdUrl();

    Map<String, String> getAdParameter();
}
