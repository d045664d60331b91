/*
 * Both checks read the same active network info, and having no network at all gives false in
 * either.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Internet connection checks (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtils {

    /**
     * Whether an active network exists and is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available means the network could be used; it says nothing about being connected now.
        return info != null && info.isAvailable();
    }

    /**
     * Whether the active network is connected or connecting.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, which both callers turn into false.
        return cm.getActiveNetworkInfo();
    }
}
