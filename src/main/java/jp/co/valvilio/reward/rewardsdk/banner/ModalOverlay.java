package jp.co.valvilio.reward.rewardsdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

/**
 * A full-screen dimmed overlay with a card telling of an achieved mission: the title, the point
 * badge, the point message, the acquire control and a close control.
 */
public class ModalOverlay extends MissionAchievementView {

    public ModalOverlay(Context context, MissionAchievementData achievement, BannerListener listener) {
        super(context, achievement, listener);
        // The backdrop consumes touches, so the app underneath cannot be used while it shows.
        setClickable(true);
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        setGravity(Gravity.CENTER);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ViewUtils.dpToPx(getResources(), 16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10);
        background.setColor(Color.WHITE);
        ViewUtils.setBackground(card, background);

        card.addView(createText(context, "rewarduimodaltitle", true));
        card.addView(buildBadgeLayout(context));
        card.addView(createText(context, "rewarduimodalpoint", false));
        card.addView(buildAcquireButton(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(buildCloseButton(context));
        // The card takes 80% of the shorter screen side.
        addView(card, new LayoutParams((int) (Math.min(screenWidth, screenHeight) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView createText(Context context, String key, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(AppConfig.getInstance().getValue(key));
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        if (bold) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        int margin = ViewUtils.dpToPx(getResources(), 8);
        textView.setPadding(0, margin, 0, margin);
        return textView;
    }
}
