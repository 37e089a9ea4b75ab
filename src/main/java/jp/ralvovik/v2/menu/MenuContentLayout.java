package jp.ralvovik.v2.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

/**
 * The first screen: the business date and one button for each root screen. The buttons work
 * once the log in is done.
 */
@SuppressLint("ViewConstructor")
public class MenuContentLayout extends BaseContentGroupLayout {

    private final TextView mStatus;

    /** Set in onCreateContentLayout, which the super constructor calls. */
    private LinearLayout mList;

    public MenuContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.app_name);
        setShowTopLeftBtn(false);
        setShowSecondBar(false);
        mStatus = new TextView(mainActivity);
        mStatus.setText(R.string.MENU_LOGGING_IN);
        mList.addView(mStatus);
        for (String key : MainActivity.ROOT_SCREENS.keySet()) {
            Button button = new Button(mainActivity);
            button.setText(MainActivity.ROOT_SCREENS.get(key).titleId);
            button.setTag(key);
            button.setEnabled(false);
            button.setOnClickListener(v -> mainActivity.openRootScreen(key));
            mList.addView(button);
        }
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        mList = new LinearLayout(getContext());
        mList.setOrientation(VERTICAL);
        return mList;
    }

    /** Shows the session's business date and enables the entries. */
    public void onLoggedIn(String businessDate) {
        mStatus.setText(getContext().getString(R.string.MENU_BUSINESS_DATE, businessDate));
        for (int i = 1; i < mList.getChildCount(); i++) mList.getChildAt(i).setEnabled(true);
    }
}
