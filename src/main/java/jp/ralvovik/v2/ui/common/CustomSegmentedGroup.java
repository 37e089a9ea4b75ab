package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as segments.
 */
public class CustomSegmentedGroup extends RadioGroup {

    public CustomSegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the segments' texts: the checked one dark, disabled ones grey. */
    public void doTheming() {
        ColorStateList colors = new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}},
                new int[]{Color.LTGRAY, Color.rgb(0x22, 0x3a, 0x5e), Color.DKGRAY});
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton) ((RadioButton) getChildAt(i)).setTextColor(colors);
        }
    }
}
