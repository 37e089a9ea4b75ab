package jp.ralvovik.v2.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.isb_vietnam.lib.picker.PickerListener;

import jp.ralvovik.v2.FXManager;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.menu.ShortcutPaneLayout;
import jp.ralvovik.v2.theme.ThemeManager;

/**
 * One screen of the app: a top bar with title and buttons, a second bar, the content the
 * subclass inflates in onCreateContentLayout, and the shortcut pane. MainActivity keeps the
 * stack of screens and calls the lifecycle hooks.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseContentGroupLayout extends LinearLayout {

    protected final MainActivity mMainActivity;

    private final TextView mTitle;
    private final Button mTopLeftBtn;
    private final Button mTopRightBtn;
    private final LinearLayout mTopBar;
    private final LinearLayout mSecondBar;
    private final ShortcutPaneLayout mShortcutPane;

    public BaseContentGroupLayout(MainActivity mainActivity) {
        this(mainActivity, null);
    }

    /** A Bundle param is handed to onCreateContentLayout; other params are the subclass's. */
    public BaseContentGroupLayout(MainActivity mainActivity, Object param) {
        super(mainActivity);
        mMainActivity = mainActivity;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        mTopBar = new LinearLayout(mainActivity);
        mTopBar.setGravity(Gravity.CENTER_VERTICAL);
        mTopBar.setBackgroundColor(getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
        mTopLeftBtn = new Button(mainActivity);
        mTopLeftBtn.setText("戻る");
        mTopLeftBtn.setOnClickListener(v -> onBackToPreviousScreen());
        mTitle = new TextView(mainActivity);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        mTopRightBtn = new Button(mainActivity);
        mTopRightBtn.setVisibility(INVISIBLE);
        mTopBar.addView(mTopLeftBtn);
        mTopBar.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTopBar.addView(mTopRightBtn);
        addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSecondBar = new LinearLayout(mainActivity);
        mSecondBar.setGravity(Gravity.END);
        addView(mSecondBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View content = onCreateContentLayout(param instanceof Bundle ? (Bundle) param : null);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mShortcutPane = new ShortcutPaneLayout(mainActivity);
        mShortcutPane.setVisibility(GONE);
        addView(mShortcutPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The screen's content, added under the bars. Called from the constructor. */
    public abstract View onCreateContentLayout(Bundle savedInstanceState);

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    public FXManager getFXManager() {
        return mMainActivity.getFXManager();
    }

    public ThemeManager getThemeManager() {
        return mMainActivity.getThemeManager();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public ShortcutPaneLayout getShortcutPane() {
        return mShortcutPane;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setShowTopLeftBtn(boolean show) {
        mTopLeftBtn.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setEnabledTopRightBtn(boolean enabled) {
        mTopRightBtn.setEnabled(enabled);
    }

    public void setShowSecondBar(boolean show) {
        mSecondBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowTopBar(boolean show) {
        mTopBar.setVisibility(show ? VISIBLE : GONE);
    }

    /** Adds a view at the right end of the second bar. */
    public void addLayoutToRightSecondBar(View layout) {
        mSecondBar.addView(layout);
    }

    /** Nothing to do: every screen opens from the menu, whose entries work only after the log in. */
    public void setRequireLogin(boolean requireLogin) {
    }

    /** Nothing to do: this app has no FX price service. */
    public void setEnabledFXService(boolean enabled) {
    }

    /** Nothing to do: no part of this app reads the menu entry a screen belongs to. */
    public void setRootScreenId(int rootScreenId) {
    }

    public void openNextScreen(BaseContentGroupLayout next, Object params) {
        mMainActivity.openNextScreen(next, params);
    }

    /** Shown again on top of the stack. */
    public void onResumeScreen() {
    }

    /** Another screen comes on top, or the app pauses. */
    public void onPauseScreen() {
    }

    /** The screen leaves the stack. */
    public void onDestroy() {
    }

    /** The screen above this one was closed. */
    public void onBackFromNextScreen(Object params) {
    }

    /** Back (top-left button or the device's back): closes this screen. */
    public void onBackToPreviousScreen() {
        mMainActivity.closeScreen(this);
    }

    public void showErrorDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
        mMainActivity.getHelper().showErrorDialog(title, message, button, listener);
    }

    /** A list of choices with a cancel button at the bottom. */
    public AlertDialog displayActionSheet(String[] items, DialogInterface.OnClickListener listener, ThemeManager themeManager) {
        return new AlertDialog.Builder(getContext())
                .setItems(items, listener)
                .setNegativeButton("キャンセル", null)
                .show();
    }

    /** A popover of entries under the anchor with a "use always" check (PopoverWithUseAlways). */
    public PopoverWithUseAlways displayPopoverWithUseAlways(String title, java.util.List<String> items, int choiceMode,
                                                            View anchor, DialogInterface.OnDismissListener onDismiss) {
        return new PopoverWithUseAlways(getContext(), title, items, choiceMode, anchor, onDismiss);
    }

    /** Builds the screen's shown state again, as when it is hidden and shown. */
    public void initView() {
        onPauseScreen();
        onResumeScreen();
    }

    /**
     * A number picker from min to max starting at current; OK hands the value to the listener
     * as text, cancel calls onCancelListener.
     */
    public AlertDialog showPicker(String title, int min, int max, int current, PickerListener listener, Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, current)));
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton("OK", (d, w) -> listener.onRespondResultListener(Integer.toString(picker.getValue())))
                .setNegativeButton("キャンセル", (d, w) -> listener.onCancelListener())
                .setOnCancelListener(d -> listener.onCancelListener())
                .show();
    }
}
