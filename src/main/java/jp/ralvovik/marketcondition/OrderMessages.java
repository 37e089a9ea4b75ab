package jp.ralvovik.marketcondition;

import org.json.JSONObject;

import java.util.List;

import jp.co.jfx.matrixtrader.R;

/**
 * Order messages of the trading server.
 */
public class OrderMessages {

    /** One order (one sub-order of an order id), read from the server's JSON. */
    public static class Order {
        private final JSONObject o;
        private final TradeTypes.SymbolCode symbolCode;

        public Order(JSONObject o, TradeTypes.SymbolCode symbolCode) {
            this.o = o;
            this.symbolCode = symbolCode;
        }

        /** True when the server sent the same order as this one. */
        boolean sameAs(Order other) {
            return o.toString().equals(other.o.toString());
        }

        /** Unique in the store: order id and sub id. */
        public String getId() {
            return getOrderId() + "-" + getOrderSubId().intValue;
        }

        public String getOrderId() {
            return o.optString("orderId");
        }

        public TradeTypes.OrderSubId getOrderSubId() {
            return new TradeTypes.OrderSubId(o.optInt("orderSubId"), o.optBoolean("executed"));
        }

        /** Null for an order that opens no position of its own. */
        public String getPositionId() {
            return o.isNull("positionId") ? null : o.optString("positionId");
        }

        public TradeTypes.SymbolCode getSymbolCode() {
            return symbolCode;
        }

        public TradeTypes.ReceivedDate getOrderReceivedDate() {
            return o.isNull("orderReceivedDate") ? null : new TradeTypes.ReceivedDate(o.optString("orderReceivedDate"));
        }

        public TradeTypes.OrderDiv getOrderDiv() {
            return TradeTypes.OrderDiv.valueOf(o.optString("orderDiv"));
        }

        public TradeTypes.BuySellType getBuySellType() {
            return TradeTypes.BuySellType.valueOf(o.optString("buySellType"));
        }

        public TradeTypes.Straddle getStraddle() {
            return TradeTypes.Straddle.valueOf(o.optString("straddle", "NONE"));
        }

        public TradeTypes.OrderType getOrderType() {
            return TradeTypes.OrderType.valueOf(o.optString("orderType"));
        }

        private TradeTypes.Price price(String key) {
            return o.isNull(key) ? null : TradeTypes.Price.of(o.optString(key));
        }

        public TradeTypes.Price getOrderPrice() { return price("orderPrice"); }

        public TradeTypes.Price getTriggerPrice() { return price("triggerPrice"); }

        public TradeTypes.Price getExecPrice() { return price("execPrice"); }

        public TradeTypes.Price getAdjPrice() { return price("adjPrice"); }

        public TradeTypes.Price getActivatePrice() { return price("activatePrice"); }

        public TradeTypes.Price getPipSpread() { return price("pipSpread"); }

        public TradeTypes.Quantity getOrderQty() {
            return new TradeTypes.Quantity(o.optString("orderQty", "0"));
        }

        public TradeTypes.SymbolReference getCorrectableFlag() {
            return new TradeTypes.SymbolReference(o.optInt("correctableFlag"));
        }

        public TradeTypes.SymbolReference getCancelableFlag() {
            return new TradeTypes.SymbolReference(o.optInt("cancelableFlag"));
        }
    }

    /** The sub-orders of one order id. */
    public static class OrderRecord {
        public final List<Order> orders;

        public OrderRecord(List<Order> orders) {
            this.orders = orders;
        }

        /** The first sub-order whose correctable flag is 1, or null. */
        public Order getCorrectableOrder() {
            for (Order order : orders) {
                if (order.getCorrectableFlag().value == 1) return order;
            }
            return null;
        }

        /** Null when the order can be corrected, else the string resource id of the reason. */
        public TradeTypes.SymbolReference checkCorrectable() {
            return getCorrectableOrder() != null ? null
                    : new TradeTypes.SymbolReference(R.string.MESSAGE_ORDER_NOT_CORRECTABLE);
        }

        /** Whether the sub-order to correct closes a position. */
        public boolean isCloseOrder() {
            Order order = getCorrectableOrder();
            return order != null && order.getOrderDiv() == TradeTypes.OrderDiv.CLOSE;
        }
    }
}
