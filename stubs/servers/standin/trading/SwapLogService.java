package standin.trading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;

/**
 * Stands in for the trading server's securities liquidation log service
 * (securitiesLiquidationLogService/searchSwap): the liquidations of the trade date asked
 * (yyyyMMdd), from its own data file swap-log.json, each with the pair's text from the server's
 * symbols. A date with no liquidations answers an empty list; a malformed date an error.
 */
public final class SwapLogService {

    private SwapLogService() {
    }

    public static void register(TradingServer server) {
        JSONObject log;
        try (InputStream in = SwapLogService.class.getResourceAsStream("swap-log.json")) {
            log = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("securitiesLiquidationLogService/searchSwap", req -> {
            String date = req.optString("tradeDate");
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            format.setLenient(false);
            try {
                if (!date.matches("\\d{8}")) throw new ParseException(date, 0);
                format.parse(date);
            } catch (ParseException e) {
                throw new TradingServer.ServiceError(400, "INVALID_TRADE_DATE", "取引日が正しくありません: " + date);
            }
            JSONArray rows = log.optJSONArray(date);
            JSONArray result = new JSONArray();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
                row.put("symbolCode", symbolText(server, row.getLong("symbolCode")));
                result.put(row);
            }
            return new JSONObject().put("securListSearchResultDtos", result);
        });
    }

    private static String symbolText(TradingServer server, long code) throws JSONException {
        JSONArray symbols = server.data.getJSONArray("symbols");
        for (int i = 0; i < symbols.length(); i++) {
            if (symbols.getJSONObject(i).getLong("symbolCode") == code) return symbols.getJSONObject(i).getString("symbolText");
        }
        return String.valueOf(code);
    }
}
