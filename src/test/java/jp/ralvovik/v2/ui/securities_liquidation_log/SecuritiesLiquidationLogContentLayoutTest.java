/*
 * Robolectric tests of the securities liquidation log screen, opened from the menu's "liquidation"
 * entry after a fresh app start. rows builds each adapter view and joins the five COLUMNS texts
 * with spaces. waitForRows idles until the latest dialog is no longer showing. Tests check the
 * rows for the business date, a picked date that updates the header and reloads the rows or shows
 * the empty view, and a routed server error shown as message and code.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log;

import static jp.ralvovik.FxTestSupport.idleUntil;
import static jp.ralvovik.FxTestSupport.latestDialog;
import static jp.ralvovik.FxTestSupport.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.FxTestSupport;
import jp.ralvovik.v2.MainActivity;
import standin.trading.TradingServer;

@RunWith(RobolectricTestRunner.class)
public class SecuritiesLiquidationLogContentLayoutTest {

    /**
     * Row column ids in order: symbol, day count, sell swap, buy swap, liquidation price, giving
     * strings such as "USD/JPY 3 -540 480 153.420".
     */
    private static final int[] COLUMNS = {
            R.id.symbolcode, R.id.day_count, R.id.swapsell, R.id.swapbuy, R.id.liquidationprice};

    private TradingServer server;
    private SecuritiesLiquidationLogContentLayout screen;

    @Before
    public void setUp() throws Exception {
        server = FxTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen from the menu as a user does and waits for the search to end. */
    private void open() throws Exception {
        MainActivity activity = FxTestSupport.startApp().get();
        activity.getCurrentScreen().findViewWithTag("liquidation").performClick();
        screen = (SecuritiesLiquidationLogContentLayout) activity.getCurrentScreen();
    }

    private void waitForRows() throws Exception {
        // After open or a date pick, the latest dialog is the one shown during the search; once it
        // hides, the rows are read.
        idleUntil(() -> !latestDialog().isShowing());
    }

    private List<String> rows() {
        ListView list = screen.findViewById(R.id.list_securities_liquidation_log);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int id : COLUMNS) sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
            // trim drops the space appended after the last column.
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    private String period() {
        return ((TextView) screen.findViewById(R.id.txt_period)).getText().toString();
    }

    private void pick(int year, int month, int day) throws Exception {
        screen.findViewById(R.id.btn_datetime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so a month of 12 is passed as 11.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows();
    }

    @Test
    public void showsTheBusinessDatesRows() throws Exception {
        open();
        waitForRows();
        // period() is the assertion message, so a failure shows the actual header.
        assertTrue(period(), period().startsWith("2026年12月17日"));
        assertEquals(List.of("USD/JPY 3 -540 480 153.420", "EUR/JPY 1 -130 110 161.305",
                "EUR/USD 2 96 -124 1.05212"), rows());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void pickedDateGoesToTheHeaderAndReloadsTheRowsOrTheEmptyView() throws Exception {
        open();
        waitForRows();
        pick(2026, 12, 16);
        assertTrue(period(), period().startsWith("2026年12月16日"));
        assertEquals(List.of("GBP/JPY 1 -175 160 194.880"), rows());

        pick(2026, 12, 15);
        assertEquals(List.of(), rows());
        // A date with no rows gives an empty list and shows emptyTextView.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void serverErrorShowsTheFormattedMessage() throws Exception {
        // The route is replaced before open so the screen's first search fails with status 500, a
        // code and a message.
        server.route("securitiesLiquidationLogService/searchSwap", req -> {
            throw new TradingServer.ServiceError(500, "SYSTEM_ERROR", "システムエラーです。");
        });
        open();
        idleUntil(() -> !latestMessage().isEmpty());
        assertEquals("システムエラーです。 (SYSTEM_ERROR)", latestMessage());
        // The error is shown as message then code in parentheses, and no rows are listed.
        assertEquals(0, rows().size());
    }
}
