/*
 * Robolectric tests of the per-pair order detail screen, reached by opening the "pairs" root
 * screen and clicking a list row. pick drives a button's number-picker dialog as a user would, and
 * setting reads the stored CurrencyPairSetting through the activity's FXManager. Tests check that
 * edits survive an activity restart, that a blank picker result doesn't block later pickers, that
 * stop in the first auto-done group resets and disables the second group, and that copy-to-all
 * writes slippage and the first type to every pair.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting;

import static jp.ralvovik.FxTestSupport.idle;
import static jp.ralvovik.FxTestSupport.latestDialog;
import static jp.ralvovik.FxTestSupport.latestMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.isb_vietnam.lib.picker.PickerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.FxTestSupport;
import jp.ralvovik.settings.CurrencyPairSetting;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import standin.trading.TradingServer;

@RunWith(RobolectricTestRunner.class)
public class CurrencyPairOrderDetailContentLayoutTest {

    private TradingServer server;
    /**
     * Controller of the activity started in setUp; tests that check stored values destroy it
     * themselves before starting a second activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = FxTestSupport.startServer();
        controller = FxTestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the pair list from the menu and taps the row of the given position. */
    private BaseContentGroupLayout openDetail(MainActivity activity, int position) {
        activity.openRootScreen("pairs");
        ListView list = (ListView) activity.getCurrentScreen().getChildAt(2);
        // The view is null and the id equals the position; position 1 is the EUR/JPY row, as the
        // title assertion below shows.
        list.performItemClick(null, position, position);
        return activity.getCurrentScreen();
    }

    /**
     * The dialog's view, as Robolectric's shadow exposes it, is the NumberPicker. idle() then runs
     * posted work so the button text and the setting are updated before any assertion.
     */
    private void pick(BaseContentGroupLayout screen, int buttonId, int value) {
        screen.findViewById(buttonId).performClick();
        AlertDialog picker = latestDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(value);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The index follows the same order as the pair list rows, so row 1 and setting 1 are the same
     * pair in these tests.
     */
    private CurrencyPairSetting setting(MainActivity activity, int index) {
        return activity.getFXManager().getAppSettings().getCurrencyPairSettings().get(index);
    }

    @Test
    public void editedValuesAreStoredAndShownAfterReopening() throws Exception {
        MainActivity activity = controller.get();
        BaseContentGroupLayout screen = openDetail(activity, 1);
        assertEquals("EUR/JPY", screen.getTitle().toString());
        pick(screen, R.id.btn_lotNumber, 25);
        pick(screen, R.id.button_auto_done_order_pips_2, 40);
        assertEquals("25", ((Button) screen.findViewById(R.id.btn_lotNumber)).getText().toString());
        ((CompoundButton) screen.findViewById(R.id.switch_auto_done_order_on_market)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.seg_auto_done_order_type_2_trail)).setChecked(true);
        activity.onBackPressed();
        // The detail screen is left with back and the first activity is destroyed before the
        // second start, so the checks below see only stored values, not live views.
        controller.pause().stop().destroy();

        // a new start reads the stored setting back
        MainActivity next = FxTestSupport.startApp().get();
        screen = openDetail(next, 1);
        assertEquals("25", ((Button) screen.findViewById(R.id.btn_lotNumber)).getText().toString());
        assertEquals("40", ((Button) screen.findViewById(R.id.button_auto_done_order_pips_2)).getText().toString());
        assertTrue(((CompoundButton) screen.findViewById(R.id.switch_auto_done_order_on_market)).isChecked());
        assertFalse(((CompoundButton) screen.findViewById(R.id.switch_auto_done_order_on_quick)).isChecked());
        assertEquals(R.id.seg_auto_done_order_type_2_trail,
                ((RadioGroup) screen.findViewById(R.id.seg_auto_done_order_type_2)).getCheckedRadioButtonId());
        assertEquals(25, setting(next, 1).orderQty);
        // Pair 0 still has quantity 1, so the edit touched only the opened pair.
        assertEquals(1, setting(next, 0).orderQty);
    }

    @Test
    public void tapOnABlankPickerResultKeepsThePickersOpening() {
        BaseContentGroupLayout screen = openDetail(controller.get(), 0);
        // This tap opens the slippage picker; the empty string passed straight to the screen's
        // PickerListener plays a blank result, and both picker buttons must still work after it.
        screen.findViewById(R.id.btn_slippage).performClick();
        ((PickerListener) screen).onRespondResultListener("");
        screen.findViewById(R.id.btn_slippage).performClick();
        pick(screen, R.id.btn_lotNumber, 7);
        // The lot picker still opens and applies 7 after the blank result.
        assertEquals("7", ((Button) screen.findViewById(R.id.btn_lotNumber)).getText().toString());
    }

    @Test
    public void stopFirstOrderResetsAndDisablesTheSecondGroup() {
        MainActivity activity = controller.get();
        BaseContentGroupLayout screen = openDetail(activity, 0);
        ((RadioButton) screen.findViewById(R.id.seg_auto_done_order_type_2_trail)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.seg_auto_done_order_type_1_stop)).setChecked(true);

        // Trail was chosen in group 2 before stop in group 1, so this shows stop resets group 2 to
        // none.
        assertEquals(R.id.seg_auto_done_order_type_2_none,
                ((RadioGroup) screen.findViewById(R.id.seg_auto_done_order_type_2)).getCheckedRadioButtonId());
        for (int id : new int[]{R.id.seg_auto_done_order_type_2_none, R.id.seg_auto_done_order_type_2_stop, R.id.seg_auto_done_order_type_2_trail}) {
            assertFalse(screen.findViewById(id).isEnabled());
        }
        // The stored type codes must change too, not only the radio buttons; the first code
        // matches stop and the second matches none in this test.
        assertArrayEquals(new int[]{3, 2}, setting(activity, 0).autoDoneOrderTypes);

        ((RadioButton) screen.findViewById(R.id.seg_auto_done_order_type_1_limit)).setChecked(true);
        // Choosing limit in group 1 enables group 2 again.
        assertTrue(screen.findViewById(R.id.seg_auto_done_order_type_2_stop).isEnabled());
    }

    @Test
    public void copyToAllChangesEveryPair() throws Exception {
        MainActivity activity = controller.get();
        BaseContentGroupLayout screen = openDetail(activity, 2);
        // Pair 2 gets slippage 9 and trail in group 1 before the copy.
        pick(screen, R.id.btn_slippage, 9);
        ((RadioButton) screen.findViewById(R.id.seg_auto_done_order_type_1_trail)).setChecked(true);
        screen.findViewById(R.id.button_copy_to_all_currency_pairs).performClick();
        // Item 0 of the list dialog confirms the copy.
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        assertEquals("全通貨ペアに設定を適用しました。", latestMessage());

        // a later edit of this pair leaves the copies alone
        ((RadioButton) screen.findViewById(R.id.seg_auto_done_order_type_1_limit)).setChecked(true);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        MainActivity next = FxTestSupport.startApp().get();
        // The five settings are the five pairs the pair list shows.
        for (int i = 0; i < 5; i++) {
            assertEquals(9, setting(next, i).slippage);
            // Pairs other than 2 keep 4, copied while pair 2 was on trail; pair 2 holds 2 from its
            // later limit choice.
            assertEquals(i == 2 ? 2 : 4, setting(next, i).autoDoneOrderTypes[0]);
        }
    }
}
