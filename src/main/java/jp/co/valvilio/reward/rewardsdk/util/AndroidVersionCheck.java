package jp.co.valvilio.reward.rewardsdk.util;

import android.os.Build;

/**
 * The SDK serves Android 5.0 (API 21) and later; older devices are unsupported.
 */
public class AndroidVersionCheck {

    public static boolean isUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isUnsupportedLowVersion() {
        return isUnsupported();
    }

    public static boolean isUnsupportedVersion() {
        return isUnsupported();
    }
}
