package jp.co.valvilio.reward.rewardsdk;

import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.await;
import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.valvilio.reward.rewardsdk.action.SigninAction;
import jp.co.valvilio.reward.rewardsdk.action.SignoutAction;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSigninListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardSignoutListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.reward.PageBrowser;
import standin.reward.RewardStandin;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    /** What the sign-in and sign-out listeners heard: "in", "out" or a failure code. */
    static class Outcomes implements RakutenRewardSigninListener, RakutenRewardSignoutListener {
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
        CookieManager.getInstance().removeAllCookies(null);
        activity = SdkTestSupport.hostActivity();
        connect(activity);
    }

    @After
    public void tearDown() {
        standin.signin.internalSso = true;
    }

    /** Signs in as the sign-in page would: the login page, its form post, the page reached. */
    private String signin(String password) throws Exception {
        RakutenReward.getInstance().doSignin(activity, "taro", password, outcomes);
        await(() -> PageBrowser.webViewOf(SigninAction.getInstance(null)) != null);
        WebView view = PageBrowser.webViewOf(SigninAction.getInstance(null));
        String loginPage = PageBrowser.open(view);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("'taro'"));
        return PageBrowser.submit(view, loginPage, "u", "taro", "p", password);
    }

    @Test
    public void signsInAndOutThroughTheSignInPages() throws Exception {
        String reached = signin("pass1234");
        assertTrue(reached.endsWith("/mission"));
        await(() -> outcomes.heard.contains("in"));
        assertTrue(RakutenReward.getInstance().getUser().isSignin());
        assertEquals(Status.ONLINE, RakutenReward.getInstance().getStatus());

        RakutenReward.getInstance().doSignout(activity, outcomes);
        PageBrowser.open(PageBrowser.webViewOf(SignoutAction.getInstance()));
        await(() -> outcomes.heard.contains("out"));
        assertFalse(RakutenReward.getInstance().getUser().isSignin());
    }

    @Test
    public void wrongPasswordGives2001() throws Exception {
        assertTrue(signin("wrong").endsWith("/sso/error"));
        assertEquals(List.of("2001"), outcomes.heard);
        assertFalse(RakutenReward.getInstance().getUser().isSignin());
    }

    @Test
    public void signinWithoutInternalSsoGives1005() throws Exception {
        standin.signin.internalSso = false;
        RakutenReward.getInstance().doSignin(activity, "taro", "pass1234", outcomes);
        await(() -> !outcomes.heard.isEmpty());
        assertEquals(List.of("1005"), outcomes.heard);
    }

    @Test
    public void signoutWithoutASessionGives1003() {
        RakutenReward.getInstance().doSignout(activity, outcomes);
        assertEquals(List.of("1003"), outcomes.heard);
    }
}
