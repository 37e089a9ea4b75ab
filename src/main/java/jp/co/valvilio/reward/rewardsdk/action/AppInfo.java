/*
 * Lazily created singleton that reads the app code from the manifest meta-data key
 * jp.co.valvilio.rewardsdk.appcode and falls back to ManifestUtils when that yields nothing. Its
 * static helpers Base64-decode a given code and test the decoded text for a substring.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.util.ManifestUtils;

public class AppInfo {

    private static AppInfo instance;

    private String appCode;

    /**
     * The context is used only on the first call; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }

    private AppInfo(Context context) {
        loadAppCode(context);
    }

    /**
     * Returns null for null input or text that Base64.decode rejects, so callers get false rather
     * than an exception.
     */
    private static String decodeBase64(String value) {
        if (value == null) {
            return null;
        }

        try {
            return new String(Base64.decode(value, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getAppCode() {
        return appCode;
    }

    public void reloadAppCode(Context context) {
        loadAppCode(context);
    }

    /**
     * appCode is only ever assigned, never cleared first, so on reload a null meta-data bundle or
     * a NameNotFoundException leaves the earlier value in place.
     */
    private void loadAppCode(Context context) {
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                appCode = appInfo.metaData.getString("jp.co.valvilio.rewardsdk.appcode");
            }
            if (appCode == null) {
                appCode = ManifestUtils.readMetaData(context, "jp.co.valvilio.rewardsdk.appcode");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("RakutenRewardApp", "Faild to read app id");
        }
    }

    /**
     * False for a code that is not valid Base64; otherwise true when the decoded text contains the
     * configured rewardichibaapp value.
     */
    public static boolean isIchibaApp(String appCode) {
        String decoded = decodeBase64(appCode);
        return decoded != null && decoded.contains(AppConfig.getInstance().getValue("rewardichibaapp"));
    }

    public static boolean isAndroidApp(String appCode) {
        String decoded = decodeBase64(appCode);
        return decoded != null && decoded.contains("android");
    }
}
