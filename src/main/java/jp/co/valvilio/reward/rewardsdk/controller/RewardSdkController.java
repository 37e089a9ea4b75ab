/*
 * Single process-wide controller that ties a host activity to the reward SDK: it holds the
 * activity weakly, sets the app-code and ad-ID cookies, decides the SDK status, and opens the
 * portal, sign-in and browser screens. initialize or attachActivity must run first, since most
 * public methods return early when no activity is held. Status goes through setSdkStatus into the
 * shared status singleton and its listeners. connect moves it to ONLINE, OFFLINE or APPCODEINVALID
 * from the member-info request, and on success replays the actions saved offline by
 * storeFailedAction. Only one overlay (tutorial, banner or modal) is shown at a time, tracked by
 * three view fields that hasActiveView checks.
 */
package jp.co.valvilio.reward.rewardsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager;
import jp.co.valvilio.reward.rewardsdk.action.AppInfo;
import jp.co.valvilio.reward.rewardsdk.action.RewardActionManager;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.storage.ActionDatabase;
import jp.co.valvilio.reward.rewardsdk.storage.FailedActionStore;
import jp.co.valvilio.reward.rewardsdk.data.db.model.ActionEntry;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.model.result.MissionEvent;
import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;
import jp.co.valvilio.reward.rewardsdk.network.monitor.NetworkChangeReceiver;
import jp.co.valvilio.reward.rewardsdk.network.monitor.SdkEventListener;
import jp.co.valvilio.reward.rewardsdk.net.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.preference.AdIdHelper;
import jp.co.valvilio.reward.rewardsdk.preference.SettingsStore;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.banner.AchievementBannerView;
import jp.co.valvilio.reward.rewardsdk.banner.BannerListener;
import jp.co.valvilio.reward.rewardsdk.banner.ModalOverlay;
import jp.co.valvilio.reward.rewardsdk.ui.pager.FloatingViewListener;
import jp.co.valvilio.reward.rewardsdk.ui.pager.TutorialView;
import jp.co.valvilio.reward.rewardsdk.util.AndroidVersionCheck;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;

/**
 * Acts as the network, banner and floating-view listener it passes to the receiver and views it
 * creates, so their callbacks come back into this instance.
 */
public class RewardSdkController implements SdkEventListener, BannerListener,
        FloatingViewListener {

    /**
     * Lazily created by getInstance, which is synchronized so concurrent first calls still share
     * one controller.
     */
    private static RewardSdkController instance;

    /**
     * Weak so the controller never keeps a finished activity alive; getActivity returns null once
     * the activity is collected or before any activity is set.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Each of these three view fields is non-null while its overlay is on screen; hasActiveView
     * reads all three so that a new overlay is added only when none is showing.
     */
    private TutorialView floatingView;

    private AchievementBannerView bannerView;

    private ModalOverlay modalView;

    /**
     * Non-null only while registered; registerNetworkMonitor uses it to avoid a second
     * registration and detachActivity uses it to unregister.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Empty until attachActivity records the application package name.
     */
    private String packageName = "";

    /**
     * Private so getInstance is the only way to obtain the controller.
     */
    private RewardSdkController() {

    }

    /**
     * Sets the visit cookies before launching so the embedded page sees them, and passes the URL
     * in the weburl extra. Does nothing without an attached activity.
     */
    public void openSdkActivity(String url) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        reportVisit();

        Intent intent = new Intent(activity, RakutenRewardSDKActivity.class);
        intent.putExtra("weburl", url);
        activity.startActivity(intent);
    }

    /**
     * The sign-in and home URLs come from the configured host, port and path. If any of them
     * cannot be built, the failure is only logged and nothing opens.
     */
    public void openSignIn() {
        try {
            String signInUrl = new UrlBuilder()
                    .host(AppConfig.getInstance().getValue(
                            "rewardhost"))
                    .port(AppConfig.getInstance().getValue(
                            "rewardapiport"))
                    .path(AppConfig.getInstance().getValue(
                            "rewardsignin")).build();
            String baseUrl = new UrlBuilder()
                    .host(AppConfig.getInstance().getValue(
                            "rewardhost"))
                    .port(AppConfig.getInstance().getValue(
                            "rewardapiport"))
                    .path(AppConfig.getInstance().getValue(
                            "rewardhome")).build();

            // Both forms of the home address are passed as close URLs: for a home address X, the
            // list is X and X#/.
            ArrayList<String> closeUrls = new ArrayList<String>();
            closeUrls.add(baseUrl);
            closeUrls.add(baseUrl + "#/");

            openBrowser(signInUrl, closeUrls);
        } catch (MalformedUrlException e) {
            Log.w("RakutenRewardSDK", "Signin URL is wrong");
        }
    }

    /**
     * closeUrls is optional; when it is null, no closeurls extra is added.
     */
    public void openBrowser(String url, ArrayList<String> closeUrls) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        reportVisit();

        Intent intent = new Intent(activity, RakutenRewardBrowserActivity.class);
        intent.putExtra("weburl", url);
        if (closeUrls != null) {
            intent.putStringArrayListExtra("closeurls", closeUrls);
        }
        activity.startActivity(intent);
    }

    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Clears the old reference before replacing it, so only the newest activity is reachable
     * through activityRef.
     */
    private void setActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Stamps the current time when the session has expired, so force is true at most once per
     * ten-minute window. A call at 12:00 with no stamp returns true and stores 12:00; a call at
     * 12:05 then returns false.
     */
    private static boolean shouldRequestSession(Context context) {
        boolean sessionExpired = isSessionExpired(context);
        if (sessionExpired) {
            AdIdHelper.saveLastSessionRequestTime(context, DateUtils.formatDateTime(new Date()));
        }
        return sessionExpired;
    }

    /**
     * Expired when no stamp exists, when the stamp cannot be parsed, or when now is strictly after
     * the stamp plus 10 minutes. With a stamp of 12:00, now at 12:10 gives false and now at 12:11
     * gives true.
     */
    private static boolean isSessionExpired(Context context) {
        String last_session_request_time = AdIdHelper.getLastSessionRequestTime(context);

        Calendar now = Calendar.getInstance();
        if (last_session_request_time == null) {
            return true;
        }
        Calendar lastSessionTime = null;
        try {
            lastSessionTime = Calendar.getInstance();
            lastSessionTime.setTime(DateUtils.parseDateTime(last_session_request_time));
            lastSessionTime.add(Calendar.MINUTE, 10);
        } catch (ParseException e) {
            Log.w("RakutenRewardSDK",
                    "Last Session Request Format is wrong");
            return true;
        }
        return now.compareTo(lastSessionTime) > 0;
    }

    /**
     * Needs an attached activity, and every caller checks for one first. Sets the ad-ID cookie and
     * a header cookie for the configured reward host, with an expiry derived from the current
     * time.
     */
    private void reportVisit() {
        CookieHelper.setAdIdCookie(getActivity()
                .getApplicationContext());
        CookieHelper.setHeaderCookie(
                AppConfig.getInstance().getValue(
                        "rewardhost"), DateUtils.getExpiry(new Date()),
                CookieHelper.isSecure());
    }

    /**
     * Opens the configured home page in the SDK activity, and only logs when the URL cannot be
     * built.
     */
    public void openPortal() {
        try {
            openSdkActivity(new UrlBuilder()
                    .host(AppConfig.getInstance().getValue(
                            "rewardhost"))
                    .port(AppConfig.getInstance().getValue(
                            "rewardapiport"))
                    .path(AppConfig.getInstance().getValue(
                            "rewardhome")).build());
        } catch (MalformedUrlException e) {
            Log.w("RakutenRewardSDK", "Portal URL is wrong");
        }
    }

    /**
     * Skipped when there is no activity or the Android version is unsupported. The cap comes from
     * the rewardactionofflinecount config value: with a cap of 5 and 5 stored actions, the new
     * action is dropped. Each action is stored signed with the current time so that connect can
     * verify it before replaying.
     */
    public void storeFailedAction(String action) {
        Activity activity = getActivity();
        if (activity == null
                || AndroidVersionCheck.isUnsupported()) {
            return;
        }
        if (FailedActionStore.getFailedActionCount(activity
                .getApplicationContext()) < Integer.parseInt(AppConfig
                .getInstance().getValue(
                        "rewardactionofflinecount"))) {
            FailedActionStore.insertFailedAction(activity
                            .getApplicationContext(),
                    FailedActionStore.createSignedAction(activity
                            .getApplicationContext(), action, new Date()));
        }
    }

    /**
     * Requests member info only when isOnlineAvailable is true; otherwise the status goes straight
     * to OFFLINE. force is passed unchanged to fetchMemberInfo.
     */
    private void connect(boolean force) {
        if (isOnlineAvailable()) {
            RewardActionManager.getInstance().fetchMemberInfo(force,
                    new MissionDataCallback() {
                        @Override
                        public void rpgclientcallback() {
                            // On success the status becomes ONLINE first. Then each stored offline
                            // action is replayed through logAction, but only if its signature
                            // verifies.
                            setSdkStatus(Status.ONLINE);
                            Activity activity = getActivity();
                            if (activity != null) {
                                if (FailedActionStore
                                        .getFailedActionCount(activity
                                                .getApplicationContext()) != 0) {
                                    for (ActionEntry entry : FailedActionStore
                                            .getFailedActions(activity
                                                    .getApplicationContext())) {
                                        if (FailedActionStore
                                                .verifySignedAction(activity
                                                                .getApplicationContext(),
                                                        entry)) {
                                            RakutenReward.getInstance()
                                                    .logAction(entry.getActionCode());
                                        }
                                        // Deleted whether or not it verified, so an entry that
                                        // fails verification is discarded rather than retried.
                                        FailedActionStore
                                                .deleteFailedAction(activity
                                                                .getApplicationContext(),
                                                        entry.getId());
                                    }
                                }
                            }
                        }
                    }, new MemberInfoErrorListener() {
                        @Override
                        public void onError(int errorCode) {
                            // HTTP 400 marks the app code invalid, which also stops later connects
                            // through isOnlineAvailable; any other error code sets OFFLINE.
                            if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                setSdkStatus(Status.APPCODEINVALID);
                            } else {
                                setSdkStatus(Status.OFFLINE);
                            }
                        }
                    });
        } else {
            setSdkStatus(Status.OFFLINE);
        }
    }

    /**
     * getAdvertisingIdInfo blocks, so the lookup runs on a new thread. An empty ID is saved when
     * tracking is limited, when the ID is null, or when the lookup throws; otherwise the returned
     * ID is saved.
     */
    private void fetchAdvertisingId() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    try {
                        // Throws ClassNotFoundException when the advertising ID library is not on
                        // the classpath, which sends control to the catch below.
                        Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        AdvertisingIdClient.Info advertisingIDInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        if (advertisingIDInfo.isLimitAdTrackingEnabled() || advertisingIDInfo.getId() == null) {
                            AdIdHelper.saveAdvertisingId(activity.getApplicationContext(), "");
                        } else {
                            AdIdHelper.saveAdvertisingId(activity.getApplicationContext(), advertisingIDInfo.getId());
                        }
                    } catch (Exception e) {
                        Log.w("RakutenRewardSDK", "Advertisement ID is not available");
                        AdIdHelper.saveAdvertisingId(activity.getApplicationContext(), "");
                    }
                } else {
                    Log.i("RakutenRewardSDK", "Activity is null");
                }
            }
        });
        thread.start();
    }

    /**
     * Skipped when another overlay is already active. The tutorial view is laid full-screen over
     * the activity content.
     */
    public void openFloatingView() {
        Activity activity = getActivity();
        if (activity == null || hasActiveView()) {
            return;
        }
        floatingView = new TutorialView(activity, this);
        activity.addContentView(floatingView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTrackingEnabled(boolean enabled) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AdIdHelper.setTrackingEnabled(activity.getApplicationContext(), enabled);
    }

    public static synchronized RewardSdkController getInstance() {
        if (instance == null) {
            instance = new RewardSdkController();
        }
        return instance;
    }

    public boolean isFragmentShown() {
        Activity activity = getActivity();
        if (activity != null) {
            return ViewUtils.isFragmentShown(activity);
        }
        return false;
    }

    /**
     * Shows the fragment only when the Android version is unsupported; on supported versions it
     * does nothing.
     */
    public void showFragment() {
        Activity activity = getActivity();
        if (activity != null && AndroidVersionCheck.isUnsupported()) {
            ViewUtils.showFragment(activity.getFragmentManager());
        }
    }

    /**
     * Tells the user, through the fragment of showFragment, that this Android version is not
     * supported.
     */
    public void notifyUnsupportedVersion() {
        showFragment();
    }

    /**
     * False when there is no activity, when the app code is invalid, or when the user has not
     * opted in.
     */
    public boolean isOnlineAvailable() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return RakutenReward.getInstance().getStatus() != Status.APPCODEINVALID
                && SettingsStore.isOptedIn(activity.getApplicationContext());
    }

    /**
     * Drops the references without closing the views, unlike closeViews. Afterwards hasActiveView
     * is false and new overlays may be added.
     */
    public void clearViews() {
        floatingView = null;
        modalView = null;
        bannerView = null;
    }

    public boolean hasActiveView() {
        return modalView != null || bannerView != null
                || floatingView != null;
    }

    public boolean isTrackingEnabled() {
        Activity activity = getActivity();
        if (activity != null) {
            return AdIdHelper.isTrackingEnabled(activity.getApplicationContext());
        }
        return false;
    }

    /**
     * Pushes the stored UI and opt-in settings into the status singleton, opens and closes a
     * writable handle on the action database, then closes any banner or modal.
     */
    public void refreshSettings(Activity activity) {
        if (activity != null) {
            Context context = activity.getApplicationContext();
            RakutenReward.getInstance().syncUiEnabled(
                    SettingsStore.isUiEnabled(context));
            RakutenReward.getInstance().setOptedOut(
                    !SettingsStore.isOptedIn(context));
            new ActionDatabase(context).getWritableDatabase().close();
            closeViews();
        }
    }

    /**
     * Called through the network listener. Reconnects without forcing a session request, and only
     * when the status is not ONLINE and an rpga cookie exists for the reward host.
     */
    @Override
    public void refreshStatus() {
        if (RakutenReward.getInstance().getStatus() != Status.ONLINE) {

            if (CookieHelper
                    .hasRpgaCookie(AppConfig.getInstance().getValue(
                            "rewardhost"))) {
                connect(false);
            }
        }
    }

    /**
     * Drops the event, without queueing it, when there is no activity, the UI is disabled, the
     * display type is missing, or another overlay is already active.
     */
    public void onMissionEvent(MissionEvent event) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!SettingsStore.isUiEnabled(activity.getApplicationContext())) {
            return;
        }
        if (event.getDisplayType() == null) {
            return;
        }
        switch (event.getDisplayType()) {
            case BANNER:
                /**
                 * Do NOT show when there is already message showing.
                 */
                MissionAchievementData bannerData = event.getMissionData();
                Activity activityBanner = getActivity();
                if (activityBanner != null && !hasActiveView()) {
                    bannerView = new AchievementBannerView(
                            activityBanner, bannerData, this);
                    activityBanner.addContentView(
                            bannerView,
                            new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT));
                }
                break;
            case MODAL:
                MissionAchievementData modalData = event.getMissionData();
                Activity activityModal = getActivity();
                if (activityModal != null && !hasActiveView()) {
                    modalView = new ModalOverlay(activityModal, modalData, this);
                    activityModal.addContentView(modalView,
                            new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT));
                }
                break;
            // Any other display type shows nothing.
            default:
                break;
        }
    }

    /**
     * Order matters. The activity is stored first because connect and registerNetworkMonitor read
     * it. The status is set before connect, so an invalid app code blocks the member-info request
     * through isOnlineAvailable.
     */
    public void initialize(Activity activity) {
        setActivity(activity);
        Context context = activity.getApplicationContext();
        // Before Lollipop, the CookieSyncManager instance must exist before cookies are written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(activity.getApplicationContext());
        }
        String currentAppCode = AppInfo.getInstance(context).getAppCode();
        try {
            CookieHelper.setAppCodeCookie(
                    AppConfig.getInstance().getValue(
                            "rewardhost"), currentAppCode,
                    DateUtils.getExpiry(new Date()), CookieHelper.isSecure());
        } catch (UnsupportedEncodingException e) {
            Log.w("RakutenRewardSDK", "Appcode style is wrong");
        } catch (Exception e2) {
            Log.w("RakutenRewardSDK", "Cannot support cookie correctly");
        }
        // An app code that AppInfo.isAndroidApp rejects makes the status APPCODEINVALID; otherwise
        // the status is OFFLINE until connect succeeds.
        setSdkStatus(AppInfo.isAndroidApp(currentAppCode) ? Status.OFFLINE
                : Status.APPCODEINVALID);

        // When the app code differs from the saved one, the rpga cookie is reset and the stored
        // offline actions are deleted. The new code is then saved for the next comparison.
        String previousAppCode = AdIdHelper.getAppCode(context);
        if (!currentAppCode.equals(previousAppCode)) {
            CookieHelper.setRpgaCookie(AppConfig.getInstance().getValue(
                    "rewardhost"), CookieHelper.isSecure());
            FailedActionStore.deleteAllFailedActions(context);
        }
        AdIdHelper.saveAppCode(context, currentAppCode);
        if (RakutenReward.getInstance().getStatus() != Status.APPCODEINVALID
                && !AndroidVersionCheck.isUnsupported()) {
            // force is true only when the ten-minute session window has passed.
            connect(shouldRequestSession(activity.getApplicationContext()));
        }

        // registerNetworkMonitor checks isOnlineAvailable itself, so no receiver is registered for
        // an invalid app code or a user who has not opted in.
        registerNetworkMonitor(activity);

        fetchAdvertisingId();
    }

    public void registerNetworkMonitor(Activity activity) {
        if (!isOnlineAvailable() || activity == null
                || AndroidVersionCheck.isUnsupported()) {
            return;
        }
        // Only one receiver is registered at a time.
        if (networkReceiver != null) {
            return;
        }
        try {
            networkReceiver = new NetworkChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on this activity, so detachActivity must be given the same activity to
            // unregister it.
            activity.registerReceiver(networkReceiver, intentFilter);
        } catch (Exception e) {
            Log.w("RakutenRewardSDK", "Network monitor registered error");
        }
    }

    /**
     * Closes the banner and the modal but leaves the tutorial view, which only closeFloatingView
     * removes.
     */
    private void closeViews() {
        if (modalView != null) {
            modalView.close();
            modalView = null;
        }
        if (bannerView != null) {
            bannerView.close();
            bannerView = null;
        }
    }

    @Override
    public void onStop() {
        closeViews();
    }

    /**
     * Adopts the new activity, then reconnects using the same session check as initialize.
     */
    public void onResume(Activity activity) {
        if (activity != null) {
            setActivity(activity);
        }
        // A null activity resumes the one attached before.
        if (!AndroidVersionCheck.isUnsupported()
                && RakutenReward.getInstance().getStatus() != Status.APPCODEINVALID) {
            connect(shouldRequestSession(getActivity()
                    .getApplicationContext()));
        }
    }

    /**
     * The field is cleared in finally, so even a failed unregister lets registerNetworkMonitor
     * create a new receiver later.
     */
    public void detachActivity(Activity activity) {
        if (networkReceiver == null || activity == null) {
            return;
        }
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            Log.w("RakutenRewardSDK",
                    "Network monitor unregistered error");
        } finally {
            networkReceiver = null;
        }
    }

    /**
     * The status is always stored. The registered listener and the button manager are notified
     * only when a listener exists.
     */
    public void setSdkStatus(Status status) {
        RakutenReward.getInstance().setStatus(status);
        if (RakutenReward.getInstance().getListener() != null) {
            RakutenReward.getInstance().getListener()
                    .onSDKStateChanged(status);
            RewardButtonManager
                    .getInstance().onSDKStateChanged(status);
        }
    }

    /**
     * Closes the banner and modal before claiming, so the overlay that raised the claim is removed
     * first.
     */
    @Override
    public void claimMission(MissionAchievementData data) {
        closeViews();
        data.claim();
    }

    @Override
    public void goOffline() {
        setSdkStatus(Status.OFFLINE);
    }

    @Override
    public void closeFloatingView() {
        if (floatingView != null) {
            floatingView.close();
            floatingView = null;
        }
    }

    /**
     * Removes the tutorial before opening the portal page.
     */
    @Override
    public void onSignInClick() {
        closeFloatingView();
        openPortal();
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Like initialize, it stores the activity, sets the app-code cookie and status, and resets
     * state when the app code changes. It also syncs the UI and opt-in settings and records the
     * package name, but it neither connects nor registers the network monitor.
     */
    public void attachActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        setActivity(activity);
        RakutenReward.getInstance().syncUiEnabled(
                SettingsStore.isUiEnabled(context));
        RakutenReward.getInstance().setOptedOut(
                !SettingsStore.isOptedIn(context));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(activity.getApplicationContext());
        }
        String appCode = AppInfo.getInstance(context).getAppCode();
        try {
            CookieHelper.setAppCodeCookie(
                    AppConfig.getInstance().getValue(
                            "rewardhost"), appCode,
                    DateUtils.getExpiry(new Date()), CookieHelper.isSecure());
        } catch (UnsupportedEncodingException e) {
            Log.w("RakutenRewardSDK", "Appcode style is wrong");
        } catch (Exception e2) {
            Log.w("RakutenRewardSDK", "Cannot support cookie correctly");
        }
        setSdkStatus(AppInfo.isAndroidApp(appCode) ? Status.OFFLINE
                : Status.APPCODEINVALID);
        packageName = context.getPackageName();

        ActionDatabase actionDatabase = new ActionDatabase(context);
        SQLiteDatabase db = actionDatabase.getWritableDatabase();

        String previousAppCode = AdIdHelper.getAppCode(context);
        // appCode is null-checked here, so a missing code skips the reset but is still saved
        // below.
        if (appCode != null && !appCode.equals(previousAppCode)) {
            CookieHelper.setRpgaCookie(AppConfig.getInstance().getValue(
                    "rewardhost"), CookieHelper.isSecure());
            FailedActionStore.deleteAllFailedActions(context);
        }
        AdIdHelper.saveAppCode(context, appCode);
        // The database handle opened above stays open across the app-code check and is closed
        // here.
        db.close();

        closeViews();

        fetchAdvertisingId();
    }

}
