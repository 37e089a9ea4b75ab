/*
 * Builds its WebView in onCreate and hands navigation to an inner client that checks each started
 * URL against the list read from the intent; the inherited url, settings and default clients come
 * from the base activity.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Shows "weburl" (the sign-in page, an ad page) and finishes as soon as the page reaches one of
 * the "closeurls".
 */
public class RakutenRewardBrowserActivity extends RakutenRewardBrowserBaseActivity {

    /**
     * Exact URLs read from the "closeurls" extra; null when the intent has none, and then no page
     * closes the screen.
     */
    private ArrayList<String> closeUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeUrls = getIntent().getStringArrayListExtra("closeurls");
        webView = new WebView(this);
        configureWebView();
        webView.setWebViewClient(new CloseUrlWebViewClient());
        webView.setWebChromeClient(new DefaultChromeClient());
        setContentView(webView);
        if (savedInstanceState == null) {
            loadUrl(url);
        }
    }

    private class CloseUrlWebViewClient extends DefaultWebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (closeUrls != null && closeUrls.contains(url)) {
                webView.stopLoading();
                finish();
                return;
            }
            super.onPageStarted(webView, url, favicon);
        }
    }
}
