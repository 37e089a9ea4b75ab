/*
 * Adds nothing to BaseView: each constructor only passes its arguments on, so screen size and
 * density are read when the view is made.
 */
package jp.co.valvilio.reward.rewardsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the SDK's overlays and ad views.
 */
public class BaseAdView extends BaseView {

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
