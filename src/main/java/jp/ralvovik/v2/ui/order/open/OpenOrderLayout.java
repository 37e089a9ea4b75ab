/*
 * Builds the correction screen for one order: it finds the order by the "orderId" extra, takes its
 * correctable sub-order, shows that order's rows, then adds editable price and quantity fields and
 * a button. The button sends the fields' current text with the order id and sub id to the
 * correction service. Success shows a done message whose close button goes back; failure shows the
 * formatted error. When there is no correctable sub-order, the screen keeps only its frame and
 * title.
 */
package jp.ralvovik.v2.ui.order.open;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.ErrorMessages;
import jp.ralvovik.marketcondition.OrderMessages;
import jp.ralvovik.marketcondition.ServerApi;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.ui.order_list.OrderDetailContentLayout;

/**
 * Correction of a new (opening) order, "orderId" of the extras: shows the sub-order that can be
 * corrected and sends its new rate and quantity to the server.
 */
@SuppressLint("ViewConstructor")
public class OpenOrderLayout extends OrderDetailContentLayout {

    public static final String CORRECT_PATH = "/condor-server-ws/services/orderCorrectService/executeOrderCorrect";

    public OpenOrderLayout(MainActivity activity, Bundle extras) {
        // the detail screen's frame; its rows come below, as "order_id" is not among these extras
        super(activity, extras);
        setTitle(R.string.OPEN_ORDER_CORRECT_TITLE);
        OrderMessages.Order order = activity.raptor.orderStore.findOrder(extras.getString("orderId")).getCorrectableOrder();
        if (order == null) return;
        addOrderRows(mRows, activity, order);

        // Same rule as the detail rows: the order price, or the trigger price when there is none;
        // with neither, the field starts empty.
        TradeTypes.Price price = order.getOrderPrice() != null ? order.getOrderPrice() : order.getTriggerPrice();
        final EditText priceText = addField(R.id.order_correct_price, R.string.ORDER_ITEM_PRICE, price != null ? price.toString() : "");
        // toPlainString avoids exponent notation, so a quantity like 1E+4 shows as 10000.
        final EditText qtyText = addField(R.id.order_correct_qty, R.string.ORDER_ITEM_QTY, order.getOrderQty().value.toPlainString());
        Button button = new Button(activity);
        button.setId(R.id.order_correct_button);
        button.setText(R.string.CORRECT_ORDER_BUTTON);
        getThemeManager().formatOrderExecutionButton(button);
        // The fields are read at click time, so edits made after the screen opens are what gets
        // sent.
        button.setOnClickListener(v -> correct(order, priceText.getText().toString(), qtyText.getText().toString()));
        mRows.addView(button);
    }

    private EditText addField(int id, int hint, String value) {
        EditText field = new EditText(getContext());
        field.setId(id);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setText(value);
        mRows.addView(field);
        return field;
    }

    /** Sends the correction; when done, the message's button closes this screen. */
    private void correct(OrderMessages.Order order, String price, String qty) {
        final MainActivity activity = getMainActivity();
        ServerApi.RequestBuilder req = activity.raptor.newRequest(CORRECT_PATH);
        req.params.put("orderId", order.getOrderId());
        req.params.put("orderSubId", order.getOrderSubId().intValue);
        req.params.put("price", price);
        req.params.put("orderQty", qty);
        activity.raptor.send(req).onSuccess(res -> {
            // post queues the dialog on the view's UI thread, whatever thread the reply arrives
            // on.
            post(() -> showErrorDialog(null, getString(R.string.CORRECT_ORDER_DONE_MESSAGE),
                    getString(R.string.ALERTVIEW_BUTTON_CLOSE), (d, w) -> onBackToPreviousScreen()));
            return null;
        }).onError = err -> post(() -> showErrorDialog(getString(R.string.dialog_title_error),
                ErrorMessages.format(err), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null));
    }
}
