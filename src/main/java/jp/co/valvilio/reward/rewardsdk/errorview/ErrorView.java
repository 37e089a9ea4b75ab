/*
 * Builds its content once in the constructor from AppConfig texts and passes both button taps
 * straight to the ErrorViewCallback, which decides what retry and close mean. The view itself
 * neither reloads nor removes anything until its owner calls dismiss.
 */
package jp.co.valvilio.reward.rewardsdk.errorview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * Full-screen view shown when a page fails to load: the connection error text, a retry button
 * and a close button.
 */
public class ErrorView extends LinearLayout {

    /**
     * callback is used only when a button is tapped, so it must be set before the view is shown.
     */
    public ErrorView(Context context, final ErrorViewCallback callback) {
        super(context);
        AppConfig config = AppConfig.getInstance();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Being clickable, the view takes taps that would otherwise fall through to whatever lies
        // beneath it.
        setClickable(true);

        TextView message = new TextView(context);
        message.setText(config.getValue("rewarduiconnectionerror"));
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        addView(message);

        Button retry = new Button(context);
        retry.setText(config.getValue("rewarduiretrybutton"));
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.retryClick();
            }
        });
        addView(retry);

        Button close = new Button(context);
        close.setText(config.getValue("rewarduiclose"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.closeErrorView();
            }
        });
        addView(close);
    }

    public void dismiss() {
        // Does nothing when the view is not attached, so a second dismiss call is harmless.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
