/*
 * Provides the screen for choosing whether the secure password is saved, and for entering it.
 * setupView loads the stored password and save type from AppSettings into the views. It ties the
 * radio group to the enabled state of the group's inputs, then wires the register and unlock
 * buttons. The register button validates the field and writes both the save type and the password
 * back. The stored type is applied last, so its check goes through the listener set up before it.
 */
package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.settings.AppSettings;
import jp.ralvovik.marketcondition.AppConfig;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class SecurePasswordSaveTypeSettingContentLayout extends BaseContentGroupLayout {

    /**
     * Optional arguments from the caller; null leaves the top-left button and shortcut pane as the
     * base class sets them.
     */
    private final Bundle data;


    public SecurePasswordSaveTypeSettingContentLayout(MainActivity mainActivity, @Nullable Bundle arg) {
        super(mainActivity);

        this.data = arg;

        setRequireLogin(true);
        setShowSecondBar(false);
        setRootScreenId(61);
        setTitle(R.string.MENUITEM_SECURE_PASSWORD_SAVE_TYPE_SETTING);

        // Both flags default to false, so a bundle without these keys hides the top-left button
        // and the shortcut pane.
        if (data != null) {
            setShowTopLeftBtn(data.getBoolean("isShowTopLeftButton", false));
            getShortcutPane().setVisibility(data.getBoolean("isShowShortcutMenu", false) ? View.VISIBLE : View.GONE);
        }
        // Runs last, after the title and bar flags are set, and looks up the content views by id.
        setupView();
    }


    @Override
    public View onCreateContentLayout(@Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.security_password_save_type_setting, null);
    }


    /**
     * 画面に必要な各種オブジェクトの初期化処理を行います<br>
     */
    private void setupView() {
        final AppSettings appSettings = getFXManager().getAppSettings();

        final AppCompatEditText securePassword = findViewById(R.id.secure_password);

        // A null result leaves the field as inflated, so nothing is shown until a password has
        // been stored.
        String savedPassword = appSettings.getSecurePassword(getContext());
        if (savedPassword != null) {
            securePassword.setText(Editable.Factory.getInstance().newEditable(savedPassword));
        }

        final RadioGroup saveTypeGroup = findViewById(R.id.secure_password_save_group);
        // Only direct children of the group are visited, so inputs nested in other layouts keep
        // their state. The don't-save choice and any other checked id disable them.
        saveTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                int childCount = saveTypeGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = saveTypeGroup.getChildAt(i);
                    // Each type check is made separately, so a child matching more than one class
                    // gets every matching treatment.
                    AppCompatEditText editText = (AppCompatEditText) (child instanceof AppCompatEditText ? child : null);
                    if (editText != null) {
                        editText.setEnabled(checkedId == R.id.secure_password_save);
                        // Disabling turns the text transparent rather than clearing it, so the old
                        // value stays in the field but is hidden.
                        editText.setTextColor(checkedId == R.id.secure_password_save ? Color.BLACK : Color.TRANSPARENT);
                    }
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) (child instanceof AppCompatCheckBox ? child : null);
                    if (checkBox != null) {
                        checkBox.setEnabled(checkedId == R.id.secure_password_save);
                        checkBox.setTextColor(checkedId == R.id.secure_password_save ? Color.BLACK : Color.LTGRAY);
                    }
                    AppCompatTextView textView = (AppCompatTextView) (child instanceof AppCompatTextView ? child : null);
                    if (textView != null) {
                        textView.setTextColor(checkedId == R.id.secure_password_save ? Color.BLACK : Color.LTGRAY);
                    }
                }
            }
        });

        final AppCompatButton registButton = findViewById(R.id.regist_button);
        getThemeManager().formatOrderExecutionButton(registButton);
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Editable passwordValue = securePassword.getText();

                String errorMsg = null;
                // Validation runs only while the field is enabled. With "don't save" selected, any
                // content passes and none is saved: a stored password is removed.
                if (securePassword.isEnabled()) {
                    // With a 4-character limit, "12" fails the length check and "1234" passes.
                    // Only the length is checked, not which characters are used.
                    if (passwordValue == null || TextUtils.isEmpty(passwordValue)) {
                        errorMsg = "暗証番号を入力してください。";

                    } else if (passwordValue.length() != 4) {
                        errorMsg = "暗証番号は4文字で入力してください。";
                    }
                }

                // Returning here leaves both the save type and the stored password unchanged.
                if (errorMsg != null) {
                    getMainActivity().getHelper().showErrorDialog(
                            getString(R.string.dialog_title_error),
                            errorMsg,
                            getString(R.string.label_ok),
                            null);
                    return;
                }

                // Any checked id other than the don't-save button counts as EVER, including -1
                // when nothing is checked.
                appSettings.setSavePasswordType(saveTypeGroup.getCheckedRadioButtonId() == R.id.secure_password_dont_save
                        ? TradeTypes.SavePasswordType.NEVER
                        : TradeTypes.SavePasswordType.EVER
                );
                // Uses the same test as the save type, so NEVER always goes with a null password
                // and EVER with the field's current text.
                appSettings.saveSecurePassword(getContext(), saveTypeGroup.getCheckedRadioButtonId() == R.id.secure_password_dont_save
                        ? null
                        : String.valueOf(securePassword.getText()));

                // The error-dialog helper is reused with a null title as a plain confirmation. Its
                // OK listener receives this layout.
                getMainActivity().getHelper().showErrorDialog(
                        null,
                        "暗証番号保存設定を保存しました。",
                        getString(R.string.label_ok),
                        new SecurePasswordSavedClickListener(SecurePasswordSaveTypeSettingContentLayout.this));
            }
        });

        final AppCompatButton unlockButton = findViewById(R.id.unlock_button);
        getThemeManager().formatOrderExecutionButton(unlockButton);

        // Without a configured URL the button is hidden and gets no listener, so it can never be
        // pressed.
        String unlockUrl = AppConfig.getStringValue("SecurePasswordUnlockURL");
        if (unlockUrl != null) {
            unlockButton.setOnClickListener(new UnlockButtonClickListener(unlockUrl, this, unlockButton));
        } else {
            unlockButton.setVisibility(View.GONE);
        }

        TradeTypes.SavePasswordType savePasswordType = appSettings.getSavePasswordType();
        // With no stored type no button is checked, so the listener never runs and the inputs keep
        // their layout state.
        if (savePasswordType == null) return;
        // Checking a button here fires the listener registered above, which sets the inputs'
        // enabled state and colours to match the stored type.
        switch (savePasswordType) {
            case EVER:
                saveTypeGroup.check(R.id.secure_password_save);
                break;
            case NEVER:
                saveTypeGroup.check(R.id.secure_password_dont_save);
                break;
            default:
                break;
        }
    }
}
