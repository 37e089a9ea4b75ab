/*
 * Shows one order's fields as label/value rows in a scrolling list, finding the order in the
 * activity's order store by the "order_id" and "order_sub_id" extras. When no stored order matches
 * both, the screen stays empty under its title. The static addOrderRows builds the five rows from
 * any order, and OpenOrderLayout calls it too before adding its own fields.
 */
package jp.ralvovik.v2.ui.order_list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.OrderMessages;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.util.CollectionUtils;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order_list.layout.OrderListDetailItemLayout;

/**
 * The fields of one order ("order_id", "order_sub_id" of the extras) as rows of label/value
 * pairs.
 */
@SuppressLint("ViewConstructor")
public class OrderDetailContentLayout extends BaseContentGroupLayout {

    /** Set in onCreateContentLayout, which the super constructor calls. */
    protected LinearLayout mRows;

    public OrderDetailContentLayout(MainActivity activity, Bundle extras) {
        super(activity, extras);
        setRequireLogin(true);
        setShowSecondBar(false);
        setTitle(R.string.ORDER_DETAIL_TITLE);
        final String orderId = extras.getString("order_id");
        // getInt gives 0 when the extra is absent, so only an order with sub id 0 can match then.
        final int subId = extras.getInt("order_sub_id");
        OrderMessages.Order order = CollectionUtils.find(activity.raptor.orderStore.orders.values(),
                o -> o.getOrderId().equals(orderId) && o.getOrderSubId().intValue == subId);
        if (order != null) addOrderRows(mRows, activity, order);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // A ScrollView holds one child, so all rows go into mRows, which subclasses also append
        // to.
        ScrollView scroll = new ScrollView(getContext());
        mRows = new LinearLayout(getContext());
        mRows.setOrientation(VERTICAL);
        scroll.addView(mRows);
        return scroll;
    }

    private static void addRow(LinearLayout rows, MainActivity a, int leftLabel, String leftValue, int rightLabel, String rightValue) {
        OrderListDetailItemLayout row = new OrderListDetailItemLayout(a, a.getThemeManager());
        // getString returns a non-null string for a valid id, so the right label is set and
        // isIsShowRightContent is true for every row built here.
        row.setData(new OrderConfirmDataInfo(a.getString(leftLabel), leftValue, a.getString(rightLabel), rightValue));
        rows.addView(row);
    }

    private static String text(Object value) {
        // Absent values show as "-", e.g. for an order with no position id.
        return value != null ? value.toString() : "-";
    }

    /** Adds the order's fields to rows; the rate is the order price, else the trigger price. */
    public static void addOrderRows(LinearLayout rows, MainActivity a, OrderMessages.Order order) {
        TradeTypes.Price price = order.getOrderPrice() != null ? order.getOrderPrice() : order.getTriggerPrice();
        TradeTypes.ReceivedDate date = order.getOrderReceivedDate();
        // Each row pairs two fields, left and right: id and pair, division and side, type and
        // rate, quantity and straddle, received date and position id.
        addRow(rows, a, R.string.ORDER_ITEM_ORDER_ID, order.getId(), R.string.ORDER_ITEM_PAIR, order.getSymbolCode().name);
        addRow(rows, a, R.string.ORDER_ITEM_DIV, order.getOrderDiv().text, R.string.ORDER_ITEM_BUYSELL, order.getBuySellType().label);
        addRow(rows, a, R.string.ORDER_ITEM_TYPE, TradeTypes.OrderType.describe(order), R.string.ORDER_ITEM_PRICE, text(price));
        addRow(rows, a, R.string.ORDER_ITEM_QTY, order.getOrderQty().format(), R.string.ORDER_ITEM_STRADDLE, order.getStraddle().text);
        addRow(rows, a, R.string.ORDER_ITEM_RECEIVED_DATE, date != null ? date.format() : "-", R.string.ORDER_ITEM_POSITION_ID, text(order.getPositionId()));
    }
}
