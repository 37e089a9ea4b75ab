/*
 * Runnable walk-through of the reward SDK from a host activity's side, printing every callback and
 * result. The SDK is connected, then fed actions, mission and user syncs, a sign-in, a claim, the
 * portal and a sign-out, in that order. Each step waits through SdkTestSupport: await runs the
 * main looper until a condition holds, and sendAndWait also waits until the RewardStandin has
 * logged a new request and the SDK's worker pool and main looper are idle. Later steps depend on
 * earlier ones: the claim needs an achievement recorded by the listener, and sign-out needs the
 * session from sign-in.
 */
package jp.co.valvilio.reward.rewardsdk;

import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.valvilio.reward.rewardsdk.action.SigninAction;
import jp.co.valvilio.reward.rewardsdk.action.SignoutAction;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSigninListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSignoutListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.reward.PageBrowser;
import standin.reward.RewardStandin;

/**
 * Example: a host activity uses the reward SDK against the reward stand-in and prints what comes
 * back. Run with: mvn -B -Dtest=RewardSdkExample test
 */
@RunWith(RobolectricTestRunner.class)
public class RewardSdkExample {

    @Test
    public void run() throws Exception {
        // freshSdk nulls the non-final, non-primitive static fields of the SDK singletons and
        // clears the request log, so getInstance below builds new objects for this run.
        RewardStandin standin = SdkTestSupport.freshSdk();
        System.out.println("reward stand-in at " + System.getProperty("rewardhost"));
        Activity activity = SdkTestSupport.hostActivity();
        RakutenReward reward = RakutenReward.getInstance();
        // Holds the latest unclaimed achievement reported by the listener, for the claim step
        // further down.
        AtomicReference<MissionAchievementData> lastAchievement = new AtomicReference<>();
        reward.setListener(new RakutenRewardListener() {
            @Override
            public void onSDKStateChanged(Status status) {
                System.out.println("status: " + status);
            }

            @Override
            public void onUserUpdated(RakutenRewardUser user) {
                System.out.println("user: signed in " + user.isSignin() + ", " + user.getPoint() + " points, "
                        + user.getAchievementsList().size() + " achievements to claim");
            }

            @Override
            public void onUnclaimedAchievement(MissionAchievementData achievement) {
                System.out.println("achievement: " + achievement.getName() + " (" + achievement.getInstruction()
                        + "), " + achievement.getPoint() + " points");
                lastAchievement.set(achievement);
            }
        });

        RewardSdkController.getInstance().initialize(activity);
        // initialize connects asynchronously; reaching ONLINE means the connection requests have
        // been answered.
        await(() -> reward.getStatus() == Status.ONLINE);

        // Three "order" actions and one "chart" action, each waited for in turn, so their results
        // print in order and each reply is handled before the next action is sent.
        for (String action : new String[]{"order", "order", "order", "chart"}) {
            SdkTestSupport.sendAndWait(standin, () -> System.out.println("logAction(" + action + "): " + reward.logAction(action)));
        }

        SdkTestSupport.sendAndWait(standin, () -> reward.syncMissionData(() -> System.out.println("mission data updated")));
        for (MissionAchievementData achievement : reward.getUser().getAchievementsList()) {
            System.out.println("to claim: " + achievement.getName() + ", " + achievement.getPoint() + " points");
        }
        // The badge text is read after the mission sync, so it reflects the achievements just
        // listed.
        System.out.println("reward button badge: " + RewardButtonManager.getInstance().getBadgeText());

        SdkTestSupport.sendAndWait(standin, reward::syncUserData);
        System.out.println("points: " + reward.getUser().getPoint());

        // Sign in and out. Robolectric's WebView loads no page, so PageBrowser plays the browser on
        // the SDK's own WebView: the sign-in page, the form post of its login script, the home page.
        AtomicBoolean signedIn = new AtomicBoolean();
        reward.doSignin(activity, "taro", "pass1234", new RakutenRewardSigninListener() {
            @Override
            public void onRakutenRewardSigninSuccess() {
                System.out.println("signed in: " + reward.getUser().isSignin() + ", status " + reward.getStatus());
                signedIn.set(true);
            }

            @Override
            public void onRakutenRewardSigninFailed(int errorCode) {
                System.out.println("sign-in failed: " + errorCode);
                // A failure also sets the flag, so the await below finishes either way instead of
                // timing out after 30 seconds.
                signedIn.set(true);
            }
        });
        // doSignin builds its WebView asynchronously, so this waits until PageBrowser can find it.
        await(() -> PageBrowser.webViewOf(SigninAction.getInstance(null)) != null);
        WebView page = PageBrowser.webViewOf(SigninAction.getInstance(null));
        String loginPage = PageBrowser.open(page);
        System.out.println("login page " + loginPage + ", script " + shadowOf(page).getLastLoadedUrl());
        // Posts the login form with fields u and p, as the page's script would.
        PageBrowser.submit(page, loginPage, "u", "taro", "p", "pass1234");
        await(signedIn::get);

        // Claim: the SDK opens its activity on the claim URL; PageBrowser plays the portal page,
        // whose script calls the claim route.
        SdkTestSupport.sendAndWait(standin, () -> reward.logAction("chart"));
        int before = reward.getUser().getPoint();
        // If the listener has recorded no achievement, get returns null and this call throws.
        lastAchievement.get().claim();
        // The claim started an activity on the host; the intent's weburl extra carries the claim
        // URL.
        Intent claim = shadowOf(activity).getNextStartedActivity();
        System.out.println("claim: " + claim.getStringExtra("weburl"));
        // Builds the SDK activity from that intent and has PageBrowser load its WebView, whose
        // script calls the claim route.
        SdkTestSupport.openSdkPage(claim);
        SdkTestSupport.sendAndWait(standin, reward::syncUserData);
        System.out.println("points before the claim: " + before + ", after: " + reward.getUser().getPoint());

        reward.openPortal();
        Intent portal = shadowOf(activity).getNextStartedActivity();
        System.out.println("portal: " + portal.getComponent().getShortClassName() + " " + portal.getStringExtra("weburl"));

        AtomicBoolean signedOut = new AtomicBoolean();
        reward.doSignout(activity, new RakutenRewardSignoutListener() {
            @Override
            public void onRakutenRewardSignoutSuccess() {
                System.out.println("signed out: signed in " + reward.getUser().isSignin());
                signedOut.set(true);
            }

            @Override
            public void onRakutenRewardSignoutFailed(int errorCode) {
                System.out.println("sign-out failed: " + errorCode);
                signedOut.set(true);
            }
        });
        // If a listener has already fired during doSignout, no page is loaded; otherwise loading
        // the sign-out WebView drives it to completion.
        if (!signedOut.get()) {
            PageBrowser.open(PageBrowser.webViewOf(SignoutAction.getInstance()));
        }
        await(signedOut::get);
        RewardSdkController.getInstance().detachActivity(activity);
    }
}
