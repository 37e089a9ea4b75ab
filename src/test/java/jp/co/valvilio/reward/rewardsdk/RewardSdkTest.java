/*
 * Robolectric tests of the reward SDK against the shared RewardStandin, whose request log and
 * clientErrors list show what the SDK sent. Each test starts from reset SDK singletons and a new
 * host activity built in setUp. Most tests first connect, which registers a Recorder and waits for
 * ONLINE, and then drive actions, syncs or the offline store, waiting on request counts or store
 * size rather than on fixed delays. Some tests switch RewardStandin into maintenance or edit the
 * package meta-data or the action database to reach the SDK's failure paths.
 */
package jp.co.valvilio.reward.rewardsdk;

import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.await;
import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.connect;
import static jp.co.valvilio.reward.rewardsdk.SdkTestSupport.hostActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.net.CookieHandler;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.valvilio.reward.rewardsdk.SdkTestSupport.Recorder;
import jp.co.valvilio.reward.rewardsdk.action.RewardActionManager;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.callback.AdRequestCallback;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.net.request.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.api.simple.BooleanRequest;
import jp.co.valvilio.reward.rewardsdk.network.cookie.CookieHelper;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.preference.AdIdHelper;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.storage.ActionDatabase;
import jp.co.valvilio.reward.rewardsdk.storage.FailedActionStore;
import jp.co.valvilio.reward.rewardsdk.task.HttpRequestTask;
import jp.co.valvilio.reward.rewardsdk.util.ApiHeaders;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.reward.RewardStandin;

/**
 * Every test gets a fresh RewardStandin state and singleton set from setUp, so tests do not depend
 * on each other's order.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardSdkTest {

    private RewardStandin standin;
    private Activity activity;
    private Context context;

    @Before
    public void setUp() throws Exception {
        standin = SdkTestSupport.freshSdk();
        activity = hostActivity();
        context = activity.getApplicationContext();
    }

    /**
     * Counts logged requests containing the text; for example, sent("\"actionCode\":\"order\"")
     * counts the request bodies that carry the order action.
     */
    private long sent(String what) {
        return standin.requests.stream().filter(r -> r.contains(what)).count();
    }

    @Test
    public void initializeConnectsWithTheManifestAppCode() throws Exception {
        Recorder recorder = connect(activity);

        // Exactly two state changes during connect, OFFLINE first, then ONLINE.
        assertEquals(Arrays.asList(Status.OFFLINE, Status.ONLINE), recorder.states);
        assertTrue(CookieHelper.hasRpgaCookie(AppConfig.getInstance().getValue("rewardhost")));
        assertEquals("YW5kcm9pZDpqcC5jby5qZngubWF0cml4dHJhZGVy", AdIdHelper.getAppCode(context));
        // Exactly one receiver for connectivity changes is registered on the application after
        // initialize.
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count());
        await(() -> "".equals(AdIdHelper.getAdId(context)));
    }

    @Test
    public void loggedActionReachesTheListenerAndPresentsAutoClaimAchievements() throws Exception {
        Recorder recorder = connect(activity);

        assertTrue(RakutenReward.getInstance().logAction("launch"));
        // The presentui request is the last step of handling the action, so once it is logged the
        // listener has been called.
        await(() -> sent("presentui") == 1);

        assertEquals(1, recorder.achievements.size());
        assertEquals(10, recorder.achievements.get(0).getPoint());
        assertTrue(RakutenReward.getInstance().isNotificationPresented());
        // The most recent request must mention first-launch, the achievement that was presented.
        assertTrue(standin.requests.get(standin.requests.size() - 1).contains("first-launch"));
    }

    @Test
    public void syncsMissionsAndMemberDataAndReportsClientErrors() throws Exception {
        Recorder recorder = connect(activity);
        RakutenReward.getInstance().logAction("chart");
        await(() -> recorder.achievements.size() == 1);

        AtomicBoolean updated = new AtomicBoolean();
        RakutenReward.getInstance().syncMissionData(() -> updated.set(true));
        await(updated::get);
        assertEquals("チャート確認", RakutenReward.getInstance().getUser().getAchievementsList().get(0).getName());

        // Counts user updates seen before the sync, so the wait below needs a new one rather than
        // an earlier one.
        int users = recorder.users.size();
        RakutenReward.getInstance().syncUserData();
        await(() -> recorder.users.size() > users);
        assertFalse(RakutenReward.getInstance().getUser().isSignin());

        RewardActionManager.getInstance().postClientError(new JSONObject().put("message", "boom"));
        // Waits until the newest client-error entry carries the message posted above.
        await(() -> standin.clientErrors.size() > 0 && standin.clientErrors.get(standin.clientErrors.size() - 1).contains("boom"));
    }

    @Test
    public void failedActionIsRetriedStoredAndOnlyVerifiedEntriesReplayed() throws Exception {
        connect(activity);
        // In maintenance RewardStandin fails requests, so the order action goes unsent.
        standin.maintenance = true;

        RakutenReward.getInstance().logAction("order");
        await(() -> FailedActionStore.getFailedActionCount(context) == 1);
        // Three sends of the same action before it lands in the store means the SDK retried twice
        // after the first attempt.
        assertEquals(3, sent("\"actionCode\":\"order\""));

        // Stores a signed launch action, then changes its code to chart in the table directly, so
        // its stored data no longer matches what was signed.
        FailedActionStore.insertFailedAction(context, FailedActionStore.createSignedAction(context, "launch", new Date()));
        SQLiteDatabase db = new ActionDatabase(context).getWritableDatabase();
        db.execSQL("UPDATE failedaction SET actioncode = ? WHERE actioncode = ?", new Object[]{"chart", "launch"});
        db.close();

        standin.maintenance = false;
        // Going offline and then broadcasting a connectivity change brings the SDK back online,
        // which replays the stored actions.
        RewardSdkController.getInstance().goOffline();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Four order sends means the three failed attempts plus one replay, and a count of zero
        // means every stored entry was handled.
        await(() -> sent("\"actionCode\":\"order\"") == 4 && FailedActionStore.getFailedActionCount(context) == 0);
        // The altered entry is dropped without being sent.
        assertEquals(0, sent("\"actionCode\":\"chart\""));
    }

    @Test
    public void failedConnectionLeavesNoCookieHandlerInstalled() throws Exception {
        CookieHandler before = CookieHandler.getDefault();
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket at once leaves nothing
        // listening, so the request below fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicBoolean failed = new AtomicBoolean();
        new BooleanRequest("id", (id, error) -> failed.set(true), null)
                .send("https://127.0.0.1:" + closedPort + "/x", HttpMethod.POST, ApiHeaders.getHeaders(), "{}");
        await(failed::get);
        // Even after the failure, the process-wide CookieHandler must be the same object it was
        // before.
        assertSame(before, CookieHandler.getDefault());
    }

    @Test
    public void requestWithoutHeadersIsSent() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        AppConfig config = AppConfig.getInstance();
        URL url = new URL(config.getValue("rewardhost") + "/" + config.getValue("rewardinternalsso"));
        // Sent without ApiHeaders; either callback adds one result, so the wait ends on success or
        // failure.
        new HttpRequestTask(url, HttpMethod.GET, new AdRequestCallback() {
            @Override
            public void onRequestCompleted(ApiResponse response) {
                results.add(response.getBody());
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMessage) {
                results.add(errorMessage);
            }
        }).execute();
        await(() -> !results.isEmpty());
        // A JSONObject body means the request succeeded and the reply was parsed; a failure would
        // have added the error message string.
        assertTrue(results.get(0) instanceof JSONObject);
    }

    @Test
    public void resumeWithoutAnActivityReconnectsTheAttachedOne() throws Exception {
        connect(activity);
        // A resume with no activity still reconnects the one attached by connect, so the status
        // comes back as ONLINE.
        SdkTestSupport.sendAndWait(standin, () -> RewardSdkController.getInstance().onResume(null));
        assertEquals(Status.ONLINE, RakutenReward.getInstance().getStatus());
    }

    @Test
    public void offlineStoreKeepsAtMostTheConfiguredCount() throws Exception {
        connect(activity);
        // Seven failed actions go in, and only five stay in the store.
        for (int i = 0; i < 7; i++) {
            RewardSdkController.getInstance().storeFailedAction("order");
        }
        assertEquals(5, FailedActionStore.getFailedActionCount(context));
    }

    @Test
    public void unknownAppCodeMakesTheSdkInvalidAndStopsActions() throws Exception {
        // Puts a different app code into the package meta-data, which syncAppCode reads.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.applicationInfo.metaData.putString("jp.co.valvilio.rewardsdk.appcode", "YW5kcm9pZDpvdGhlci5hcHA=");
        Recorder recorder = new Recorder();
        RakutenReward.getInstance().setListener(recorder);

        RakutenReward.getInstance().syncAppCode(activity);
        await(() -> RakutenReward.getInstance().getStatus() == Status.APPCODEINVALID);

        // No ONLINE state is reported between OFFLINE and APPCODEINVALID.
        assertEquals(Arrays.asList(Status.OFFLINE, Status.APPCODEINVALID), recorder.states);
        // Once the app code is invalid, logAction refuses and returns false.
        assertFalse(RakutenReward.getInstance().logAction("launch"));
    }

    @Test
    public void optedOutUserSendsNothing() throws Exception {
        connect(activity);
        RakutenReward.getInstance().setOptedOut(true);
        // Request count before the opted-out calls; the final check allows only one request more.
        int before = standin.requests.size();

        RakutenReward.getInstance().logAction("launch");
        RakutenReward.getInstance().syncAppCode(activity);
        RakutenReward.getInstance().setOptedOut(false);
        RakutenReward.getInstance().logAction("chart");
        // After opting back in, the chart action is sent once.
        await(() -> sent("\"actionCode\":\"chart\"") == 1);

        // Exactly one new request, the chart action: the launch action and syncAppCode sent
        // nothing while opted out.
        assertEquals(before + 1, standin.requests.size());
        // Opted-out actions are not stored for later either.
        assertEquals(0, FailedActionStore.getFailedActionCount(context));
    }
}
