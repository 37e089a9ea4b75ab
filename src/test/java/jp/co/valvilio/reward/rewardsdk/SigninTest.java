/*
 * Robolectric tests of signing in and out through the SDK's WebViews, with PageBrowser loading the
 * pages that RewardStandin serves. setUp resets the SDK, clears WebView cookies and connects, so
 * each test starts online with no session. Outcomes is passed as both the sign-in and the sign-out
 * listener and records every callback in order, so tests compare the whole sequence of results.
 * Tests switch off RewardStandin's internal SSO or set the SDK status by hand to reach the
 * numbered failure codes.
 */
package jp.co.valvilio.reward.rewardsdk;

import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.await;
import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.valvilio.reward.rewardsdk.action.SigninAction;
import jp.co.valvilio.reward.rewardsdk.action.SignoutAction;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSigninListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSignoutListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.reward.PageBrowser;
import standin.reward.RewardStandin;

/**
 * Each test gets a new Outcomes and a fresh connection, so the heard lists never carry over
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    /** What the sign-in and sign-out listeners heard: "in", "out" or a failure code. */
    static class Outcomes implements RakutenRewardSigninListener, RakutenRewardSignoutListener {
        /**
         * Success entries are "in" or "out", failures the error code as text, for example "1003";
         * shared with listener callbacks on other threads, hence the copy-on-write list.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onRakutenRewardSigninSuccess() {
            heard.add("in");
        }

        @Override
        public void onRakutenRewardSigninFailed(int errorCode) {
            heard.add(String.valueOf(errorCode));
        }

        @Override
        public void onRakutenRewardSignoutSuccess() {
            heard.add("out");
        }

        @Override
        public void onRakutenRewardSignoutFailed(int errorCode) {
            heard.add(String.valueOf(errorCode));
        }
    }

    private RewardStandin standin;
    private Activity activity;
    private final Outcomes outcomes = new Outcomes();

    @Before
    public void setUp() throws Exception {
        standin = SdkTestSupport.freshSdk();
        // Clears any session cookie left by an earlier test, so sign-out without signing in first
        // has no session.
        CookieManager.getInstance().removeAllCookies(null);
        activity = SdkTestSupport.hostActivity();
        connect(activity);
    }

    @After
    public void tearDown() {
        // RewardStandin.shared returns one object for all tests, so a test that turns internal SSO
        // off must have it turned back on here.
        standin.signin.internalSso = true;
    }

    private static WebView signinView() {
        return PageBrowser.webViewOf(SigninAction.getInstance(null));
    }

    /** Starts a sign-in and loads the login page, whose logo fails to load; returns its URL. */
    private String openLoginPage(String password) throws Exception {
        RakutenReward.getInstance().doSignin(activity, "taro", password, outcomes);
        await(() -> signinView() != null);
        WebView view = signinView();
        String loginPage = PageBrowser.open(view);
        shadowOf(view).getWebViewClient().onReceivedHttpError(view, SdkTestSupport.request(loginPage + "/logo.png", false),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        // The script carries the user name as a quoted literal.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("'taro'"));
        return loginPage;
    }

    /** Signs in as the sign-in page would: the login page, its form post, the page reached. */
    private String signin(String password) throws Exception {
        String loginPage = openLoginPage(password);
        // Posts the form with fields u and p and returns the URL of the page the post reaches.
        return PageBrowser.submit(signinView(), loginPage, "u", "taro", "p", password);
    }

    @Test
    public void signsInAndOutThroughTheSignInPages() throws Exception {
        String reached = signin("pass1234");
        // A successful login post ends on the mission page.
        assertTrue(reached.endsWith("/mission"));
        await(() -> outcomes.heard.contains("in"));
        assertTrue(RakutenReward.getInstance().getUser().isSignin());
        assertEquals(Status.ONLINE, RakutenReward.getInstance().getStatus());

        RakutenReward.getInstance().doSignout(activity, outcomes);
        WebView view = PageBrowser.webViewOf(SignoutAction.getInstance());
        String logo = AppConfig.getInstance().getValue("rewardhost") + "/logo.png";
        // A refused connection for the logo, again not the main frame, must not stop the sign-out.
        shadowOf(view).getWebViewClient().onReceivedError(view, SdkTestSupport.request(logo, false),
                SdkTestSupport.error(WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED"));
        PageBrowser.open(view);
        await(() -> outcomes.heard.contains("out"));
        assertFalse(RakutenReward.getInstance().getUser().isSignin());

        // Each later attempt reports its own outcome: here, once the session cookie is gone.
        CookieManager.getInstance().removeAllCookies(null);
        RakutenReward.getInstance().doSignout(activity, outcomes);
        standin.signin.internalSso = false;
        RakutenReward.getInstance().doSignin(activity, "taro", "pass1234", outcomes);
        await(() -> outcomes.heard.size() == 4);
        assertEquals(List.of("in", "out", "1003", "1005"), outcomes.heard);
    }

    @Test
    public void appCodeFoundInvalidWhenTheSignInReachesHomeGives1001() throws Exception {
        String loginPage = openLoginPage("pass1234");
        // The status is set to APPCODEINVALID after the login page is open but before the form
        // post, so the failure is only found when sign-in reaches home.
        RewardSdkController.getInstance().setSdkStatus(Status.APPCODEINVALID);
        PageBrowser.submit(signinView(), loginPage, "u", "taro", "p", "pass1234");
        // No await is needed, since the 1001 failure has been reported by the time submit returns.
        assertEquals(List.of("1001"), outcomes.heard);
    }

    @Test
    public void wrongPasswordGives2001() throws Exception {
        // A wrong password ends on the SSO error page and is reported as 2001 with the user still
        // signed out.
        assertTrue(signin("wrong").endsWith("/sso/error"));
        assertEquals(List.of("2001"), outcomes.heard);
        assertFalse(RakutenReward.getInstance().getUser().isSignin());
    }

    @Test
    public void signinWithoutInternalSsoGives1005() throws Exception {
        standin.signin.internalSso = false;
        RakutenReward.getInstance().doSignin(activity, "taro", "pass1234", outcomes);
        // Waits for the first callback, since the failure arrives only after RewardStandin
        // answers.
        await(() -> !outcomes.heard.isEmpty());
        assertEquals(List.of("1005"), outcomes.heard);
    }

    @Test
    public void signoutWithoutASessionGives1003() {
        RakutenReward.getInstance().doSignout(activity, outcomes);
        // With no session, doSignout reports 1003 before it returns, so the check needs no wait.
        assertEquals(List.of("1003"), outcomes.heard);
    }
}
