/*
 * Builds a JSON delete-appliance request, and finds which application ID a Tuya device maps to by
 * walking a nested JSON configuration. The lookup reads the current Tuya home name first and runs
 * only when that name is non-empty. It then scans every entry of the username array and every
 * controller whose protocol is tuya, and finds the channel whose tuya_id matches. It returns the
 * slave-addresses key whose integer value equals that channel's numeric key. The two methods share
 * no state.
 */
package com.privelor.auramaster.resource.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privelor.auramaster.resource.HomeModel;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    private static final String TAG = Utility.class.getSimpleName();

    /**
     * appId is spliced into the payload verbatim with no escaping, so an ID containing a quote or
     * backslash yields invalid JSON; for appId x7 the endpoints array becomes ["x7"].
     */
    public static String removeAppliance(String appId) {
        String Jsonpayload = "{\n" +
                "    \"config\": {\n" +
                "        \"payload\": {\n" +
                "            \"delete-appliance\": {\n" +
                "                \"endpoints\": [\n" +
                "                     \"" + appId + "\"\n" +
                "                ]\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "}";
        return Jsonpayload;
    }

    /**
     * Returns the first match in array and key-iteration order. Returns null when no home is set
     * or nothing matches. It also returns null when an expected key is missing (username,
     * location, data, controllers, protocol, properties, channels, tuya_id or slave-addresses),
     * because getJSONObject, getString and getInt then throw JSONException, which the catch turns
     * into null.
     */
    public static String getAppIdForTuyaDevice(Context mActivity, JSONObject json, String tuyaID) {
        String homeName = null, appId = null;
        // homeName stays null unless HomeModel.INSTANCE.checkHome returns true, and a null or
        // empty name sends the method straight to the log-and-return-null branch.
        if (HomeModel.INSTANCE.checkHome(mActivity)) {
            homeName = HomeModel.getCurrentTuyaHome(mActivity);
        }
        if (!TextUtils.isEmpty(homeName)) {
            try {
                JSONArray jsonArray = json.getJSONArray("username");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Only the home name is trimmed before this case-insensitive comparison.
                    // Whichever way it goes, both branches run the same search, so the current
                    // home decides only which log line appears, not which locations are searched.
                    if (homeName.trim().equalsIgnoreCase(jsonArray.getJSONObject(i).getString("location"))) {
                        JSONArray controllersJsonArray = jsonArray.getJSONObject(i).getJSONObject("data").getJSONArray("controllers");
                        for (int k = 0; k < controllersJsonArray.length(); k++) {
                            // Each controller object is keyed by dynamic names, and every value
                            // under those keys must itself be an object with a protocol string, or
                            // a JSONException ends the search.
                            Iterator<String> iterator1 = controllersJsonArray.getJSONObject(k).keys();
                            while (iterator1.hasNext()) {
                                String currentDynamicKeyController = iterator1.next();
                                if (controllersJsonArray.getJSONObject(k).getJSONObject(currentDynamicKeyController).getString("protocol").trim().equalsIgnoreCase("tuya")) {
                                    Iterator<String> iterator = controllersJsonArray.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("properties").getJSONObject("channels").keys();
                                    while (iterator.hasNext()) {
                                        String currentDynamicKey = iterator.next();
                                        // The stored tuya_id is trimmed before the
                                        // case-insensitive match but tuyaID is not, so surrounding
                                        // spaces in the argument prevent a match, and a null
                                        // tuyaID never matches.
                                        if (controllersJsonArray.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("properties").getJSONObject("channels").getJSONObject(currentDynamicKey).getString("tuya_id").trim().equalsIgnoreCase(tuyaID)) {
                                            Iterator<String> iterator2 = controllersJsonArray.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("slave-addresses").keys();
                                            while (iterator2.hasNext()) {
                                                String currentDynamicKey1 = iterator2.next();
                                                // Channel keys are parsed as ints and compared with
                                                // each slave address value. With channels {"3":
                                                // {"tuya_id": "T"}} and slave-addresses {"a1": 3}, a
                                                // request for T returns "a1". A non-numeric channel
                                                // key makes parseInt throw NumberFormatException,
                                                // which the JSONException catch does not handle.
                                                if (controllersJsonArray.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("slave-addresses").getInt(currentDynamicKey1) == Integer.parseInt(currentDynamicKey)) {
                                                    appId = currentDynamicKey1;
                                                    Log.i(TAG, "getAppIdForTuyaDevice: found tuya device" + appId);
                                                    return appId;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "getAppIdForTuyaDevice: protocol issue in file");
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "getAppIdForTuyaDevice: location not matched");
                        // This is the same walk as the matched branch, so a device listed under
                        // another location is still found and returned.
                        JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONObject("data").getJSONArray("controllers");
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            Iterator<String> iterator1 = jsonArray1.getJSONObject(k).keys();
                            while (iterator1.hasNext()) {
                                String currentDynamicKeyController = iterator1.next();
                                if (jsonArray1.getJSONObject(k).getJSONObject(currentDynamicKeyController).getString("protocol").trim().equalsIgnoreCase("tuya")) {
                                    Iterator<String> iterator = jsonArray1.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("properties").getJSONObject("channels").keys();
                                    while (iterator.hasNext()) {
                                        String currentDynamicKey = iterator.next();
                                        if (jsonArray1.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("properties").getJSONObject("channels").getJSONObject(currentDynamicKey).getString("tuya_id").trim().equalsIgnoreCase(tuyaID)) {

                                            Iterator<String> iterator2 = jsonArray1.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("slave-addresses").keys();
                                            while (iterator2.hasNext()) {
                                                String currentDynamicKey1 = iterator2.next();
                                                if (jsonArray1.getJSONObject(k).getJSONObject(currentDynamicKeyController).getJSONObject("slave-addresses").getInt(currentDynamicKey1) == Integer.parseInt(currentDynamicKey)) {
                                                    appId = currentDynamicKey1;
                                                    Log.i(TAG, "getAppIdForTuyaDevice: found tuya device" + appId);
                                                    return appId;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "getAppIdForTuyaDevice: protocol issue in file");
                                }
                            }
                        }
                        // the search goes on with the next location
                        continue;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // appId is assigned only just before a return, so on this path it is already null
                // and the method returns null.
                appId = null;
                Log.e(TAG, "getAppIdForTuyaDevice: ", e);
            }
        } else {
            Log.d(TAG, "getAppIdForTuyaDevice: tuya home is nil");
        }
        return appId;
    }
}
