package jp.co.valvilio.reward.rewardsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jp.co.valvilio.reward.rewardsdk.action.AppInfo;
import jp.co.valvilio.reward.rewardsdk.action.RewardActionManager;
import jp.co.valvilio.reward.rewardsdk.action.SigninAction;
import jp.co.valvilio.reward.rewardsdk.action.SignoutAction;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.api.config.RewardConfiguration;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager;
import jp.co.valvilio.reward.rewardsdk.controller.RewardSdkController;
import jp.co.valvilio.reward.rewardsdk.preference.SettingsStore;
import org.robolectric.Robolectric;
import standin.reward.PageBrowser;
import standin.reward.RewardStandin;

/**
 * Shared setup of the SDK tests: the reward stand-in, fresh SDK singletons for each test (the
 * sandbox keeps statics between tests), a host activity, and waiting for the SDK's requests.
 */
public class SdkTestSupport {

    /** Records what the SDK tells the host. */
    public static class Recorder implements RakutenRewardListener {
        public final List<Status> states = new CopyOnWriteArrayList<>();
        public final List<RakutenRewardUser> users = new CopyOnWriteArrayList<>();
        public final List<MissionAchievementData> achievements = new CopyOnWriteArrayList<>();

        @Override
        public void onSDKStateChanged(Status status) {
            states.add(status);
        }

        @Override
        public void onUserUpdated(RakutenRewardUser user) {
            users.add(user);
        }

        @Override
        public void onUnclaimedAchievement(MissionAchievementData achievement) {
            achievements.add(achievement);
        }
    }

    /** Starts the stand-in (before the SDK first reads its settings) and clears the SDK's state. */
    public static RewardStandin freshSdk() throws Exception {
        RewardStandin standin = RewardStandin.shared();
        standin.maintenance = false;
        standin.requests.clear();
        standin.clientErrors.clear();
        for (Class<?> type : new Class<?>[]{RakutenReward.class, RewardSdkController.class, RewardActionManager.class,
                RewardConfiguration.class, RewardButtonManager.class, AppInfo.class, SettingsStore.class,
                SigninAction.class, SignoutAction.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        return standin;
    }

    public static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the SDK activity that the intent starts and lets PageBrowser load its WebView. */
    public static void openSdkPage(Intent intent) throws IOException {
        Activity page = Robolectric.buildActivity(RakutenRewardSDKActivity.class, intent).setup().get();
        PageBrowser.open((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Runs the main looper until the condition holds; the SDK's requests run on worker threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Runs the call, then waits until the stand-in has got a request from it and the SDK has handled
     * every reply.
     */
    public static void sendAndWait(RewardStandin standin, Runnable call) throws InterruptedException {
        sendAndWait(standin.requests, call);
    }

    /** The same for a stand-in whose request log is given. */
    public static void sendAndWait(List<String> requests, Runnable call) throws InterruptedException {
        int before = requests.size();
        call.run();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> requests.size() > before && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A GET that a WebView reports a load error for: the page itself (main frame) or one of its resources. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getUrl" -> Uri.parse(url);
                    case "getMethod" -> "GET";
                    case "isForMainFrame" -> mainFrame;
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
    }

    public static WebResourceError error(int errorCode, String description) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return errorCode;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /** Attaches the activity as a host app does and waits until the SDK is ONLINE. */
    public static Recorder connect(Activity activity) throws InterruptedException {
        Recorder recorder = new Recorder();
        RakutenReward.getInstance().setListener(recorder);
        RewardSdkController.getInstance().initialize(activity);
        await(() -> RakutenReward.getInstance().getStatus() == Status.ONLINE);
        return recorder;
    }
}
