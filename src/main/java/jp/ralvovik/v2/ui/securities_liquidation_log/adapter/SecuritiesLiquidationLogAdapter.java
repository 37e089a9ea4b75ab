/*
 * List adapter that shows each search result as one row of five text columns. A row view is
 * inflated and themed only when the list view offers no recycled one, and every column's text is
 * set again on each getView call. The item list is held by reference, so getCount and getItem see
 * whatever it holds at the moment the list view asks.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.api.dto.SecurListSearchResultDto;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;

/**
 * Rows of the securities liquidation log: pair, day count, sell swap, buy swap and liquidation
 * price of each result.
 */
public class SecuritiesLiquidationLogAdapter extends BaseListAdapter {

    /**
     * Column view ids, paired by index with the texts array built in getView, so the two must keep
     * the same order and length.
     */
    private static final int[] COLUMNS = {
            R.id.symbolcode, R.id.day_count, R.id.swapsell, R.id.swapbuy, R.id.liquidationprice};

    private final MainActivity mMainActivity;
    private List<SecurListSearchResultDto> mItems = new ArrayList<SecurListSearchResultDto>();

    public SecuritiesLiquidationLogAdapter(Context context, MainActivity mainActivity) {
        super(context);
        mMainActivity = mainActivity;
    }

    /**
     * Keeps the given list itself, not a copy: the screen refills it in place and then calls
     * notifyDataSetChanged.
     */
    public void setItems(List<SecurListSearchResultDto> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView) {
        View v = convertView;
        // Theming runs only on freshly inflated rows; a recycled convertView already has it, so
        // only its texts are reset below.
        if (v == null) {
            // With a null parent, the layout parameters on the row's root element are dropped, and
            // the list view supplies its defaults.
            v = LayoutInflater.from(mContext).inflate(R.layout.securities_liquidation_log_item, null);
            ThemeManager themeManager = mMainActivity.getThemeManager();
            for (int id : COLUMNS) {
                themeManager.formatTextLabel((TextView) v.findViewById(id));
            }
        }
        // Position comes from the list view and must be below getCount, or List.get throws
        // IndexOutOfBoundsException.
        SecurListSearchResultDto item = mItems.get(position);
        String[] texts = {item.getSymbolCode(), item.getDayCount(), item.getSwapSell(),
                item.getSwapBuy(), item.getLiquidationPrice()};
        for (int i = 0; i < COLUMNS.length; i++) {
            ((TextView) v.findViewById(COLUMNS[i])).setText(texts[i]);
        }
        return v;
    }
}
