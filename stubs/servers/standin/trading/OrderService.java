package standin.trading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Stands in for the trading server's order services: the account's orders (orderService/getOrders)
 * kept under "orders" of the server's data file, the delete of whole orders by id
 * (orderDeleteService/executeOrderDelete) and the correction of one sub-order's rate and quantity
 * (orderCorrectService/executeOrderCorrect). Each checks the order's cancelable or correctable flag.
 */
public final class OrderService {

    private OrderService() {
    }

    public static void register(TradingServer server) {
        server.route("orderService/getOrders", req -> new JSONObject().put("orders", orders(server)));
        server.route("orderDeleteService/executeOrderDelete", req -> {
            JSONArray ids = req.getJSONArray("orderIds");
            for (int i = 0; i < ids.length(); i++) {
                if (find(server, ids.getString(i), null, "cancelableFlag") == null) {
                    throw new TradingServer.ServiceError(400, "NOT_CANCELABLE", "取消できない注文です: " + ids.getString(i));
                }
            }
            JSONArray orders = orders(server);
            for (int i = 0; i < ids.length(); i++) {
                for (int j = orders.length() - 1; j >= 0; j--) {
                    if (orders.getJSONObject(j).getString("orderId").equals(ids.getString(i))) orders.remove(j);
                }
            }
            return new JSONObject().put("orderIds", ids);
        });
        server.route("orderCorrectService/executeOrderCorrect", req -> {
            JSONObject order = find(server, req.getString("orderId"), req.getInt("orderSubId"), "correctableFlag");
            if (order == null) {
                throw new TradingServer.ServiceError(400, "NOT_CORRECTABLE", "訂正できない注文です: " + req.getString("orderId"));
            }
            BigDecimal price = positive(req.optString("price"), "INVALID_PRICE", "レートが正しくありません。");
            BigDecimal qty = positive(req.optString("orderQty"), "INVALID_QTY", "数量が正しくありません。");
            order.put(order.isNull("orderPrice") ? "triggerPrice" : "orderPrice", price.toPlainString());
            order.put("orderQty", qty.toPlainString());
            return new JSONObject().put("order", order);
        });
    }

    private static JSONArray orders(TradingServer server) throws JSONException {
        return server.data.getJSONArray("orders");
    }

    /** The order of this id (and sub id, when given) whose flag is 1, or null. */
    private static JSONObject find(TradingServer server, String orderId, Integer subId, String flag) throws JSONException {
        JSONArray orders = orders(server);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("orderId").equals(orderId) && (subId == null || o.getInt("orderSubId") == subId)
                    && o.optInt(flag) == 1) {
                return o;
            }
        }
        return null;
    }

    private static BigDecimal positive(String text, String code, String message) throws TradingServer.ServiceError {
        try {
            BigDecimal value = new BigDecimal(text);
            if (value.signum() > 0) return value;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new TradingServer.ServiceError(400, code, message);
    }
}
