package de.valbenix.radioapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class which helps you with network checking and getting {@link NetworkInfo}.
 */

public final class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * Gets active network info. It can be null if there is no available network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context throws NullPointerException here.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Checks that we have internet network connection.
     *
     * @return {@code true} if there is active network, otherwise {@code false}
     */
    public static boolean isNetworkAvailable(Context context) {
        // Unlike the two methods below, this method does not check for a null context. It reports
        // an active network even while that network is disconnected.
        return getActiveNetworkInfo(context) != null;
    }

    /**
     * Checks that we have network internet connection and it's currently connected or connecting.
     *
     * @param context an activity context for getting {@link ConnectivityManager}
     * @return {@code true} if current active network is connected or connecting, otherwise {@code false}
     */
    public static boolean isConnectedOrConnecting(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // This also returns true while the network is still connecting, so traffic may not flow
        // yet.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Checks that we have network internet connection and it's currently connected.
     *
     * @param context an activity context for getting {@link ConnectivityManager}
     * @return {@code true} if current active network is connected, otherwise {@code false}
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
