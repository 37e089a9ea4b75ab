package jp.co.valvilio.reward.rewardsdk.api.config;

import android.content.Context;

import jp.co.valvilio.reward.rewardsdk.preference.SettingsStore;

/**
 * Run-time SDK configuration: whether the SDK UI is shown, and whether client errors are reported
 * (the server turns this on in its member info).
 */
public class RewardConfiguration {

    private static RewardConfiguration instance;

    private boolean uiEnabled = true;
    private boolean clienterror;

    public static synchronized RewardConfiguration getInstance() {
        if (instance == null) {
            instance = new RewardConfiguration();
        }
        return instance;
    }

    public boolean isUiEnabled() {
        return uiEnabled;
    }

    public void syncUiEnabled(boolean enabled) {
        uiEnabled = enabled;
    }

    /**
     * Also saves the setting, so it holds for the next launch.
     */
    public void setUiEnabled(Context context, boolean enabled) {
        uiEnabled = enabled;
        SettingsStore.setUiEnabled(context, enabled);
    }

    public boolean isClienterror() {
        return clienterror;
    }

    public void setClienterror(boolean clienterror) {
        this.clienterror = clienterror;
    }
}
