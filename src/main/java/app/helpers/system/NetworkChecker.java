/*
 * Reports whether the device has an internet-capable active network, using a ConnectivityManager
 * held by one cached static instance. On Android M and later it checks the active network's
 * capabilities; on older versions it uses the active NetworkInfo's connected state.
 */
package app.helpers.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkChecker {


    public static NetworkChecker instance;
    public ConnectivityManager connectivityManager;

    public NetworkChecker(Context context) {

        // The context must be non-null here, unlike in isOnline, because getSystemService is
        // called on it directly.
        connectivityManager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }


    public boolean isOnline(Context context) {

        try {
            // The manager is refetched only when it is missing and a context is given; otherwise a
            // null manager leads to false.
            if (connectivityManager == null && context != null) {
                connectivityManager = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE));
            }
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network nw = connectivityManager.getActiveNetwork();
                    // No active network at all means offline.
                    if (nw == null) return false;
                    NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
                    // INTERNET means the network declares internet access, which is not the same
                    // as the connection having been validated.
                    return actNw != null && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                } else {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo != null && networkInfo.isConnected();
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

}
