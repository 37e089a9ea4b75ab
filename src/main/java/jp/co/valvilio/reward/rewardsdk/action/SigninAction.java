/*
 * Signs a user in with a caller's login ID and password. It first fetches sign-in parameters as
 * member info over a JSON API request. It then checks the SDK status, the credentials and whether
 * internal SSO is enabled, opens the sign-in page in a WebView it creates, and submits the
 * credentials by running the member info's login script. Page-finished callbacks advance a
 * SigninState machine, and reaching the home URL counts as success, after which member info is
 * fetched again to set the SDK online. Failure paths go through notifyFailure, which tears down
 * the WebView and credentials.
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

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSigninListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.data.member.MemberInfo;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.settings.Environment;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.exception.RequestError;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;
import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.net.request.ApiRequest;
import jp.co.valvilio.reward.rewardsdk.net.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.request.JsonApiRequest;
import jp.co.valvilio.reward.rewardsdk.net.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;
import jp.co.valvilio.reward.rewardsdk.util.HttpStatusUtil;

import org.json.JSONObject;

/**
 * Registers itself as both response and error listener for its own parameter request; replies are
 * matched against pendingRequests by request ID.
 */
public class SigninAction implements JsonResponseListener, ErrorResponseListener {

    /**
     * Shared instance created by getInstance; its fields carry one sign-in attempt at a time.
     */
    private static SigninAction instance;

    /**
     * Held weakly so the singleton does not keep the caller's Context alive; once it is collected,
     * openSigninPage does nothing.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Set by onResponse from the parameter request; it supplies the SSO flag, the login page and
     * error URLs, and the login script format.
     */
    private MemberInfo memberInfo;
    /**
     * WebView of the current attempt; null outside an attempt and destroyed by reset.
     */
    private WebView webView;

    /**************************************
     * State related field and methods
     **************************************/
    enum SigninState {INIT, LOADSUCCESS, LOADFAIL, SIGNINSUCCESS, SIGNINFAIL}

    /**
     * INIT until the login page first finishes loading, LOADSUCCESS once the login script has run,
     * then SIGNINSUCCESS or SIGNINFAIL, which stop further failure callbacks.
     */
    private SigninState state;

    /**
     * May run more than once per attempt: the listener hears only a failure that comes before
     * SIGNINSUCCESS or SIGNINFAIL, while the state change and teardown happen on every call.
     */
    void notifyFailure(int errorCode) {
        if (state != SigninState.SIGNINSUCCESS && state != SigninState.SIGNINFAIL) {
            if (signinListener != null) {
                signinListener.onRakutenRewardSigninFailed(errorCode);
            }
        }
        // Setting SIGNINFAIL before reset means later calls skip the listener, and onPageFinished
        // no longer matches any branch.
        state = SigninState.SIGNINFAIL;
        reset();
    }

    /**
     * Backslashes are escaped first, because escaping quotes first would let the backslashes added
     * for them be doubled again; null becomes an empty string.
     */
    private static String escapeForJs(String inputData) {
        return null == inputData ? "" : inputData.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Creates a fresh WebView on every call and builds the sign-in URL from the rewardhost,
     * rewardapiport and rewardsignin config values.
     */
    private void openSigninPage() {
        Context context = contextRef.get();
        if (context != null) {
            webView = WebViewFactory.create(context, new SigninWebViewClient(), new SigninChromeClient());

            try {
                String uri = new UrlBuilder()
                        .setHost(AppConfig.getInstance().getValue("rewardhost"))
                        .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                        .setPath(AppConfig.getInstance().getValue("rewardsignin")).build();


                // State is set to INIT just before loading, so the first finished load of the
                // login page runs the script in onPageFinished.
                state = SigninState.INIT;
                webView.loadUrl(uri, ApiHeaders.getHeaders());
            } catch (MalformedUrlException e) {
                Log.w("SigninAction", "Signin URL is invalid");
                // A malformed URL ends the attempt with 9999, which also destroys the WebView just
                // created.
                notifyFailure(9999);
            }
        }
    }

    /**
     * Requests awaiting a reply, keyed by their random UUID; onResponse and onFailure use it to
     * tell their own requests from unknown IDs.
     */
    private Map<String, ApiRequest> pendingRequests = new ConcurrentHashMap<String, ApiRequest>();

    /**
     * Returning false from each handler leaves JavaScript dialogs to the WebView's default
     * handling.
     */
    protected class SigninChromeClient extends WebChromeClient {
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

    protected class SigninWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // URLs are matched with startsWith, so a login page URL with extra path or query
                // still matches; only a load in INIT runs the script and moves to LOADSUCCESS.
                if (state == SigninState.INIT && url.startsWith(memberInfo.getLoginPageUrl())) {
                    // trigger form post here
                    state = SigninState.LOADSUCCESS;
                    // Each credential is escaped twice: for example, a'b becomes a\'b after one
                    // pass and a\\\'b after the second. The result fills the login script format
                    // from member info.
                    view.loadUrl(String.format(memberInfo.getLoginScript(), escapeForJs(escapeForJs(loginId)), escapeForJs(escapeForJs(password))));
                } else if (state == SigninState.LOADSUCCESS && url.startsWith(memberInfo.getLoginPageUrl()) &&
                        AppConfig.getInstance().getEnvironment() == Environment.STG) {
                    // On STG only, landing on the login page again after the script ran resubmits
                    // the same credentials.
                    view.loadUrl(String.format(memberInfo.getLoginScript(), escapeForJs(escapeForJs(loginId)), escapeForJs(escapeForJs(password))));
                } else if (state == SigninState.LOADSUCCESS && url.startsWith(memberInfo.getLoginErrorUrl())) {
                    // can not log in
                    notifyFailure(2001);
                } else if (state == SigninState.LOADSUCCESS && WebViewFactory.isHomeUrl(url)) {
                    // sign in successful
                    reset();
                    // Even after reaching home, an APPCODEINVALID status turns the result into
                    // failure 1001.
                    if (RakutenReward.getInstance().getStatus() == Status.APPCODEINVALID) {
                        notifyFailure(1001);
                    } else {
                        state = SigninState.SIGNINSUCCESS;
                        // Success is recorded before member info is refreshed with a forced fetch;
                        // SigninSuccessCallback then sets the SDK status and notifies the
                        // listener.
                        RewardActionManager.getInstance().fetchMemberInfo(true,
                                new SigninSuccessCallback(), new SigninOfflineCallback(SigninAction.this));
                    }
                }
            } catch (MalformedUrlException e) {
                // isHomeUrl throws when the home URL cannot be built, and the attempt then ends
                // with 9999.
                SigninAction.this.notifyFailure(9999);
                return;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            handleLoadError();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, errors for subframe resources or POST requests are ignored,
                // so only a main-frame, non-POST load can end sign-in.
                if (!request.isForMainFrame() || request.getMethod() != null && request.getMethod().equals("POST")) {
                    return;
                }
                // Statuses that HttpStatusUtil does not count as errors are ignored too; below API
                // 21, every HTTP error reaches handleLoadError.
                if (!HttpStatusUtil.isErrorStatus(errorResponse.getStatusCode())) {
                    return;
                }
            }
            handleLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the same main-frame and non-POST filter as the HTTP error handler.
                if (!request.isForMainFrame() || request.getMethod() != null && request.getMethod().equals("POST")) {
                    return;
                }
            }
            handleLoadError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On STG, loading continues past certificate errors; in every other environment the
            // attempt fails with 1004.
            if (AppConfig.getInstance().getEnvironment() == Environment.STG) {
                handler.proceed();
            } else {
                SigninAction.this.notifyFailure(1004);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (AppConfig.getInstance().getEnvironment() == Environment.STG) {
                // On STG, a navigation to the staging login host is stopped and reloaded with the
                // host rewritten as in the replace call; returning true keeps the WebView from
                // loading the original URL.
                if (url.contains("stg.login.sso-portal.example")) {
                    view.stopLoading();
                    url = url.replace("stg.login.sso-portal.example", "login.sso-portal.example");
                    view.loadUrl(url);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Checks the WebView's current page, not the failing request's URL: errors while it shows
         * the home URL are ignored, and so are errors on the login host on STG.
         */
        private void handleLoadError() {
            try {
                if (webView != null && !WebViewFactory.isHomeUrl(webView.getUrl())) {
                    // on staging, errors on the login host are ignored
                    String url = webView.getUrl();
                    boolean ignoreOnStaging = false;
                    if (AppConfig.getInstance().getEnvironment() == Environment.STG && url.contains("https://login.sso-portal.example")) {
                        ignoreOnStaging = true;
                    }
                    if (ignoreOnStaging == false) {
                        notifyFailure(1004);
                    }
                }
            } catch (MalformedUrlException e) {
                // If the home URL cannot be built, the error is treated as a load failure with
                // 1004.
                notifyFailure(1004);
                return;
            }
        }
    }

    /**************************************
     * CallBacks
     **************************************/
    public class SigninSuccessCallback implements MissionDataCallback {
        @Override
        public void rpgclientcallback() {
            // Runs after the forced member info refresh succeeds; the SDK is set ONLINE only when
            // the user has not opted out, but the listener hears of success either way.
            if (!RakutenReward.getInstance().isOptedOut()) {
                RewardSdkController.getInstance().setSdkStatus(Status.ONLINE);
            }
            if (signinListener != null) {
                signinListener.onRakutenRewardSigninSuccess();
            }
        }
    }

    /**************************************
     * SignIn flow controller method
     **************************************/
    private SigninAction(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Returns null when given a null context before any instance exists; once the instance exists,
     * later contexts are ignored.
     */
    public static synchronized SigninAction getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SigninAction(context);
        }

        return instance;
    }

    /**
     * Destroys the WebView and drops both credentials, so a new attempt needs start with fresh
     * credentials.
     */
    private void reset() {
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        password = null;
        loginId = null;
    }

    /**
     * Stops the current page and tears down as reset does; the state is not changed and the
     * listener is not called.
     */
    public void cancel() {
        if (webView != null) {
            webView.stopLoading();
        }
        reset();
    }

    private String loginId;
    private String password;

    /**
     * Credentials are stored and the state set to INIT before the request, because checkAndProceed
     * reads the credentials and onPageFinished reads the state; a second call replaces the
     * credentials of an attempt in progress.
     */
    public void start(String loginId, String password) {
        state = SigninState.INIT;
        this.loginId = loginId;
        this.password = password;

        requestSigninParams();
    }

    /**
     * An unknown request ID ends the attempt with 9999; a known request's reply is parsed into
     * member info and removed before checkAndProceed continues.
     */
    @Override
    public void onResponse(String requestId, JSONObject response) {
        ApiRequest pendingRequest = pendingRequests.get(requestId);
        if (pendingRequest == null) {
            notifyFailure(9999);
            return;
        }

        Object object = pendingRequest.parseResponse(response);

        pendingRequests.remove(requestId);

        memberInfo = (MemberInfo) object;

        checkAndProceed();
    }

    /**
     * A failure for a pending request removes it and reports 1004; an unknown ID reports 9999.
     */
    @Override
    public void onFailure(String requestId, RequestError error) {
        int errorCode = 9999;

        if (pendingRequests.get(requestId) != null) {
            pendingRequests.remove(requestId);
            errorCode = 1004;
        }

        notifyFailure(errorCode);
    }


    private RakutenRewardSigninListener signinListener;

    public void setSigninListener(RakutenRewardSigninListener listener) {
        signinListener = listener;
    }

    /**
     * Sends a GET to the rewardinternalsso URL under a fresh random UUID, registered before send
     * so the reply can find it; a malformed URL is only logged.
     */
    public void requestSigninParams() {
        try {
            String uri = new UrlBuilder()
                    .setHost(AppConfig.getInstance().getValue("rewardhost"))
                    .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                    .setPath(AppConfig.getInstance().getValue("rewardinternalsso")).build();

            JsonApiRequest request = new JsonApiRequest(UUID.randomUUID().toString(),
                    this, this);
            pendingRequests.put(request.getId(), request);
            request.send(uri, HttpMethod.GET);
        } catch (MalformedUrlException e) {
            Log.w("SigninAction", "Sign in parameter request URL is invalid");
        }
    }

    /**
     * Checks run in order: APPCODEINVALID gives 1003, a missing login ID or password gives 9999,
     * and disabled internal SSO gives 1005. Without a session cookie for the reward host, member
     * info is fetched first and the page opens only on success, with 1002 on error; with a cookie,
     * the page opens at once.
     */
    public void checkAndProceed() {
        if (RakutenReward.getInstance().getStatus() == Status.APPCODEINVALID) {
            notifyFailure(1003);
            return;
        }
        if (loginId == null || password == null) {
            notifyFailure(9999);
        } else {
            if (!memberInfo.isInternalSsoEnabled()) {
                // internal sso can not be used
                notifyFailure(1005);
                return;
            }

            // attempt to get an update of member information
            if (!CookieHelper.hasSessionCookie(AppConfig.getInstance().getValue("rewardhost"))) {
                // no valid session yet: refresh member information before opening the page
                RewardActionManager.getInstance().fetchMemberInfo(
                        false
                        , new MissionDataCallback() {
                            @Override
                            public void rpgclientcallback() {
                                openSigninPage();
                            }
                        }
                        , new MemberInfoErrorListener() {
                            @Override
                            public void onError(int errorCode) {
                                Log.w("SigninAction", "Failed to get memberinformation when opening portal");
                                notifyFailure(1002);
                            }
                        }
                );
            } else {
                openSigninPage();
            }
        }
    }
}
