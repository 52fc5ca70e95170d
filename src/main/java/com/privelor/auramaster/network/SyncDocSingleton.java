/*
 * Sends the "sync_doc" request for the "appliances" document to one device, chosen by IP, and
 * passes a successful reply to WriteIntentService for writing. One shared instance comes from
 * getInstance. syncApplianceDoc keeps no state between calls, so each call stands alone and its
 * reply is handled in the listener it creates. A reply without a true success flag is logged with
 * its status_msg and not passed on.
 */
package com.privelor.auramaster.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.service.WriteIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDocSingleton {
    private static final String TAG = SyncDocSingleton.class.getSimpleName();
    DatabaseHandler databaseHandler = AuraApplication.getNewDatabaseHelper();
    /**
     * Created when the class loads, so getInstance returns this same object from its first call
     * onward.
     */
    private static SyncDocSingleton instance = new SyncDocSingleton();

    private SyncDocSingleton() {

    }

    public static SyncDocSingleton getInstance() {
        if (instance == null) {
            instance = new SyncDocSingleton();
        }
        return instance;
    }

    /**
     * Unlike the ping flow in MyNetworkThread, this touches no database rows; it only sends the
     * request and routes the reply. ip goes into the URL as given, with port 9980 added.
     */
    public void syncApplianceDoc(Context context, String ip) {
        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject control = new JSONObject();
            JSONObject messageObject = new JSONObject();
            jsonObject.put("general", control);
            control.put("function", "sync_doc");
            control.put("module-name", "db");
            control.put("payload", messageObject);
            messageObject.put("doc_name", "appliances");
            String requestBody = jsonObject.toString();
            String url = "http://" + ip + ":9980/api/0000/auc";
            Log.i(TAG, "sync: " + requestBody + " " + url);
            VolleyUtils.getInstance().makeJsonObjectRequest(context, Request.Method.POST, url, requestBody, new VolleyResponseListener() {
                @Override
                public void onError(VolleyError message) {

                }

                @Override
                public void onResponse(String message) {
                    // An empty reply is ignored without any log line.
                    if (message.length() > 0) {
                        // call service here
                        try {
                            JSONObject obj = new JSONObject(message);
                            // This log reads "success" before the has() check below, and shows
                            // false for a reply without that key.
                            Log.d(TAG, "onResponse from sync:  " + obj.optBoolean("success"));
                            // Thanks to the has check, a reply lacking success goes to the else
                            // branch rather than straight to the catch.
                            if (obj.has("success") && obj.getBoolean("success")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("response", message);
                                Log.i(TAG, "onResponse: " + message);

                                // From API 26, background service starts are restricted, so the
                                // work is enqueued; older versions start the service directly with
                                // the same action and PARAM1 extra.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Log.i(TAG, "onResponse: service started above version_N");
                                    Intent intent = new Intent(context, WriteIntentService.class);
                                    intent.setAction("com.example.auramaster.service.action.FOO");
                                    intent.putExtra("com.example.auramaster.service.extra.PARAM1", message);
                                    WriteIntentService.enqueueWork(context, intent);
                                } else {
                                    Log.i(TAG, "onResponse: service started version_N and below");

                                    Intent intent = new Intent(context, WriteIntentService.class);
                                    intent.setAction("com.example.auramaster.service.action.FOO");
                                    intent.putExtra("com.example.auramaster.service.extra.PARAM1", message);
                                    context.startService(intent);

                                }


                            } else {
                                // getString throws when status_msg is absent: for a reply of {}
                                // the catch below logs the exception instead, and nothing is
                                // written.
                                Log.e(TAG, "onResponse: " + obj.getString("status_msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: ", e);

                        }

                    }
                }
            });
        } catch (JSONException e) {
            // Only building the body can fail here; parsing errors in the reply are caught inside
            // onResponse.
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
        }
    }
}
