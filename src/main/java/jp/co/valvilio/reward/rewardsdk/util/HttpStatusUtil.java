package jp.co.valvilio.reward.rewardsdk.util;

public class HttpStatusUtil {

    /**
     * Client and server errors (4xx, 5xx) count as errors.
     */
    public static boolean isErrorStatus(int statusCode) {
        return statusCode >= 400 && statusCode < 600;
    }
}
