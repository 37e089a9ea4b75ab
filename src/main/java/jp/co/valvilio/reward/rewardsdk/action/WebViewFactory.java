package jp.co.valvilio.reward.rewardsdk.action;

import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.net.UrlBuilder;

public class WebViewFactory {
    /**
     * Create a new web view of Android.
     * @param context The context value of the current portal.
     * @param webViewClient The WebViewClient object which is to be set.
     * @param chromeClient The WebChromeClient object which is to be set.
     * @return The created WebView Obeject.
     */
    public static WebView create(Context context, WebViewClient webViewClient, WebChromeClient chromeClient) {
        WebView wv = new WebView(context);

        // set user agent string
        WebSettings settings = wv.getSettings();
        String userAgentString = settings.getUserAgentString();

        userAgentString += " RakutenRewardSDK/jp/" +
                RakutenReward.getInstance().getVersion();

        wv.getSettings().setUserAgentString(userAgentString);
        wv.setWebViewClient(webViewClient);
        wv.setWebChromeClient(chromeClient);
        wv.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return wv;
    }

    /**
     * Check is the URL is the one of the top page of the portal.
     * @param url The URL.
     * @return true if the URL is the URL of top page of portal.
     * @throws MalformedUrlException Thrown if the URL Builder is unabled to set the URL for the configuation.
     */
    public static boolean isHomeUrl(String url) throws MalformedUrlException {
        List<String> possibleHome = new ArrayList<String>();

        String uri = new UrlBuilder()
                .setHost(AppConfig.getInstance().getValue("rewardhost"))
                .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                .setPath(AppConfig.getInstance().getValue("rewardhome")).build();

        possibleHome.add(uri);
        possibleHome.add(uri + "#/");

        for (String homeUrl : possibleHome) {
            if (homeUrl.equals(url)) {
                return true;
            }
        }

        return false;
    }
}
