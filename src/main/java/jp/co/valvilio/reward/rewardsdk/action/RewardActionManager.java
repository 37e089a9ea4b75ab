/*
 * Singleton that sends the reward API requests (actions, UI presentation, member info, missions,
 * client errors) and passes itself as both response and error listener. Each request is stored
 * under a random UUID so that onResponse and onFailure can find it and branch on its type. Parsed
 * results replace the user held by RakutenReward and are pushed to the app listener and the button
 * manager. Posting an action, opening the portal and opening sign-in first fetch member info when
 * the reward host has no rpga cookie. A failed action is resent through postAction until the
 * configured try count is reached, and is then handed to the controller.
 */
package jp.co.valvilio.reward.rewardsdk.action;

import android.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.net.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.callback.MemberInfoErrorListener;
import jp.co.valvilio.reward.rewardsdk.callback.JsonResponseListener;
import jp.co.valvilio.reward.rewardsdk.callback.ErrorResponseListener;
import jp.co.valvilio.reward.rewardsdk.model.result.ActionResult;
import jp.co.valvilio.reward.rewardsdk.model.result.AchievementsResult;
import jp.co.valvilio.reward.rewardsdk.model.result.MissionEvent;
import jp.co.valvilio.reward.rewardsdk.exception.RequestError;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;
import jp.co.valvilio.reward.rewardsdk.net.request.ActionRequest;
import jp.co.valvilio.reward.rewardsdk.net.request.ApiRequest;
import jp.co.valvilio.reward.rewardsdk.net.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.net.request.MemberInfoRequest;
import jp.co.valvilio.reward.rewardsdk.net.request.MissionListRequest;
import jp.co.valvilio.reward.rewardsdk.net.request.PresentUiRequest;
import jp.co.valvilio.reward.rewardsdk.network.api.simple.BooleanRequest;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardActionManager implements JsonResponseListener, ErrorResponseListener {

    private static final String TAG = "RakutenRewardAction";

    private static RewardActionManager instance;

    /**
     * Lets only one member info request run at a time; it is set in fetchMemberInfo and cleared
     * when that request's response or failure arrives.
     */
    private boolean memberInfoLoading = false;

    /**
     * Maps a request id to its request from send until its callback arrives; a callback whose id
     * is missing here is ignored.
     */
    private Map<String, ApiRequest> pendingRequests = new ConcurrentHashMap<>();

    public static synchronized RewardActionManager getInstance() {
        if (instance == null) {
            instance = new RewardActionManager();
        }
        return instance;
    }

    /**
     * Stores the user first, so that the listener and the button manager both read the new user
     * from RakutenReward.
     */
    private static void updateUser(RakutenRewardUser user) {
        RakutenReward.getInstance().setUser(user);
        if (RakutenReward.getInstance().getListener() != null) {
            RakutenReward.getInstance().getListener().onUserUpdated(user);
        }
        RewardButtonManager.getInstance().onUserUpdated(user);
    }

    /**
     * Posts uicode under the JSON key named by the rewardactioncode config value; the parsed
     * response goes through onResponse like any other request.
     */
    public void presentUi(String uicode) {
        try {
            AppConfig appConfig = AppConfig.getInstance();
            String url = new UrlBuilder()
                    .setHost(appConfig.getValue("rewardhost"))
                    .setPort(appConfig.getValue("rewardapiport"))
                    .appendPath(appConfig.getValue("rewardpresentui")).build();

            PresentUiRequest request = new PresentUiRequest(UUID.randomUUID().toString(), this, this);
            // The request is registered before send, so a callback arriving during send still
            // finds it.
            pendingRequests.put(request.getId(), request);

            JSONObject postData = new JSONObject();
            postData.put(appConfig.getValue("rewardactioncode"), uicode);

            request.send(url, HttpMethod.POST, ApiHeaders.defaults(), postData.toString());
        } catch (MalformedUrlException e) {
            Log.w(TAG, "Present UI log URL is invalid");
        } catch (JSONException e) {
            Log.w(TAG, "Present UI post data is invalid");
        }
    }

    /**
     * retryCnt travels with the request and is compared with rewardactiontrytimes in onFailure.
     * Nothing is sent, and no retry is made, while the controller reports that the SDK is not
     * online-available.
     */
    public void postAction(final String actionCode, final int retryCnt) {
        if (!RewardSdkController.getInstance().isOnlineAvailable()) {
            Log.w(TAG, "SDK key is invalid or disable reward feature");
            return;
        }

        boolean rpgaExists = CookieHelper.hasRpgaCookie(AppConfig.getInstance().getValue("rewardhost"));

        // Without the rpga cookie, the action is sent only from the member info success callback;
        // on error, PostActionFailureCallback only logs.
        if (!rpgaExists) {
            fetchMemberInfo(false, new MissionDataCallback() {
                @Override
                public void rpgclientcallback() {
                    sendAction(actionCode, retryCnt);
                }
            }, new PostActionFailureCallback());
        } else {
            sendAction(actionCode, retryCnt);
        }
    }

    /**
     * Called only once the cookie exists or member info has been fetched, so it does no checks of
     * its own.
     */
    private void sendAction(String actionCode, int retryCnt) {
        try {
            AppConfig appConfig = AppConfig.getInstance();
            String url = new UrlBuilder()
                    .setHost(appConfig.getValue("rewardhost"))
                    .setPort(appConfig.getValue("rewardapiport"))
                    .appendPath(appConfig.getValue("rewardaction")).build();

            // Action code and retry count are kept on the request so onFailure can resend the
            // same action.
            ActionRequest request = new ActionRequest(UUID.randomUUID().toString(), this, this, null);
            request.setRetryCount(retryCnt);
            request.setActionCode(actionCode);

            pendingRequests.put(request.getId(), request);

            JSONObject postData = new JSONObject();
            postData.put("actionCode", actionCode);

            request.send(url, HttpMethod.POST, ApiHeaders.defaults(), postData.toString());
        } catch (MalformedUrlException e) {
            Log.w(TAG, "Action URL is invalid");
        } catch (JSONException e) {
            Log.w(TAG, "Claim post data is invalid");
        }
    }

    /**
     * With no cookie, member info is fetched with a no-op callback, so this call does not open the
     * sign-in screen; it opens only when the cookie is already present.
     */
    public void openSignIn() {
        AppConfig appConfig = AppConfig.getInstance();
        boolean rpgaExists = CookieHelper.hasRpgaCookie(appConfig.getValue("rewardhost"));

        if (!rpgaExists) {
            fetchMemberInfo(false, new NoOpPortalCallback(), new OpenPortalErrorCallback());
        } else {
            RewardSdkController.getInstance().openSignIn();
        }
    }

    public void openPortal() {
        AppConfig appConfig = AppConfig.getInstance();
        boolean rpgaExists = CookieHelper.hasRpgaCookie(appConfig.getValue("rewardhost"));

        // The portal opens from OpenPortalCallback after member info succeeds; on error it only
        // logs.
        if (!rpgaExists) {
            fetchMemberInfo(false, new OpenPortalCallback(), new OpenPortalFailureCallback());
        } else {
            RewardSdkController.getInstance().openPortal();
        }
    }

    /**
     * userAction is true when the user started the claim, and it bypasses the tracking check
     * below.
     */
    public void claim(String achievementKey, Date achievedDate, boolean userAction) {
        // A signed-out user with tracking on and the fragment shown has tracking turned off and the
        // floating view instead of a claim, unless the user started the claim.
        if (RewardSdkController.getInstance().isTrackingEnabled() && !RakutenReward.getInstance().getUser().isSignin() && RewardSdkController.getInstance().isFragmentShown() && !userAction) {
            RewardSdkController.getInstance().setTrackingEnabled(false);
            RewardSdkController.getInstance().openFloatingView();
            return;
        }

        try {
            // A signed-in user gets the claim page in the SDK activity, at host/claim
            // path/achievementKey/formatted date. Any other user goes to openPortal, which may
            // fetch member info first.
            if (RakutenReward.getInstance().getUser().isSignin()) {
                String url = new UrlBuilder()
                        .setHost(AppConfig.getInstance().getValue("rewardhost"))
                        .setPort(AppConfig.getInstance().getValue("rewardapiport"))
                        .appendPath(AppConfig.getInstance().getValue("rewardclaim"))
                        .appendPath(achievementKey)
                        .appendPath(DateUtils.format(achievedDate)).build();
                RewardSdkController.getInstance().openSdkActivity(url);
            } else {
                openPortal();
            }
        } catch (MalformedUrlException e) {
            Log.w(TAG, "Claim URL is invalid");
        }
    }

    /**
     * The entry is removed before any retry, so a resent action gets a new id and a new entry. For
     * MemberInfoRequest this only clears the loading flag, which lets the next fetchMemberInfo
     * send again.
     */
    @Override
    public void onFailure(String requestId, RequestError error) {
        ApiRequest request = pendingRequests.get(requestId);
        if (request != null) {
            pendingRequests.remove(requestId);

            if (request instanceof MemberInfoRequest) {
                memberInfoLoading = false;
            } else if (request instanceof ActionRequest) {
                ActionRequest actionRequest = ((ActionRequest) request);
                int retryCnt = actionRequest.getRetryCount();

                // A non-numeric config value makes parseInt throw NumberFormatException out of
                // this callback.
                int tryTimes = Integer.parseInt(AppConfig.getInstance().getValue("rewardactiontrytimes"));

                // Example with tryTimes 3: failing with retryCnt 2 resends with 3. If that attempt
                // also fails, 3 < 3 is false and the action code goes to storeFailedAction. The
                // resend goes through postAction, so the online and cookie checks run again.
                if (retryCnt < tryTimes) {
                    postAction(actionRequest.getActionCode(), retryCnt + 1);
                } else {
                    RewardSdkController.getInstance().storeFailedAction(actionRequest.getActionCode());
                    return;
                }
            }
        }
    }

    /**
     * The loading flag is cleared before parsing, so a new member info fetch can start even if
     * parseResponse fails. The entry is removed only after parsing.
     */
    @Override
    public void onResponse(String requestId, JSONObject response) {
        ApiRequest request = pendingRequests.get(requestId);
        if (request != null) {
            if (request instanceof MemberInfoRequest) {
                memberInfoLoading = false;
            }

            Object data = request.parseResponse(response);
            pendingRequests.remove(requestId);

            // Dispatches on the parsed result's type: a user replaces the current user. Any other
            // type, including the BooleanRequest result, causes no further work here.
            if (data instanceof RakutenRewardUser) {
                updateUser((RakutenRewardUser) data);
            } else if (data instanceof ActionResult) {
                RakutenRewardUser currentUser = RakutenReward.getInstance().getUser();
                RakutenRewardUser newUser = null;

                ActionResult actionResult = (ActionResult) data;

                if (actionResult.getUserData() != null) {
                    newUser = actionResult.getUserData().getUser();
                }

                // An unclaimed achievement is always reported to the listener and the button
                // manager. Only an auto-claim one also goes to the controller, and it shows the UI
                // for its mission id when the UI is enabled.
                if (actionResult.hasAchievement() && actionResult.getAchievement() != null) {
                    MissionEvent unclaimedAchievement = actionResult.getAchievement();
                    MissionAchievementData missionData = unclaimedAchievement.getMissionData();

                    if (RakutenReward.getInstance().getListener() != null) {
                        RakutenReward.getInstance().getListener().onUnclaimedAchievement(missionData);
                    }
                    RewardButtonManager.getInstance().onUnclaimedAchievement(missionData);

                    if (unclaimedAchievement.isAutoClaim()) {
                        RewardSdkController.getInstance().onMissionEvent(unclaimedAchievement);
                        if (RakutenReward.getInstance().isUiEnabled()) {
                            presentUi(unclaimedAchievement.getMissionId());
                        }
                    }
                }

                // The current achievements list is copied onto the new user before the comparison.
                // updateUser then runs only when equals reports a difference.
                if (newUser != null) {
                    newUser.setAchievementsList(currentUser.getAchievementsList());
                    if (!currentUser.equals(newUser)) {
                        updateUser(newUser);
                    }
                }
            } else if (data instanceof AchievementsResult) {
                // The achievements list is set on the existing user object in place and then
                // announced through updateUser.
                RakutenRewardUser currentUser = RakutenReward.getInstance().getUser();
                currentUser.setAchievementsList(((AchievementsResult) data).getAchievements());
                updateUser(currentUser);
            }
        }
    }

    /**
     * The callback is handed to MissionListRequest; this class only registers the request and
     * routes its parsed result through onResponse.
     */
    public void fetchMissions(MissionDataCallback callback) {
        try {
            AppConfig appConfig = AppConfig.getInstance();

            String url = new UrlBuilder()
                    .setHost(appConfig.getValue("rewardhost"))
                    .setPort(appConfig.getValue("rewardapiport"))
                    .appendPath(appConfig.getValue("rewardmissions")).build();
            MissionListRequest request = new MissionListRequest(UUID.randomUUID().toString(), this, this, callback);
            pendingRequests.put(request.getId(), request);

            request.send(url, HttpMethod.GET, ApiHeaders.defaults());
        } catch (MalformedUrlException e) {
            Log.w(TAG, "Mission List URL is invalid");
        }
    }

    public void postClientError(JSONObject postData) {
        // Reports are sent only when RewardConfiguration enables client errors; otherwise postData
        // is dropped silently.
        if (RewardConfiguration.getInstance().isClienterror()) {
            try {
                AppConfig appConfig = AppConfig.getInstance();
                String url = new UrlBuilder()
                        .setHost(AppConfig.getInstance().getValue("rewardhost"))
                        .setPort(appConfig.getValue("rewardapiport"))
                        .appendPath(appConfig.getValue("rewardclienterror")).build();
                BooleanRequest request = new BooleanRequest(UUID.randomUUID().toString(), this, this);
                pendingRequests.put(request.getId(), request);

                request.send(url, HttpMethod.POST, ApiHeaders.defaults(), postData.toString());
            } catch (MalformedUrlException e) {
                Log.w(TAG, "Client Error Log URL is invalid");
            }
        }
    }

    /**
     * init=true adds the init query parameter. While a request is running, a second call sends
     * nothing, and its callbacks run only in the case below.
     */
    public void fetchMemberInfo(boolean init, MissionDataCallback callback, MemberInfoErrorListener errorListener) {
        try {
            AppConfig appConfig = AppConfig.getInstance();
            UrlBuilder urlBuilder = new UrlBuilder()
                    .setHost(appConfig.getValue("rewardhost"))
                    .setPort(appConfig.getValue("rewardapiport"))
                    .appendPath(appConfig.getValue("rewardmemberinfo"));
            if (init) {
                urlBuilder.addParam("init", "true");
            }
            // The URL is built before this check, so a malformed URL is logged even when a request
            // is already loading.
            if (memberInfoLoading == false) {
                // Set before sending and cleared in onResponse or onFailure for the member
                // info request.
                memberInfoLoading = true;
                String url = urlBuilder.build();
                MemberInfoRequest request = new MemberInfoRequest(UUID.randomUUID().toString(), this, this, callback, errorListener);
                pendingRequests.put(request.getId(), request);

                request.send(url, HttpMethod.GET, ApiHeaders.defaults());
            } else if (callback != null && callback instanceof SignoutAction.SignoutSuccessCallback || callback instanceof SigninAction.SigninSuccessCallback) {
                // A member info request is already running; sign-in and sign-out callbacks run right away
                callback.rpgclientcallback();
            }
        } catch (MalformedUrlException e) {
            Log.w(TAG, "MemberInfo URL is invalid");
        }
    }
}
