/*
 * Lets the user pick a floor, then a room, then a device at one location, and hands the chosen
 * device on to a control screen. Each choice list is built from the JSON string held by
 * ReadGlobalVariable. onCreate reads the location and mode codes from the launching Intent, fills
 * the floor drop-down, and installs listeners that chain floor, then rooms, then endpoints. The
 * appliances list is shared between the room listener and the device-list listener, so a list
 * position indexes the same Endpoints in both. With action 22 a tap opens a full-screen appliance
 * or sensor-event activity, while with reaction 32 it opens a bottom-sheet fragment. someEvent,
 * the onSomeEventListener callback, returns the endpoints it receives to the caller as the
 * activity result.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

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
import com.privelor.auramaster.newModel.Schedule;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.AcActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.CurtainActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.FanActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.LampActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.RGBWActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.TvActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so taps on the two drop-down fields open their lists, and
 * onSomeEventListener so selected endpoints can be passed back through someEvent.
 */
public class SenseDevicesTypeActivity extends AppCompatActivity implements View.OnClickListener, onSomeEventListener {

    /**
     * Log tag used only by someEvent; the rest of the class logs under the literal "TAG".
     */
    private static final String TAG = "SenseDevicesTypeActivity";
    /**
     * Adapter for the device list, replaced on every room selection; clearing the old one first
     * empties the names list it was built on.
     */
    ArrayAdapter<String> arrayAdapter3;
    /**
     * Room drop-down adapter built over room_name_list; null until the first floor is picked,
     * which the floor listener checks before clearing it.
     */
    private ArrayAdapter<String> arrayAdapter1;
    /**
     * action and reaction come from the launching Intent (defaults 0 and 1) and decide which
     * device-list click behaviour is installed; flr holds the last floor number added to the floor
     * list.
     */
    private int action, reaction, flr;
    /**
     * When action is 22, chooses between appliance control screens (11) and sensor event selection
     * (12); any other value makes device taps do nothing in that mode.
     */
    private int sense_type;
    /**
     * Floor drop-down adapter, assigned only when the global JSON string is non-null.
     */
    private ArrayAdapter<String> arrayAdapter;
    private String location_name;
    private LinearLayout linearLayout, linearLayout1, linearLayout2;
    private AutoCompleteTextView floor;
    private AutoCompleteTextView room;
    private ListView listView;
    /**
     * Floors array of the last location entry whose name matched location_name.
     */
    private JSONArray jsonArray;
    /**
     * floor_data is the floor label picked from the drop-down and is matched case-insensitively
     * against each floor's floorname string when rooms and devices are looked up; data is the
     * field text after the pick and is only logged.
     */
    private String data, floor_data;
    /**
     * Endpoints received through someEvent; final and never cleared, so it keeps whatever earlier
     * calls added.
     */
    private final ArrayList<Endpoints> scene_list = new ArrayList<>();
    /**
     * Floor labels in ascending numeric order, shown by the floor drop-down.
     */
    private ArrayList<String> floors_list = new ArrayList<>();
    /**
     * Room names of the chosen floor; arrayAdapter1.clear() empties it before each new floor's
     * rooms are appended.
     */
    private ArrayList<String> room_name_list = new ArrayList<>();
    /**
     * Loop counters of the floor listener's scan, kept as fields rather than locals.
     */
    int userIndex, floorIndex;
    /**
     * Event groups of the tapped sensor, rebuilt on each tap and sent to SelectSensorEvents.
     */
    ArrayList<Schedule> scheduleList = new ArrayList<>();
    /**
     * Endpoints of the chosen room, in the same order as the names in the device list, so a list
     * position picks the matching Endpoints here.
     */
    private ArrayList<Endpoints> appliances = new ArrayList<>();
    /**
     * Events object of the last sensor endpoint parsed; passed into that endpoint's Endpoints.
     */
    private JSONObject events;
    /**
     * Floors whose floorname reads as an integer of zero or more, sorted by that number.
     */
    List<JSONObject> jsonValues;
    /**
     * Current key while iterating a sensor's events object.
     */
    private String key;
    /**
     * Sets up the screen in one pass: toolbar, view lookups, Intent extras, the floor list, then
     * three listeners. The listeners run later, on user picks, so each re-parses the global JSON
     * string instead of reusing the parse done here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sense_devices_type);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Create Sense");
        }

        floor = findViewById(R.id.floor_number);
        room=findViewById(R.id.room_name);
        listView=findViewById(R.id.devices_list);
        linearLayout=findViewById(R.id.room_layout);
        linearLayout1=findViewById(R.id.devices_list_layout);
        // Tapping either field opens its drop-down through onClick, so the lists can be browsed
        // without typing.
        floor.setOnClickListener(this);
        room.setOnClickListener(this);
        Intent intent = getIntent();
        location_name = intent.getStringExtra("location_name");
        action = intent.getIntExtra("action",0);
        // reaction defaults to 1, not 32, so a caller must pass 32 explicitly to get the
        // bottom-sheet controls below.
        reaction = intent.getIntExtra("reaction",1);
        sense_type = intent.getIntExtra("sense_type",0);

        Log.i("TAG", "onCreate:sense_type "+sense_type);


        // Expected to hold a username array whose entries carry location and data.floors; when the
        // string is null, the floor adapter is never created.
        String globalvar = ReadGlobalVariable.getInstance().getGlobalVar1();

        if (globalvar != null) {
            try {
                JSONObject jsonObject = new JSONObject(globalvar);
                // Every entry whose location matches, ignoring case, contributes its floors; a
                // later match replaces jsonArray and jsonValues but adds further labels to
                // floors_list.
                for (int i = 0; i < jsonObject.getJSONArray("username").length(); i++) {
                    String loc = (jsonObject.getJSONArray("username").getJSONObject(i).getString("location"));
                    Log.i("TAG", "Check_location: " + loc);
                    if (loc.equalsIgnoreCase(location_name)) {
                        jsonArray = jsonObject.getJSONArray("username")
                                .getJSONObject(i).getJSONObject("data").getJSONArray("floors");

                            // keep only floors with a numeric, non-negative floor name
                            jsonValues = new ArrayList<>();
                            // getInt accepts numbers and numeric strings; a floor such as "G"
                            // throws, is caught, and is left out, as are negative floors. For
                            // floors named 2, 0, -1 and G, jsonValues ends up holding 2 and 0.
                            for (int l=0;l<jsonArray.length();l++){
                                try{
                                    if(jsonArray.getJSONObject(l).getInt("floorname")>=0){
                                        jsonValues.add(jsonArray.getJSONObject(l));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Runs once per floor in the full array, which can be longer than
                            // jsonValues; each pass sorts jsonValues again and adds the j-th
                            // sorted floor.
                            for (int j=0; j<jsonArray.length();j++){


                                try {
                                    // Ascending by floor number; if a floorname can't be read, the
                                    // pair compares as equal.
                                    jsonValues.sort(new Comparator<JSONObject>() {
                                        @Override
                                        public int compare(JSONObject o1, JSONObject o2) {
                                            int result = 0;
                                            try {
                                                result = Integer.compare(o1.getInt("floorname"), o2.getInt("floorname"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return result;
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Indexes past the filtered list throw IndexOutOfBoundsException,
                                // caught below, so only valid indexes add labels. In the example,
                                // j=0 adds "0", j=1 adds "2", and j=2 and j=3 add nothing.
                                try{
                                    if(jsonValues.size()>0) {
                                     flr =  (jsonValues.get(j).getInt("floorname"));
                                    // The label is rebuilt from the integer, so it is the number's
                                    // plain decimal form.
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
            // Built after the whole parse so the drop-down shows the final list; requestFocus puts
            // the cursor in the floor field.
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, floors_list);
            floor.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
            floor.requestFocus();
        }
        // Picking a floor resets the room list, collects the room names of that floor at the
        // current location, and reveals the room section.
        floor.setOnItemClickListener((parent, view, position, id) -> {


            Log.i("TAG", "onCreate: item clicked");
            // Taken from the adapter by position, so it is the label exactly as listed.
            floor_data = arrayAdapter.getItem(position);

            // ArrayAdapter works on the list it was given, so clearing it also empties
            // room_name_list; without this, rooms from earlier floor picks would stay in the list.
            if (arrayAdapter1 != null) {
                arrayAdapter1.clear();
            }
            data = floor.getText().toString();
            Log.i("TAG", "data: " + data);
            Log.i("TAG", "floor_data: " + floor_data);
            // The room section appears only once a floor is chosen; the device section waits for a
            // room.
            linearLayout.setVisibility(View.VISIBLE);
            room.requestFocus();

            String globalvar1 = ReadGlobalVariable.getInstance().getGlobalVar1();

            if (globalvar1 != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(globalvar1);
                    for (userIndex = 0; userIndex < jsonObject1.getJSONArray("username").length(); userIndex++) {

                        String locat = (jsonObject1.getJSONArray("username").getJSONObject(userIndex).getString("location"));
                        Log.i("TAG", "onCreate: "+locat);
                        if (locat.equalsIgnoreCase(location_name)) {
                            for (floorIndex = 0; floorIndex < jsonObject1.getJSONArray("username").getJSONObject(userIndex).getJSONObject("data").getJSONArray("floors").length(); floorIndex++) {
                                String floorname = jsonObject1.getJSONArray("username").getJSONObject(userIndex).getJSONObject("data").getJSONArray("floors").getJSONObject(floorIndex).getString("floorname");

                                Log.i("TAG", "onCreate: "+floorname);

                                // floorname is compared as a string with the chosen label, so a
                                // room list is filled only when the stored name has the same text
                                // as the listed number.
                                if ( floorname.equalsIgnoreCase(
                                        floor_data)) {
                                    for (int rooms = 0; rooms < jsonObject1.getJSONArray("username").getJSONObject(userIndex).getJSONObject("data").getJSONArray("floors").getJSONObject(floorIndex).getJSONArray("rooms").length(); rooms++) {
                                        String room_name = jsonObject1.getJSONArray("username").getJSONObject(userIndex).getJSONObject("data").getJSONArray("floors").getJSONObject(floorIndex).getJSONArray("rooms").getJSONObject(rooms).getString("roomname");
                                        room_name_list.add(room_name);

                                    }


                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is built over the refilled list on every floor pick.
                arrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, room_name_list);
                room.setAdapter(arrayAdapter1);





            }

        });

        // Picking a room rebuilds appliances from that room's endpoints and lists their names. The
        // search is narrowed by floor_data from the floor listener; while it is still null, no
        // floor matches and the list stays empty.
        room.setOnItemClickListener((parent, view, position, rowId) -> {
            String room_name = arrayAdapter1.getItem(position);
            Log.i("TAG", "Room: " + room_name);
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout1.requestFocus();

            String globalvar1 = ReadGlobalVariable.getInstance().getGlobalVar1();
            List<String> rooms_list = new ArrayList<>();
            // Cleared first so only the selected room's endpoints remain and positions line up
            // with the new list.
            appliances.clear();

            if (globalvar1 != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(globalvar1);
                    for (int i = 0; i < jsonObject1.getJSONArray("username").length(); i++) {
                        if (jsonObject1.getJSONArray("username").getJSONObject(i).getString("location").equalsIgnoreCase(location_name)) {
                            for (int j =0;j<jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length();j++){
                                if (jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getString(
                                        "floorname").equalsIgnoreCase(floor_data) ){

                                   for (int m=0;m<jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").length();m++){
                                       String floor_name = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getString(
                                               "roomname");
                                       Log.i("TAG", "room_name: "+floor_name);
                                    if (floor_name.equalsIgnoreCase(room_name)){
                                        // Each endpoint must carry id, roomname, manufacturer,
                                        // floor, master, model, name, type, permissions, owner,
                                        // capabilities, macid, devicename and controller_id. A
                                        // missing one throws JSONException, which ends the whole
                                        // scan at the outer catch and keeps only endpoints added
                                        // before it.
                                        for (int k = 0; k < jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").length(); k++) {
                                            String id = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("id");
                                            String uid = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("id");
                                            String room_name1 = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("roomname");
                                            String manu = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("manufacturer");
                                            int floor = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getInt("floor");
                                            String master = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("master");
                                            String model = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("model");
                                            String name = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("name");
                                            String type = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("type");
                                            int perm = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getInt("permissions");
                                            String owner = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("owner");
                                            JSONArray capabilities = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getJSONArray("capabilities");
                                            // The light branches later search this array for
                                            // "power" and "rgbw".
                                            String[] cap = getStringArray(capabilities);

                                            String macid = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("macid");
                                            String devicename = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("devicename");
                                            String controller_id = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("controller_id");
                                            // The Endpoints form is chosen by the first match in
                                            // this order: a functions array, then a url, then one
                                            // of five sensor types with its properties.events
                                            // object; anything else uses the form without
                                            // permissions. A sensor type that also has functions
                                            // is therefore built in the functions form.
                                            if (jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).has("functions")) {
                                                JSONArray functions = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getJSONArray("functions");
                                                Log.i("TAG", "run: has functions" + functions.opt(4));
                                                appliances.add(new Endpoints(id, uid, name, floor, room_name1, manu, model, type, owner, perm, master, cap, macid, devicename, functions, controller_id));
                                            } else if (jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).has("url")) {
                                                String url = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getString("url");
                                                appliances.add(new Endpoints(id, uid, name, floor, room_name1, manu, model, type, owner, perm, master, cap, macid, devicename, url, controller_id));
                                            } else if ((type.equalsIgnoreCase("Temperature Sensor") || type.equalsIgnoreCase("Motion Sensor") || type.equalsIgnoreCase("Door/Window Sensor") || type.equalsIgnoreCase("Smoke Sensor") || type.equalsIgnoreCase("Lux Sensor"))) {
                                                // Sensors reaching this branch must have
                                                // properties.events, or the JSONException ends the
                                                // scan.
                                                events = jsonObject1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(k).getJSONObject("properties").getJSONObject("events");
                                                Log.i("TAG", "onCreate: sensor present");
                                                appliances.add(new Endpoints(id, uid, name, floor, room_name1, manu, model, type, owner, perm, master, cap, macid, devicename, events, controller_id));
                                            } else {
                                                Log.i("TAG", "onCreate: no functions ");
                                                appliances.add(new Endpoints(id, uid, name, floor, room_name1, manu, model, type, owner, master, cap, macid, devicename, controller_id));
                                            }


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
                rooms_list.clear();



                // Clearing the previous adapter empties the previous selection's names list;
                // rooms_list itself is new for each tap.
                if (arrayAdapter3 != null) {
                    arrayAdapter3.clear();
                }

                Log.i("TAG", "onCreate: " + rooms_list);
                // Names are added in appliances order, which the device-list listeners rely on to
                // map a position back to an Endpoints.
                for (Endpoints appliance : appliances) {
                    rooms_list.add(appliance.getName());

                }
                Log.i("TAG", "onCreate: count "+rooms_list.size());
                // Built with the application context and the setting_lv_child row layout.
                arrayAdapter3 = new ArrayAdapter<>(getApplicationContext(),R.layout.setting_lv_child, rooms_list);
                listView.setAdapter(arrayAdapter3);
                arrayAdapter3.notifyDataSetChanged();

            }
        });
         // Only one device-list behaviour is installed: action 22 takes precedence over reaction
         // 32, and with neither, taps on the list do nothing.
         if (action==22) {
        listView.setOnItemClickListener((parent, view, position, rowId) -> {
          // sense_type 11 opens an appliance's full control screen. Each intent passes the
          // Endpoints as "id" and the list position, plus an mParm2 mode that depends on type:
          // "sense range" for switch, lamp, RGBW and fan, "scene addition" for curtain and ac, and
          // "sense_add_action" for tv.
          if (sense_type==11){
            Log.i("TAG", "onCreate: action and power appliance");
              // A Switch_scene endpoint starts LampActivity once for every capability equal to
              // "power", ignoring case; with no such capability nothing opens. Types not listed
              // below also open nothing.
              if (appliances.get(position).getType().equalsIgnoreCase("Switch_scene")) {
                  for (String capability : appliances.get(position).getCapabilities()) {
                      if (capability.equalsIgnoreCase("power")) {
                          Intent intent_lamp = new Intent(this, LampActivity.class);
                          intent_lamp.putExtra("id", appliances.get(position));
                          intent_lamp.putExtra("mParm2","sense range");
                          intent_lamp.putExtra("position",position);
                          startActivity(intent_lamp);
                      }
                  }
              }else if (appliances.get(position).getType().equalsIgnoreCase("light")) {
                  // Collects capability names as map keys; the outer loop repeats the same puts,
                  // and the map holds each name once. The rgbw lookup is case-sensitive, so a
                  // capability spelled "RGBW" falls through to LampActivity.
                  HashMap<String,String> key = new HashMap<>();
                  for (int i=0; i<appliances.get(position).getCapabilities().length; i++) {
                  for (String capability : appliances.get(position).getCapabilities()){
                      key.put(capability,"");
                  }
              }
                  if (key.containsKey("rgbw")){
                      Log.i("TAG", "onCreate:rgbw ");
                      Intent intent_rgb = new Intent(this, RGBWActivity.class);
                      intent_rgb.putExtra("id", appliances.get(position));
                      intent_rgb.putExtra("mParm2","sense range");
                      intent_rgb.putExtra("position",position);
                      startActivity(intent_rgb);
                  }else {
                      Log.i("TAG", "onCreate: light");
                      Intent intent_lamp = new Intent(this, LampActivity.class);
                      intent_lamp.putExtra("id", appliances.get(position));
                      intent_lamp.putExtra("mParm2","sense range");
                      intent_lamp.putExtra("position",position);
                      startActivity(intent_lamp);
                  }

              }else if (appliances.get(position).getType().equalsIgnoreCase("fan")) {
                  Intent intent_fan = new Intent(this, FanActivity.class);
                  intent_fan.putExtra("id", appliances.get(position));
                  intent_fan.putExtra("mParm2","sense range");
                  intent_fan.putExtra("position",position);
                  startActivity(intent_fan);
              } else if (appliances.get(position).getType().equalsIgnoreCase("curtain")) {
                  Log.i("TAG", "onCreate: "+appliances.get(position).getType());
                  Intent intent_curtain = new Intent(this, CurtainActivity.class);
                  intent_curtain.putExtra("id", appliances.get(position));
                  intent_curtain.putExtra("mParm2","scene addition");
                  intent_curtain.putExtra("position",position);
                  startActivity(intent_curtain);
              } else if (appliances.get(position).getType().equalsIgnoreCase("ac")) {
                  Intent intent_ac = new Intent(this, AcActivity.class);
                  intent_ac.putExtra("id", appliances.get(position));
                  intent_ac.putExtra("mParm2","scene addition");
                  intent_ac.putExtra("position",position);
                  startActivity(intent_ac);
              } else if (appliances.get(position).getType().equalsIgnoreCase("tv")) {
                  Intent intent_tv = new Intent(this, TvActivity.class);
                  intent_tv.putExtra("id", appliances.get(position));
                  intent_tv.putExtra("type", "sense");
                  intent_tv.putExtra("mParm2","sense_add_action");
                  intent_tv.putExtra("position",position);
                  startActivity(intent_tv);
              }
          }else if (sense_type==12){
              // sense_type 12 turns a sensor's events object into Schedule groups and opens
              // SelectSensorEvents; endpoints of other types do nothing here.
              Log.i("TAG", "onCreate: action and sensor appliance");
              try {
                  String id = appliances.get(position).getId();
                  String type = appliances.get(position).getType();
                  if ((type.equalsIgnoreCase("Temperature Sensor")||type.equalsIgnoreCase("Motion Sensor")||type.equalsIgnoreCase(
                          "Door/Window Sensor")||type.equalsIgnoreCase("Smoke Sensor")||type.equalsIgnoreCase(
                                  "Lux Sensor"))) {
                      Log.i("TAG", "id: " + type);
                      JSONObject json = appliances.get(position).getEvents();
                      scheduleList.clear();
                      // Each key whose value is an array becomes one Schedule holding the key, its
                      // values as strings and the endpoint id; other values are skipped. For
                      // events {"motion":["detected","clear"],"battery":80}, a single Schedule for
                      // motion with two values is made.
                      Iterator<String> iterator = json.keys();
                      while (iterator.hasNext()) {
                          key = iterator.next();
                          Log.i("TAG", "onCreate: " + key);
                          if (json.get(key) instanceof JSONArray) {
                              JSONArray temp = json.getJSONArray(key);
                              List<String> events_list = new ArrayList<>();
                              for (int i = 0; i < temp.length(); i++) {
                                  events_list.add(temp.getString(i));
                              }
                              Log.i("TAG", "onCreate: events_list " + events_list.toString());
                              Log.i("TAG", "onCreate: " + temp.toString());
                              scheduleList.add(new Schedule(key, events_list, id));

                          } else {
                              Log.i("TAG", "onCreate:errr ");
                          }
                      }


                      Intent intent_sensor = new Intent(this, SelectSensorEvents.class);
                      // The list is sent even when empty; only the log line below checks for
                      // entries.
                      intent_sensor.putExtra("events", scheduleList);
                      intent_sensor.putExtra("type",type);
                      if (!scheduleList.isEmpty()) {
                          Log.i("TAG", "onCreate: size" + scheduleList.get(0).getEvent_value());
                      }
                      startActivity(intent_sensor);


                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          } });
         }
         else if (reaction==32) {
             // reaction 32 shows a bottom-sheet control for the tapped device in "scene addition"
             // mode, so the user stays on this screen. TV is the only type that opens a full
             // activity, flagged with reaction true and mode "sense_add_reaction".
             listView.setOnItemClickListener((parent, view, position, id) -> {
                 Log.i("TAG", "onCreate: reaction");
                 // As in the action branch, a Switch_scene endpoint shows one lamp sheet for every
                 // "power" capability.
                 if (appliances.get(position).getType().equalsIgnoreCase("Switch_scene")) {
                     for (String capability : appliances.get(position).getCapabilities()) {
                         if (capability.equalsIgnoreCase("power")) {
                             LampBottomFragment dialog1 = LampBottomFragment.newInstance((appliances.get(position)), "scene addition", position);
                             dialog1.show(getSupportFragmentManager(), "LampFragment");
                         }
                     }
                 }else if (appliances.get(position).getType().equalsIgnoreCase("light")) {
                     // Same case-sensitive rgbw check as above, choosing between the RGB and lamp
                     // sheets.
                     HashMap<String,String> key = new HashMap<>();
                     for (int i=0; i<appliances.get(position).getCapabilities().length; i++) {
                         for (String capability : appliances.get(position).getCapabilities()){
                             key.put(capability,"");
                         }
                     }
                     if (key.containsKey("rgbw")){
                         RGBBottomFragment dialog = RGBBottomFragment.newInstance((appliances.get(position)), "scene addition", position);
                         dialog.show(getSupportFragmentManager(), "RGBFragment");

                     }else {
                         LampBottomFragment dialog1 = LampBottomFragment.newInstance((appliances.get(position)), "scene addition", position);
                         dialog1.show(getSupportFragmentManager(), "LampFragment");
                     }

                 }else if (appliances.get(position).getType().equalsIgnoreCase("fan")) {
                     FancontrolFragment dialog = FancontrolFragment.newInstance((appliances.get(position)), "scene addition", position);
                     dialog.show(getSupportFragmentManager(), "FanFragment");
                 } else if (appliances.get(position).getType().equalsIgnoreCase("curtain")) {
                     Log.i("TAG", "onCreate: "+appliances.get(position).getType());
                     CurtainBottomFragment dialog = CurtainBottomFragment.newInstance((appliances.get(position)), "scene addition", position);
                     dialog.show(getSupportFragmentManager(), "CurtainFragment");
                 } else if (appliances.get(position).getType().equalsIgnoreCase("ac")) {
                     AcBottomFragment dialog = AcBottomFragment.newInstance((appliances.get(position)), "scene addition", position);
                     dialog.show(getSupportFragmentManager(), "AcFragment");
                 } else if (appliances.get(position).getType().equalsIgnoreCase("tv")) {
                     Intent intent_tv = new Intent(this, TvActivity.class);
                     intent_tv.putExtra("id", appliances.get(position));
                     intent_tv.putExtra("reaction",true);
                     intent_tv.putExtra("type", "sense");
                     intent_tv.putExtra("mParm2","sense_add_reaction");
                     intent_tv.putExtra("position",position);
                     startActivity(intent_tv);
                 }

             });
         }

    }

    /**
     * Converts a JSON array to a String array of the same length, using optString so each element
     * becomes its string form. A null array gives null, not an empty array. For ["power","rgbw"]
     * it returns {"power","rgbw"}.
     */
    public static String[] getStringArray(JSONArray jsonArray) {
        String[] stringArray = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            stringArray = new String[length];
            for (int i = 0; i < length; ++i) {
                stringArray[i] = jsonArray.optString(i);
            }
        }
        return stringArray;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        // Opens the drop-down of whichever field was tapped; other views are ignored.
        if (v.getId()==R.id.floor_number) {
            floor.showDropDown();
        }else if (v.getId()==R.id.room_name) {
            room.showDropDown();
        }
    }

    /**
     * Appends the given endpoints to scene_list, returns the whole list to the caller under
     * RETURN_List with result code 1234, then closes this screen, so the caller must check for
     * 1234 to read the list.
     */
    @Override
    public void someEvent(ArrayList<Endpoints> endpoints, int position) {
        for (Endpoints endpoint:endpoints){
            Log.i(TAG, "someEvent:  name "+endpoint.getName());
        }
        // Added before the intent is built, so the result includes endpoints from any earlier call
        // as well as this one.
        scene_list.addAll(endpoints);

        Intent intent = new Intent();




        intent.putExtra("RETURN_List", scene_list);
        setResult(1234, intent);
        finish();
    }
}
