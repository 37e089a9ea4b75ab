/*
 * Starts the FX app: onCreate builds the theme, settings and server connection, puts the menu on
 * the screen stack and logs in, retrying through an error dialog until it succeeds. mScreens is a
 * stack whose top is the content view. The menu stays at the bottom, while openNextScreen and
 * closeScreen push and pop above it. The activity's resume, pause and back are passed to the top
 * screen, and destroy is passed to all screens.
 */
package jp.ralvovik.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.AppConfig;
import jp.ralvovik.marketcondition.ConditionSource;
import jp.ralvovik.marketcondition.ErrorMessages;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.menu.MenuContentLayout;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.currency_pair_order_setting.CurrencyPairOrderSettingContentLayout;
import jp.ralvovik.v2.ui.order_list.OrderListContentLayout;
import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.securities_liquidation_log.SecuritiesLiquidationLogContentLayout;

/**
 * The FX app's start: logs in to the trading server, shows the menu of root screens and keeps
 * the stack of open screens.
 */
public class MainActivity extends AppCompatActivity {

    /** A menu entry: its title and how its screen is made. */
    public static class RootScreen {
        public final int titleId;
        public final Function<MainActivity, BaseContentGroupLayout> factory;

        RootScreen(int titleId, Function<MainActivity, BaseContentGroupLayout> factory) {
            this.titleId = titleId;
            this.factory = factory;
        }
    }

    /** The root screens by key, in menu order. */
    public static final Map<String, RootScreen> ROOT_SCREENS;

    static {
        // A LinkedHashMap keeps insertion order, so the menu lists the screens in the order put
        // here; the wrapped map cannot be changed.
        Map<String, RootScreen> screens = new LinkedHashMap<>();
        screens.put("pairs", new RootScreen(R.string.MENUITEM_CURRENCY_PAIR_ORDER_SETTING, CurrencyPairOrderSettingContentLayout::new));
        screens.put("orders", new RootScreen(R.string.MENUITEM_ORDER_LIST, a -> new OrderListContentLayout(a, null)));
        screens.put("liquidation", new RootScreen(R.string.MENUITEM_SECURITIES_LIQUIDATION, SecuritiesLiquidationLogContentLayout::new));
        screens.put("password", new RootScreen(R.string.MENUITEM_SECURE_PASSWORD_SAVE_TYPE_SETTING,
                a -> new SecurePasswordSaveTypeSettingContentLayout(a, null)));
        ROOT_SCREENS = Collections.unmodifiableMap(screens);
    }

    /** The trading server connection. */
    public ConditionSource raptor;

    private ThemeManager mThemeManager;
    private FXManager mFXManager;
    private Helper mHelper;
    private final List<BaseContentGroupLayout> mScreens = new ArrayList<>();

    /** Dialogs of the app. */
    public class Helper {
        public AlertDialog showErrorDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
            return new AlertDialog.Builder(MainActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, listener)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThemeManager = new ThemeManager(this);
        mFXManager = new FXManager(this);
        mHelper = new Helper();
        raptor = new ConditionSource(AppConfig.getStringValue("ServerURL"));
        MenuContentLayout menu = new MenuContentLayout(this);
        // The menu goes on the stack before anything else, so getCurrentScreen always has a screen
        // and closeScreen can never remove it.
        mScreens.add(menu);
        setContentView(menu);
        login(menu);
    }

    private void login(MenuContentLayout menu) {
        AlertDialog progress = showProgress();
        // On success, the pair settings are matched to the server's symbols before the menu learns
        // of the login, so screens opened from it find a setting for each server pair.
        raptor.login(() -> {
            progress.dismiss();
            mFXManager.getAppSettings().initCurrencyPairSettings(raptor.getSymbols());
            menu.onLoggedIn(raptor.getSession().businessDate);
        }, error -> {
            progress.dismiss();
            // The error dialog cannot be cancelled; its button calls login again, which shows a
            // new spinner.
            mHelper.showErrorDialog(getString(R.string.dialog_title_error), ErrorMessages.format(error),
                    getString(R.string.MENU_RETRY), (d, w) -> login(menu));
        });
    }

    public ThemeManager getThemeManager() {
        return mThemeManager;
    }

    public FXManager getFXManager() {
        return mFXManager;
    }

    public Helper getHelper() {
        return mHelper;
    }

    /** A modal spinner; the caller dismisses it. */
    public AlertDialog showProgress() {
        return new AlertDialog.Builder(this)
                .setView(new ProgressBar(this))
                .setCancelable(false)
                .show();
    }

    /** The screen on top of the stack. */
    public BaseContentGroupLayout getCurrentScreen() {
        // Throws once the stack is empty, which only onDestroy leaves it.
        return mScreens.get(mScreens.size() - 1);
    }

    /** Opens a root screen above the menu, closing the others. */
    public void openRootScreen(String key) {
        while (mScreens.size() > 1) closeScreen(getCurrentScreen());
        openNextScreen(ROOT_SCREENS.get(key).factory.apply(this), null);
    }

    public void openNextScreen(BaseContentGroupLayout next, Object params) {
        // The old top is paused before the push, and the new one is resumed only after it becomes
        // the content view.
        getCurrentScreen().onPauseScreen();
        mScreens.add(next);
        setContentView(next);
        next.onResumeScreen();
    }

    /** Closes the screen if it is on top and shows the one below; the menu stays. */
    public void closeScreen(BaseContentGroupLayout screen) {
        // Only the top screen is closed, and never the menu; any other call is ignored.
        if (mScreens.size() < 2 || getCurrentScreen() != screen) return;
        // Removing first makes getCurrentScreen return the screen below for the steps that follow.
        mScreens.remove(mScreens.size() - 1);
        screen.onPauseScreen();
        screen.onDestroy();
        BaseContentGroupLayout previous = getCurrentScreen();
        setContentView(previous);
        previous.onBackFromNextScreen(null);
        previous.onResumeScreen();
    }

    @Override
    public void onBackPressed() {
        if (mScreens.size() > 1) {
            // The top screen decides; by default its onBackToPreviousScreen calls closeScreen.
            // With only the menu left, the system's back behaviour runs.
            getCurrentScreen().onBackToPreviousScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCurrentScreen().onResumeScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getCurrentScreen().onPauseScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys from top to bottom, then stops the connection's order store.
        for (int i = mScreens.size() - 1; i >= 0; i--) mScreens.get(i).onDestroy();
        mScreens.clear();
        raptor.orderStore.stop();
    }
}
