package jp.co.valvilio.reward.rewardsdk.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.util.ManifestUtils;

/**
 * The user's SDK settings, kept across launches: whether the SDK UI is shown and whether the user
 * takes part (opted in). Both default to true. The last context seen is kept so that a setting
 * can be saved from calls that carry none.
 */
public class SettingsStore {

    private static Context appContext;

    private static SharedPreferences preferences(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return appContext == null ? null : ManifestUtils.preferences(appContext);
    }

    private static boolean get(Context context, String key) {
        SharedPreferences preferences = preferences(context);
        return preferences == null || preferences.getBoolean(AppConfig.getInstance().getValue(key), true);
    }

    private static void put(Context context, String key, boolean value) {
        SharedPreferences preferences = preferences(context);
        if (preferences != null) {
            preferences.edit().putBoolean(AppConfig.getInstance().getValue(key), value).apply();
        }
    }

    public static boolean isUiEnabled(Context context) {
        return get(context, "rewardui");
    }

    public static void setUiEnabled(Context context, boolean enabled) {
        put(context, "rewardui", enabled);
    }

    public static boolean isOptedIn(Context context) {
        return get(context, "rewardfeature");
    }

    /**
     * context may be null; the value is then saved through the last context seen.
     */
    public static void setOptedIn(Context context, boolean optedIn) {
        put(context, "rewardfeature", optedIn);
    }
}
