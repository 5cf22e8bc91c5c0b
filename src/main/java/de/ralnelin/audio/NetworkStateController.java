/*
 * Watches the system connectivity broadcast and reports whether an active network is connected.
 * The constructor registers a receiver on the given context. Each matching broadcast re-queries
 * the ConnectivityManager and passes the boolean result to the listener. release unregisters the
 * receiver from the same stored context.
 */
package de.ralnelin.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper controller to retrieve network changes
 */
public class NetworkStateController {

    private Context context;

    private NetworkStateChangeListener networkStateChangeListener;

    public NetworkStateController(Context context, NetworkStateChangeListener networkStateChangeListener) {
        // With a null context nothing is stored or registered, so no callbacks arrive and release
        // later does nothing.
        if (context == null) {
            return;
        }
        this.context = context;
        this.networkStateChangeListener = networkStateChangeListener;
        this.context.registerReceiver(broadcastReceiver, getNetworkStateIntentFilter());
    }

    public void release() {
        if (context != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    private IntentFilter getNetworkStateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The context handed to the receiver, not the stored one, is used for the query;
            // broadcasts with any other action are ignored.
            if (context != null && intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // We just notify the value here
                networkStateChangeListener.onNetworkStateChange(isConnected(context));
            }
        }
    };

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True only when there is an active network and it reports connected; a null context or no
     * active network gives false.
     */
    public boolean isConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }


    public interface NetworkStateChangeListener {

        void onNetworkStateChange(boolean isConnected);
    }
}
