/*
 * Holds the order defaults of one currency pair as public mutable fields, which screens edit in
 * place. AppSettings stores each pair as one JSON object through toJson and fromJson. A new object
 * starts with the field defaults, which initCurrencyPairSettings gives to pairs not stored yet.
 */
package jp.ralvovik.settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order defaults of one currency pair.
 */
public class CurrencyPairSetting {
    public int symbolCode;
    /** Order quantity (lots). */
    public int orderQty = 1;
    public int slippage = 3;
    /** Distance of a limit order from the rate, in pips. */
    public int orderPricePips = 10;
    /** Trail margin, in pips. */
    public int adjPrice = 10;
    public int orderOption;
    /** Types of the two auto-done orders: 2 limit/none, 3 stop, 4 trail. */
    public int[] autoDoneOrderTypes = {2, 2};
    public int[] autoDonePips = {10, 10};
    public boolean autoDoneOrderOnQuick;
    public boolean autoDoneOrderOnOpenMarket;
    public boolean autoDoneOrderOnOpenStreaming;

    public CurrencyPairSetting(int symbolCode) {
        this.symbolCode = symbolCode;
    }

    /**
     * Writes only the first two elements of each array, so both arrays must hold at least two. The
     * key names must match those fromJson reads.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("symbolCode", symbolCode).put("orderQty", orderQty).put("slippage", slippage)
                .put("orderPricePips", orderPricePips).put("adjPrice", adjPrice).put("orderOption", orderOption)
                .put("autoDoneOrderTypes", new JSONArray().put(autoDoneOrderTypes[0]).put(autoDoneOrderTypes[1]))
                .put("autoDonePips", new JSONArray().put(autoDonePips[0]).put(autoDonePips[1]))
                .put("autoDoneOrderOnQuick", autoDoneOrderOnQuick)
                .put("autoDoneOrderOnOpenMarket", autoDoneOrderOnOpenMarket)
                .put("autoDoneOrderOnOpenStreaming", autoDoneOrderOnOpenStreaming);
    }

    /**
     * Every key is required: getInt, getBoolean and getJSONArray throw JSONException on a missing
     * key or a value of the wrong type, which ends AppSettings' reading of the stored list at this
     * entry.
     */
    static CurrencyPairSetting fromJson(JSONObject o) throws JSONException {
        CurrencyPairSetting s = new CurrencyPairSetting(o.getInt("symbolCode"));
        s.orderQty = o.getInt("orderQty");
        s.slippage = o.getInt("slippage");
        s.orderPricePips = o.getInt("orderPricePips");
        s.adjPrice = o.getInt("adjPrice");
        s.orderOption = o.getInt("orderOption");
        JSONArray types = o.getJSONArray("autoDoneOrderTypes");
        JSONArray pips = o.getJSONArray("autoDonePips");
        // Only two elements of each array are read: more are ignored, and fewer throw
        // JSONException.
        s.autoDoneOrderTypes = new int[]{types.getInt(0), types.getInt(1)};
        s.autoDonePips = new int[]{pips.getInt(0), pips.getInt(1)};
        s.autoDoneOrderOnQuick = o.getBoolean("autoDoneOrderOnQuick");
        s.autoDoneOrderOnOpenMarket = o.getBoolean("autoDoneOrderOnOpenMarket");
        s.autoDoneOrderOnOpenStreaming = o.getBoolean("autoDoneOrderOnOpenStreaming");
        return s;
    }
}
