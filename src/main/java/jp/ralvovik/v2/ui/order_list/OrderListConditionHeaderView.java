package jp.ralvovik.v2.ui.order_list;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.MarketCondition;
import jp.ralvovik.marketcondition.OrderMessages;
import jp.ralvovik.settings.AppSettings;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.v2.MainActivity;

/**
 * The order list's header. Its condition is one currency pair or all; it is read back from the
 * saved map the screen passes ("symbolCode", "sortOrder").
 */
public class OrderListConditionHeaderView extends ConditionHeaderView {

    private final ConditionForOrderList condition = new ConditionForOrderList();
    private final Button symbolButton;

    public OrderListConditionHeaderView(Context context, AttributeSet attrs, Map<String, Object> saved) {
        super(context, attrs);
        if (saved != null && saved.get("symbolCode") != null) {
            condition.symbolCode = ((Number) saved.get("symbolCode")).intValue();
        }
        symbolButton = new Button(context);
        symbolButton.setId(R.id.condition_symbol_button);
        symbolButton.setOnClickListener(v -> showSymbols());
        body.addView(symbolButton, 0);
        showSymbolText();
    }

    @Override
    public ConditionHeaderView.Condition getCondition() {
        return condition;
    }

    private List<MarketCondition> symbols() {
        return ((MainActivity) getContext()).raptor.getSymbols();
    }

    /** The pair to pick: all first, then the server's pairs. The choice counts once OK is pressed. */
    private void showSymbols() {
        final List<MarketCondition> symbols = symbols();
        String[] texts = new String[symbols.size() + 1];
        texts[0] = getContext().getString(R.string.CONDITION_ALL_CURRENCY_PAIRS);
        for (int i = 0; i < symbols.size(); i++) texts[i + 1] = symbols.get(i).symbolText;
        new AlertDialog.Builder(getContext()).setItems(texts, (dialog, which) -> {
            condition.symbolCode = which == 0 ? null : symbols.get(which - 1).symbolCode;
            showSymbolText();
        }).show();
    }

    private void showSymbolText() {
        String text = getContext().getString(R.string.CONDITION_ALL_CURRENCY_PAIRS);
        for (MarketCondition mc : symbols()) {
            if (condition.symbolCode != null && mc.symbolCode == condition.symbolCode) text = mc.symbolText;
        }
        symbolButton.setText(text);
    }

    /** The orders of one currency pair (symbolCode), or all when it is null. */
    public class ConditionForOrderList implements ConditionHeaderView.Condition {
        Integer symbolCode;

        public boolean isMatch(OrderMessages.Order order) {
            return symbolCode == null || order.getSymbolCode().number == symbolCode;
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("sortOrder", sortOrderCode);
            if (symbolCode != null) bundle.putInt("symbolCode", symbolCode);
            return bundle;
        }

        /** Keeps the pair and the header's sort order under "ORDERLIST". */
        public void saveCondition(AppSettings appSettings) {
            Map<String, Object> map = new HashMap<>();
            if (symbolCode != null) map.put("symbolCode", symbolCode);
            map.put("sortOrder", sortOrderCode);
            appSettings.saveMap("ORDERLIST", map);
        }
    }
}
