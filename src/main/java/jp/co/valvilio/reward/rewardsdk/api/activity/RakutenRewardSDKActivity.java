package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The reward portal: shows "weburl" (the portal home or a claim page) in a full-screen WebView.
 */
public class RakutenRewardSDKActivity extends RakutenRewardBrowserBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        configureWebView();
        webView.setWebViewClient(new DefaultWebViewClient());
        webView.setWebChromeClient(new DefaultChromeClient());
        setContentView(webView);
        if (savedInstanceState == null) {
            loadUrl(url);
        }
    }
}
