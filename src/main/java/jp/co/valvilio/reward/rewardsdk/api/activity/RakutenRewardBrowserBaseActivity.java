/*
 * Base activity for SDK web screens. It takes the page address from the "weburl" intent extra and
 * sets up the WebView: cookies, a user agent ending with the SDK tag, JavaScript and text size.
 * Every page load carries the SDK API headers. While a page loads, a full-screen loading overlay
 * covers the WebView, and a failed load swaps it for an error overlay whose buttons retry or close
 * the screen. The two inner clients share loadFailed and the overlay fields with the activity. A
 * subclass must assign webView before calling configureWebView or loadUrl.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.settings.Environment;
import jp.co.valvilio.reward.rewardsdk.errorview.ErrorView;
import jp.co.valvilio.reward.rewardsdk.errorview.LoadingView;
import jp.co.valvilio.reward.rewardsdk.errorview.ErrorViewCallback;
import jp.co.valvilio.reward.rewardsdk.errorview.ViewCallbacks;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;
import jp.co.valvilio.reward.rewardsdk.util.UrlUtils;
import jp.co.valvilio.reward.rewardsdk.util.WebErrorLogFormatter;

import org.json.JSONException;

public class RakutenRewardBrowserBaseActivity extends DisplayActivity implements ErrorViewCallback, ViewCallbacks {

    /**
     * Set by subclasses; configureWebView, loadUrl and the state save and restore all dereference
     * it without a null check.
     */
    protected WebView webView;
    protected LoadingView loadingView;
    protected ErrorView errorView;
    protected String url;
    /**
     * Set to true by each handled error callback and cleared by retryClick or by the start of a
     * sign-out page; while it is true, onPageFinished keeps the overlays in place.
     */
    protected boolean loadFailed = false;
    private String logTag = "RewardWebView";

    /**
     * The view is added over the existing content and fills the window, so an overlay hides the
     * WebView below it.
     */
    private void addFullScreenView(View view) {
        addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The headers from ApiHeaders.getHeaders() go with every load made through this helper,
     * retries included.
     */
    protected static void loadUrlWithHeaders(WebView webView, String url) {
        webView.loadUrl(url, ApiHeaders.getHeaders());
    }

    /**
     * Nulling the field lets showLoadingView build a fresh overlay later, and the null check makes
     * repeated dismiss calls harmless.
     */
    private void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    /**
     * Nulling the field lets the error callbacks add a new error view on the next failure instead
     * of reusing a dismissed one.
     */
    private void dismissErrorView() {
        if (errorView != null) {
            errorView.dismiss();
            errorView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the extra is absent, and retryClick reloads whatever value is stored
        // here.
        url = getIntent().getStringExtra("weburl");

        // Window features must be requested before content is added, so subclasses should add
        // their views only after this super call returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * For example, with no custom agent and a default agent of "UA", the WebView sends "UA
     * RakutenRewardSDK/jp/5.0.2", built from getVersion.
     */
    protected final void configureWebView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Web view settings
        String defaultWebAgent = webView.getSettings().getUserAgentString();
        String userAgent = RakutenReward.getInstance().getCustomUserAgent();

        // A null custom agent falls back to the WebView default, so the SDK tag is appended in
        // both cases.
        if (userAgent == null) {
            userAgent = defaultWebAgent;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(userAgent).append(" RakutenRewardSDK/").append("jp").append("/").append(RakutenReward.getInstance().getVersion());
        webView.getSettings().setUserAgentString(builder.toString());
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            // On Lollipop and later, HTTP resources are never loaded inside HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

    }

    protected final void loadUrl(String url) {
        loadUrlWithHeaders(webView, url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Both the WebView state and the activity's own state are restored only when no error view
        // is showing.
        if (errorView == null) {
            super.onRestoreInstanceState(savedInstanceState);
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state is saved only while no error view is shown; with the error overlay up, not
        // even the super call runs.
        if (errorView == null) {
            super.onSaveInstanceState(outState);
            webView.saveState(outState);
        }
    }

    protected final void showLoadingView() {
        // The null check prevents stacking a second loading overlay while one is already on
        // screen.
        if (loadingView == null) {
            loadingView = new LoadingView(this, this);
            addFullScreenView(loadingView);
        }
    }

    @Override
    public void closeErrorView() {
        // Closing the error overlay ends the whole screen, not only the overlay.
        finish();
    }

    @Override
    public void closeLoading() {
        // Closing the loading overlay also finishes the activity, which abandons the page load in
        // progress.
        finish();
    }

    @Override
    public void retryClick() {
        // The flag is cleared before the reload so that the retried page's onPageFinished can
        // remove the new loading overlay.
        dismissErrorView();
        showLoadingView();
        loadFailed = false;
        loadUrl(url);
    }

    protected class DefaultWebViewClient extends WebViewClient {

        /**
         * Counts pages that have started but not yet finished. It never goes below zero, and
         * errors and sign-out pages reset it.
         */
        private int loadDepth = 0;

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (loadDepth > 0) {
                loadDepth--;
            }

            // Overlays stay up after a failed load
            if (!loadFailed) {
                dismissErrorView();
                dismissLoadingView();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            // A URL containing the configured "rewardsignout" value starts a fresh cycle: the
            // counter is reset, the failure flag is cleared and a loading overlay is shown.
            if (url.contains(AppConfig.getInstance().getValue("rewardsignout"))) {
                loadDepth = 0;
                loadFailed = false;
                showLoadingView();
            }
            loadDepth++;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // From API 23 the WebResourceRequest overload below handles each error, ignore lists
            // included; its super call lands here for the main frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
            // Stopping the load here keeps later page events from reaching the overlays while the
            // error view is added.
            webView.stopLoading();
            dismissLoadingView();

            if (errorView == null) {
                errorView = new ErrorView(RakutenRewardBrowserBaseActivity.this, RakutenRewardBrowserBaseActivity.this);
                addFullScreenView(errorView);
            }

            try {
                // Formatting the error as JSON can throw; the listener is then skipped, but the
                // error overlay stays up.
                String weberror = WebErrorLogFormatter.formatError(errorCode, description, failingUrl);
                if (RakutenReward.getInstance().getWebErrorListener() != null) {
                    RakutenReward.getInstance().getWebErrorListener().rewardWebLogError(weberror);
                }
            } catch (JSONException e) {
                Log.w(logTag, "Errorlog format is wrong");
            }

            loadDepth = 0;
            loadFailed = true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Without a request URL, the ignore lists can't be checked, so the error is dropped.
            if (request == null || request.getUrl() == null) return;

            // Errors from ignored URLs are not handled
            if (UrlUtils.isIgnoredErrorUrl(request.getUrl().toString())
                    || UrlUtils.isIgnoredResourceUrl(request.getUrl().toString())) return;

            webView.stopLoading();
            dismissLoadingView();

            if (errorView == null) {
                errorView = new ErrorView(RakutenRewardBrowserBaseActivity.this, RakutenRewardBrowserBaseActivity.this);
                addFullScreenView(errorView);
            }

            try {

                String weberror = WebErrorLogFormatter.formatResourceError(request, error);
                if (RakutenReward.getInstance().getWebErrorListener() != null) {
                    RakutenReward.getInstance().getWebErrorListener().rewardWebLogError(weberror);
                }
            } catch (JSONException e) {
                Log.w(logTag, "Errorlog format is wrong");
            }

            loadDepth = 0;
            loadFailed = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && errorResponse != null) {
                int statusCode = errorResponse.getStatusCode();
                // On Lollipop and later, a 404 response returns here before any overlay or
                // listener call.
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // 404 responses are ignored
                    return;
                }
            }

            // In the LOCAL environment, HTTP errors do not stop the page and show no overlay.
            if (AppConfig.getInstance().getEnvironment() != Environment.LOCAL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Errors from ignored URLs are not handled
                    if (UrlUtils.isIgnoredErrorUrl(request.getUrl().toString())
                            || UrlUtils.isIgnoredResourceUrl(request.getUrl().toString())
                            || UrlUtils.isIgnoredHttpErrorUrl(request.getUrl().toString())) {
                        return;
                    }
                }

                view.stopLoading();
                dismissLoadingView();

                if (errorView == null) {
                    errorView = new ErrorView(RakutenRewardBrowserBaseActivity.this, RakutenRewardBrowserBaseActivity.this);
                    addFullScreenView(errorView);
                }

                try {

                    // The JSON comes from both the request and the response, so the listener also
                    // sees the status details.
                    String weberror = WebErrorLogFormatter.formatHttpError(request, errorResponse);

                    if (RakutenReward.getInstance().getWebErrorListener() != null) {
                        RakutenReward.getInstance().getWebErrorListener().rewardWebLogError(weberror);
                    }
                } catch (JSONException e) {
                    Log.w(logTag, "Errorlog format is wrong");
                }

                loadDepth = 0;
                loadFailed = true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Ignore SSL errors in STG only
            if (AppConfig.getInstance().getEnvironment() == Environment.STG) {
                handler.proceed(); //Ignore
            } else {
                loadDepth = 0;
                super.onReceivedSslError(view, handler, error);
                dismissErrorView();
                dismissLoadingView();
            }
        }
    }

    /**
     * Each override returns the default WebChromeClient result, so JavaScript dialogs keep the
     * platform's default handling.
     */
    protected class DefaultChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

}
