/*
 * Builds a list of Zennio KNX endpoints, grouped by floor and room, from a JSON string held by
 * ReadGlobalVariable, and publishes it through LiveData. The first call to getData creates the
 * LiveData and SharedPreferences and runs ReadData once. Later calls return the same LiveData
 * without parsing again. ReadData chooses one location entry using the stored location preference
 * and orders that location's non-negative floors by number. It then walks rooms and endpoints, and
 * for each matching controller entry appends a KNXEditModel and a KNXFloorRoom. Both lists are
 * fields that are cleared at the start of each parse, and the same floorRoomArrayList object is
 * pushed to the LiveData after every addition.
 */
package com.privelor.auramaster.ViewModels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;
import com.privelor.auramaster.model.KNXFloorRoom;
import com.privelor.auramaster.network.ReadGlobalVariable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorRoomSummaryVM extends AndroidViewModel {

    private static final String TAG = "FloorRoomSummaryVM";
    private MutableLiveData<ArrayList<KNXFloorRoom>> mutableLiveData;
    /**
     * Collects every KNXEditModel of the current parse; each KNXFloorRoom is handed this same list
     * object rather than a list for its own room.
     */
    private ArrayList<KNXEditModel> knxEditModels = new ArrayList<>();
    /**
     * Reused across parses and published by reference, so an observer holding the previous value
     * sees it cleared and refilled by the next ReadData.
     */
    private ArrayList<KNXFloorRoom> floorRoomArrayList = new ArrayList<>();
    private JSONArray jsonArray;
    String mqtt_ip, knx_controller_id;
    List<JSONObject> jsonValues;
    SharedPreferences sharedPreferences;


    public FloorRoomSummaryVM(Application application) {
        super(application);
    }

    public LiveData<ArrayList<KNXFloorRoom>> getData() {
        // On the first call the preferences must be assigned before ReadData runs, because
        // ReadData reads the location from them.
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
            sharedPreferences = getApplication().getSharedPreferences(
                    getApplication().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

         ReadData(ReadGlobalVariable.getInstance().getGlobalVar1());

        }
        return mutableLiveData;
    }

    /**
     * Must run on the main thread after getData, since it uses sharedPreferences and calls
     * setValue, which LiveData allows only on the main thread. An empty string leaves the lists
     * and the LiveData untouched.
     */
    public void ReadData(String result) {
        if (result.length() > 0) {
            Log.i(TAG, "ReadData: " + result);
            knxEditModels.clear();
            floorRoomArrayList.clear();
            int location_position = 0;
            try {
                JSONObject rootObject = new JSONObject(result);
                // get username array
                JSONArray array = rootObject.getJSONArray("username");
                boolean flag = false;
                String location = null;
                try {
                    // If the preference holds a non-string value, getString throws
                    // ClassCastException and location stays null, so no entry matches and index 0
                    // is used.
                    location = sharedPreferences.getString("location_postion", "0");
                } catch (ClassCastException e) {
                    Log.e("TAG", "onReceive: ", e);
                }
                // The loop does not break, so when several entries share the location name
                // (ignoring case) the last one wins; for example, locations [Home, Office, home]
                // with preference home select index 2.
                for (int i = 0; i < array.length(); i++) {
                    // get particular index object array
                    if (location != null) {
                        if (location.equalsIgnoreCase(array.getJSONObject(i).getString("location"))) {
                            location_position = i;
                            flag = true;
                        }
                    }
                }
                // With no match the first entry is used; if the username array is empty,
                // getJSONObject(0) then throws and the outer catch ends the parse with nothing
                // published.
                if (!flag) {
                    if (array.length() > 0) {
                        location_position = 0;
                    }
                }

                // Each pass of s rebuilds the same filtered, sorted floor array and then handles
                // only the floor at position s of it.
                for (int s = 0; s < array.getJSONObject(location_position).getJSONObject("data").getJSONArray("floors").length(); s++) {
                    jsonArray = array.getJSONObject(location_position).getJSONObject("data").
                            getJSONArray("floors");
                    jsonValues = new ArrayList<>();
                    JSONArray sortedJsonArray = new JSONArray();
                    // adding jsonobjects to a list
                    for (int o = 0; o < jsonArray.length(); o++) {
                        Log.i(TAG, "createUI: before " + jsonArray.length());
                        try {
                            if (jsonArray.getJSONObject(o).getInt("floorname") < 0){
                                Log.i(TAG, "createUI: <0 contains floor -1");
                            } else {
                                Log.i(TAG, "createUI: does not contain -1");
                                jsonValues.add(jsonArray.getJSONObject(o));
                                Log.i(TAG, "createUI: " + jsonArray.length());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    for (int x = 0; x < jsonArray.length(); x++) {
                        Log.i(TAG, "createUI: jsonValues added");
                        try {
                            // Orders floors by floorname ascending, so [2, 0] becomes [0, 2] and
                            // position s is the s-th lowest non-negative floor. A comparison whose
                            // floorname cannot be read counts as equal, and List.sort is stable,
                            // so such entries keep their input order.
                            jsonValues.sort(new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    try {
                                        return Integer.compare(a.getInt("floorname"), b.getInt("floorname"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    for (int h = 0; h < jsonValues.size(); h++) {
                        sortedJsonArray.put(jsonValues.get(h));
                    }
                    // inner loop for roomname array
                    for (int j = 0; j < sortedJsonArray.getJSONObject(s).getJSONArray("rooms").length(); j++) {
                        for (int end = 0; end < sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").length(); end++) {
                            // Only endpoints whose manufacturer equals Zennio, ignoring case, are
                            // collected; all others are passed over.
                            if (sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                    getJSONObject(end).getString("manufacturer").equalsIgnoreCase("Zennio")) {
                                // get all information from the endpoint
                                String id = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("id");
                                String name = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("name");
                                int floor = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getInt("floor");
                                String roomname = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("roomname");
                                String manufacturer = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("manufacturer");
                                String model = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("model");
                                String type = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("type");
                                String owner = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("owner");
                                int permission = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getInt("permissions");
                                String controller = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("master");
                                String[] capabilities = getStringArray(sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getJSONArray("capabilities"));
                                String macId = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("macid");
                                String deviceName = sortedJsonArray.getJSONObject(s).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").
                                        getJSONObject(end).getString("devicename");
                                // The endpoint's "master" value is the key looked up in every
                                // controller entry. Entries that lack it are skipped.
                                for(int i=0;i<array.getJSONObject(location_position).getJSONObject("data").getJSONArray("controllers").length();i++) {
                                    JSONObject group_add_obj = array.getJSONObject(location_position).getJSONObject("data").getJSONArray("controllers")
                                            .getJSONObject(i).optJSONObject(controller);
                                    if (group_add_obj == null) {
                                        continue;
                                    }
                                    // The endpoint's group addresses sit under the controller's
                                    // properties, keyed by the endpoint id, and the controller's
                                    // IP sits under properties.ip. If either is missing, the outer
                                    // catch ends the parse.
                                    JSONObject jsonObject = group_add_obj.getJSONObject("properties").
                                            getJSONObject(id).getJSONObject("group_addresses");
                                    Log.i(TAG, "ReadData: "+group_add_obj.getString("id"));
                                    String ip = group_add_obj.getJSONObject("properties").getString("ip");
                                    Log.i(TAG, "ReadData: "+ip);
                                    // One model is made per matching controller entry, so an
                                    // endpoint whose master key appears in two controller entries
                                    // yields two models.
                                    knxEditModels.add(new KNXEditModel(id, name, floor, roomname, manufacturer, model, type, owner, permission, controller, capabilities, macId, deviceName,ip, jsonObject));
                                    if (knxEditModels.size() > 0) {
                                        floorRoomArrayList.add(new KNXFloorRoom( deviceName,name, floor, roomname, knxEditModels));
                                        // Each addition republishes the same list object, so
                                        // active observers are notified once per model and see the
                                        // list grow.
                                        mutableLiveData.setValue(floorRoomArrayList);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
    /**
     * Turns each element into its string form with optString; a null array gives null and an empty
     * one gives a zero-length array.
     */
    public static String[] getStringArray(JSONArray array) {
        // Stores the strings for a JSON array
        String[] stringArray = null;
        if (array != null) {
            int len = array.length();
            stringArray = new String[len];
            for (int i = 0; i < len; ++i) {
                // Extract the JSON string
                stringArray[i] = array.optString(i);
            }
        }
        return stringArray;
    }
}
