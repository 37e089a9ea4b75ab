/*
 * Holds the display texts for one side, buy or sell, of a position detail, chosen once in the
 * constructor from that detail's buy-side or sell-side fields. Read-only accessors expose the
 * chosen texts and the detail's market condition. The nested comparator orders instances by that
 * market condition's symbolSequence.
 */
package jp.ralvovik.v2.ui.order.all_close;

import java.util.Comparator;

import jp.ralvovik.marketcondition.MarketCondition;
import jp.ralvovik.marketcondition.PositionSummary;

public class CustomAllCloseData {
    /**
     * The detail's market condition; the comparator reads symbolSequence through it, so a null
     * value here makes compare throw a NullPointerException.
     */
    private MarketCondition cp;
    private String exit_possible_qty_text;
    private String buy_or_sell_text;
    private String pip_profit_loss_text;
    private String exec_price_text;
    private String total_profit_loss_text;
    private boolean is_buy;

    public static class CustomAllCloseDataComparator implements Comparator<CustomAllCloseData> {
        /** 銘柄SEQ */
        @Override
        public int compare(CustomAllCloseData o1, CustomAllCloseData o2) {
            // Ascending by symbolSequence: sequences 3 and 5 give -1, so 3 sorts first. Buy and
            // sell rows of one symbol compare as 0, so a stable sort such as Collections.sort
            // keeps their input order.
            if (o1.getCP().symbolSequence > o2.getCP().symbolSequence) {
                return 1;
            } else if (o1.getCP().symbolSequence == o2.getCP().symbolSequence) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * コンストラクタ.
     *
     * @param buy_or_sell
     *            1:買 それ以外:売
     */
    public CustomAllCloseData(PositionSummary.PositionDetail summary, String buy_or_sell) {
        this.cp = summary.marketCondition;

        // Only the exact string "1" selects buy; null, "2" or " 1" all take the sell branch, and
        // calling equals on the literal never throws on null.
        is_buy = "1".equals(buy_or_sell);
        if (is_buy) {
            // --- BUY--
            this.exit_possible_qty_text = summary.buyExitPossibleQty;
            this.buy_or_sell_text = "買";
            this.pip_profit_loss_text = summary.buyPipProfitLoss;
            this.exec_price_text = summary.buyExecPrice;
            this.total_profit_loss_text = summary.buyTotalProfitLoss;
        } else {
            // --- SELL---
            this.exit_possible_qty_text = summary.sellExitPossibleQty;
            this.buy_or_sell_text = "売";
            this.pip_profit_loss_text = summary.sellPipProfitLoss;
            this.exec_price_text = summary.sellExecPrice;
            this.total_profit_loss_text = summary.sellTotalProfitLoss;
        }
    }

    public String buy_or_sell_text() {
        return buy_or_sell_text;
    }

    public String exec_price_text() {
        return exec_price_text;
    }

    public String exit_possible_qty_text() {
        return exit_possible_qty_text;
    }

    public MarketCondition getCP() {
        return cp;
    }

    public boolean is_buy() {
        return is_buy;
    }

    public String pip_profit_loss_text() {
        return pip_profit_loss_text;
    }

    public String total_profit_loss_text() {
        return total_profit_loss_text;
    }

}
