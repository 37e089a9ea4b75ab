/*
 * On every connectivity broadcast, the receiver checks the active network and calls exactly one of
 * two listener methods: refreshStatus when connected, goOffline otherwise.
 */
package jp.co.valvilio.reward.rewardsdk.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for CONNECTIVITY_ACTION: a connection refreshes the SDK status, a loss of it takes
 * the SDK offline.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private final SdkEventListener listener;

    public NetworkChangeReceiver(SdkEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting is not yet connected, so it also leads to goOffline.
        if (network != null && network.isConnected()) {
            listener.refreshStatus();
        } else {
            listener.goOffline();
        }
    }
}
