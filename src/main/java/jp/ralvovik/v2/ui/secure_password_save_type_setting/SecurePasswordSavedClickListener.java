/*
 * Dismiss handler for the saved message: whichever dialog button is reported, onClick sends the
 * owning screen back through its onBackToPreviousScreen.
 */
package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import android.content.DialogInterface;

/**
 * OK of the "saved" message: closes the setting screen.
 */
final class SecurePasswordSavedClickListener implements DialogInterface.OnClickListener {

    private final SecurePasswordSaveTypeSettingContentLayout screen;

    SecurePasswordSavedClickListener(SecurePasswordSaveTypeSettingContentLayout screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.onBackToPreviousScreen();
    }
}
