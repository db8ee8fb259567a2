package com.ic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check used by the screens before they talk to the server. Needs the
 * ACCESS_NETWORK_STATE permission.
 */
public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    /**
     * True when the device has an active network that is connected. False when there is none,
     * including when no ConnectivityManager is available.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
