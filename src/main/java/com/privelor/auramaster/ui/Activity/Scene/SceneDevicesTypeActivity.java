/*
 * Builds the device-picking step of scene creation from the home configuration JSON held by
 * ReadGlobalVariable, narrowed to the location named in the launching intent. For a "local" scene
 * the floor and room also come from the intent and the room's devices are listed at once.
 * Otherwise the user picks a floor, then a room, from dropdowns, and each pick rebuilds the next
 * list. Every device list is parsed into the shared appliances list, whose order matches the list
 * view rows, so a tapped row opens the control dialog or TV screen for that type in scene-addition
 * mode. The chosen endpoints come back through someEvent and are returned to the caller with
 * result code 123.
 */
package com.privelor.auramaster.ui.Activity.Scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.Interface.onSomeEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AcBottomFragment;
import com.privelor.auramaster.fragment.CurtainBottomFragment;
import com.privelor.auramaster.fragment.FancontrolFragment;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.fragment.RGBBottomFragment;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.TvActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the floor and room fields, opening their dropdowns, and as the
 * onSomeEventListener that receives the endpoints chosen in a control dialog.
 */
public class SceneDevicesTypeActivity extends AppCompatActivity implements View.OnClickListener, onSomeEventListener {
    /**
     * Loop indices used by the floor-selection listener; the other parsing loops declare their own
     * locals with the same names, which hide these.
     */
    int i, j;
    /**
     * scene_type selects the flow in onCreate; floornumber and roomname are only read from the
     * intent on the "local" path.
     */
    String scene_type, floornumber, roomname;
    private AutoCompleteTextView floor, room;
    /**
     * arrayAdapter backs the floor dropdown over floors_list and arrayAdapter1 backs the room
     * dropdown over room_name_list.
     */
    private ArrayAdapter<String> arrayAdapter, arrayAdapter1;
    private final String TAG = SceneDevicesTypeActivity.class.getSimpleName();
    /**
     * Rows made visible one step at a time: the room picker after a floor is chosen, the device
     * list after a room is chosen or on the local path, and the floor picker on the non-local
     * path.
     */
    private LinearLayout linearLayout, linearLayout1, floorLayout;
    private ListView listView;
    /**
     * Dropdown contents; floors_list is filled once in onCreate, while room_name_list is refilled
     * on each floor pick.
     */
    private ArrayList<String> floors_list = new ArrayList<>(), room_name_list = new ArrayList<>();
    /**
     * Endpoints of the current room, in the same order as the rows of listView, so a row position
     * indexes straight into this list; cleared before every rebuild.
     */
    private ArrayList<Endpoints> appliances = new ArrayList<>();
    /**
     * Adapter for the device list view; replaced by a new adapter each time a room's devices are
     * loaded.
     */
    ArrayAdapter<String> arrayAdapter3;
    /**
     * floor_data is the floor picked from the dropdown and is what the room and device lookups
     * match against; data holds the field's text for logging.
     */
    private String data, floor_data, location_name;
    /**
     * Accumulates every endpoint delivered to someEvent; it is sent back as the activity result.
     */
    private final ArrayList<Endpoints> scene_list = new ArrayList<>();
    /**
     * jsonArray is the floors array of the matched location; jsonValues holds its floors whose
     * "floorname" reads as an integer of zero or more.
     */
    private JSONArray jsonArray;
    List<JSONObject> jsonValues;
    /**
     * Floor number being added to floors_list during the sort loop.
     */
    private int flr;

    /**
     * Sets up the toolbar and views, then branches on the "sceneType" extra, which must be present
     * because equalsIgnoreCase is called on it. It either lists a fixed room's devices or wires
     * the floor and room pickers, and finally attaches the device-row tap handler used by both
     * paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_devices_type);
        Toolbar mToolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up indicator set here is handled by onSupportNavigateUp, which goes back.
            getSupportActionBar().setTitle("Create Scene");
        }
        floor = findViewById(R.id.floor_number);
        room = findViewById(R.id.room_name);

        listView = findViewById(R.id.devices_list);
        linearLayout = findViewById(R.id.room_layout);
        linearLayout1 = findViewById(R.id.devices_list_layout);
        floorLayout = findViewById(R.id.floor_layout_deviceType);
        // Tapping either field opens its dropdown through onClick, so the lists can be shown
        // without typing.
        floor.setOnClickListener(this);
        room.setOnClickListener(this);

        Intent intent = getIntent();
        location_name = intent.getStringExtra("location_name");
        scene_type = intent.getStringExtra("sceneType");

        // "local" is matched ignoring case; any other value takes the floor and room picker path.
        if (scene_type.equalsIgnoreCase("local")) {
            linearLayout1.setVisibility(View.VISIBLE);
            // add devices from rooms
            floornumber = intent.getStringExtra("floor");
            roomname = intent.getStringExtra("roomname");
            linearLayout1.requestFocus();
            // Parsed fresh on each use; if the global value is null nothing is listed and the list
            // view keeps no adapter.
            String jsonString = ReadGlobalVariable.getInstance().getGlobalVar1();
            ArrayList<String> tempRoomDeviceList = new ArrayList<>();

            // Cleared first so row positions line up with the endpoints added below.
            appliances.clear();
            if (jsonString != null) {
                try {
                    JSONObject myJsonObject = new JSONObject(jsonString);
                    // Walks username[] → the entry whose "location" matches location_name →
                    // data.floors[] → the floor whose "floorname" matches floornumber → rooms[] →
                    // the room whose "roomname" matches → endpoints[]. All matches ignore case, so
                    // "Kitchen" and "kitchen" are the same room.
                    for (int i = 0; i < myJsonObject.getJSONArray("username").length(); i++) {
                        if (myJsonObject.getJSONArray("username").getJSONObject(i).getString("location").equalsIgnoreCase(location_name)) {
                            for (int j = 0; j < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length(); j++) {
                                if (myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getString("floorname").equalsIgnoreCase(floornumber)) {
                                    for (int k = 0; k < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").length(); k++) {

                                        String room_name = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getString("roomname");
                                        Log.i("TAG", "room_name: " + room_name);
                                        if (room_name.equalsIgnoreCase(roomname)) {
                                            for (int l = 0; l < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").length(); l++) {
                                                // dev_id and end_id are both read from the
                                                // endpoint's "id" key.
                                                String dev_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("id");
                                                String end_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("id");
                                                String room_name1 = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("roomname");
                                                String manufacturer = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("manufacturer");
                                                // Read as an int; a non-numeric "floor" throws
                                                // JSONException and stops the walk.
                                                int floor1 = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getInt("floor");
                                                String master = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("master");
                                                String model = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("model");
                                                String endName = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("name");
                                                String type = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("type");
                                                int permissions = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getInt("permissions");
                                                String owner = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("owner");


                                                // Each capability is turned into text; the
                                                // list-click handler later searches these for
                                                // "power" and "rgbw".
                                                String[] list = getStringArray(myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getJSONArray("capabilities"));

                                                String macid = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("macid");
                                                String dev_name = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("devicename");
                                                String controller_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("controller_id");
                                                // An endpoint with "functions" uses the functions
                                                // constructor even when it also has "url"; "url"
                                                // only counts when "functions" is absent.
                                                if (myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).has("functions")) {
                                                    JSONArray functions = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getJSONArray("functions");
                                                    // opt returns null instead of throwing when fewer
                                                    // than three functions exist, so this log line
                                                    // cannot fail.
                                                    Log.i("TAG", "run: has functions" + functions.opt(2));
                                                    appliances.add(new Endpoints(dev_id, end_id, endName, floor1, room_name1, manufacturer, model, type, owner, permissions, master, list, macid, dev_name, functions, controller_id));
                                                } else if (myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).has("url")) {
                                                    String url = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("url");
                                                    appliances.add(new Endpoints(dev_id, end_id, endName, floor1, room_name1, manufacturer, model, type, owner, permissions, master, list, macid, dev_name, url, controller_id));
                                                } else
                                                    appliances.add(new Endpoints(dev_id, end_id, endName, floor1, room_name1, manufacturer, model, type, owner, master, list, macid, dev_name, controller_id));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any missing key or wrong type ends the whole walk here; endpoints already
                    // added stay in appliances and are still listed below.
                    e.printStackTrace();
                }
                // Rebuilds the visible names from appliances in order, which keeps row i pointing
                // at appliances.get(i).
                tempRoomDeviceList.clear();
                if (arrayAdapter3 != null)
                    arrayAdapter3.clear();
                Log.i("TAG", "onCreate: " + tempRoomDeviceList);
                for (Endpoints app : appliances) {
                    tempRoomDeviceList.add(app.getName());
                }
                Log.i("TAG", "onCreate: count " + tempRoomDeviceList.size());
                // The adapter shows each endpoint's getName() value using the setting_lv_child row
                // layout.
                arrayAdapter3 = new ArrayAdapter<>(getApplicationContext(), R.layout.setting_lv_child, tempRoomDeviceList);
                listView.setAdapter(arrayAdapter3);
                arrayAdapter3.notifyDataSetChanged();
            }

        } else {
            // Picker flow: the floor dropdown is filled now, and rooms and devices load on later
            // picks.
            floorLayout.setVisibility(View.VISIBLE);
            String jsonString = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (jsonString != null) {
                try {
                    JSONObject myJsonObject = new JSONObject(jsonString);
                    // Every username entry with a matching location adds its floors, so two
                    // entries for one location would both feed floors_list.
                    for (int i = 0; i < myJsonObject.getJSONArray("username").length(); i++) {
                        String location = myJsonObject.getJSONArray("username").getJSONObject(i).getString("location");
                        Log.i("TAG", "Check_location: " + location);
                        if (location.equalsIgnoreCase(location_name)) {
                            // Kept in a field so the sort loop below can bound itself by the full
                            // floor count.
                            jsonArray = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors");
                            // Created anew for each matching location, so the sort and listing
                            // only cover that location's floors.
                            jsonValues = new ArrayList<>();
                            for (int j=0;j<jsonArray.length();j++){
                                try {
                                    // getInt accepts a number or a numeric string; a floor whose
                                    // name can't be read as an int throws, is caught, and is left
                                    // out, and negative floors are also left out.
                                    if (jsonArray.getJSONObject(j).getInt("floorname")>=0){
                                        jsonValues.add(jsonArray.getJSONObject(j));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            // Runs once per floor in jsonArray. When some floors were left out
                            // above, the later indices fall past the end of jsonValues and the
                            // caught IndexOutOfBoundsException adds nothing. For example, floor
                            // names "2", "0" and "roof" give jsonValues [2, 0], sorted to [0, 2].
                            // floors_list gets "0" and "2", and the third pass throws.
                            for (int l = 0; l < jsonArray.length(); l++) {
                                try {
                                    // Orders floors by ascending numeric floorname so the dropdown
                                    // lists lower floors first; repeating the sort on an already
                                    // sorted list leaves it unchanged.
                                    jsonValues.sort(new Comparator<JSONObject>() {
                                        @Override
                                        public int compare(JSONObject a, JSONObject b) {
                                            try {
                                                return Integer.compare(a.getInt("floorname"), b.getInt("floorname"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Treats a pair it cannot read as equal instead of
                                                // letting the exception escape the sort.
                                                return 0;
                                            }
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    // Skips the lookup when no floor passed the filter, so an
                                    // all-text floor list leaves the dropdown empty without
                                    // exceptions.
                                    if (jsonValues.size()>0){
                                        flr = jsonValues.get(l).getInt("floorname");
                                        floors_list.add(String.valueOf(flr));
                                    }
                                }catch (IndexOutOfBoundsException e){
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Built after parsing so it wraps the finished floors_list.
                arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, floors_list);
                floor.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();
                floor.requestFocus();
            }
            // On a floor pick, reloads that floor's room names into the room dropdown and shows
            // the room row. The device list from an earlier room stays until a room is picked.
            floor.setOnItemClickListener((adapterView, view, position, id) -> {
                Log.i("TAG", "onCreate: item clicked");
                // The adapter item rather than the field text is what the lookups below match
                // against.
                floor_data = arrayAdapter.getItem(position);
                // ArrayAdapter.clear also empties the list it wraps, here room_name_list, so the
                // rooms of a previously picked floor don't pile up with the new ones; on the first
                // pick the adapter is still null and the list is empty.
                if (arrayAdapter1 != null)
                    arrayAdapter1.clear();
                data = floor.getText().toString();
                Log.i("TAG", "data: " + data);
                Log.i("TAG", "floor_data: " + floor_data);
                linearLayout.setVisibility(View.VISIBLE);
                room.requestFocus();
                // Re-parses the global JSON so the room names reflect its current contents.
                String jsonString1 = ReadGlobalVariable.getInstance().getGlobalVar1();
                if (jsonString1 != null) {
                    try {
                        JSONObject myJsonObject = new JSONObject(jsonString1);
                        // Uses the i and j fields rather than locals.
                        for (i = 0; i < myJsonObject.getJSONArray("username").length(); i++) {
                            String location = myJsonObject.getJSONArray("username").getJSONObject(i).getString("location");
                            Log.i("TAG", "onCreate: " + location);
                            if (location.equalsIgnoreCase(location_name)) {
                                for (j = 0; j < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length(); j++) {
                                    String floorName = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getString("floorname");
                                    Log.i("TAG", "onCreate: " + floorName);
                                    // Text match against the picked value, which came from
                                    // String.valueOf of an int, so a stored name such as "02"
                                    // would not match "2".
                                    if (floorName.equalsIgnoreCase(floor_data)) {
                                        for (int k = 0; k < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").length(); k++) {
                                            String room_name = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getString("roomname");
                                            // Names are added in stored order without removing
                                            // duplicates.
                                            room_name_list.add(room_name);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new adapter each time, still wrapping the same room_name_list.
                    arrayAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, room_name_list);
                    room.setAdapter(arrayAdapter1);
                }
            });
            // On a room pick, rebuilds appliances and the device list for that room on the floor
            // saved in floor_data. This uses the same walk and constructor choice as the local
            // path.
            room.setOnItemClickListener((parent, view, position, id) -> {
                // Works only after a floor pick, since arrayAdapter1 is created there.
                String Room = arrayAdapter1.getItem(position);
                Log.i("TAG", "Room: " + Room);
                linearLayout1.setVisibility(View.VISIBLE);
                linearLayout1.requestFocus();
                String jsonString1 = ReadGlobalVariable.getInstance().getGlobalVar1();
                ArrayList<String> tempRoomDeviceList = new ArrayList<>();
                // Reset so the new rows and appliances stay index-aligned even if parsing fails
                // part way.
                appliances.clear();
                if (jsonString1 != null) {
                    try {
                        JSONObject myJsonObject = new JSONObject(jsonString1);
                        for (int i = 0; i < myJsonObject.getJSONArray("username").length(); i++) {
                            if (myJsonObject.getJSONArray("username").getJSONObject(i).getString("location").equalsIgnoreCase(location_name)) {
                                for (int j = 0; j < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length(); j++) {
                                    // Matches floor_data, the last floor picked, not the text
                                    // currently typed in the field.
                                    if (myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getString("floorname").equalsIgnoreCase(floor_data)) {
                                        for (int k = 0; k < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").length(); k++) {
                                            String room_name = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getString("roomname");
                                            Log.i("TAG", "room_name: " + room_name);
                                            // Room match ignores case; every matching room on that
                                            // floor contributes its endpoints.
                                            if (room_name.equalsIgnoreCase(Room)) {
                                                for (int l = 0; l < myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").length(); l++) {
                                                    String dev_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("id");
                                                    String end_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("id");
                                                    String room_name1 = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("roomname");
                                                    String manufacturer = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("manufacturer");
                                                    // This local int named floor hides the floor
                                                    // dropdown field inside this loop body.
                                                    int floor = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getInt("floor");
                                                    String master = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("master");
                                                    String model = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("model");
                                                    String end_name = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("name");
                                                    String type = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("type");
                                                    int permissions = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getInt("permissions");
                                                    String owner = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("owner");


                                                    String[] list = getStringArray(myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getJSONArray("capabilities"));

                                                    String mac_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("macid");
                                                    String devName = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("devicename");
                                                    String controller_id = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("controller_id");
                                                    // As on the local path, "functions" wins over "url",
                                                    // and the fallback constructor takes no permissions.
                                                    if (myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).has("functions")) {
                                                        JSONArray functions = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getJSONArray("functions");
                                                        Log.i("TAG", "run: has functions" + functions.opt(2));
                                                        appliances.add(new Endpoints(dev_id, end_id, end_name, floor, room_name1, manufacturer, model, type, owner, permissions, master, list, mac_id, devName, functions, controller_id));
                                                    } else if (myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).has("url")) {
                                                        String url = myJsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getJSONArray("endpoints").getJSONObject(l).getString("url");
                                                        appliances.add(new Endpoints(dev_id, end_id, end_name, floor, room_name1, manufacturer, model, type, owner, permissions, master, list, mac_id, devName, url, controller_id));
                                                    } else
                                                        appliances.add(new Endpoints(dev_id, end_id, end_name, floor, room_name1, manufacturer, model, type, owner, master, list, mac_id, devName, controller_id));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The old adapter is emptied along with its own list, then a new adapter over
                    // the fresh names replaces it.
                    tempRoomDeviceList.clear();
                    if (arrayAdapter3 != null)
                        arrayAdapter3.clear();
                    Log.i("TAG", "onCreate: " + tempRoomDeviceList);
                    for (Endpoints app : appliances) {
                        tempRoomDeviceList.add(app.getName());
                    }
                    Log.i("TAG", "onCreate: count " + tempRoomDeviceList.size());
                    arrayAdapter3 = new ArrayAdapter<>(getApplicationContext(), R.layout.setting_lv_child, tempRoomDeviceList);
                    listView.setAdapter(arrayAdapter3);
                    arrayAdapter3.notifyDataSetChanged();
                }
            });
        }

        // Dispatches on the endpoint type, ignoring case, and passes the endpoint, a
        // scene-addition mode string and the row position. Types not listed here do nothing when
        // tapped.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A Switch_scene endpoint opens the lamp dialog once for each capability equal to
            // "power", so a switch without "power" opens nothing.
            if (appliances.get(position).getType().equalsIgnoreCase("Switch_scene")) {
                String[] lst = appliances.get(position).getCapabilities();
                for (String s : lst) {
                    if (s.equalsIgnoreCase("power")) {
                        LampBottomFragment.newInstance(appliances.get(position), "scene addition", position)
                                .show(getSupportFragmentManager(), "LampFragment");
                    }

                }
            } else if (appliances.get(position).getType().equalsIgnoreCase("light")) {
                // The capabilities become map keys so "rgbw" can be looked up directly; repeated
                // puts of the same key leave one entry.
                HashMap<String, String> map = new HashMap<>();
                String[] lst = appliances.get(position).getCapabilities();
                for (int i = 0; i < lst.length; i++) {
                    for (String s : lst)
                        map.put(s, "");
                }

                // Lights with an "rgbw" capability get the colour dialog and all other lights get
                // the lamp dialog.
                if (map.containsKey("rgbw")) {
                    RGBBottomFragment.newInstance(appliances.get(position), "scene addition", position)
                            .show(getSupportFragmentManager(), "RGBWFragment");
                } else {
                    LampBottomFragment.newInstance(appliances.get(position), "scene addition", position)
                            .show(getSupportFragmentManager(), "LampFragment");
                }
            } else if (appliances.get(position).getType().equalsIgnoreCase("fan")) {
                // Fan onTap
                FancontrolFragment.newInstance(appliances.get(position), "scene addition", position)
                        .show(getSupportFragmentManager(), "FanFragment");
            } else if (appliances.get(position).getType().equalsIgnoreCase("curtain")) {
                // Logs the type before showing the curtain dialog.
                Log.i("TAG", "onCreate: " + appliances.get(position).getType());
                //Curtain onTap
                CurtainBottomFragment.newInstance(appliances.get(position), "scene addition", position)
                        .show(getSupportFragmentManager(), "CurtainFragment");
            } else if (appliances.get(position).getType().equalsIgnoreCase("ac")) {
                // Ac onTap
                AcBottomFragment.newInstance(appliances.get(position), "scene addition", position)
                        .show(getSupportFragmentManager(), "AcFragment");
            } else if (appliances.get(position).getType().equalsIgnoreCase("tv")) {
                // TV control is a full activity rather than a dialog; it receives the endpoint
                // under "id", a mode string and the row position.
                Intent intent1 = new Intent(this, TvActivity.class);
                intent1.putExtra("id", appliances.get(position));
                intent1.putExtra("mParm2", "scene add");
                intent1.putExtra("position", position);
                // Started with startActivity, not for a result, so the TV screen returns nothing
                // to this activity.
                startActivity(intent1);
            }

        });

    }

    /**
     * Set by onControl's success callback to the dp id of the last data point it visits, so after
     * a response it holds the final entry's id.
     */
    int dp_id;

    /**
     * Maps the endpoint to its Tuya device id using the endpoint id, its master value and the text
     * of "final.json". It then asks the Tuya scene service for every action data point of that
     * device. The answer arrives asynchronously and is only logged, apart from dp_id.
     */
    public void onControl(Endpoints ep) {
        HomeModel.getCurrentHome(SceneDevicesTypeActivity.this);
        String path = ReadWrite.read(this, "final.json");
        // devId is the Tuya-side identifier the scene service expects, not the endpoint's own id.
        String devId = ReadGlobalVariable.getInstance().getTuyaID(path, this, ep.getId(), ep.getMaster());
        //tuya uuid - devId
        Log.i(TAG, "onControl: dev id " + devId);
        //Get Device
        TuyaHomeSdk.getSceneServiceInstance().deviceService().getActionDeviceDpAll(devId, new IResultCallback<List<ActionDeviceDataPointList>>() {
            // Walks each data-point group and its entries, logging ids and names.
            @Override
            public void onSuccess(List<ActionDeviceDataPointList> actionDeviceDataPointLists) {
                Log.i(TAG, "onSuccess: " + actionDeviceDataPointLists.size());
                for (ActionDeviceDataPointList actionDeviceDataPointList : actionDeviceDataPointLists) {
                    Log.i(TAG, "onSuccess: " + actionDeviceDataPointList.getDataPoints().size());
                    for (ActionDeviceDataPointDetail actionDeviceDataPointDetail : actionDeviceDataPointList.getDataPoints()) {
                        // Overwritten on each entry, so only the last one survives.
                        dp_id = actionDeviceDataPointDetail.getDpId();
                        Log.i(TAG, "onSuccess: ActionDeviceDataPointList dp-id " + actionDeviceDataPointDetail.getDpId());
                        Log.i(TAG, "onSuccess:ActionDeviceDataPointList dp-name " + actionDeviceDataPointDetail.getDpName());
                    }
                    Log.i(TAG, "onSuccess:ActionDeviceDataPointList id " + actionDeviceDataPointList.getId());
                    Log.i(TAG, "onSuccess:ActionDeviceDataPointList fun type " + actionDeviceDataPointList.getFunctionType());
                    Log.i(TAG, "onSuccess:ActionDeviceDataPointList prod_id " + actionDeviceDataPointList.getProductId());
                }
            }

            // The error code and message passed in are not logged.
            @Override
            public void onError(String s, String s1) {
                Log.i(TAG, "onError: ");
            }
        });

    }

    /**
     * Converts a JSON array to a String array of the same length. A null array gives null, and
     * each element is turned into text by optString. For example, ["power", 5] gives {"power",
     * "5"}, and an empty array gives a zero-length array.
     */
    public static String[] getStringArray(JSONArray array) {

        // Stores the array of string elements
        String[] arr = null;

        // Check if array is not null
        if (array != null) {

            // Stores the size of the array
            int size = array.length();

            // Stores the string elements of the
            // given array
            arr = new String[size];

            // Iterate the given array
            for (int i = 0; i < size; i += 1) {

                // String value at index i
                arr[i] = array.optString(i);
            }
        }

        // Return the array of string elements
        return arr;
    }

    /**
     * Toolbar up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens the dropdown of the tapped field; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.floor_number) {
            floor.showDropDown();
        } else if (v.getId() == R.id.room_name) {
            room.showDropDown();
        }
    }

    /**
     * Receives the endpoints configured in a control dialog, adds them to scene_list, and returns
     * the whole list to the caller before closing. The position argument is not used.
     */
    @Override
    public void someEvent(ArrayList<Endpoints> selected_devices, int position) {
        for (Endpoints d : selected_devices) {
            Log.i(TAG, "someEvent: " + d.getName());
        }
        // Adds without removing duplicates, so a device delivered twice appears twice.
        scene_list.addAll(selected_devices);
        Intent resultIntent = new Intent();
        // The list goes out under "RETURN_List", so each Endpoints element must be serializable
        // for the extra to be written.
        resultIntent.putExtra("RETURN_List", scene_list);
        // Result code 123 is the value the caller must check for, not RESULT_OK.
        setResult(123, resultIntent);
        // Closes the picker at once, so each visit returns one batch of selections.
        this.finish();
    }
}
