package jp.co.valvilio.reward.rewardsdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

/**
 * A bar at the top of the screen telling of an achieved mission: its point badge, the texts and a
 * close control in one row, the acquire control below. Touches outside the bar reach the views
 * underneath.
 */
public class AchievementBannerView extends MissionAchievementView {

    public AchievementBannerView(Context context, MissionAchievementData achievement, BannerListener listener) {
        super(context, achievement, listener);
        setGravity(Gravity.TOP);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(VERTICAL);
        // The bar consumes its own touches, so taps on it never reach the app underneath.
        bar.setClickable(true);
        bar.setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xC4));
        int padding = ViewUtils.dpToPx(getResources(), 8);
        bar.setPadding(padding, padding, padding, padding);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(buildBadgeLayout(context));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        LayoutParams textsParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsParams.setMargins(padding, 0, padding, 0);
        texts.setLayoutParams(textsParams);
        TextView achieved = new TextView(context);
        achieved.setText(AppConfig.getInstance().getValue("rewarduibannerachieved"));
        achieved.setTypeface(achieved.getTypeface(), Typeface.BOLD);
        achieved.setTextColor(Color.BLACK);
        texts.addView(achieved);
        TextView message = new TextView(context);
        message.setText(AppConfig.getInstance().getValue("rewarduibannermessage"));
        message.setTextColor(Color.DKGRAY);
        texts.addView(message);
        row.addView(texts);
        row.addView(buildCloseButton(context));
        bar.addView(row);
        bar.addView(buildAcquireButton(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
