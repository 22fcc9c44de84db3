/*
 * A process-wide singleton offers connectivity checks and long toasts. isNetworkAvailable asks
 * ConnectivityManager for the active network and shows a toast when there is none or it is not
 * connected. logEvent does nothing.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkHelper {
    private static volatile NetworkHelper instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static NetworkHelper getInstance() {
        NetworkHelper helper = instance;
        if (helper == null) {
            synchronized (NetworkHelper.class) {
                helper = instance;
                if (helper == null) {
                    helper = new NetworkHelper();
                    instance = helper;
                }
            }
        }

        return helper;
    }

    public void showToast(Context context, String message) {
        // Prefixing "" turns a null message into the text "null" instead of failing.
        Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
    }

    public void logEvent(String tag, String message) {
    }

    public boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when no network is active; the null test covers that
        // case.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();

        if (!connected) {
            showToast(context, "No Network Present!!");
        }

        return connected;
    }
}
