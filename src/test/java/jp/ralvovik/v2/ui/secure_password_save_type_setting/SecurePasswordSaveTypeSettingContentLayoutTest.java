/*
 * Robolectric tests of the secure-password save-type screen, opened with
 * openRootScreen("password") in setUp. register checks a radio button, types a password, taps the
 * register button and returns the newest dialog message. Tests check the empty and three-character
 * errors, a valid save that returns to the menu and is shown on reopening, the don't-save choice,
 * and the unlock button's VIEW intent.
 */
package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import static jp.ralvovik.FxTestSupport.idle;
import static jp.ralvovik.FxTestSupport.latestDialog;
import static jp.ralvovik.FxTestSupport.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.FxTestSupport;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.menu.MenuContentLayout;
import standin.trading.TradingServer;

@RunWith(RobolectricTestRunner.class)
public class SecurePasswordSaveTypeSettingContentLayoutTest {

    private TradingServer server;
    private MainActivity activity;
    /**
     * Opened in setUp and replaced when a test reopens the screen.
     */
    private BaseContentGroupLayout screen;

    @Before
    public void setUp() throws Exception {
        server = FxTestSupport.startServer();
        activity = FxTestSupport.startApp().get();
        activity.openRootScreen("password");
        screen = activity.getCurrentScreen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EditText entry() {
        return screen.findViewById(R.id.secure_password);
    }

    /**
     * RadioGroup.check runs any check-change listener, so the entry's enabled state is set before
     * the text is typed.
     */
    private String register(int typeId, String password) {
        ((RadioGroup) screen.findViewById(R.id.secure_password_save_group)).check(typeId);
        entry().setText(password);
        screen.findViewById(R.id.regist_button).performClick();
        return latestMessage();
    }

    @Test
    public void invalidPasswordsShowTheirMessageAndStoreNothing() {
        assertEquals("暗証番号を入力してください。", register(R.id.secure_password_save, ""));
        assertEquals("暗証番号は4文字で入力してください。", register(R.id.secure_password_save, "123"));
        // No save type is stored after the two refused attempts.
        assertEquals(null, activity.getFXManager().getAppSettings().getSavePasswordType());
    }

    @Test
    public void validSaveIsShownByANewScreen() {
        assertEquals("暗証番号保存設定を保存しました。", register(R.id.secure_password_save, "4321"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button, then idle, return to the menu.
        idle();
        assertTrue(activity.getCurrentScreen() instanceof MenuContentLayout);

        activity.openRootScreen("password");
        screen = activity.getCurrentScreen();
        assertEquals(R.id.secure_password_save,
                ((RadioGroup) screen.findViewById(R.id.secure_password_save_group)).getCheckedRadioButtonId());
        // The reopened screen reads the stored password back into an enabled entry.
        assertEquals("4321", entry().getText().toString());
        assertTrue(entry().isEnabled());
    }

    @Test
    public void dontSaveDisablesTheEntryAndSkipsTheCheck() {
        ((RadioGroup) screen.findViewById(R.id.secure_password_save_group)).check(R.id.secure_password_dont_save);
        // Don't-save disables the entry and makes its text transparent, hiding any typed digits.
        assertFalse(entry().isEnabled());
        assertEquals(Color.TRANSPARENT, entry().getCurrentTextColor());

        screen.findViewById(R.id.regist_button).performClick();
        // Registering with an empty entry still succeeds because the length check is skipped for
        // don't-save.
        assertEquals("暗証番号保存設定を保存しました。", latestMessage());
        assertEquals(TradeTypes.SavePasswordType.NEVER, activity.getFXManager().getAppSettings().getSavePasswordType());
    }

    @Test
    public void dontSaveStoresNoPassword() {
        assertEquals("暗証番号保存設定を保存しました。", register(R.id.secure_password_dont_save, "1234"));
        // The password typed with don't-save is not stored.
        assertEquals(null, activity.getFXManager().getAppSettings().getSecurePassword(activity));
    }

    @Test
    public void unlockButtonOpensTheUnlockPage() {
        screen.findViewById(R.id.unlock_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The unlock button starts a VIEW intent for the unlock page's address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://trade.fx.sample.example/password/unlock", intent.getDataString());
    }
}
