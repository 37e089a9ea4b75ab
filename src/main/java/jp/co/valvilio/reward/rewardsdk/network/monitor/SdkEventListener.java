package jp.co.valvilio.reward.rewardsdk.network.monitor;

/**
 * Told of connectivity changes by NetworkChangeReceiver, and of the host activity stopping.
 */
public interface SdkEventListener {

    void refreshStatus();

    void goOffline();

    void onStop();
}
