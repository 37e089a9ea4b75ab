/*
 * Builds the ad API URLs and the ad page URL. The API URLs start from the configured ad host, port
 * and a per-endpoint path, and always carry appCode and platform when those are non-null. The ad
 * page URL is instead built on the URL the server gives, keeping its existing query and adding the
 * view's values after it. In both kinds of URL, a parameter whose value is null is simply left out
 * rather than sent empty.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers;

import android.net.Uri;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.net.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * URLs of the ad API (layout info, impressions, clicks) and of the ad page to load. Parameters
 * whose value is null are left out.
 */
public class RakutenAdAPIURLFactory {

    /**
     * A static helper; it cannot be instantiated.
     */
    private RakutenAdAPIURLFactory() {
    }

    /**
     * Layout of the ad for the app code, size and location.
     */
    public static String getAdInfoURL(String appCode, String adSize, String locationId, String adId,
                                      String latitude, String longitude) throws MalformedUrlException {
        // The result looks like host/path?appCode=…&platform=…, followed by size, locationId,
        // adId, latitude and longitude in that order, each only when it is non-null.
        UrlBuilder builder = apiUrl("rewardsdkadsdkinfov2", appCode);
        add(builder, "size", adSize);
        add(builder, "locationId", locationId);
        add(builder, "adId", adId);
        add(builder, "latitude", latitude);
        add(builder, "longitude", longitude);
        // Throws MalformedUrlException if the configured host or port fails UrlBuilder's checks.
        return builder.build();
    }

    public static String getImpressionAPIURL(String appCode) throws MalformedUrlException {
        return apiUrl("rewardsdkadsdkimpression", appCode).build();
    }

    public static String getClickAPIURL(String appCode) throws MalformedUrlException {
        return apiUrl("rewardsdkadsdkclick", appCode).build();
    }

    /**
     * The ad page URL with the view's ids and the layout's parameters added to its query.
     */
    public static String getAdLoadUrl(String adUrl, String appCode, String adId, String locationId,
                                      boolean signedIn, String searchWord, Map<String, String> params)
            throws MalformedUrlException {
        // Only an absolute http or https URL with a host is accepted; a null, relative or
        // other-scheme URL throws.
        Uri uri = adUrl == null ? null : Uri.parse(adUrl);
        if (uri == null || uri.getHost() == null
                || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            throw new MalformedUrlException("Invalid ad URL: " + adUrl);
        }
        // buildUpon keeps the page's own query parameters; the new ones are added after them.
        Uri.Builder builder = uri.buildUpon();
        add(builder, "appCode", appCode);
        add(builder, "adId", adId);
        add(builder, "locationId", locationId);
        // Always present, as "true" or "false".
        add(builder, "signIn", String.valueOf(signedIn));
        add(builder, "searchWord", searchWord);
        // The layout parameters come last. appendQueryParameter adds rather than replaces, so a
        // name that is already present appears twice.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                add(builder, param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * The order matters: setHost and setPort first, then appendPath. The path itself may be empty
     * if the config value is empty.
     */
    private static UrlBuilder apiUrl(String pathKey, String appCode) {
        AppConfig config = AppConfig.getInstance();
        UrlBuilder builder = new UrlBuilder()
                .setHost(config.getValue("rewardadapihost"))
                .setPort(config.getValue("rewardadapiport"))
                .appendPath(config.getValue(pathKey));
        add(builder, "appCode", appCode);
        add(builder, "platform", config.getValue("rewardadsdkplatform"));
        return builder;
    }

    /**
     * Skips nulls, because addParam would otherwise try to encode a null value.
     */
    private static void add(UrlBuilder builder, String name, String value) {
        if (value != null) {
            builder.addParam(name, value);
        }
    }

    /**
     * Uri.Builder encodes the name and value itself.
     */
    private static void add(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }
}
