/*
 * Exercises the ad banner, interstitial and image download against AdServer. The helpers build a
 * view with a location id and the shared listener, start its load, poll until the web view has a
 * page URL, fetch that page over HTTP, and then call the view's own WebViewClient as a browser
 * would. The listener writes each outcome into events, so a test checks the exact sequence, while
 * the server's per-location impression and click counts confirm what the SDK reported.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads;

import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.valvilio.reward.rewardsdk.SdkTestSupport;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.callback.BitmapDownloadCallback;
import jp.co.valvilio.reward.rewardsdk.network.model.BitmapResult;
import jp.co.valvilio.reward.rewardsdk.task.ImageDownloadTask;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdViewListener;
import jp.co.valvilio.reward.rewardsdk.ui.ads.layout.RakutenADBannerView;
import jp.co.valvilio.reward.rewardsdk.ui.ads.layout.RakutenADInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.ads.AdServer;

/**
 * Banner and interstitial against the ad API stand-in. The test plays the browser: it fetches the
 * page the web view was given and calls the SDK's own WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class RakutenAdViewTest {
    private AdServer server;
    private String base;
    /**
     * CopyOnWriteArrayList lets callbacks on any thread add while the test thread reads and polls
     * it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Success adds the string "received" and failure adds the Integer error code, so one list
     * holds both and List.of comparisons check order and kind.
     */
    private final RakutenAdViewListener listener = new RakutenAdViewListener() {
        @Override
        public void didReceiveAd() {
            events.add("received");
        }

        @Override
        public void didFailedToReceiveAd(String message, int errorCode) {
            events.add(errorCode);
        }
    };
    private ActivityController<Activity> host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshSdk();
        server = AdServer.shared();
        base = server.base();
        // setup takes the bare Activity through create, start and resume so banners can be set as
        // its content.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
    }

    /** Detaching the views stops the banners' refresh timers. */
    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void bannerLoadReceivesAdAndCountsImpression() throws Exception {
        RakutenADBannerView banner = banner(RAdSize.BANNER, "top");
        WebView webView = (WebView) banner.getChildAt(0);
        // For location top the page URL carries the spring campaign as a query parameter.
        String page = load(banner::load, webView);
        assertTrue(page, page.startsWith(base + "/ad/page/spring?") && page.contains("campaign=spring"));
        get(page);
        // Calling onPageFinished by hand is what reports the ad as received, and one impression
        // for top follows.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertEquals(List.of("received"), events);
        await(() -> server.impressions("top") == 1);
        assertEquals(AdType.DFPWEB, AdType.from(3));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // A click the ad API refuses (no location) is no failure to receive the ad shown.
        banner.setLocationId(null);
        // sendAndWait on server.requests waits until the click has reached the server, so the
        // events check afterwards would see any failure the refused click caused.
        SdkTestSupport.sendAndWait(server.requests, () -> shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, AdServer.SDK_BROWSER + base + "/landing/spring"));
        assertEquals(List.of("received"), events);
    }

    @Test
    public void adPageThatCannotConnectIsAFailureNotAnAd() throws Exception {
        RakutenADBannerView banner = banner(RAdSize.LARGEBANNER, "middle");
        WebView webView = (WebView) banner.getChildAt(0);
        String page = load(banner::load, webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A connection error reported before onPageFinished makes the finished page a failure:
        // only 1001 is recorded, no "received".
        client.onReceivedError(webView, SdkTestSupport.request(page, true),
                SdkTestSupport.error(WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED"));
        client.onPageFinished(webView, page);
        assertEquals(List.of(1001), events);
    }

    @Test
    public void eachClickRouteOpensItsTargetAndCountsClick() throws Exception {
        RakutenADBannerView banner = banner(RAdSize.LARGEBANNER, "middle");
        WebView webView = (WebView) banner.getChildAt(0);
        // Each href in the fetched ad page is one click route, and the client must take every one
        // over (true), so none loads inside the banner.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(get(load(banner::load, webView)));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        while (href.find()) {
            assertTrue(client.shouldOverrideUrlLoading(webView, href.group(1)));
        }
        // The shadow hands back the most recently started intent first.
        assertEquals("mailto", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // Next comes the ACTION_VIEW intent for an outside app, with the campaign query kept.
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(base + "/landing/ranking?campaign=ranking", external.getDataString());
        // Oldest is the SDK browser, given the landing URL without the query in its weburl extra.
        Intent sdkBrowser = shadowOf(activity).getNextStartedActivity();
        assertEquals(RakutenRewardBrowserActivity.class.getName(), sdkBrowser.getComponent().getClassName());
        assertEquals(base + "/landing/ranking", sdkBrowser.getStringExtra("weburl"));
        // A plain landing URL returns false, leaving the load to the web view; the three routes
        // above make the three clicks for middle.
        assertFalse(client.shouldOverrideUrlLoading(webView, base + "/landing/ranking"));
        await(() -> server.clicks("middle") == 3);
    }

    @Test
    public void failedInfoRequestGives1001() throws Exception {
        // Location nowhere makes the info request fail, and the listener gets 1001 with no page
        // loaded.
        banner(RAdSize.BANNER, "nowhere").load();
        await(() -> !events.isEmpty());
        assertEquals(1001, events.get(0));
    }

    @Test
    public void interstitialOverlaysDecorViewUntilClosed() throws Exception {
        // Not added to any layout here; it attaches itself to the decor view once its page
        // finishes.
        RakutenADInterstitial interstitial = new RakutenADInterstitial(activity);
        interstitial.setLocationId("splash");
        interstitial.setListener(listener);
        WebView webView = find(interstitial, WebView.class);
        String page = load(interstitial::loadAd, webView);
        get(page);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // A page followed inside the ad finishes too; the overlay stays attached once.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, base + "/landing/welcome");
        assertSame(activity.getWindow().getDecorView(), interstitial.getParent());
        // The close ImageButton detaches it, leaving no parent.
        find(interstitial, ImageButton.class).performClick();
        assertNull(interstitial.getParent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageDownloadGivesBitmapOrReportsFailureOnTheMainThread() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        // Failure records errorMsg only when called on the main looper and a different string
        // otherwise, so the assertions also check which thread delivered it.
        BitmapDownloadCallback callback = new BitmapDownloadCallback() {
            @Override
            public void downloadBitmapImage(BitmapResult result) {
                results.add(result);
            }

            @Override
            public void downloadBitmapImageFailed(String errorMsg) {
                results.add(Looper.myLooper() == Looper.getMainLooper() ? errorMsg : "off the main thread");
            }
        };
        // execute runs the download off the test thread; await polls until the callback has added
        // its result.
        new ImageDownloadTask(base + "/ad/ad.png", "ad", callback).execute();
        await(() -> results.size() == 1);
        BitmapResult result = (BitmapResult) results.get(0);
        assertEquals("ad", result.getImageName());
        // ad.png decodes to a bitmap 64 pixels wide; the NATIVE graphics mode on this test is what
        // decodes real pixels.
        assertEquals(64, result.getBitmap().getWidth());
        new ImageDownloadTask(base + "/ad/none.png", "none", callback).execute();
        await(() -> results.size() == 2);
        // A missing file and a page that is no image both end in this same message.
        assertEquals("Image download Connection failed", results.get(1));
        // A page that is no image
        new ImageDownloadTask(base + "/landing/ad.png", "page", callback).execute();
        await(() -> results.size() == 3);
        assertEquals("Image download Connection failed", results.get(2));
    }

    /**
     * Makes the banner the activity's content view, so it is attached before load is called.
     */
    private RakutenADBannerView banner(RAdSize size, String locationId) {
        RakutenADBannerView banner = new RakutenADBannerView(activity);
        banner.setSize(size);
        banner.setLocationId(locationId);
        banner.setListener(listener);
        activity.setContentView(banner);
        return banner;
    }

    /** Starts a load and returns the ad page URL the web view is given. */
    private static String load(Runnable start, WebView webView) throws InterruptedException {
        start.run();
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the browser does: fetches the page, which must answer 200. */
    private static String get(String url) throws Exception {
        // Fails the test unless the page answers 200, then returns the body decoded as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Depth-first, pre-order search returning the first view of type, the root included, or null
     * if none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
