/*
 * Holds one pair's fields as final values. fromJson builds a pair from the server's JSON, as
 * ConditionSource's log in does for each entry of the symbols array.
 */
package jp.ralvovik.marketcondition;

import org.json.JSONObject;

/**
 * One currency pair (symbol) as the trading server lists it.
 */
public class MarketCondition {
    public final int symbolCode;
    public final String symbolText;
    /** Display order of the pair. */
    public final int symbolSequence;
    public final String baseCurrency;
    public final String quoteCurrency;

    public MarketCondition(int symbolCode, String symbolText, int symbolSequence, String baseCurrency, String quoteCurrency) {
        this.symbolCode = symbolCode;
        this.symbolText = symbolText;
        this.symbolSequence = symbolSequence;
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
    }

    /**
     * Uses the opt getters, so a missing field gives 0 or an empty string instead of throwing.
     */
    static MarketCondition fromJson(JSONObject o) {
        return new MarketCondition(o.optInt("symbolCode"), o.optString("symbolText"), o.optInt("symbolSequence"),
                o.optString("baseCurrency"), o.optString("quoteCurrency"));
    }
}
