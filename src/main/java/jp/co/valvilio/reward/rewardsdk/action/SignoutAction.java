/*
 * Signs the user out by loading the configured sign-out URL in a WebView it creates and waiting
 * for the home URL. Reaching home while in INIT counts as success, after which a forced member
 * info fetch sets the SDK status and notifies the listener. Load errors, HTTP errors and, outside
 * STG, certificate errors end the attempt with 1004. start refuses to begin without a session
 * cookie or with an invalid app code. Failures go through notifyFailure, which calls the listener
 * only while the attempt is in INIT.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSignoutListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.settings.Environment;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.net.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;
import jp.co.valvilio.reward.rewardsdk.util.HttpStatusUtil;

/**
 * Lazily created singleton that holds no Context; start takes one per call.
 */
public class SignoutAction {
    private static SignoutAction instance;

    /**
     * WebView of the current sign-out; released by setting it to null when the attempt ends.
     */
    private WebView webView;

    /**************************************
     * State related field and methods
     **************************************/
    private RakutenRewardSignoutListener signoutListener;

    enum SignoutState {INIT, SIGNOUTSUCCESS, SIGNOUTFAIL}

    /**
     * INIT while loading, then SIGNOUTSUCCESS or SIGNOUTFAIL; only INIT lets a failure reach the
     * listener.
     */
    private SignoutState state;

    /**
     * Reports only while in INIT, so each attempt gives at most one failure callback; it then
     * marks SIGNOUTFAIL and releases the WebView.
     */
    void notifyFailure(int errorCode) {
        if (state == SignoutState.INIT && signoutListener != null) {
            signoutListener.onRakutenRewardSignoutFailed(errorCode);
        }
        state = SignoutState.SIGNOUTFAIL;
        webView = null;
    }

    protected class SignoutWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Pages finishing after the attempt has left INIT are ignored, and pages other
                // than home are treated as steps on the way.
                if (state == SignoutState.INIT) {
                    if (WebViewFactory.isHomeUrl(url)) {
                        // sign out successful
                        webView = null;
                        // Even after reaching home, an APPCODEINVALID status turns the result into
                        // failure 1001.
                        if (RakutenReward.getInstance().getStatus() == Status.APPCODEINVALID) {
                            notifyFailure(1001);
                        } else {
                            // Success is recorded before member info is refreshed;
                            // SignoutSuccessCallback then updates the status and tells the
                            // listener.
                            state = SignoutState.SIGNOUTSUCCESS;
                            // attempt to get an update of member information
                            RewardActionManager.getInstance().fetchMemberInfo(true,
                                    new SignoutSuccessCallback(), new SignoutOfflineCallback(SignoutAction.this));
                        }
                    }
                }
            } catch (MalformedUrlException e) {
                // isHomeUrl throws when the home URL cannot be built, and the attempt then ends
                // with 9999.
                Log.w("SigninAction", "Reward Top URL is invalid");
                notifyFailure(9999);
                return;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any legacy load error ends the attempt with 1004, whatever page is showing.
            super.onReceivedError(view, errorCode, description, failingUrl);
            notifyFailure(1004);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, subframe errors, POST errors and non-error statuses are
                // ignored; below it, every HTTP error fails the attempt.
                if (!request.isForMainFrame() || request.getMethod() != null && request.getMethod().equals("POST")) {
                    return;
                }
                if (!HttpStatusUtil.isErrorStatus(errorResponse.getStatusCode())) {
                    return;
                }
            }
            notifyFailure(1004);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!request.isForMainFrame() || request.getMethod() != null && request.getMethod().equals("POST")) {
                    return;
                }
            }
            notifyFailure(1004);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On STG, loading continues past certificate errors; elsewhere the attempt fails with
            // 1004.
            if (AppConfig.getInstance().getEnvironment() == Environment.STG) {
                handler.proceed();
            } else {
                notifyFailure(1004);
            }
        }
    }

    /**
     * Returning false leaves JavaScript dialogs to the WebView's default handling.
     */
    protected class SignoutChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }
    }

    /**************************************
     * CallBacks
     **************************************/
    public class SignoutSuccessCallback implements MissionDataCallback {
        @Override
        public void rpgclientcallback() {
            // The SDK is set ONLINE only when the user has not opted out; the listener hears of
            // success either way.
            if (!RakutenReward.getInstance().isOptedOut()) {
                RewardSdkController.getInstance().setSdkStatus(Status.ONLINE);
            }
            if (SignoutAction.this.signoutListener != null) {
                SignoutAction.this.signoutListener.onRakutenRewardSignoutSuccess();
            }
        }
    }

    /**************************************
     * SignOut flow controller method
     **************************************/
    public static synchronized SignoutAction getInstance() {
        if (instance == null) {
            instance = new SignoutAction();
        }

        return instance;
    }

    /**
     * Stops and releases the WebView without changing the state or calling the listener.
     */
    public void cancel() {
        if (webView != null) {
            webView.stopLoading();
        }
        webView = null;
    }

    /**
     * The state is set to INIT first so the precondition failure below still reaches the listener;
     * without a session cookie for the reward host, or with an invalid app code, nothing is loaded
     * and the result is 1003.
     */
    public void start(Context context) {
        state = SignoutState.INIT;
        if (!CookieHelper.hasSessionCookie(AppConfig.getInstance().getValue("rewardhost"))
                || RakutenReward.getInstance().getStatus() == Status.APPCODEINVALID) {
            notifyFailure(1003);
            return;
        }
        // Creates a new WebView on each call with this attempt's clients; it then loads the
        // sign-out URL built from config, with the API headers.
        webView = WebViewFactory.create(context, new SignoutWebViewClient(), new SignoutChromeClient());

        try {
            String uri = new UrlBuilder()
                    .setHost(AppConfig.getInstance().getValue("rewardhost"))
                    .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                    .setPath(AppConfig.getInstance().getValue("rewardsignout")).build();

            webView.loadUrl(uri, ApiHeaders.getHeaders());
        } catch (MalformedUrlException e) {
            Log.w("SigninAction", "Sign out URL is invalid");
            notifyFailure(9999);
        }
    }

    public void setSignoutListener(RakutenRewardSignoutListener listener) {
        this.signoutListener = listener;
    }
}
