package jp.ralvovik.marketcondition;

/**
 * Positions of the account summed per currency pair.
 */
public class PositionSummary {

    /** The buy and sell sides of one pair's positions, as display texts. */
    public static class PositionDetail {
        public MarketCondition marketCondition;
        public String buyExitPossibleQty;
        public String buyPipProfitLoss;
        public String buyExecPrice;
        public String buyTotalProfitLoss;
        public String sellExitPossibleQty;
        public String sellPipProfitLoss;
        public String sellExecPrice;
        public String sellTotalProfitLoss;
    }
}
