/*
 * Logs whether the device is connected each time a connectivity-change broadcast arrives, and
 * takes no other action.
 */
package com.privelor.auramaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privelor.auramaster.network.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The status is read before the action is checked, so it is computed for every broadcast,
        // including ones that are then ignored.
        int status = NetworkUtil.getConnectivityStatus(context);

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (status == NetworkUtil.NETWORK_STATUS_NOT_CONNECTED) {
                Log.i(TAG, "onReceive: force exit ");
            } else {
                Log.i(TAG, "onReceive:resume force exit ");
            }
        }
    }
}
