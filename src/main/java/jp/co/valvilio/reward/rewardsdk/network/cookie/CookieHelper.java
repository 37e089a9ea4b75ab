package jp.co.valvilio.reward.rewardsdk.network.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.preference.AdIdHelper;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.settings.Environment;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;

/**
 * Static helpers over the WebView CookieManager. Every write is flushed immediately.
 */
public class CookieHelper {

    /**
     * Retrieves all cookies related to the requested url.
     *
     * @param url Url
     * @return Cookies related to the requested url
     */
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Sets the ad id in the cookies.
     *
     * @param context Current application context
     */
    public static void setAdIdCookie(Context context) {
        String adId = AdIdHelper.getAdId(context);

        // No cookie is written when no ad id is available.
        if (adId != null && !adId.isEmpty()) {
            String rewardHost = AppConfig.getInstance().getValue("rewardhost");

            Date expiration = DateUtils.getExpiry(new Date());
            String dateStr = DateUtils.formatCookieDate(expiration);

            // The secure attribute is left out only in the LOCAL environment. The empty case
            // leaves a trailing "; " in the cookie string.
            String secure = isSecure() ? "secure" : "";

            String cookieStr = String.format(
                    "rewardadid=%s; expires=%s; %s",
                    adId,
                    dateStr,
                    secure
            );
            setCookie(rewardHost, cookieStr);
        }
    }

    /**
     * Sets a cookie to the requested url by also flushing the cookie data
     * (to make sure next request will use the latest cookie data).
     *
     * @param url    Url
     * @param cookie Cookie data
     */
    public static void setCookie(String url, String cookie) {

        CookieManager.getInstance().setCookie(url, cookie);
        // Flushing after every set makes the next request read the latest cookie data.
        flushCookies();
    }

    /**
     * Save the Reward Header Cookie
     *
     * @param url        Url
     * @param expiration Expiration of the cookie
     * @param isSecure Whether the cookie gets the secure attribute
     */
    public static void setHeaderCookie(String url, Date expiration, boolean isSecure) {
        String dateStr = DateUtils.formatCookieDate(expiration);
        String secure = isSecure ? "secure" : "";
        // The cookie value is always the literal "true". isSecure controls only the secure
        // attribute.
        String cookieStr = String.format("rewardheader=%s; expires=%s; %s", true, dateStr, secure);
        setCookie(url, cookieStr);
    }

    /**
     * Save the Rpga Cookie.
     *
     * @param url        Url
     * @param isSecure Whether the cookie gets the secure attribute
     */
    public static void setRpgaCookie(String url, boolean isSecure) {

        // To delete the cookie, pass an expiry date in the past.
        Calendar cal = Calendar.getInstance();
        // A date one day in the past makes the cookie expire at once, which deletes rpga. Its
        // value is also empty.
        cal.add(Calendar.DATE, -1);
        Date date = cal.getTime();

        String dateStr = DateUtils.formatCookieDate(date);

        String secure = isSecure ? "secure" : "";
        String cookieStr = String.format("rpga=%s; expires=%s; %s", "", dateStr, secure);
        setCookie(url, cookieStr);
    }

    /**
     * Secure the communication based on environment settings.
     * LOCAL => False
     * Anything else: True
     *
     * @return Whether to secure the communication
     */
    public static boolean isSecure() {
        return AppConfig.getInstance().getEnvironment() != Environment.LOCAL;
    }

    /**
     * Retrieves the cookie related to the url and ensures at the end there is a semicolon to separate between cookies.
     *
     * @param cookieUrl Url
     * @return Cookies of the url
     */
    public static String getCookieLine(String cookieUrl) {
        String cookie = getCookie(cookieUrl);

        // Null and empty strings are returned unchanged. "a=1; b=2" becomes "a=1; b=2;".
        if (cookie != null && !cookie.isEmpty() && !cookie.endsWith(";")) {
            cookie += ";";
        }

        return cookie;
    }

    /**
     * Tells the Cookie Manager to flush/write its data.
     *
     */
    public static void flushCookies() {
        // CookieManager.flush exists only from API 21. Older devices use CookieSyncManager, whose
        // getInstance requires createInstance to have been called first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Saves the URL-encoded app code in a cookie.
     */
    public static void setAppCodeCookie(String url, String appCode, Date expiration,
                                         boolean isSecure) throws UnsupportedEncodingException {
        String dateStr = DateUtils.formatCookieDate(expiration);
        String secure = isSecure ? "secure" : "";
        String cookieStr = String.format(
                "appCode=%s; expires=%s; %s",
                URLEncoder.encode(appCode, "UTF-8"),
                dateStr,
                secure
        );
        setCookie(url, cookieStr);
    }

    /**
     * Retrieves whether the cookie value exists within the url cookie.
     *
     * @param url   Url
     * @param value String to look for
     * @return Whether the string value exists in the url cookie
     */
    public static boolean hasCookieValue(String url, String value) {
        String cookieStr = getCookie(url);

        if (cookieStr != null) {
            // Matches a whole name or a whole value, never a substring. "rpga=1" matches both
            // "rpga" and "1". A value containing '=' can never match.
            String[] allCookies = cookieStr.split(";");

            for (String str : allCookies) {
                // Cookie should have the format: name=value.
                String[] arr = str.trim().split("=");
                for (String keyOrValue : arr) {
                    if (keyOrValue.equals(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check For Cookie
     *
     * @param cookieUrl Url
     * @return Whether the cookie exists in the url
     */
    public static boolean hasRpgaCookie(String cookieUrl) {
        // True when any cookie is named rpga, and also when any cookie's value is exactly "rpga".
        return hasCookieValue(cookieUrl, "rpga");
    }

    /**
     * Whether the url holds the sign-in session cookie ("rewardsession") of the reward host.
     */
    public static boolean hasSessionCookie(String cookieUrl) {
        return hasCookieValue(cookieUrl, "rewardsession");
    }
}
