/*
 * Switch with no added behaviour; it only passes the context and XML attributes to Switch.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch.
 */
public class CustomSwitchButton extends Switch {

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
