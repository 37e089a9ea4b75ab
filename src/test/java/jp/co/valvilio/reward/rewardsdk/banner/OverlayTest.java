/*
 * Checks the SDK's overlays as they appear in the host activity: banner and modal raised by logged
 * actions, the acquire button's routing, and the tutorial opened through the floating view. Each
 * test logs actions and waits for RewardStandin's replies, then finds overlays by walking the
 * decor view for a view class, and buttons by their AppConfig text. Portal openings are read back
 * from the intents the host started, whose "weburl" extra holds the page.
 */
package jp.co.valvilio.reward.rewardsdk.banner;

import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.await;
import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.sendAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.SdkTestSupport;
import jp.co.valvilio.reward.rewardsdk.action.AppInfo;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.ui.pager.PageIndicator;
import jp.co.valvilio.reward.rewardsdk.ui.pager.TutorialView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.reward.RewardStandin;
import standin.reward.SigninPages;

/**
 * The overlays (job R6): achievement banner and modal from logged actions, claim, and the tutorial,
 * on a screen dense enough for the badge's high-density image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class OverlayTest {

    private RewardStandin standin;
    private Activity activity;
    private String host;

    @Before
    public void setUp() throws Exception {
        standin = SdkTestSupport.freshSdk();
        host = AppConfig.getInstance().getValue("rewardhost");
        // Clearing cookies keeps a session cookie set by one test from signing in the next.
        CookieManager.getInstance().removeAllCookies(null);
        activity = SdkTestSupport.hostActivity();
        SdkTestSupport.connect(activity);
    }

    /**
     * Pre-order walk from the decor view, so results follow view-tree order and include the host's
     * own views as well as overlays.
     */
    private <T extends View> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof test sits in the loop condition, so a plain View runs the loop zero times
        // and the casts are never reached for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The button whose text is the AppConfig text of key, or null. */
    private Button button(String key) {
        // Labels are compared with the current AppConfig value; the first match in tree order
        // wins.
        for (Button button : shown(Button.class)) {
            if (button.getText().toString().equals(AppConfig.getInstance().getValue(key))) {
                return button;
            }
        }
        return null;
    }

    private boolean showsText(String text) {
        return shown(TextView.class).stream().anyMatch(v -> v.getText().toString().equals(text));
    }

    /** Logs the action and waits until the SDK has handled the replies. */
    private void achieve(String action) throws Exception {
        sendAndWait(standin, () -> RakutenReward.getInstance().logAction(action));
    }

    private Intent opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RakutenRewardSDKActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String openedUrl() {
        return opened().getStringExtra("weburl");
    }

    @Test
    public void achievementShowsBannerOrModalOneAtATime() throws Exception {
        achieve("launch");
        assertEquals(1, shown(AchievementBannerView.class).size());
        assertTrue(showsText(AppConfig.getInstance().getValue("rewarduibannerachieved")));
        // The launch mission's points label reads 10; its parent carries the badge background, and
        // a positive intrinsic width shows that drawable was loaded at the xhdpi density set on
        // the class.
        TextView points = shown(TextView.class).stream().filter(v -> v.getText().toString().equals("10")).findFirst().get();
        assertTrue(((View) points.getParent()).getBackground().getIntrinsicWidth() > 0);
        assertTrue(RakutenReward.getInstance().isNotificationPresented());

        // The third "order" achieves a MODAL mission while the banner shows: it is dropped.
        for (int i = 0; i < 3; i++) {
            achieve("order");
        }
        assertTrue(shown(ModalOverlay.class).isEmpty());

        // Closing through rewarduiclose removes the banner and clears the presented flag, which
        // lets the next achievement show.
        button("rewarduiclose").performClick();
        assertTrue(shown(AchievementBannerView.class).isEmpty());
        assertFalse(RakutenReward.getInstance().isNotificationPresented());

        // With nothing shown, three more orders bring up the modal, titled by rewarduimodaltitle
        // and showing 50 points.
        for (int i = 0; i < 3; i++) {
            achieve("order");
        }
        assertEquals(1, shown(ModalOverlay.class).size());
        assertTrue(showsText(AppConfig.getInstance().getValue("rewarduimodaltitle")));
        assertTrue(showsText("50"));
    }

    @Test
    public void noOverlayWhileTheUiIsOff() throws Exception {
        // With the UI off for this activity, the launch achievement adds no MissionAchievementView
        // and the flag stays false.
        RakutenReward.getInstance().setUiEnabled(activity, false);
        achieve("launch");
        assertTrue(shown(MissionAchievementView.class).isEmpty());
        assertFalse(RakutenReward.getInstance().isNotificationPresented());
    }

    @Test
    public void acquireOpensThePortalSignedOutAndTheClaimUrlSignedIn() throws Exception {
        achieve("launch");
        // Signed out, acquire dismisses the banner and opens the portal at host + "/mission".
        button("rewarduiacquire").performClick();
        assertTrue(shown(AchievementBannerView.class).isEmpty());
        assertEquals(host + "/mission", openedUrl());

        // The sign-in page's part: a session of the stand-in in the host's cookies.
        standin.sessions.add("s1");
        // Adding s1 to the server's sessions and the same value as the host's session cookie makes
        // the next user sync report a signed-in user; await polls until it does.
        CookieManager.getInstance().setCookie(host, SigninPages.SESSION_COOKIE + "=s1");
        RakutenReward.getInstance().syncUserData();
        await(() -> RakutenReward.getInstance().getUser().isSignin());

        achieve("launch");
        // Read before the claim so the end check compares totals, e.g. 120 before gives 130 after.
        int points = RakutenReward.getInstance().getUser().getPoint();
        button("rewarduiacquire").performClick();
        Intent claim = opened();
        // Signed in, acquire opens a claim URL under the portal's hash route for the
        // first-launch-2 mission.
        assertTrue(claim.getStringExtra("weburl").startsWith(host + "/mission#/api/sdkmission/v1/claim-point/first-launch-2/"));
        assertFalse(RakutenReward.getInstance().isNotificationPresented());

        // The portal page's script claims; the stand-in then reports the mission's 10 points more.
        SdkTestSupport.openSdkPage(claim);
        // Syncing again and waiting for the server's replies makes getPoint reflect the claimed
        // mission.
        sendAndWait(standin, RakutenReward.getInstance()::syncUserData);
        assertEquals(points + 10, RakutenReward.getInstance().getUser().getPoint());
    }

    @Test
    public void tutorialPagesIndicatorCloseAndSignIn() throws Exception {
        RewardSdkController.getInstance().openFloatingView();
        // The tutorial is only on screen after the main looper has run what openFloatingView
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = shown(ViewPager.class).get(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to page 2 without animation; of the indicator's four children only child 2 is
        // selected.
        pager.setCurrentItem(2, false);
        ViewGroup indicator = shown(PageIndicator.class).get(0);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2, indicator.getChildAt(i).isSelected());
        }

        ImageButton close = shown(ImageButton.class).get(0);
        assertTrue(close.getDrawable().getIntrinsicWidth() > 0);
        close.performClick();
        assertTrue(shown(TutorialView.class).isEmpty());
        assertFalse(RakutenReward.getInstance().isNotificationPresented());

        RewardSdkController.getInstance().openFloatingView();
        button("rewarduitutorialsignin").performClick();
        assertTrue(shown(TutorialView.class).isEmpty());
        assertEquals(host + "/mission", openedUrl());
    }

    @Test
    public void marketplaceAppGetsNoSignInButton() throws Exception {
        // Writes the app code metadata as the Base64 of a package-style string; reloadAppCode
        // makes AppInfo read it again, since it was changed after setup.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("jp.co.valvilio.rewardsdk.appcode",
                        Base64.getEncoder().encodeToString("android:jp.co.valvilio.ichiba".getBytes("UTF-8")));
        AppInfo.getInstance(activity).reloadAppCode(activity);

        RewardSdkController.getInstance().openFloatingView();
        assertEquals(1, shown(TutorialView.class).size());
        // With this app code the tutorial still shows, but no button carries the
        // rewarduitutorialsignin text.
        assertNull(button("rewarduitutorialsignin"));
    }
}
