package jp.co.valvilio.reward.rewardsdk.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.action.AppInfo;
import jp.co.valvilio.reward.rewardsdk.action.RewardActionManager;
import jp.co.valvilio.reward.rewardsdk.action.SigninAction;
import jp.co.valvilio.reward.rewardsdk.action.SignoutAction;
import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardMissionDataListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSigninListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSignoutListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardWebErrorListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.preference.AdIdHelper;
import jp.co.valvilio.reward.rewardsdk.preference.SettingsStore;
import jp.co.valvilio.reward.rewardsdk.callback.MissionDataCallback;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;
import jp.co.valvilio.reward.rewardsdk.util.AndroidVersionCheck;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;

/**
 * Entry point to use Reward SDK functionalities. The main functionalities include:
 *
 * Initiate flow to sign in or sign out of the reward account
 * Raise an action for Mission
 * Get Member's data
 *
 * <p>Most calls do nothing and return false when the Android version is not supported.</p>
 */

public class RakutenReward {

  private Status status = Status.OFFLINE;
  private RakutenRewardListener listener;
  private RakutenRewardUser user = new RakutenRewardUser();
  private static RakutenReward sharedInstance;
  private String customUserAgent;
  private boolean optedOut;
  private RakutenRewardWebErrorListener webErrorListener;

  private RakutenReward() {
  }

  /**
   * Get a singleton instance of this class
   *
   * @return rewardSdk
   */
  public static synchronized RakutenReward getInstance() {
    if (sharedInstance == null) {
      sharedInstance = new RakutenReward();
    }

    return sharedInstance;
  }

  /**
   * Cancels the signin process before completion
   *
   * @return true if the cancel request was made
   */
  public boolean cancelSignin() {
    if (AndroidVersionCheck.isUnsupportedLowVersion()) return false;
    SigninAction.getInstance(null).cancel();

    return true;
  }

  /**
   * Cancels the signout process before completion
   *
   * @return true if the cancel request was made
   */
  public boolean cancelSignout() {
    if (AndroidVersionCheck.isUnsupportedLowVersion()) return false;
    SignoutAction.getInstance().cancel();

    return true;
  }

  /**
   * Initiates the SDK signin flow for the requested user account.
   *
   * @param context the current activity
   * @param username account username
   * @param password account password
   * @param signinListener {@link RakutenRewardSigninListener}
   * @return true if the signin flow was started
   */

  public boolean doSignin(Context context, String username, String password, RakutenRewardSigninListener signinListener) {

      if (AndroidVersionCheck.isUnsupportedLowVersion()) return false;

      if (signinListener != null) {
          SigninAction.getInstance(context).setSigninListener(signinListener);
      }
      SigninAction.getInstance(context).start(username, password);
      return true;
  }

  /**
   * Initiates the SDK signout flow.
   *
   * @param context the current activity
   * @param signoutListener {@link RakutenRewardSignoutListener }
   * @return true if the signout flow was started
   */

  public boolean doSignout(Context context, RakutenRewardSignoutListener signoutListener) {

      if (AndroidVersionCheck.isUnsupportedLowVersion()) return false;

      if (signoutListener != null) {
          SignoutAction.getInstance().setSignoutListener(signoutListener);
      }
      SignoutAction.getInstance().start(context);
      return true;
  }

  /**
   * Gets the custom user agent set by setUserAgent.
   *
   * @return the user agent currently selected, null if not set
   */
  public String getCustomUserAgent() {
    return customUserAgent;
  }

  public RakutenRewardListener getListener() {
    return listener;
  }

  public Status getStatus() {
    return status;
  }

  /**
   * Get the current user
   *
   * @return rewardSdkUser
   */
  public RakutenRewardUser getUser() {
    return user;
  }

  /**
   * Get the current version of the plugin Sdk
   *
   * @return version
   */
  public String getVersion() {
    return "5.0.2";
  }

  public RakutenRewardWebErrorListener getWebErrorListener() { return webErrorListener; }

  /**
   * Allows checking if there is a notification presenting to the user
   * @return if a notification is being presented
   */
  public boolean isNotificationPresented() {
    return RewardSdkController.getInstance().hasActiveView();
  }

  /**
   * Returns whether the user has opted out
   *
   * @return opted out status, true if opted-out
   */
  public boolean isOptedOut() {
    return optedOut;
  }

  /**
     * Allows checking if notifications and other UI associated with the SDK are enabled or disabled
     *
     * @return if UI is enabled
     */
  @Deprecated
  public boolean isUiEnabled() {
    return RewardConfiguration.getInstance().isUiEnabled();
  }

  /**
   * Send a user action for missions. Use this function if the user performs a certain action
   * that you want to give them a point reward for.
   *
   * @param action the user action
   * @return true if the action was sent, false if the version is unsupported or the app code is invalid
   */
  public boolean logAction(String action) {
      if (AndroidVersionCheck.isUnsupportedLowVersion()) return false;

      if (status == Status.APPCODEINVALID) return false;

      RewardActionManager.getInstance().postAction(action, 0);
      return true;
  }

  /**
   * Opens the SDK portal screen
   *
   * @return true if the screen was requested
   */

  public boolean openPortal() {
      if (AndroidVersionCheck.isUnsupportedLowVersion()) {
          RewardSdkController.getInstance().notifyUnsupportedVersion();
          return false;
      }

      if (status == Status.APPCODEINVALID) return false;

      RewardActionManager.getInstance().openPortal();

      return true;
  }

  /**
   * Opens the SDK sign in screen
   *
   * @return true if the screen was requested
   */
  public boolean openSignin() {
      if (AndroidVersionCheck.isUnsupportedLowVersion()) {
          RewardSdkController.getInstance().notifyUnsupportedVersion();
          return false;
      }

      if (status == Status.APPCODEINVALID) return false;

      RewardActionManager.getInstance().openSignIn();

      return true;
  }

  public void removeSigninListener() {
    SigninAction.getInstance(null).setSigninListener(null);
  }

  public void removeSignoutListener() {
    SignoutAction.getInstance().setSignoutListener(null);
  }

  public void setListener(RakutenRewardListener listener) {
    this.listener = listener;
  }

  /**
   * Sets the opted out status
   *
   * @param optedOut if opted out
   */
  public void setOptedOut(boolean optedOut) {
    this.optedOut = optedOut;
    SettingsStore.setOptedIn(null, !optedOut);
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * Enables or disables the UI
   *
   * @param context the current context
   * @param enabled Whether the UI should be enabled or disabled
   */
  @Deprecated
  public void setUiEnabled(Context context, boolean enabled) {
    RewardConfiguration.getInstance().setUiEnabled(context, enabled);
  }


  /**
   * Sets the user for the SDK
   *
   * @param user the user to set
   */
  public void setUser(RakutenRewardUser user) {
    this.user = user;
  }

  /**
   * Sets the user agent in the WebViews created by the SDK
   *
   * @param userAgent any custom user agent. Set to null to disable
   */
  public void setUserAgent(String userAgent) {
    this.customUserAgent = userAgent;
  }

  /**
   * set an implemented {@link RakutenRewardWebErrorListener} interface
   *
   * @param listener implement RakutenRewardWebErrorListener
   */
  public void setWebErrorListener(RakutenRewardWebErrorListener listener) { this.webErrorListener = listener; }

  /**
     * Reloads the app code and attaches the given activity to the SDK.
     */
  @Deprecated
  public void syncAppCode(Activity context) {
    if (AndroidVersionCheck.isUnsupportedLowVersion()) return;
    if (context != null) {
      Context appContext = context.getApplicationContext();
      AppInfo.getInstance(appContext).reloadAppCode(appContext);
      RewardSdkController.getInstance().attachActivity(context);
      RewardSdkController.getInstance().onResume(context);
    }
  }

    /**
     * Checks the app code and updates the cookies for the reward host.
     */
    @Deprecated
    public void syncAppData(Context context) {
        if (AndroidVersionCheck.isUnsupportedLowVersion()) return;
        String appCode = AppInfo.getInstance(context).getAppCode();
        if(!AppInfo.isAndroidApp(appCode)) {
            RewardSdkController.getInstance().setSdkStatus(Status.APPCODEINVALID);
        }

        if(!appCode.equals(AdIdHelper.getAppCode(context))) {
            CookieHelper.setRpgaCookie(AppConfig.getInstance().getValue("rewardhost"), CookieHelper.isSecure());
        }

        try {
            CookieHelper.setAppCodeCookie(AppConfig.getInstance().getValue("rewardhost"), appCode, DateUtils.getExpiry(new Date()), CookieHelper.isSecure());
        } catch (UnsupportedEncodingException e) {
            Log.w("RakutenReward", "Appcode style is wrong");
        }
    }

  /**
   * Update all mission data. Use this to get the latest mission data up to date.
   *
   * @param listener the class that will implement the delegate method from
   * RakutenRewardMissionDataListener interface
   */
  @Deprecated
  public void syncMissionData(final RakutenRewardMissionDataListener listener) {

    MissionDataCallback missionDataCallback = new MissionDataCallback() {
      @Override
      public void rpgclientcallback() {
        listener.updateMissionData();
      }
    };

    RewardActionManager.getInstance().fetchMissions(missionDataCallback);
  }

  /**
     * Enables or disables the UI
     *
     * @param enabled Whether the UI should be enabled or disabled
     */
    public void syncUiEnabled(boolean enabled) {
        RewardConfiguration.getInstance().syncUiEnabled(enabled);
    }

    /**
     * Fetch the user's member data.
     */
    @Deprecated
    public void syncUserData() {
      if (AndroidVersionCheck.isUnsupportedLowVersion()) return;
      RewardActionManager.getInstance().fetchMemberInfo(false, null, null);
    }

}
