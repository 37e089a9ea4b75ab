/*
 * Builds one row of the currency pair list by inflating currency_pair_order_item into itself. The
 * row shows a pair's symbol text and a disclosure icon whose image comes from the activity's theme
 * manager; setData fills the text from a MarketCondition.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.MarketCondition;
import jp.ralvovik.v2.MainActivity;

public class CurrencyPairOrderItemLayout extends LinearLayout {

    private final static String TAG = CurrencyPairOrderItemLayout.class.getSimpleName();

    /**
     * Kept for inflating the layout and for reaching the theme manager through MainActivity.
     */
    private Context mContext = null;

    private TextView mSymbolText;
    private ImageButton mIcon;

    public CurrencyPairOrderItemLayout(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    private void setupView() {
        LayoutInflater.from(mContext).inflate(R.layout.currency_pair_order_item, this, true);

        mSymbolText = findViewById(R.id.text_setting_currency);
        mIcon = findViewById(R.id.btn_setting_currency);
        // As the icon does not take clicks, a tap on it is left for the row or the list to handle.
        mIcon.setClickable(false);
        try {
            // The cast needs the context to be a MainActivity; if it fails or the image cannot be
            // loaded, the error is logged and the icon keeps the background from the layout.
            Drawable drawable = ((MainActivity) mContext).getThemeManager().getImageFromKey("detail_disclosure_button");
            mIcon.setBackground(drawable);
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    public void setData(MarketCondition marketCondition) {
        // A null condition leaves the current symbol text in place.
        if (null == marketCondition)
            return;
        mSymbolText.setText(marketCondition.symbolText);
    }

}
