/*
 * Drives the SDK's web screens: each test asks the SDK to start one, takes the intent the host
 * fired, builds that activity from it, then plays the page by hand through PageBrowser or the web
 * view's own WebViewClient. One test follows sign-in through to the mission home; the other feeds
 * a load error, reads what the web error listener got and retries.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.valvilio.reward.rewardsdk.SdkTestSupport;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.reward.PageBrowser;

@RunWith(RobolectricTestRunner.class)
public class RewardWebScreensTest {

    private Activity host;
    private String home;

    @Before
    public void setUp() throws Exception {
        // Fresh SDK state and no cookies keep a session from one test out of the next.
        SdkTestSupport.freshSdk();
        CookieManager.getInstance().removeAllCookies(null);
        host = SdkTestSupport.hostActivity();
        SdkTestSupport.connect(host);
        home = AppConfig.getInstance().getValue("rewardhost") + "/mission";
    }

    /**
     * Pops the next intent the host started, fails unless it targets type, and builds that
     * activity from it through setup, so its web view exists and has begun loading.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void signInBrowserClosesWhenTheSignInReachesHome() throws Exception {
        RakutenReward.getInstance().setUserAgent("HostApp/1.0");
        RewardSdkController.getInstance().openSignIn();
        RakutenRewardBrowserActivity browser = started(RakutenRewardBrowserActivity.class);
        // The host's agent comes first, then the SDK's marker after a space.
        assertTrue(browser.webView.getSettings().getUserAgentString().startsWith("HostApp/1.0 RakutenRewardSDK/jp/"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.webView.getSettings().getMixedContentMode());

        String loginPage = PageBrowser.open(browser.webView);
        assertTrue(loginPage.endsWith("/sso/login"));
        assertFalse(browser.isFinishing());

        // Posting taro/pass1234 under fields u and p ends on home, and reaching home is what
        // finishes the browser.
        assertEquals(home, PageBrowser.submit(browser.webView, loginPage, "u", "taro", "p", "pass1234"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorViewAndTellsTheWebErrorListener() throws Exception {
        List<String> errors = new CopyOnWriteArrayList<>();
        RakutenReward.getInstance().setWebErrorListener(errors::add);
        RakutenReward.getInstance().openPortal();
        RakutenRewardSDKActivity portal = started(RakutenRewardSDKActivity.class);
        assertEquals(home, shadowOf(portal.webView).getLastLoadedUrl());

        shadowOf(portal.webView).getWebViewClient().onReceivedError(portal.webView, SdkTestSupport.request(home, true),
                SdkTestSupport.error(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"));
        assertNotNull(portal.errorView.getParent());
        // The listener gets a JSON string whose errorcode, description and url echo what
        // onReceivedError was given.
        JSONObject error = new JSONObject(errors.get(0));
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, error.getInt("errorcode"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", error.getString("description"));
        assertEquals(home, error.getString("url"));

        // Retry: the error view gives way to the loading view until the page loads.
        portal.errorView.getChildAt(1).performClick();
        // The click clears the errorView field and attaches loadingView; loading the page through
        // PageBrowser then clears loadingView, and the screen stays open.
        assertNull(portal.errorView);
        assertNotNull(portal.loadingView.getParent());
        PageBrowser.open(portal.webView);
        assertNull(portal.loadingView);
        assertFalse(portal.isFinishing());
    }
}
