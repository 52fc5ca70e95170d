/*
 * Maps the active network reported by ConnectivityManager to one of four int codes. A missing
 * service, no active network and a network not yet connected all give
 * NETWORK_STATUS_NOT_CONNECTED.
 */
package com.privelor.auramaster.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's connection: 0 when there is none, 1 on Wi-Fi, 2 on mobile data, 3 on another kind
 * (Ethernet, ...).
 */
public class NetworkUtil {

    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;
    public static final int NETWORK_STATUS_OTHER = 3;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // isConnected is false while a link is still being set up, so that state also gives 0, the
        // same as having no network.
        if (info == null || !info.isConnected()) return NETWORK_STATUS_NOT_CONNECTED;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_STATUS_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_STATUS_MOBILE;
            default:
                // Any type other than Wi-Fi or mobile, such as Ethernet or a VPN, gives 3.
                return NETWORK_STATUS_OTHER;
        }
    }
}
