package jp.co.valvilio.reward.rewardsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data, and keeps SDK values that must outlive the process in the
 * app's private preferences.
 */
public class ManifestUtils {

    private static final String PREFERENCES = "jp.co.valvilio.rewardsdk";

    /**
     * Returns the meta-data value as a string, or null when it is absent.
     */
    public static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * The SDK's private preferences.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
