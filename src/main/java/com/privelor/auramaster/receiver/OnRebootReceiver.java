/*
 * After the device finishes booting, starts the MQTT, network and Linphone services in turn,
 * skipping any that ActivityManager already lists as running. On Android 8.0 and later it uses
 * startForegroundService, which requires each started service to promote itself to the foreground
 * soon after it starts. isMyServiceRunning is public and static, so other code can reuse the same
 * running-service check.
 */
package com.privelor.auramaster.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;

import java.util.Objects;

public class OnRebootReceiver extends BroadcastReceiver {

    private static final String TAG = OnRebootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: ");
        // Objects.equals accepts a null action, which then falls through to the not-equal branch.
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            Log.i(TAG, "onReceive: success equal ");
            Intent serviceIntent;
            // One try wraps all three starts, so an exception while starting one service skips the
            // ones after it, and the exception is only printed.
            try {
                if (!isMyServiceRunning(MqttLocalService.class,context)) {
                    Log.i(TAG, "startService: start  service - MqttService ");
                    serviceIntent = new Intent(context, MqttLocalService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } else {
                    Log.i(TAG, "startService: MqttLocalService  Service already running");
                }
                if (!isMyServiceRunning(NetworkService.class, context)) {
                    Log.i(TAG, "startService: start  service - NetworkService");
                    serviceIntent = new Intent(context, NetworkService.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } else {
                    Log.i(TAG, "startService: NetworkService  Service already running");
                }
                if (!isMyServiceRunning(LinphoneService.class, context)) {
                    Log.i(TAG, "startService: start  service - LinphoneService");
                    serviceIntent = new Intent(context, LinphoneService.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } else {
                    Log.i(TAG, "startService: LinphoneService Service already running");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "onReceive: not equal ");

        }
    }

    /**
     * The suppression covers getRunningServices, which is deprecated since Android 8.0; from that
     * version on it reports only the caller's own services.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        Log.i(TAG, "isMyServiceRunning: " + serviceClass.getName());
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the system returns no ActivityManager, the method reports false, so the caller goes
        // on to start the service.
        if (manager != null) {
            // Integer.MAX_VALUE asks for no limit on the list. Matching uses the fully qualified
            // class name, so MqttLocalService matches only an entry named
            // com.privelor.auramaster.service.MqttLocalService.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
