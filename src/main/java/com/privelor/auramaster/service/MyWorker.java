/*
 * WorkManager runs doWork off the main thread, and the input decides the path. With addresses,
 * each controller is asked in turn through NetworkService.post, which can wait up to its connect
 * and read timeouts per address, so unreachable controllers lengthen the work. Failed controllers
 * are left out rather than reported. Without addresses, the worker checks the running-services
 * list and starts NetworkService only if it is absent.
 */
package com.privelor.auramaster.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's background work.
 * With input "getDetails" (controller IPs), it asks each controller for its cluster details
 * ({"general":{"module-name":"cluster","function":"get_details"}} on
 * http://&lt;ip&gt;:9980/api/0000/auc) and returns the answers it got, as many as fit in the
 * output data, as "array_response".
 * Without it (the periodic "StartMyServiceViaWorker" work), it starts NetworkService again when
 * it is not running.
 */
public class MyWorker extends Worker {

    private static final String TAG = MyWorker.class.getSimpleName();
    private static final String KEY_IPS = "getDetails";
    private static final String KEY_RESPONSES = "array_response";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String[] ips = getInputData().getStringArray(KEY_IPS);
        if (ips != null) {
            List<String> responses = new ArrayList<>();
            for (String ip : ips) {
                // Stops asking once the work is cancelled. The answers gathered so far are still
                // returned.
                if (isStopped()) break;
                String response = getDetails(ip);
                // A silent controller leaves no entry, so answers keep the input order, but their
                // positions need not match the positions of the addresses.
                if (response != null) responses.add(response);
            }
            // Data.Builder.build throws IllegalStateException when the data exceeds WorkManager's
            // size limit. Each retry drops the last answer, so the earliest answers are the ones
            // kept. With no answers left, an empty array is built, and the loop ends.
            while (true) {
                try {
                    return Result.success(new Data.Builder().putStringArray(KEY_RESPONSES, responses.toArray(new String[0])).build());
                } catch (IllegalStateException e) {
                    Log.w(TAG, "doWork: output data too large, dropping answer " + responses.size());
                    responses.remove(responses.size() - 1);
                }
            }
        }
        startNetworkService();
        return Result.success();
    }

    private void startNetworkService() {
        Context context = getApplicationContext();
        // This prevents a second start while the service is already running.
        if (isRunning(context, NetworkService.class)) return;
        Intent intent = new Intent(context, NetworkService.class);
        try {
            // From Android O, a start from the background must be a foreground start, and
            // NetworkService calls startForeground in its onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "startNetworkService: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Scanning all entries by class name finds the service whichever process it runs in.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /** The controller's answer to cluster/get_details, or null when it gives none. */
    private String getDetails(String ip) {
        // post already returns null on failure. The catch also covers a JSONException from
        // building the body.
        try {
            return NetworkService.post(ip, new JSONObject().put("general",
                    new JSONObject().put("module-name", "cluster").put("function", "get_details")));
        } catch (Exception e) {
            Log.i(TAG, "getDetails: " + ip + " " + e);
            return null;
        }
    }
}
