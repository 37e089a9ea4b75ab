/*
 * Builds a fixed column from AppConfig texts (title, spinner, loading text, close button) and
 * forwards only the close tap to ViewCallbacks. The owner decides what closing means and calls
 * dismiss to take the view off screen.
 */
package jp.co.valvilio.reward.rewardsdk.errorview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * Full-screen loading view shown while a page is reloaded or the user signs out: the title, a
 * spinner, the loading text and a close button.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context, final ViewCallbacks callbacks) {
        super(context);
        AppConfig config = AppConfig.getInstance();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Clickable so touches on the white screen stop here rather than reaching views beneath.
        setClickable(true);

        TextView title = new TextView(context);
        title.setText(config.getValue("rewardloadingtitle"));
        title.setTextColor(Color.BLACK);
        addView(title);

        addView(new ProgressBar(context));

        TextView loading = new TextView(context);
        loading.setText(config.getValue("rewardloading"));
        loading.setTextColor(Color.DKGRAY);
        addView(loading);

        Button close = new Button(context);
        close.setText(config.getValue("rewarduiclose"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.closeLoading();
            }
        });
        addView(close);
    }

    public void dismiss() {
        // Removes itself only while attached; a second call finds no parent and does nothing.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
