/*
 * Background job that writes or checks the final JSON through WriteFinalJson, and reports the
 * result in a local broadcast when the service is destroyed. ACTION_FOO calls startWrite and
 * ACTION_BAZ calls checkVersion, each with EXTRA_PARAM1. Each job overwrites the result field.
 * onDestroy then sends the last value under FILTER_ACTION_KEY as the "broadcastMessage" extra, so
 * when several jobs run before destruction, only the last result is broadcast.
 */
package com.privelor.auramaster.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privelor.auramaster.supporting.WriteFinalJson;

@SuppressLint("Registered")
public class WriteIntentService extends JobIntentService {
    public static final String ACTION_FOO = "com.example.auramaster.service.action.FOO";
    public static final String ACTION_BAZ = "com.example.auramaster.service.action.BAZ";

    public static final String EXTRA_PARAM1 = "com.example.auramaster.service.extra.PARAM1";
    public static final String EXTRA_PARAM2 = "com.example.auramaster.service.extra.PARAM2";

    public static final String FILTER_ACTION_KEY = "any_key";
    private final int waitingIntentCount = 0;
    /**
     * Holds the return value of the last job handled, or null if no job has finished; onDestroy
     * broadcasts it.
     */
    private String result;

    /**
     * Must stay different from the 1000 used by WriteFileIntentService, since JobIntentService
     * keys its work by this id.
     */
    static final int JOB_ID = 1100;
    static final String TAG = WriteIntentService.class.getSimpleName();

    public static void enqueueWork(Context context, Intent intent) {
        Log.i(TAG, "enqueueWork: ");
        enqueueWork(context, WriteIntentService.class, JOB_ID, intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                Log.i(TAG, "onHandleWork: ACTION_FOO");
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionFoo(param1, param2);
            } else if (ACTION_BAZ.equals(action)) {
                Log.i(TAG, "onHandleWork: ACTION_BAZ");
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionBaz(param1, param2);
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private void handleActionFoo(String param1, String param2) {

        // Only logs which thread runs the handler; the write below runs either way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Log.i(TAG, "handleActionFoo: UI thread");
        } else {
            Log.i(TAG, "handleActionFoo: worker thread");
        }
        Log.i(TAG, "handleActionFoo: started service0-->" + "thread name");
        WriteFinalJson writeJson = new WriteFinalJson(this.getApplicationContext(), param1);
        // Blocks this worker until startWrite returns, and its return value replaces any earlier
        // result.
        result = writeJson.startWrite(this.getApplicationContext(), param1);

    }

    /**
     * Handle action Baz in the provided background thread with the provided
     * parameters.
     */
    private void handleActionBaz(String param1, String param2) {
        Log.i(TAG, "handleActionBaz: started service0-->" + "thread name");
        WriteFinalJson writeJson = new WriteFinalJson(this.getApplicationContext(), param1);
        result = writeJson.checkVersion(this.getApplicationContext(), param1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: service finished ");
        // Receivers must register with LocalBroadcastManager for the action "any_key"; the extra
        // is null if no job stored a result.
        Intent intent = new Intent(FILTER_ACTION_KEY);
        intent.putExtra("broadcastMessage", result);
        LocalBroadcastManager.getInstance(WriteIntentService.this).sendBroadcast(intent);
    }
}
