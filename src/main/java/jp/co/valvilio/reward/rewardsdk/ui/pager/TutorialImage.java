/*
 * Loads a drawable from a resource id once, at construction, so callers can read it later through
 * the getter.
 */
package jp.co.valvilio.reward.rewardsdk.ui.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class TutorialImage {
    private Drawable drawable;

    public TutorialImage(int resId, Context context) {
        drawable = ContextCompat.getDrawable(context, resId);
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
