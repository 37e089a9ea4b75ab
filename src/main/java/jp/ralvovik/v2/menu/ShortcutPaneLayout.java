/*
 * Fills a horizontal row with one small-text button per entry of MainActivity.ROOT_SCREENS, each
 * opening that root screen.
 */
package jp.ralvovik.v2.menu;

import android.widget.Button;
import android.widget.LinearLayout;

import jp.ralvovik.v2.MainActivity;

/**
 * A row of buttons that open the root screens directly.
 */
public class ShortcutPaneLayout extends LinearLayout {

    public ShortcutPaneLayout(MainActivity mainActivity) {
        super(mainActivity);
        for (String key : MainActivity.ROOT_SCREENS.keySet()) {
            Button button = new Button(mainActivity);
            button.setText(MainActivity.ROOT_SCREENS.get(key).titleId);
            button.setTextSize(10);
            button.setOnClickListener(v -> mainActivity.openRootScreen(key));
            // Zero width with weight 1 gives every button an equal share of the row's width.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
