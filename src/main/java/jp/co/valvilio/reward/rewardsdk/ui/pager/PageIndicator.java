package jp.co.valvilio.reward.rewardsdk.ui.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

/**
 * A row of dots, one for each page; the dot of the current page is selected and drawn dark.
 */
public class PageIndicator extends LinearLayout {

    /**
     * circleMargin is the distance in dp between the centres of two dots; each dot is half as wide.
     */
    public PageIndicator(Context context, int points, int circleMargin) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int dot = ViewUtils.dpToPx(getResources(), circleMargin / 2);
        int gap = ViewUtils.dpToPx(getResources(), circleMargin) - dot;
        for (int i = 0; i < points; i++) {
            View view = new View(context);
            LayoutParams params = new LayoutParams(dot, dot);
            params.setMargins(i == 0 ? 0 : gap, 0, 0, 0);
            view.setLayoutParams(params);
            addView(view);
        }
        setCurrent(0);
    }

    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == current ? Color.DKGRAY : Color.WHITE);
            View view = getChildAt(i);
            view.setBackground(circle);
            view.setSelected(i == current);
        }
    }
}
