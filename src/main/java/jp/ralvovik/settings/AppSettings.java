/*
 * Keeps the app's settings in the private "fx_settings" SharedPreferences file: per-pair order
 * defaults as one JSON array, the secure password, the password save type, the tap action and
 * per-screen value maps under "map." keys. Pair settings are read once into a cached list that
 * screens edit in place. Every write uses apply, which returns before the file is written.
 */
package jp.ralvovik.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.ralvovik.marketcondition.MarketCondition;
import jp.ralvovik.marketcondition.TradeTypes;

/**
 * The app's stored settings, kept in SharedPreferences.
 */
public class AppSettings {

    private static final String TAG = AppSettings.class.getSimpleName();
    static final String PREFS = "fx_settings";
    private static final String KEY_CURRENCY_PAIRS = "currencyPairSettings";
    private static final String KEY_SECURE_PASSWORD = "securePassword";
    private static final String KEY_SAVE_PASSWORD_TYPE = "savePasswordType";
    private static final String KEY_TAP_ACTION = "tapAction";

    private final SharedPreferences prefs;

    /** Loaded once; screens edit these objects in place before saving. */
    private List<CurrencyPairSetting> currencyPairSettings;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<CurrencyPairSetting> getCurrencyPairSettings() {
        // A missing key reads as "[]", giving an empty list. On unreadable JSON, the entries read
        // before the failure are kept and the list stays cached, so the stored text is not read
        // again.
        if (currencyPairSettings == null) {
            currencyPairSettings = new ArrayList<>();
            try {
                JSONArray arr = new JSONArray(prefs.getString(KEY_CURRENCY_PAIRS, "[]"));
                for (int i = 0; i < arr.length(); i++) {
                    currencyPairSettings.add(CurrencyPairSetting.fromJson(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Log.w(TAG, "stored currency pair settings unreadable", e);
            }
        }
        return currencyPairSettings;
    }

    public void saveCurrencyPairSettings(List<CurrencyPairSetting> settings) {
        // The given list itself becomes the cache, so later edits to it are seen by
        // getCurrencyPairSettings even before another save.
        currencyPairSettings = settings;
        JSONArray arr = new JSONArray();
        try {
            for (CurrencyPairSetting s : settings) arr.put(s.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_CURRENCY_PAIRS, arr.toString()).apply();
    }

    /**
     * Gives each of the server's pairs a setting, in the server's order: stored ones are kept,
     * new pairs get the defaults.
     */
    public void initCurrencyPairSettings(List<MarketCondition> symbols) {
        List<CurrencyPairSetting> stored = getCurrencyPairSettings();
        List<CurrencyPairSetting> result = new ArrayList<>();
        for (MarketCondition symbol : symbols) {
            // Each server pair starts from the defaults and takes a stored setting with the same
            // code. The inner loop runs to the end, so with duplicate stored codes the last one
            // wins. Stored pairs the server no longer lists are dropped: stored [7, 3] and server
            // [3, 5] give [stored 3, new 5].
            CurrencyPairSetting setting = new CurrencyPairSetting(symbol.symbolCode);
            for (CurrencyPairSetting s : stored) {
                if (s.symbolCode == symbol.symbolCode) setting = s;
            }
            result.add(setting);
        }
        saveCurrencyPairSettings(result);
    }

    /** Null when no password is stored. */
    public String getSecurePassword(Context context) {
        // Reads the same "fx_settings" file as prefs, through the given context.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SECURE_PASSWORD, null);
    }

    public void saveSecurePassword(Context context, String password) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SECURE_PASSWORD, password).apply();
    }

    /** Null when no type was chosen yet. */
    public TradeTypes.SavePasswordType getSavePasswordType() {
        String name = prefs.getString(KEY_SAVE_PASSWORD_TYPE, null);
        // valueOf throws IllegalArgumentException for a stored name that is no SavePasswordType
        // constant.
        return name == null ? null : TradeTypes.SavePasswordType.valueOf(name);
    }

    public void setSavePasswordType(TradeTypes.SavePasswordType type) {
        // type must not be null; its name is what getSavePasswordType maps back.
        prefs.edit().putString(KEY_SAVE_PASSWORD_TYPE, type.name()).apply();
    }

    /** The action a tap on a list row runs without asking: 0 none (ask). */
    public int getTapAction() {
        return prefs.getInt(KEY_TAP_ACTION, 0);
    }

    public void saveTapAction(int action) {
        prefs.edit().putInt(KEY_TAP_ACTION, action).apply();
    }

    /** A screen's saved values (strings, numbers, booleans) under its key, or null. */
    public Map<String, Object> getSavedMap(String key) {
        // The "map." prefix keeps these keys apart from the fixed settings keys above.
        String json = prefs.getString("map." + key, null);
        if (json == null) return null;
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                // Values come back as org.json parsed them, so numbers may be Integer, Long or
                // Double.
                map.put(k, o.get(k));
            }
        } catch (JSONException e) {
            // Unreadable JSON gives an empty map rather than null, the same as a saved empty map.
            Log.w(TAG, "saved map unreadable: " + key, e);
        }
        return map;
    }

    public void saveMap(String key, Map<String, Object> map) {
        prefs.edit().putString("map." + key, new JSONObject(map).toString()).apply();
    }
}
