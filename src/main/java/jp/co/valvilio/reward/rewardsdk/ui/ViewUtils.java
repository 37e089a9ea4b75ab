package jp.co.valvilio.reward.rewardsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * Helpers for the SDK's views: sizes, backgrounds, simple widgets and the unsupported version
 * notice.
 */
public class ViewUtils {

    private static final String NOTICE_TAG = "rewardsdksupportlegacy";

    private ViewUtils() {
    }

    /**
     * Converts dp to pixels for the given resources, rounded to the nearest pixel.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }

    public static float getDensity(Resources resources) {
        return resources.getDisplayMetrics().density;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * A bold white label of 12 dp, sized in dip so that it ignores the user's font scale.
     */
    public static TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
        return textView;
    }

    /**
     * Large and extra large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static boolean isActivityRunning(Activity activity) {
        return !activity.isDestroyed();
    }

    /**
     * Shows the unsupported version notice once; a notice already shown is left as it is.
     */
    public static void showFragment(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(NOTICE_TAG) == null) {
            new UnsupportedVersionFragment().show(fragmentManager, NOTICE_TAG);
        }
    }

    public static boolean isFragmentShown(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag(NOTICE_TAG) != null;
    }

    /**
     * Tells the user, with the "rewardsdksupportlegacy" text, that this Android version is not
     * supported.
     */
    public static class UnsupportedVersionFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(AppConfig.getInstance().getValue(NOTICE_TAG))
                    .setPositiveButton(AppConfig.getInstance().getValue("rewarduiclose"), null)
                    .create();
        }
    }
}
