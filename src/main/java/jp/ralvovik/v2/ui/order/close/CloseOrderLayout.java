package jp.ralvovik.v2.ui.order.close;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;

/**
 * Correction of a closing order, "orderId" of the extras: the same fields and call as a new
 * order's.
 */
@SuppressLint("ViewConstructor")
public class CloseOrderLayout extends OpenOrderLayout {

    public CloseOrderLayout(MainActivity activity, Bundle extras) {
        super(activity, extras);
        setTitle(R.string.CLOSE_ORDER_CORRECT_TITLE);
    }
}
