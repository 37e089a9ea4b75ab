/*
 * Lists the server's currency pairs, taken once when the screen is built, one row per pair through
 * an anonymous BaseListAdapter. The base constructor runs onCreateContentLayout first, so the list
 * view exists when this constructor sets its adapter and click handler. A tap passes the pair's
 * code and text in a Bundle to a new CurrencyPairOrderDetailContentLayout opened as the next
 * screen.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.MarketCondition;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderDetailContentLayout;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderItemLayout;

/**
 * The currency pairs of the server, one row each; a tap opens that pair's order settings.
 */
@SuppressLint("ViewConstructor")
public class CurrencyPairOrderSettingContentLayout extends BaseContentGroupLayout {

    /** Set in onCreateContentLayout, which the super constructor calls. */
    private CustomListView mListView;

    public CurrencyPairOrderSettingContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setRequireLogin(true);
        setShowSecondBar(false);
        setRootScreenId(11);
        setTitle(R.string.MENUITEM_CURRENCY_PAIR_ORDER_SETTING);
        // Read once; the adapter and the click handler both index this same list, so a row's
        // position matches the pair it opens.
        final List<MarketCondition> symbols = mainActivity.raptor.getSymbols();
        mListView.setAdapter(new BaseListAdapter(mainActivity) {
            @Override
            public View getView(int position, View convertView) {
                // The cast holds because this adapter creates only CurrencyPairOrderItemLayout
                // rows, so any recycled view it gets back is one of them.
                CurrencyPairOrderItemLayout row = convertView != null
                        ? (CurrencyPairOrderItemLayout) convertView : new CurrencyPairOrderItemLayout(mContext);
                row.setData(symbols.get(position));
                return row;
            }

            @Override
            public int getCount() {
                return symbols.size();
            }

            @Override
            public Object getItem(int position) {
                return symbols.get(position);
            }
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            // The numeric code goes in as a string, so symbol code 5 is stored as "5".
            bundle.putString(CurrencyPairOrderDetailContentLayout.SYMBOL_CODE_KEY, Integer.toString(symbols.get(position).symbolCode));
            bundle.putString(CurrencyPairOrderDetailContentLayout.SYMBOL_TEXT_KEY, symbols.get(position).symbolText);
            openNextScreen(new CurrencyPairOrderDetailContentLayout(getMainActivity(), bundle), null);
        });
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        mListView = new CustomListView(getContext());
        return mListView;
    }
}
