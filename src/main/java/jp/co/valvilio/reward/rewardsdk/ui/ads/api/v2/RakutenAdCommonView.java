package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.action.AppInfo;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.RakutenRewardAds;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.api.js.RakutenRewardSDKJS;
import jp.co.valvilio.reward.rewardsdk.model.result.content.AdLoadResult;
import jp.co.valvilio.reward.rewardsdk.data.model.ads.base.AdLoadInfo;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.exception.model.AdSdkError;
import jp.co.valvilio.reward.rewardsdk.preference.AdIdHelper;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkResponseListener;
import jp.co.valvilio.reward.rewardsdk.net.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.api.json.JsonRequest;
import jp.co.valvilio.reward.rewardsdk.network.api.json.StatusRequest;
import jp.co.valvilio.reward.rewardsdk.network.api.json.content.ContentRequest;
import jp.co.valvilio.reward.rewardsdk.settings.ads.AdConfig;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers.RakutenAdAPIURLFactory;
import jp.co.valvilio.reward.rewardsdk.util.AndroidVersionCheck;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;
import jp.co.valvilio.reward.rewardsdk.ui.view.BaseAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad common view
 */
public abstract class RakutenAdCommonView extends BaseAdView implements AdSdkCallback, AdSdkResponseListener {
    protected boolean signedIn = false;
    /**
     * WebView to display the ad
     */
    protected WebView webView;
    /**
     * App code
     */
    protected String appCode;
    /**
     * Advertisement id
     */
    protected String adId;
    /**
     * Location id
     */
    protected String locationId;
    /**
     * Ad size
     */
    protected String adSize;
    /**
     * Ad refresh interval
     */
    protected int refreshInterval = 60;
    /**
     * Ad type
     */
    protected int adType = AdType.DFPWEB.toInt();
    private boolean loadingAd = false;
    /**
     * Whether the web view is built on the application context
     */
    protected boolean useAppContext = false;
    /**
     * Location latitude
     */
    private Double latitude;
    /**
     * Location longitude
     */
    private Double longitude;
    /**
     * Search word
     */
    protected String searchWord;
    /**
     * Listener of advertisement view
     */
    public RakutenAdViewListener listener;
    /**
     * Ad refresh timer
     */
    private Timer refreshTimer;

    /**
     * Map of uuid and its JSON request
     */
    private Map<String, JsonRequest> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Constructor of ad view
     * @param context Context of application
     */
    public RakutenAdCommonView(Context context) {
        super(context);
        initIds(context);
    }

    /**
     * Constructor of ad view
     * @param context Context of application
     * @param attrs Attribute set
     */
    public RakutenAdCommonView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Constructor of ad view
     * @param context Context of application
     * @param attrs Attribute set
     * @param defStyleAttr Default style for attribute
     */
    public RakutenAdCommonView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Setup the WebView
     * @param context Context of application
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected final void setupWebView(Context context) {
        this.webView.clearCache(true);
        this.webView.addJavascriptInterface(new RakutenRewardSDKJS(context), RakutenRewardSDKJS.class.getSimpleName());
        this.webView.clearCache(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setWebViewClient(new AdSDKWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("RewardAdSDK", "[JS] [" + consoleMessage.sourceId() + " l." + consoleMessage.lineNumber()
                        + "] " + consoleMessage.message());
                return true;
            }

        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }

        String originalUserAgentString = this.webView.getSettings().getUserAgentString();
        String customUserAgent = RakutenReward.getInstance().getCustomUserAgent();
        String baseUserAgent = customUserAgent != null ? customUserAgent : originalUserAgentString;
        this.webView.getSettings().setUserAgentString(baseUserAgent + " " + "ExampleRewardSDK/jp/" + RakutenReward.getInstance().getVersion());
        this.webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        this.webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    }

    /**
     * WebView client that handles ad links and load errors
     */
    class AdSDKWebViewClient extends WebViewClient {
        private List<String> ignoredUrls;

        /**
         * Constructor of AdSDKWebViewClient
         */
        public AdSDKWebViewClient() {
            super();
            this.ignoredUrls = new ArrayList<>();
            this.ignoredUrls.add("favicon.ico");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            notifyAdReceived();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w("RewardAdSDK", "WebView Receive Error");

            // Called for main-frame errors on every version; from API 23 through the
            // WebResourceRequest overload's super call. The page that then finishes is no ad.
            switch (errorCode) {
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_TIMEOUT:
                    RakutenAdCommonView.this.loadingAd = false;
                    if (RakutenAdCommonView.this.listener != null) {
                        RakutenAdCommonView.this.listener.didFailedToReceiveAd("Failed to load advertisement", 1001);
                    }
                    break;
                default:
                    break;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.w("RewardAdSDK", "WebView Receive Error");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();

                boolean ignoreUrl = false;

                for (String ignoredUrl : this.ignoredUrls) {
                    if (url.contains(ignoredUrl)) {
                        ignoreUrl = true;
                        break;
                    }
                }

                if (!ignoreUrl) {
                    switch (errorResponse.getStatusCode()) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            if (RakutenAdCommonView.this.listener != null) {
                                RakutenAdCommonView.this.listener.didFailedToReceiveAd("Failed to load advertisement", 1001);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.w("RewardAdSDK", "WebView Receive SSL Error : " + view.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean success = handleUrl(view, url);
            if (success) {
             return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Notify ad view that the ad is received from WebView.
     */
    protected void notifyAdReceived() {
        if (this.loadingAd) {
            this.loadingAd = false;
            sendImpression(adType);
            if (this.listener != null) {
                this.listener.didReceiveAd();
            }
        }
    }

    /**
     * Set up what to do after initializing views
     */
    protected abstract void setUp();

    /**
     * Fetch Ad Info
     */
    protected final void requestAdInfo() {
        String latitudeValue = (latitude == null) ? null : String.valueOf(latitude);
        String longitudeValue = (longitude == null) ? null : String.valueOf(longitude);
        try {
            this.loadingAd = true;
            ContentRequest adInfoRequest = new ContentRequest(UUID.randomUUID().toString(), this, this);
            pendingRequests.put(adInfoRequest.getUuid(), adInfoRequest);

            adInfoRequest.send(
                    RakutenAdAPIURLFactory.getAdInfoURL(appCode, adSize, locationId, adId, latitudeValue, longitudeValue),
                    HttpMethod.GET,
                    ApiHeaders.getHeaders()
            );
        } catch (MalformedUrlException ex) {
            Log.w("RewardAdSDK", "AdInfo URL is invalid");
        }
    }

    /**
     * Return the ad view listener
     * @return Ad view listener
     */
    public RakutenAdViewListener getListener() {
        return listener;
    }

    /**
     * Return Location Id
     * @return Location id
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     * Return latitude of location
     * @return latitude of location
     */
    public Double getLocationlatitude() {
        return latitude;
    }

    /**
     * Return longitude of location
     * @return longitude of location
     */
    public Double getLocationlongitude() {
        return longitude;
    }

    /**
     * Return filter of search word
     * @return Search word
     */
    public String getSearchWord() {
        return searchWord;
    }

    /**
     * Load an ad to advertisement view
     */
    public void load() {
        if (AndroidVersionCheck.isUnsupportedVersion()) {
            Log.i("RewardAdSDK", "Ad does not support Android 4");
            if (this.listener != null) {
                this.listener.didFailedToReceiveAd("", 1007);
            }
            return;
        }

        this.initIds(getContext());
        // Fullscreen ads are loaded once, other sizes are refreshed periodically
        if (this.adSize.equals(RAdSize.FULLSCREEN.toAPI())) {
            this.requestAdInfo();
        } else {
            cancelTimer();
            this.refreshTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    RakutenAdCommonView.this.requestAdInfo();
                }
            };
            this.refreshTimer.schedule(timerTask, 0, refreshInterval * 1000);
        }
    }

    /**
     * Start an activity when the view's context is an activity
     * @param intent Intent to start an activity
     */
    private void launchIntent(Intent intent) {
        if (getContext() instanceof Activity) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Send impression of ad to our server
     * @param adType Ad type
     */
    private void sendImpression(int adType) {
        try {
            postAdRequest(RakutenAdAPIURLFactory.getImpressionAPIURL(appCode), adType);
        } catch (JSONException ex) {
            Log.w("RewardAdSDK","Jsonbody format is invalid");
        } catch (MalformedUrlException ex) {
            Log.w("RewardAdSDK", "Ad Impression API URL is invalid");
        }
    }

    /**
     * Method to check if the url should be handled by the advertisement view or redirecting to a new activity
     * @param webView WebView that is calling this method
     * @param url URL that shouldOverrideUrlLoading() method receives
     * @return Returns true if the URL is handled, otherwise false
     */
    private boolean handleUrl(WebView webView, String url) {
        Intent intentReceiver = null;
        boolean result = false;

        String rewardProtocol = AdConfig.getInstance().getValue("rewardadsdkprotocol");
        String externalProtocol = AdConfig.getInstance().getValue("rewardadsdkexternalprotocol");

        if (url != null && (!url.isEmpty())) {
            result = true;

            if (url.startsWith(rewardProtocol)) {
                String redirect = substringAfter(url,rewardProtocol);
                sendClick(this.adType);
                intentReceiver = new Intent(getContext(), RakutenRewardBrowserActivity.class);
                intentReceiver.putExtra("weburl", redirect);
            } else if (url.startsWith(externalProtocol)) {
                String redirect = substringAfter(url, externalProtocol);
                sendClick(this.adType);
                intentReceiver = new Intent(Intent.ACTION_VIEW);
                intentReceiver.addCategory(Intent.CATEGORY_BROWSABLE);
                intentReceiver.setData(Uri.parse(redirect));
            } else {
                boolean intentValid = (url != null && !"".equals(url) && !url.startsWith("file:") &&
                        !url.startsWith("http") && !url.startsWith("https"));

                if (intentValid) {
                    sendClick(this.adType);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    viewIntent.setData(Uri.parse(url));
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // A URL that no activity can open is only logged
                    try {
                        webView.getContext().startActivity(viewIntent);
                    } catch (Exception e) {
                        Log.w("RewardAdSDK", "Cannot open this URL style");
                        return true;
                    }
                } else {
                    result = false;
                }
            }

            if (intentReceiver != null) {
                launchIntent(intentReceiver);
            }
        }

        return result;
    }

    /**
     * Get substring after expression
     * @param value Source value
     * @param after Expression
     * @return Returns substring after expression
     */
    private static String substringAfter(String value, String after) {
        int pos = value.indexOf(after);
        return pos >= 0 ? value.substring(pos + after.length()) : null;
    }

    /**
     * Send ad click data to our REST API
     * @param adType Ad type
     */
    private void sendClick(int adType) {
        try {
            postAdRequest(RakutenAdAPIURLFactory.getClickAPIURL(appCode), adType);
        } catch (JSONException ex) {
            Log.w("RewardAdSDK", "Json body format is invalid");
        } catch (MalformedUrlException ex) {
            Log.w("RewardAdSDK", "Ad Click API URL is invalid");
        }
    }

    /**
     * Init advertisement IDs
     * @param context Context of the application
     */
    private void initIds(Context context) {
        this.appCode = (RakutenRewardAds.getAppCode() == null) ? AppInfo.getInstance(context.getApplicationContext()).getAppCode() : RakutenRewardAds.getAppCode();
        this.adId = AdIdHelper.getAdId(context.getApplicationContext());
        this.signedIn = RakutenReward.getInstance().getUser().isSignin();

        if (this.adId == null) {
            fetchAdvertisingId(context);
        }
    }

    /**
     * Fetch advertisement ID
     * @param context Context of the application
     */
    private void fetchAdvertisingId(final Context context) {
        Runnable advertisingIdRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

                    AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adIdInfo != null && !adIdInfo.isLimitAdTrackingEnabled()) {
                        RakutenAdCommonView.this.adId = adIdInfo.getId();
                     }

                } catch (Exception ex) {
                    Log.w("RewardAdSDK", "Advertisement ID is not available");
                }
            }
        };

        Thread advertisingIdThread = new Thread(advertisingIdRunnable);
        advertisingIdThread.start();
    }

    /**
     * Read xml attribute to parameter
     * @param context Context of application
     * @param attrs Attribute
     */
    private void readAttributes(final Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RakutenAdCommonView);

        final String locationIdCheck = typedArray.getString(R.styleable.RakutenAdCommonView_locationId);
        if (locationIdCheck != null) {
            locationId = locationIdCheck;
        }

        typedArray.recycle();
    }

    /**
     * Setup cookies for WebView
     */
    private void setupCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext().getApplicationContext());
        }
    }

    /**
     * Method to init view of advertisement
     *
     * @param context Context of the application
     * @param attrs Attribute set
     */
    private void initView(final Context context, AttributeSet attrs) {
        setupCookies();
        initIds(context);
        readAttributes(context, attrs);
        setUp();
    }

    /**
     * Post JSON request to the ad REST API
     * @param url Ad API URL
     * @param adType Ad type
     * @throws JSONException JSON typecast exception
     */
    private void postAdRequest(String url, int adType) throws JSONException {
        StatusRequest impressionRequest = new StatusRequest(UUID.randomUUID().toString(), this, this);
        pendingRequests.put(impressionRequest.getUuid(), impressionRequest);

        JSONObject jsonBody = new JSONObject();
        String currentAdId = this.adId;
        if (currentAdId != null) {
            jsonBody.put("adId", currentAdId);
        }
        jsonBody.put("locationId", locationId);
        jsonBody.put("signIn", RakutenReward.getInstance().getUser().isSignin());
        jsonBody.put("type", adType);

        impressionRequest.send(
                url,
                HttpMethod.POST,
                ApiHeaders.getHeaders(),
                jsonBody.toString()
        );
    }

    /**
     * Cancel ad refresh timer
     */
    private void cancelTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }
    }

    /**
     * Method to free resources when a view is detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    /**
     * Callback method for changing in window focus event
     * @param hasFocus true if in focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (AndroidVersionCheck.isUnsupportedVersion()) {
                Log.i("RewardAdSDK", "Ad does not support Android 4");
                if (this.listener != null) {
                    this.listener.didFailedToReceiveAd("", 1007);
                }
                return;
            }

            // Only non-fullscreen ads are refreshed periodically
            if (!this.adSize.equals(RAdSize.FULLSCREEN.toAPI())) {
                if (this.refreshTimer == null) {
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            RakutenAdCommonView.this.requestAdInfo();
                        }
                    };

                    this.refreshTimer = new Timer();
                    this.refreshTimer.schedule(timerTask, 0, refreshInterval * 1000);
                }
            }
        } else {
            cancelTimer();
        }
    }

    /**
     * Error callback of network
     *
     * @param uuid Uuid of request
     * @param error AdSdkError of network
     */
    @Override
    public void onAdSDKErrorResponse(String uuid, AdSdkError error) {
        JsonRequest jsonRequest = pendingRequests.get(uuid);
        if (jsonRequest != null) {
            pendingRequests.remove(uuid);
            // A failed impression or click is no failure to receive the ad
            if (jsonRequest instanceof ContentRequest && this.listener != null) {
                this.listener.didFailedToReceiveAd("Ad Info API failed", 1001);
            }
        }
    }

    /**
     * Success callback of network
     *
     * @param uuid Uuid of request
     * @param response Response of network
     */
    @Override
    public void onAdSDKResponse(String uuid, Object response) {
        JsonRequest jsonRequest = pendingRequests.get(uuid);
        if (jsonRequest != null) {
            pendingRequests.remove(uuid);

            if (response instanceof AdLoadResult) {
                AdLoadInfo adInfo = (AdLoadResult) response;

                try {
                    this.adType = adInfo.getAdType();
                    this.webView.stopLoading();
                    this.webView.loadUrl(
                            RakutenAdAPIURLFactory.getAdLoadUrl(
                                    adInfo.getAdUrl(),
                                    appCode,
                                    adId,
                                    locationId,
                                    signedIn,
                                    searchWord,
                                    adInfo.getAdParameter()
                            )
                    );
                } catch (MalformedUrlException ex) {
                    Log.w("RewardAdSDK", "Ad SDK URL style is wrong");
                }
            }
        }
    }

    /**
     * Method for setting the ad view listener
     * @param listener Ad view listener
     */
    public void setListener(RakutenAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Method for setting Location Id
     * @param locationId Location Id
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Method for setting location latitude
     * @param latitude Location latitude
     */
    public void setLocationlatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Method for setting location longitude
     * @param longitude Location longitude
     */
    public void setLocationlongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Method for setting search word
     * @param searchWord Filter of search word
     */
    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }
}
