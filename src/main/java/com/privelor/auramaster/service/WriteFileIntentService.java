/*
 * Background job that reads the stored final.json through ReadWrite and sends its content back
 * inside the app. A caller enqueues an intent with ACTION_DO_STUFF and then receives an
 * ACTION_CHECK_STATUS local broadcast whose "status" extra holds the text that was read.
 */
package com.privelor.auramaster.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privelor.auramaster.supporting.ReadWrite;

public class WriteFileIntentService extends JobIntentService {

    private static final String TAG = WriteFileIntentService.class.getSimpleName();
    /**
     * JobIntentService keys its work by this id, so it must differ from the ids of other job
     * services in the app, such as 1100.
     */
    static final int JOB_ID = 1000;
    public static final String ACTION_DO_STUFF = "action_do_stuff", ACTION_CHECK_STATUS = "action_check";

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, WriteFileIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i(TAG, "onHandleWork: read service started");

        // Intents with no action or another action are dropped and produce no broadcast.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            if (ACTION_DO_STUFF.equals(action)) {
                Bundle results = new Bundle();
                String response = ReadWrite.read(getApplicationContext(), "final.json");
                results.putString("status", response);
                // LocalBroadcastManager delivers only to receivers registered with it in this
                // process.
                LocalBroadcastManager.getInstance(WriteFileIntentService.this).sendBroadcast(new Intent().setAction(ACTION_CHECK_STATUS).putExtras(results));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }
}
