package jp.ralvovik.marketcondition;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ralvovik.util.CollectionUtils;
import jp.ralvovik.util.SubscriptionHub;

/**
 * The account's open orders as the trading server lists them. The store asks the server every
 * POLL_MILLIS until stopped and raises "insert", "update" and "remove" (data: the order) on the
 * main thread for each change it hears.
 */
public class OrderStore {

    public static final String ORDERS_PATH = "/condor-server-ws/services/orderService/getOrders";
    static final long POLL_MILLIS = 2000;
    private static final String TAG = OrderStore.class.getSimpleName();

    /** By order id and sub id; changed on the main thread only. */
    public final Map<String, OrderMessages.Order> orders = new LinkedHashMap<>();

    public final SubscriptionHub events = new SubscriptionHub();

    private final ConditionSource source;
    private boolean stopped;

    OrderStore(ConditionSource source) {
        this.source = source;
    }

    public OrderMessages.OrderRecord findOrder(String orderId) {
        return new OrderMessages.OrderRecord(CollectionUtils.filter(orders.values(), o -> o.getOrderId().equals(orderId)));
    }

    /** Takes the orders loaded at log in, then asks the server again every POLL_MILLIS. */
    void start(JSONArray orders) {
        apply(orders);
        source.mainHandler.postDelayed(this::poll, POLL_MILLIS);
    }

    /** Asks the server no more: the activity is gone. */
    public void stop() {
        stopped = true;
    }

    private void poll() {
        if (stopped) return;
        ServerApi.EXECUTOR.execute(() -> {
            try {
                JSONArray arr = source.post(ORDERS_PATH, new HashMap<>()).getJSONArray("orders");
                source.mainHandler.post(() -> apply(arr));
            } catch (ServerApi.ServerException | JSONException e) {
                Log.w(TAG, "orders not loaded", e);
            }
        });
        source.mainHandler.postDelayed(this::poll, POLL_MILLIS);
    }

    private void apply(JSONArray arr) {
        Map<String, OrderMessages.Order> heard = new LinkedHashMap<>();
        for (int i = 0; i < arr.length(); i++) {
            OrderMessages.Order order = new OrderMessages.Order(arr.optJSONObject(i), symbolCode(arr.optJSONObject(i).optInt("symbolCode")));
            heard.put(order.getId(), order);
        }
        for (String id : new ArrayList<>(orders.keySet())) {
            if (!heard.containsKey(id)) events.publish("remove", orders.remove(id));
        }
        for (OrderMessages.Order order : heard.values()) {
            OrderMessages.Order old = orders.put(order.getId(), order);
            if (old == null) {
                events.publish("insert", order);
            } else if (!old.sameAs(order)) {
                events.publish("update", order);
            }
        }
    }

    private TradeTypes.SymbolCode symbolCode(int code) {
        MarketCondition mc = CollectionUtils.find(source.getSymbols(), s -> s.symbolCode == code);
        return new TradeTypes.SymbolCode(mc != null ? mc : new MarketCondition(code, String.valueOf(code), 0, "", ""));
    }
}
