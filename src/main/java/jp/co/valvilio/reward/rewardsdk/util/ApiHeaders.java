package jp.co.valvilio.reward.rewardsdk.util;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * Headers sent with every SDK request and page load. Each call returns a new map.
 */
public class ApiHeaders {

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json");
        headers.put("X-RewardSDK-Platform", AppConfig.getInstance().getValue("rewardadsdkplatform"));
        return headers;
    }

    public static Map<String, String> defaults() {
        return getHeaders();
    }
}
