/*
 * Robolectric tests of the order list screen against the TradingServer's stored orders. Helpers
 * open the list from the menu, read row ids and texts through OrderListAdapter, pick items in list
 * dialogs and tap rows to get the popover's entries. pollUntil advances the main looper in steps
 * so the list's periodic fetch runs. Tests cover the sort orders, the symbol filter applied on OK
 * and kept across reopening, a list limited by position id, server-side insert, update and
 * removal, popover entries and use-always, cancel and correct round trips with server errors, and
 * a tap action that can't correct.
 */
package jp.ralvovik.v2.ui.order_list;

import static jp.ralvovik.FxTestSupport.idleUntil;
import static jp.ralvovik.FxTestSupport.latestDialog;
import static jp.ralvovik.FxTestSupport.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.FxTestSupport;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;
import standin.trading.TradingServer;

@RunWith(RobolectricTestRunner.class)
public class OrderListContentLayoutTest {

    private TradingServer server;
    private MainActivity activity;
    /**
     * Set by open() or directly by the position test; every helper reads it, so a screen must be
     * opened first.
     */
    private OrderListContentLayout screen;

    @Before
    public void setUp() throws Exception {
        server = FxTestSupport.startServer();
        activity = FxTestSupport.startApp().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the order list from the menu, as a user does. */
    private void open() {
        activity.getCurrentScreen().findViewWithTag("orders").performClick();
        screen = (OrderListContentLayout) activity.getCurrentScreen();
    }

    private OrderListAdapter adapter() {
        return (OrderListAdapter) ((ListView) screen.findViewById(R.id.list_rate)).getAdapter();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // getId gives the row ids asserted below; one order can give two rows, as 1003-1 and
        // 1003-2 do.
        for (int i = 0; i < adapter().getCount(); i++) ids.add(adapter().getItems().get(i).getId());
        return ids;
    }

    private View row(String id) {
        // indexOf gives -1 for an id that isn't listed, so callers must pass a listed id.
        return adapter().getView(ids().indexOf(id), null, null);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the clock run (the store asks the server every two seconds) until the condition holds. */
    private void pollUntil(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // idleFor moves the looper clock by 500 ms so scheduled fetches fire; the short real
            // sleep lets work on other threads, such as the server's, get ahead. The condition is
            // checked before each step and once more after the 30-second wall-clock limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void pickItem(int viewId, int item) {
        screen.findViewById(viewId).performClick();
        shadowOf(latestDialog()).clickOnItem(item);
    }

    /** Taps a row and returns the popover's entries. */
    private ListView tapForPopover(String id) {
        row(id).performClick();
        // The popover's view is a LinearLayout whose child 0 is the entry list and child 1 the
        // use-always CheckBox that choose sets.
        return (ListView) ((LinearLayout) shadowOf(latestDialog()).getView()).getChildAt(0);
    }

    private List<String> entries(ListView popover) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < popover.getAdapter().getCount(); i++) entries.add((String) popover.getAdapter().getItem(i));
        return entries;
    }

    /**
     * The CheckBox is set before the item click, so the use-always choice is in place when the
     * chosen action runs.
     */
    private void choose(ListView popover, String entry, boolean useAlways) {
        ((CheckBox) ((LinearLayout) popover.getParent()).getChildAt(1)).setChecked(useAlways);
        shadowOf(popover).performItemClick(entries(popover).indexOf(entry));
    }

    @Test
    public void listsTheStoresOrdersInEachSortOrder() throws Exception {
        open();
        assertEquals(List.of("1004-1", "1002-1", "1001-1", "1003-1", "1003-2", "1005-1"), ids());
        View row = row("1004-1");
        assertEquals("USD/JPY", text(row, R.id.currency_pair));
        assertEquals("12/17 11:45:00", text(row, R.id.tv_orderDatetime));
        assertEquals("決済", text(row, R.id.type));
        assertEquals("買", text(row, R.id.po_bid_ask));
        assertEquals("トレール 0.500", text(row, R.id.tv_execution_condition));
        assertEquals("10,000", text(row, R.id.tv_lot_Number));
        assertEquals("両建", text(row("1005-1"), R.id.tv_cross_order));

        pickItem(R.id.condition_sort_button, 1);
        // Sort items 1 to 4 each give a different order of the same six rows; item 0 brings back
        // the default, with 1004-1 first.
        assertEquals(List.of("1005-1", "1003-1", "1003-2", "1001-1", "1002-1", "1004-1"), ids());
        pickItem(R.id.condition_sort_button, 2);
        assertEquals(List.of("1001-1", "1004-1", "1002-1", "1003-1", "1003-2", "1005-1"), ids());
        pickItem(R.id.condition_sort_button, 3);
        assertEquals(List.of("1003-1", "1003-2", "1002-1", "1001-1", "1005-1", "1004-1"), ids());
        pickItem(R.id.condition_sort_button, 4);
        assertEquals(List.of("1005-1", "1004-1", "1001-1", "1002-1", "1003-2", "1003-1"), ids());
        pickItem(R.id.condition_sort_button, 0);
        assertEquals("1004-1", ids().get(0));
    }

    @Test
    public void conditionFiltersOnOkAndIsRestoredAfterReopening() throws Exception {
        open();
        pickItem(R.id.condition_symbol_button, 2);
        pickItem(R.id.condition_sort_button, 1);
        assertEquals(6, ids().size());
        screen.findViewById(R.id.condition_ok_button).performClick();
        // Picking symbol and sort changes nothing until OK: all six rows stay, and only 1002-1 is
        // left after OK.
        assertEquals(List.of("1002-1"), ids());

        screen.findViewById(R.id.condition_hide_button).performClick();
        // The hide button toggles condition_body between GONE and VISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.condition_body).getVisibility());
        screen.findViewById(R.id.condition_hide_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.condition_body).getVisibility());

        activity.onBackPressed();
        open();
        // After back and a new open, the filtered list and both button labels come back, so the
        // condition is kept outside the screen object.
        assertEquals(List.of("1002-1"), ids());
        assertEquals("EUR/JPY", text(screen, R.id.condition_symbol_button));
        assertEquals("古い順", text(screen, R.id.condition_sort_button));

        pickItem(R.id.condition_symbol_button, 1);
        screen.findViewById(R.id.condition_ok_button).performClick();
        // Symbol item 1 keeps 1001-1 and 1004-1; 1004-1 is a USD/JPY row.
        assertEquals(List.of("1001-1", "1004-1"), ids());
    }

    @Test
    public void positionIdLimitsTheListAndHidesTheCondition() {
        // Built directly with a position id and pushed with openNextScreen, bypassing the menu;
        // only that position's two orders are listed, and no condition OK button exists.
        screen = new OrderListContentLayout(activity, "P501");
        activity.openNextScreen(screen, null);
        assertEquals(List.of("1004-1", "1002-1"), ids());
        assertEquals(null, screen.findViewById(R.id.condition_ok_button));
    }

    @Test
    public void storeEventsInsertUpdateAndRemoveRows() throws Exception {
        open();
        synchronized (server.data) {
            JSONArray orders = server.data.getJSONArray("orders");
            // Inside one block synchronized on server.data, order 0 is copied with a new id and a
            // later received date, its quantity is raised, and element 5 is removed.
            orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("orderId", "1006")
                    .put("orderReceivedDate", "2026/12/17 12:00:00"));
            orders.getJSONObject(0).put("orderQty", "30000");
            orders.remove(5);
        }
        // Polling waits for all three edits: 1006-1 present, 1005-1 gone, and 1001-1's lot shown
        // grouped as 30,000, so order 0 is 1001 and element 5 is 1005.
        pollUntil(() -> ids().contains("1006-1") && !ids().contains("1005-1")
                && text(row("1001-1"), R.id.tv_lot_Number).equals("30,000"));
        // The copy differs from 1001 only in id and received date, yet it leads the default order,
        // so a later received time moves a row up.
        assertEquals(List.of("1006-1", "1004-1", "1002-1", "1001-1", "1003-1", "1003-2"), ids());
    }

    @Test
    public void popoverOffersCorrectAndCancelByFlagsAndRemembersUseAlways() throws Exception {
        open();
        // Entries follow each order's flags: 1001-1 offers correct and cancel, 1004-1 only cancel,
        // and 1005-1 only detail.
        assertEquals(List.of("注文詳細", "注文訂正", "注文取消"), entries(tapForPopover("1001-1")));
        assertEquals(List.of("注文詳細", "注文取消"), entries(tapForPopover("1004-1")));
        ListView popover = tapForPopover("1005-1");
        assertEquals(List.of("注文詳細"), entries(popover));

        // Choosing detail with use-always checked opens the detail screen for that row.
        choose(popover, "注文詳細", true);
        OrderDetailContentLayout detail = (OrderDetailContentLayout) activity.getCurrentScreen();
        assertEquals("1005-1", text(detail, R.id.order_confirm_left_content_value));
        activity.onBackPressed();

        latestDialog().dismiss();
        row("1001-1").performClick();
        // With use-always remembered, a tap on another row opens the detail screen at once, and
        // the dismissed popover is still the latest dialog.
        assertTrue(activity.getCurrentScreen() instanceof OrderDetailContentLayout);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void cancelDeletesOnTheServerAndTheOrderLeavesTheList() throws Exception {
        open();
        // Cancel is chosen with use-always, then item 0 of the confirm dialog sends it; after the
        // success message, polling waits for the list's fetch to drop 1001-1.
        choose(tapForPopover("1001-1"), "注文取消", true);
        shadowOf(latestDialog()).clickOnItem(0);
        idleUntil(() -> !latestMessage().isEmpty());
        assertEquals("注文を取り消しました。", latestMessage());
        pollUntil(() -> !ids().contains("1001-1"));

        // the tap now cancels at once; the server refuses an order that can't be cancelled
        row("1005-1").performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        idleUntil(() -> !latestMessage().isEmpty());
        // The server's refusal is shown as its message followed by its code in parentheses, and
        // the row stays listed.
        assertEquals("取消できない注文です: 1005 (NOT_CANCELABLE)", latestMessage());
        assertTrue(ids().contains("1005-1"));
    }

    @Test
    public void correctSendsTheNewRateAndQuantityAndTheRowShowsThem() throws Exception {
        open();
        // Correcting 1001-1 opens OpenOrderLayout, while 1002-1 opens CloseOrderLayout; use-always
        // stays off so the popover keeps appearing.
        choose(tapForPopover("1001-1"), "注文訂正", false);
        assertEquals(OpenOrderLayout.class, activity.getCurrentScreen().getClass());
        activity.onBackPressed();

        choose(tapForPopover("1002-1"), "注文訂正", false);
        CloseOrderLayout correct = (CloseOrderLayout) activity.getCurrentScreen();
        EditText price = correct.findViewById(R.id.order_correct_price);
        EditText qty = correct.findViewById(R.id.order_correct_qty);
        // The fields start from the order's rate with three decimals and its quantity without
        // grouping.
        assertEquals("160.200", price.getText().toString());
        assertEquals("5000", qty.getText().toString());

        price.setText("0");
        correct.findViewById(R.id.order_correct_button).performClick();
        idleUntil(() -> !latestMessage().isEmpty());
        // A rate of 0 is refused with code INVALID_PRICE, and the correction screen stays open for
        // the next try.
        assertEquals("レートが正しくありません。 (INVALID_PRICE)", latestMessage());

        price.setText("161.000");
        qty.setText("6000");
        correct.findViewById(R.id.order_correct_button).performClick();
        idleUntil(() -> latestMessage().equals("注文を訂正しました。"));
        // The success dialog's positive button, then an idle looper, return to the same list
        // screen.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen, activity.getCurrentScreen());
        // Polling waits for the row to show the new stop rate 161.000 and the lot 6,000.
        pollUntil(() -> text(row("1002-1"), R.id.tv_execution_condition).equals("逆指値 161.000")
                && text(row("1002-1"), R.id.tv_lot_Number).equals("6,000"));
    }

    @Test
    public void orderThatCantBeCorrectedShowsItsMessage() {
        // Tap action 2 is stored before the list opens, so a tap on 1005-1 gives the can't-correct
        // message and the list stays current.
        activity.getFXManager().getAppSettings().saveTapAction(2);
        open();
        row("1005-1").performClick();
        assertEquals("この注文は訂正できません。", latestMessage());
        assertEquals(screen, activity.getCurrentScreen());
    }
}
