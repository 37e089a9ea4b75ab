/*
 * Click handler that opens the URL given at construction with an ACTION_VIEW intent, started from
 * the screen's main activity so that the system picks an app to show it.
 */
package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * The unlock button: opens the password unlock page in the browser.
 */
final class UnlockButtonClickListener implements View.OnClickListener {

    private final String url;
    private final SecurePasswordSaveTypeSettingContentLayout screen;

    UnlockButtonClickListener(String url, SecurePasswordSaveTypeSettingContentLayout screen, Button button) {
        this.url = url;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Uri.parse does no checking, and if no installed app handles the URL, startActivity
        // throws ActivityNotFoundException.
        screen.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
