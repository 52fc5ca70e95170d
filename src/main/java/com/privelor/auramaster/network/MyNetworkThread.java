/*
 * Runs on its own thread to check every locally stored device over HTTP and keep its stored
 * appliance document current. run loads all devices from DatabaseHandler and, only when
 * requestFrom is "db" (ignoring case), sends each one a ping through sendRequest. The ping reply
 * decides whether setLocalConnected or setAllFalse is called for the device's wmac. After a
 * successful ping, the device's app_rev is compared with the first _rev in the JSON file named
 * after its wmac. fetchDb then requests the appliances document when the two differ or no local
 * file exists, and passes a successful reply, as raw text, to WriteIntentService.
 */
package com.privelor.auramaster.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.service.WriteIntentService;
import com.privelor.auramaster.supporting.ReadWrite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context and DatabaseHandler for one whole pass; a Thread can be started only once, so
 * each new pass needs a new instance.
 */
public class MyNetworkThread extends Thread {
    private final ReadWrite readWrite;
    private final Context context;
    private final DatabaseHandler databaseHandler;

    private static final String TAG = MyNetworkThread.class.getSimpleName();
    SharedPreferences mPrefs;
    private final String requestFrom;

    /**
     * Only stores its arguments; nothing touches the database, preferences or network until run
     * executes on the new thread.
     */
    public MyNetworkThread(Context context, int select, String requestFrom, DatabaseHandler databaseHandler) {
        this.context = context;
        this.requestFrom = requestFrom;
        this.databaseHandler = databaseHandler;
        readWrite = new ReadWrite();

    }

    @Override
    public void run() {
        // mPrefs is assigned only here, so it stays null until run has started.
        mPrefs = context.getSharedPreferences(this.context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // A null list skips the whole pass, and an empty one sends no requests.
        ArrayList<DeviceData> list = databaseHandler.get_all();
        if (null != list) {
            // Any other requestFrom value makes run return without contacting a single device.
            if (requestFrom.equalsIgnoreCase("db")) {
                for (final DeviceData data : list) {
                    Log.i(TAG, "run: ip obtained "+data.getIp());
                    String url = "http://" + data.getIp() + ":9980/api/0000/auc";
                    JSONObject jsonObject = null;
                    try {
                        JSONObject general = new JSONObject();
                        jsonObject = new JSONObject();
                        jsonObject.put("general", general);
                        general.put("function", "ping");
                        // Each device gets its own request, and its reply is handled in a listener
                        // built around that device's data; a JSONException while building the body
                        // skips only this device.
                        sendRequest(context, url, jsonObject.toString(), data, 0, list.size());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }


    public void sendRequest(Context context, String url, String requestBody, DeviceData data, int pos, int listSize) {
        VolleyUtils.getInstance().makeJsonObjectRequest(context, Request.Method.POST, url, requestBody, new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {

                Log.e(TAG, "onError: ", message);
                // A failed request leaves the device in the same database state as a reply whose
                // success is false.
                databaseHandler.setAllFalse(data.getWmac());

            }

            @Override
            public void onResponse(String message) {

                try {
                    JSONObject object = new JSONObject(message);
                    // A reply that is not JSON, or has no success key, throws into the outer
                    // catch, so neither setLocalConnected nor setAllFalse runs and the stored
                    // state stays as it was.
                    if (object.getBoolean("success")) {
                        //version rev check
                        databaseHandler.setLocalConnected(data.getWmac());
                        // The missing-folder and missing-file branches both fall through to
                        // fetchDb, since there is no local copy to compare against.
                        if (readWrite.isFolderPresent(context, "Json")) {
                            if (readWrite.isFileExists(context, data.getWmac())) {
                                String contents = readWrite.readAll(context, data.getWmac() + ".json");
                                // Null or empty contents end the handler with no fetch, unlike a
                                // missing file, which does trigger one.
                                if (contents != null && contents.length() > 0) {
                                    try {
                                        JSONObject tempObject = new JSONObject(contents);
                                        JSONArray array = tempObject.getJSONArray("username");
                                        // Only the first "username" entry is compared. A document that
                                        // cannot be read, or an empty array, leads to a fresh fetch.
                                        if (!data.getApp_rev().equals(array.getJSONObject(0).getString("_rev"))) {
                                            // Worked case: a device app_rev of "7" against a
                                            // stored first _rev of "6" reaches here and refetches;
                                            // "7" against "7" logs a match instead. The comparison
                                            // is exact string equality, not numeric.
                                            fetchDb(data);
                                        } else {
                                            Log.i(TAG, "startWrite: version matched");
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "onResponse: stored document unreadable", e);
                                        fetchDb(data);
                                    }
                                }
                            } else {
                                fetchDb(data);
                            }
                        } else {
                            fetchDb(data);
                        }
                    } else {
                        databaseHandler.setAllFalse(data.getWmac());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the device for its "appliances" document with a sync_doc call to the db module, at the
     * same URL the ping used; the body matches the one SyncDocSingleton.syncApplianceDoc sends.
     */
    private void fetchDb(DeviceData data) {
        try {
            Log.i(TAG, "fetchDb: " + data.getIp());
            JSONObject jsonObject = new JSONObject();
            JSONObject control = new JSONObject();
            JSONObject messageObject = new JSONObject();
            jsonObject.put("general", control);
            control.put("function", "sync_doc");
            control.put("module-name", "db");
            control.put("payload", messageObject);
            messageObject.put("doc_name", "appliances");
            String requestBody = jsonObject.toString();
            String url = "http://" + data.getIp() + ":9980/api/0000/auc";
            Log.i(TAG, "fetchDb: calling for db " + url);
            VolleyUtils.getInstance().makeJsonObjectRequest(context, Request.Method.POST, url, requestBody, new VolleyResponseListener() {
                @Override
                public void onError(VolleyError message) {

                }

                @Override
                public void onResponse(String message) {
                    Log.d(TAG, "onResponse: " + message);
                    // An empty reply, or one whose success is false, is dropped with no retry.
                    if (message.length() > 0) {
                        // call service here
                        try {
                            JSONObject obj = new JSONObject(message);
                            // A reply without success throws, landing in the catch below, which
                            // logs through both android.util.Log and the supporting Log class.
                            if (obj.getBoolean("success")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("response", message);

                                // From API 26 the platform restricts starting services from the
                                // background, so the intent goes through enqueueWork; older
                                // versions call startService. Both paths carry the full reply text
                                // as the PARAM1 extra under the same action.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    com.privelor.auramaster.supporting.Log.i(TAG, "onResponse: service started above version_N");

                                    Intent intent = new Intent(context, WriteIntentService.class);
                                    intent.setAction("com.example.auramaster.service.action.FOO");
                                    intent.putExtra("com.example.auramaster.service.extra.PARAM1", message);
                                    WriteIntentService.enqueueWork(context, intent);
                                } else {
                                    com.privelor.auramaster.supporting.Log.i(TAG, "onResponse: service started version_N and below");

                                    Intent intent = new Intent(context, WriteIntentService.class);
                                    intent.setAction("com.example.auramaster.service.action.FOO");
                                    intent.putExtra("com.example.auramaster.service.extra.PARAM1", message);
                                    context.startService(intent);

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: ", e);
                            com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                        }

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
