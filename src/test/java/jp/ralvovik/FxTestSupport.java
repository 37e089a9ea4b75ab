package jp.ralvovik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import jp.ralvovik.v2.MainActivity;
import standin.trading.TradingServer;

/** Starts the trading stand-in and the app against it, and waits for the app's server calls. */
public final class FxTestSupport {

    private FxTestSupport() {
    }

    /** Starts the stand-in and points the app's server URL at it. */
    public static TradingServer startServer() throws Exception {
        TradingServer server = new TradingServer();
        System.setProperty("ServerURL", server.startServer());
        return server;
    }

    /** Runs what is queued on the main looper (dialog button clicks arrive through it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server calls run off the main thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Builds MainActivity and waits until it has logged in. */
    public static ActivityController<MainActivity> startApp() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> controller.get().raptor.sessionState.loggedIn);
        return controller;
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String latestMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }
}
