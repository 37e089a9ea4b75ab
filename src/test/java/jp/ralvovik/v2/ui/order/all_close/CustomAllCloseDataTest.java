/*
 * Robolectric tests of CustomAllCloseData, the row model for closing positions. Each
 * PositionDetail gives one row per side, chosen by a side string, and the row's accessors return
 * that side's texts unchanged. The tests also check that CustomAllCloseDataComparator orders rows
 * by the market condition's sequence and keeps the buy row before the sell row.
 */
package jp.ralvovik.v2.ui.order.all_close;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.marketcondition.MarketCondition;
import jp.ralvovik.marketcondition.PositionSummary;

@RunWith(RobolectricTestRunner.class)
public class CustomAllCloseDataTest {

    /**
     * Every buy field differs from its sell field, so an accessor that reads the wrong side fails
     * an assertion. The symbol is split at indexes 3 and 4, so "USD/JPY" gives "USD" and "JPY";
     * text must be at least four characters long.
     */
    private static PositionSummary.PositionDetail detail(int code, String text, int sequence) {
        PositionSummary.PositionDetail d = new PositionSummary.PositionDetail();
        d.marketCondition = new MarketCondition(code, text, sequence, text.substring(0, 3), text.substring(4));
        d.buyExitPossibleQty = "3";
        d.buyPipProfitLoss = "+12.0";
        d.buyExecPrice = "150.120";
        d.buyTotalProfitLoss = "3,600";
        d.sellExitPossibleQty = "1";
        d.sellPipProfitLoss = "-4.5";
        d.sellExecPrice = "150.500";
        d.sellTotalProfitLoss = "-450";
        return d;
    }

    @Test
    public void eachSideGivesARowWithItsTexts() {
        PositionSummary.PositionDetail d = detail(1, "USD/JPY", 1);
        // "1" selects the buy side and "2" the sell side, as the assertions below show.
        CustomAllCloseData buy = new CustomAllCloseData(d, "1");
        CustomAllCloseData sell = new CustomAllCloseData(d, "2");

        assertTrue(buy.is_buy());
        assertEquals("買", buy.buy_or_sell_text());
        assertEquals("3", buy.exit_possible_qty_text());
        assertEquals("+12.0", buy.pip_profit_loss_text());
        assertEquals("150.120", buy.exec_price_text());
        assertEquals("3,600", buy.total_profit_loss_text());
        assertFalse(sell.is_buy());
        assertEquals("売", sell.buy_or_sell_text());
        assertEquals("1", sell.exit_possible_qty_text());
        assertEquals("-4.5", sell.pip_profit_loss_text());
        assertEquals("150.500", sell.exec_price_text());
        assertEquals("-450", sell.total_profit_loss_text());
        // A null side gives a sell row, not an exception.
        assertFalse(new CustomAllCloseData(d, null).is_buy());
        assertEquals("USD/JPY", buy.getCP().symbolText);
    }

    @Test
    public void rowsSortBySymbolSequenceKeepingBuyBeforeSell() {
        PositionSummary.PositionDetail gbp = detail(3, "GBP/JPY", 3);
        PositionSummary.PositionDetail usd = detail(1, "USD/JPY", 1);
        List<CustomAllCloseData> rows = new ArrayList<>();
        // GBP/JPY has sequence 3 and is added first, so the sort must move the USD/JPY rows, with
        // sequence 1, to the front.
        rows.add(new CustomAllCloseData(gbp, "1"));
        rows.add(new CustomAllCloseData(gbp, "2"));
        rows.add(new CustomAllCloseData(usd, "1"));
        rows.add(new CustomAllCloseData(usd, "2"));
        rows.sort(new CustomAllCloseData.CustomAllCloseDataComparator());

        assertEquals("USD/JPY", rows.get(0).getCP().symbolText);
        assertTrue(rows.get(0).is_buy());
        assertFalse(rows.get(1).is_buy());
        assertEquals("GBP/JPY", rows.get(2).getCP().symbolText);
        assertTrue(rows.get(2).is_buy());
    }
}
