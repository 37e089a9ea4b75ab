/*
 * Gives subclasses the screen's pixel width, pixel height and density, copied once in each
 * constructor after the LinearLayout is built, and checks the orientation when asked.
 */
package jp.co.valvilio.reward.rewardsdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * Base of the SDK's views, holding the screen size in pixels and the density read when the view
 * is made.
 */
public class BaseView extends LinearLayout {
    /**
     * Set only by readScreen, so these keep their construction values even if the screen later
     * rotates.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected float density;

    public BaseView(Context context) {
        super(context);
        readScreen(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScreen(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScreen(context);
    }

    /**
     * Reads through the passed context's resources, not through getResources().
     */
    private void readScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    /**
     * Unlike the size fields, this reads the current configuration on each call.
     */
    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
