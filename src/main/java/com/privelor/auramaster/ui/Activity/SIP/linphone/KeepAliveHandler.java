/*
 * A broadcast receiver whose onReceive does nothing with the context or intent, so each broadcast
 * it receives has no effect.
 */
package com.privelor.auramaster.ui.Activity.SIP.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepAliveHandler extends BroadcastReceiver {
    private static final String TAG = "KeepAliveHandler";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
