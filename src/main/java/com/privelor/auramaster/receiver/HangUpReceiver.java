/*
 * Handles any broadcast it receives by constructing a SipService object directly and calling
 * closeNotification on it; the intent's action is not checked.
 */
package com.privelor.auramaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privelor.auramaster.service.SipService;

public class HangUpReceiver extends BroadcastReceiver {
    public HangUpReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SipService service = new SipService();
        service.closeNotification();

    }
}
