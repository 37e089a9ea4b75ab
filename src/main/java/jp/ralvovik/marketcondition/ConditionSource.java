package jp.ralvovik.marketcondition;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import jp.ralvovik.util.SubscriptionHub;

/**
 * The app's link to the trading server: the session and the market data it loads.
 */
public class ConditionSource extends ServerApi {

    public static final String LOGIN_PATH = "/condor-server-ws/services/loginService/login";
    public static final String SYMBOLS_PATH = "/condor-server-ws/services/symbolService/getSymbols";

    public static class SessionState {
        public volatile boolean loggedIn;
    }

    /** The session the server opened at log in. */
    public static class Session {
        /** The trading day of the session, yyyyMMdd. */
        public final String businessDate;

        public Session(String businessDate) {
            this.businessDate = businessDate;
        }

        public TradeTypes.DateValue getBusinessDate() {
            return TradeTypes.DateValue.parse(businessDate);
        }
    }

    public final SessionState sessionState = new SessionState();

    /** The account's orders, heard from the server once logged in. */
    public final OrderStore orderStore = new OrderStore(this);

    /** "connected" once logged in. */
    private final SubscriptionHub connection = new SubscriptionHub();

    private Session session;

    private List<MarketCondition> symbols = Collections.emptyList();

    public ConditionSource(String baseUrl) {
        super(baseUrl);
    }

    /** The listener first hears the current state ("connected" or "disconnected"), then each change. */
    public SubscriptionHub.Subscription subscribeConnection(SubscriptionHub.Listener listener) {
        listener.onEvent(new SubscriptionHub.Event(sessionState.loggedIn ? "connected" : "disconnected", null));
        return connection.subscribe(listener);
    }

    public Session getSession() {
        return session;
    }

    /** The pairs in symbol sequence order. */
    public List<MarketCondition> getSymbols() {
        return symbols;
    }

    /**
     * Logs in and loads the symbols and the orders off the main thread, then calls onDone or
     * onError on the main thread.
     */
    public void login(Runnable onDone, Consumer<ServerException> onError) {
        EXECUTOR.execute(() -> {
            try {
                JSONObject res = post(LOGIN_PATH, new HashMap<>());
                Session s = new Session(res.getString("businessDate"));
                JSONArray arr = post(SYMBOLS_PATH, new HashMap<>()).getJSONArray("symbols");
                List<MarketCondition> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) list.add(MarketCondition.fromJson(arr.getJSONObject(i)));
                list.sort((a, b) -> Integer.compare(a.symbolSequence, b.symbolSequence));
                JSONArray orders = post(OrderStore.ORDERS_PATH, new HashMap<>()).getJSONArray("orders");
                mainHandler.post(() -> {
                    session = s;
                    symbols = Collections.unmodifiableList(list);
                    sessionState.loggedIn = true;
                    orderStore.start(orders);
                    connection.publish("connected", null);
                    onDone.run();
                });
            } catch (ServerException e) {
                mainHandler.post(() -> onError.accept(e));
            } catch (Exception e) {
                mainHandler.post(() -> onError.accept(new ServerException(0, "PARSE", e.toString())));
            }
        });
    }
}
