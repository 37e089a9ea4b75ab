/*
 * Reads and writes per-install SDK values in the SDK's SharedPreferences. Each literal key is
 * first resolved through AppConfig, so the name actually stored is the configured value, not the
 * literal. Strings read back as null when they have never been saved. The tutorial flag reads as
 * true until it is set.
 */
package jp.co.valvilio.reward.rewardsdk.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.util.ManifestUtils;

/**
 * Values the SDK keeps per app install: the advertising id, the last app code, the time of the
 * last session request and whether the first-user tutorial may still show.
 */
public class AdIdHelper {

    private static SharedPreferences preferences(Context context) {
        return ManifestUtils.preferences(context);
    }

    private static String get(Context context, String key) {
        // Returns null when the key has never been written.
        return preferences(context).getString(AppConfig.getInstance().getValue(key), null);
    }

    private static void put(Context context, String key, String value) {
        // apply() commits the change in memory at once and writes it to disk in the background, so
        // a read right after sees the new value.
        preferences(context).edit().putString(AppConfig.getInstance().getValue(key), value).apply();
    }

    public static String getAdId(Context context) {
        return get(context, "rewardsdkadid");
    }

    public static void saveAdvertisingId(Context context, String adId) {
        put(context, "rewardsdkadid", adId);
    }

    public static String getAppCode(Context context) {
        return get(context, "rewardappcodecachekey");
    }

    public static void saveAppCode(Context context, String appCode) {
        put(context, "rewardappcodecachekey", appCode);
    }

    /**
     * Stored as a string; the format is whatever the caller saved.
     */
    public static String getLastSessionRequestTime(Context context) {
        return get(context, "rewardlastsessiontime");
    }

    public static void saveLastSessionRequestTime(Context context, String time) {
        put(context, "rewardlastsessiontime", time);
    }

    public static boolean isTrackingEnabled(Context context) {
        // This reads the "rewardfirstuser" flag and defaults to true, so it reads as enabled until
        // setTrackingEnabled(false) is called.
        return preferences(context).getBoolean(AppConfig.getInstance().getValue("rewardfirstuser"), true);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(AppConfig.getInstance().getValue("rewardfirstuser"), enabled).apply();
    }
}
