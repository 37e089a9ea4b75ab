/*
 * Robolectric tests of MainActivity's start against a local TradingServer. One test starts the app
 * through FxTestSupport, checks the menu's business-date label, opens the pair list from the
 * "pairs" entry and goes back. The other points the ServerURL system property at a "/down" path
 * before building the activity, then expects an error dialog and a disabled "pairs" entry. Each
 * test gets its own server from setUp, and tearDown stops it.
 */
package jp.ralvovik.v2;

import static jp.ralvovik.FxTestSupport.idleUntil;
import static jp.ralvovik.FxTestSupport.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.FxTestSupport;
import jp.ralvovik.v2.menu.MenuContentLayout;
import jp.ralvovik.v2.ui.currency_pair_order_setting.CurrencyPairOrderSettingContentLayout;
import standin.trading.TradingServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TradingServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before any app start in a test, so the app's first requests have
        // something to reach.
        server = FxTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startLogsInAndMenuOpensThePairList() throws Exception {
        MainActivity activity = FxTestSupport.startApp().get();
        // The first screen after start is the menu; the cast fails the test if another screen is
        // current.
        MenuContentLayout menu = (MenuContentLayout) activity.getCurrentScreen();
        // An enabled "pairs" entry is the success sign here; the failure test asserts the same
        // entry stays disabled.
        assertTrue(menu.findViewWithTag("pairs").isEnabled());
        // the session's business date from the stand-in's data
        assertEquals("営業日 20261217", ((TextView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getText().toString());

        menu.findViewWithTag("pairs").performClick();
        CurrencyPairOrderSettingContentLayout screen = (CurrencyPairOrderSettingContentLayout) activity.getCurrentScreen();
        // Child index 2 of the pair setting screen is the ListView, so a layout change that moves
        // it breaks this cast.
        ListView list = (ListView) screen.getChildAt(2);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built through the adapter with no convertView, so the texts are
            // read without the ListView being laid out.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_setting_currency)).getText().toString());
        }
        // the stand-in's pairs in symbol sequence order
        assertEquals(List.of("USD/JPY", "EUR/JPY", "GBP/JPY", "AUD/JPY", "EUR/USD"), texts);

        activity.onBackPressed();
        // View does not override equals, so this checks that the same menu object is current again
        // after back.
        assertEquals(menu, activity.getCurrentScreen());
    }

    @Test
    public void failedLoginShowsTheServerErrorAndKeepsTheMenuClosed() throws Exception {
        // Set before the activity is built so its requests go to the "/down" path on the test
        // server's port.
        System.setProperty("ServerURL", "http://127.0.0.1:" + server.getListeningPort() + "/down");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the progress dialog, shown first, has no message; the error dialog replaces it
        idleUntil(() -> !latestMessage().isEmpty());
        assertTrue(latestMessage().contains("サービスがありません"));
        // After the failure the current screen still has the menu's "pairs" entry, and it must
        // stay disabled.
        assertFalse(activity.getCurrentScreen().findViewWithTag("pairs").isEnabled());
    }
}
