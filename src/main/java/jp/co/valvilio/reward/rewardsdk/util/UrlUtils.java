package jp.co.valvilio.reward.rewardsdk.util;

import android.net.Uri;

import java.util.Locale;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * Which failing URLs the SDK's web screens leave alone instead of showing the error view.
 */
public class UrlUtils {

    private static final String[] RESOURCE_SUFFIXES = {".ico", ".png", ".jpg", ".jpeg", ".gif",
            ".svg", ".webp", ".woff", ".woff2", ".ttf"};

    /**
     * Non-web URLs (about:, data:, app schemes): nothing the page needs to show.
     */
    public static boolean isIgnoredErrorUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Images, icons and fonts: the page still works without them.
     */
    public static boolean isIgnoredResourceUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.US);
        for (String suffix : RESOURCE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * HTTP errors from servers other than the reward host (third-party parts of a page).
     */
    public static boolean isIgnoredHttpErrorUrl(String url) {
        Uri rewardHost = Uri.parse(AppConfig.getInstance().getValue("rewardhost"));
        Uri uri = Uri.parse(url);
        return uri.getHost() == null || !uri.getHost().equalsIgnoreCase(rewardHost.getHost());
    }
}
