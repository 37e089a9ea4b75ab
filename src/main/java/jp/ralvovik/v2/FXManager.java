package jp.ralvovik.v2;

import android.content.Context;

import jp.ralvovik.settings.AppSettings;

/**
 * Holds the app-wide objects of the FX app.
 */
public class FXManager {

    private final AppSettings appSettings;

    public FXManager(Context context) {
        appSettings = new AppSettings(context);
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }
}
