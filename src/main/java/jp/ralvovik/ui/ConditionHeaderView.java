package jp.ralvovik.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.jfx.matrixtrader.R;

/**
 * Header above a list: a sort order button, a hide button, and a body with the search condition
 * and its OK button. Subclasses add their condition views to the body and give the condition.
 * "Flipped" means the body is hidden.
 */
public abstract class ConditionHeaderView extends LinearLayout {

    /** A search condition, as the screen hands it on. */
    public interface Condition {
        Bundle toBundle();
    }

    protected final LinearLayout body;
    private final Button sortButton;
    private SortOrderItem[] sortOrderItems = new SortOrderItem[0];
    protected int sortOrderCode;
    private ConditionHeaderCallbacks listener;

    public ConditionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.condition_header_view, this, true);
        body = findViewById(R.id.condition_body);
        sortButton = findViewById(R.id.condition_sort_button);
        sortButton.setOnClickListener(v -> showSortOrderItems());
        findViewById(R.id.condition_hide_button).setOnClickListener(v -> {
            if (listener != null) listener.conditionHeaderHideButtonTouchUpInside();
        });
        findViewById(R.id.condition_ok_button).setOnClickListener(v -> {
            if (listener != null) listener.conditionHeaderOkButtonTouchUpInside();
        });
    }

    public abstract Condition getCondition();

    public void setConditionHeaderListener(ConditionHeaderCallbacks listener) {
        this.listener = listener;
    }

    public void setSortOrderItems(SortOrderItem[] items) {
        sortOrderItems = items;
    }

    public void setSortOrderSelectedItem(String text, int code) {
        sortOrderCode = code;
        sortButton.setText(text);
    }

    private void showSortOrderItems() {
        String[] texts = new String[sortOrderItems.length];
        for (int i = 0; i < texts.length; i++) texts[i] = sortOrderItems[i].text;
        new AlertDialog.Builder(getContext()).setItems(texts, (dialog, which) -> {
            SortOrderItem item = sortOrderItems[which];
            setSortOrderSelectedItem(item.text, item.code);
            if (listener != null) listener.sortOrderValueChanged(item.modelObject, item.code);
        }).show();
    }

    public boolean isFlipped() {
        return body.getVisibility() != View.VISIBLE;
    }

    /** Shows the body. */
    public void flipOn() {
        body.setVisibility(View.VISIBLE);
    }

    /** Hides the body. */
    public void flipOff() {
        body.setVisibility(View.GONE);
    }
}
