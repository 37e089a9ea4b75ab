package jp.ralvovik.v2.ui.securities_liquidation_log.layout;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.v2.MainActivity;

/**
 * The liquidation log's part of the second bar: the date button that opens the date picker.
 */
public class SecuritiesLiquidationLogBottomBarLayout extends LinearLayout {

    private final Button mDatetimeBtn;

    public SecuritiesLiquidationLogBottomBarLayout(MainActivity mainActivity) {
        super(mainActivity);
        LayoutInflater.from(mainActivity).inflate(R.layout.securities_liquidation_log_bottom_bar, this, true);
        mDatetimeBtn = findViewById(R.id.btn_datetime);
    }

    public Button getDatetimeBtn() {
        return mDatetimeBtn;
    }

    /**
     * The button's own text carries the decorated label, so the plain title is its content
     * description.
     */
    public void setOtherBtnTitle(String title) {
        mDatetimeBtn.setContentDescription(title);
    }
}
