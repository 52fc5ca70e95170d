/*
 * Walks the user through choosing a scene type, a location, a floor and a room for a local scene,
 * and then a scene name, and finally opens SceneSummaryActivity with those choices as extras.
 * Locations, floors and rooms all come from the JSON string held by ReadGlobalVariable. The
 * location list is parsed in onCreate, and the floor and room lists are parsed inside the
 * item-click callbacks. The choices cascade: a location fills the floor list, a floor fills the
 * room list, and a room reveals the scene-name section (for a global scene, the location does).
 * Each choice is stored in a field that onClick reads when Next is pressed, and onClick checks
 * scene.json for an id built from location and name and asks before replacing it.
 */
package com.privelor.auramaster.ui.Activity.Scene;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.supporting.ReadWrite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for several fields, but the type, floor and room fields
 * later get their own listeners, so onClick only acts for the location, scene-name and Next views.
 */
public class AddScene extends AppCompatActivity implements View.OnClickListener {
 private LinearLayout linearLayout,floor_layout,sceneTypeLayout,roomname_layout,locationLayout;
 AutoCompleteTextView scene_name,location_name,sceneType,floor,roomname;
 Button next;
 /**
  * Entries of the type picker; the code compares the chosen entry case-insensitively with "local"
  * and "global" to choose which fields to show and which extras to send.
  */
 String[]scene_type={"Local","Global"};
    /**
     * Suggested names for the scene-name field; the field stays editable, so any typed name is
     * accepted too.
     */
    private static final String[] scenes = {"Good Morning", "Good Afternoon", "Good Evening", "Good Night", "Movie Time"};
    ArrayAdapter<String> arrayAdapter,arrayAdapter1,arrayAdapter3,arrayAdapter4,scene_type_adapter;
    ReadWrite readWrite;
    /**
     * selected_scene_type is null until an item is picked in the type list, and room_ holds the
     * room picked for a local scene.
     */
    String selected_scene_type,room_;
    private String scene_json;
    private String scene_file="scene.json";
    /**
     * floor_data and location_data hold the items picked from the floor and location lists and are
     * the values sent as extras; data is the floor field's text, which is only logged.
     */
    private String data, floor_data,location_data;
    private JSONArray jsonArray;
    /**
     * Floor number of the entry most recently copied into floors_list.
     */
    private int flr;
    /**
     * Backs the floor adapter; it is cleared each time a location is picked for a local scene.
     */
    private ArrayList<String> floors_list=new ArrayList<>();
    /**
     * Floors of the chosen location with a non-negative numeric floorname, sorted by that number
     * before they are copied into floors_list.
     */
    List<JSONObject> jsonValues;
     /**
      * Location names in the order they appear in the global JSON's username array; it backs the
      * location adapter.
      */
     ArrayList<String> device_list=new ArrayList<>();
    /**
     * Backs the room adapter. Because an ArrayAdapter built from a list edits that list, clearing
     * the previous room adapter empties this list before the next floor's rooms are added.
     */
    private ArrayList<String> room_name_list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Add Scene");
        }
        sceneTypeLayout=findViewById(R.id.scene_type_layout);
        locationLayout=findViewById(R.id.device_name_layout);
        sceneType=findViewById(R.id.scene_type_spinner);
        floor_layout=findViewById(R.id.scene_floor_layout);
        roomname_layout=findViewById(R.id.scene_room_layout);
        linearLayout=findViewById(R.id.scene_layout);
        location_name=findViewById(R.id.select_device);
        scene_name=findViewById(R.id.auto_scene_name);
        next=findViewById(R.id.next);
        floor=findViewById(R.id.scene_floor_number);
        roomname=findViewById(R.id.scene_room_name);

        floor.setOnClickListener(this);
        roomname.setOnClickListener(this);
        next.setOnClickListener(this);
        location_name.setOnClickListener(this);
        scene_name.setOnClickListener(this);
        scene_name.setEnabled(true);
        scene_name.setFocusableInTouchMode(true);
        // The instance is unused by the code shown, since scene.json is read through the static
        // ReadWrite.read.
        readWrite=new ReadWrite();
        sceneType.setOnClickListener(this);
        scene_type_adapter=new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1,scene_type);
        sceneType.setAdapter(scene_type_adapter);
        // With touch focus off, the type field behaves as a pick-only list and cannot be typed
        // into.
        sceneType.setFocusableInTouchMode(false);
        sceneType.requestFocus();

        // Replaces the activity-wide listener set above, so a tap on the type field only opens its
        // list.
        sceneType.setOnClickListener(view -> sceneType.showDropDown());

        // A global scene has no floor or room, so those sections are hidden; the location section
        // is shown for either type.
        sceneType.setOnItemClickListener((parent, view, position, id) -> {
            selected_scene_type=scene_type_adapter.getItem(position);

                if(selected_scene_type.equalsIgnoreCase("global")) {
                    floor_layout.setVisibility(View.GONE);
                    roomname_layout.setVisibility(View.GONE);

                }
                locationLayout.setVisibility(View.VISIBLE);


        });
        // Parsed once here for the location list; the same string is captured by the location
        // callback. When it is null no adapter is set, so the location field offers no items.
        String  globalVar1 = ReadGlobalVariable.getInstance().getGlobalVar1();
        if(globalVar1!=null){
            JSONObject jsonObject1;
            JSONObject arrayCell1;
            String Check_location;

            try {
                // Expects an object whose username array holds entries with a location string; any
                // missing key throws and skips the whole list.
                jsonObject1 = new JSONObject(globalVar1);
                int length = jsonObject1.getJSONArray("username").length();
                for (int i = 0; i < length; i++) {
                    arrayCell1 = jsonObject1.getJSONArray("username").getJSONObject(i);
                    Check_location = arrayCell1.getString("location");
                    Log.i("TAG", "run: "+Check_location);
                   device_list.add(Check_location);

                }
                arrayAdapter=new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1,device_list);
                location_name.setAdapter(arrayAdapter);
                location_name.requestFocus();
                // Focus is requested first and touch focus then turned off, so the field keeps
                // acting as a picker rather than a text box.
                location_name.setFocusableInTouchMode(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For a local scene this builds the floor list of the picked location and wires the floor
        // and room pickers; for a global scene it only reveals the scene-name section.
        location_name.setOnItemClickListener((parent, view, position, id) -> {
            location_data=arrayAdapter.getItem(position);
            if(selected_scene_type.equalsIgnoreCase("local")) {
                JSONObject jsonObject;
                JSONObject arrayCell;
                String Check_location;
                // Clearing the floor list first means picking another location replaces the floors
                // rather than adding to them.
                floors_list.clear();
                try {
                    jsonObject = new JSONObject(globalVar1);
                    int length = jsonObject.getJSONArray("username").length();
                    for (int i = 0; i < length; i++) {
                        arrayCell = jsonObject.getJSONArray("username").getJSONObject(i);
                        Check_location = arrayCell.getString("location");
                        Log.i("TAG", "Check_location: " + Check_location);

                        // Location names match case-insensitively; if two entries match, the
                        // floors of both end up in floors_list.
                        if (Check_location.equalsIgnoreCase(location_data)) {
                            jsonArray = jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors");
                             jsonValues=new ArrayList<>();
                           // Floors whose floorname is negative are dropped, and a floorname that
                           // is not an int throws, is logged and skips only that entry.
                           for (int k=0;k<jsonArray.length();k++){
                               try
                               { if(jsonArray.getJSONObject(k).getInt("floorname")>=0){
                                   jsonValues.add(jsonArray.getJSONObject(k));
                               }

                               }catch (Exception ex)
                               { ex.printStackTrace(); }
                           }


                             //sort floor numbers in sequence
                            for (int j = 0; j < jsonArray.length(); j++) {
                              try
                              { jsonValues.sort(new Comparator<JSONObject>() {
                                   @Override
                                   public int compare(JSONObject a, JSONObject b) {
                                       try {
                                           // Compares numerically, so floor 10 sorts after floor
                                           // 9. A missing floorname makes the pair compare as
                                           // equal.
                                           return Integer.compare(a.getInt("floorname"), b.getInt("floorname"));
                                       }
                                       catch (JSONException e) {
                                           e.printStackTrace();
                                           return 0;
                                       }

                                   }
                               });
                              }catch (Exception ex)
                              {
                                  ex.printStackTrace();
                              }
                                try {
                                    if(jsonValues.size()>0){
                                    flr = jsonValues.get(j).getInt("floorname");
                                    floors_list.add(String.valueOf(flr));}
                                }catch (IndexOutOfBoundsException e){
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is built for each location pick so the floor list shows the
                // refreshed floors_list.
                arrayAdapter3 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, floors_list);
                floor.setAdapter(arrayAdapter3);
                arrayAdapter3.notifyDataSetChanged();
                floor.requestFocus();
                floor_layout.setVisibility(View.VISIBLE);
                // Replaces the activity-wide click listener on the floor field; the isPopupShowing
                // check keeps a second tap from reopening a list that is already open.
                floor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!floor.isPopupShowing()) {
                            floor.showDropDown();
                        }
                    }
                });

                // Set again on every location pick, so only the latest callback, with the current
                // location_data, handles floor choices.
                floor.setOnItemClickListener((parent1, view2, position2, id2) -> {
                    Log.i("TAG", "onCreate: item clicked");
                    floor_data=arrayAdapter3.getItem(position2);
                    // The adapter is null before the first floor pick. Afterwards, clearing it
                    // empties room_name_list, which backs it, so rooms from an earlier floor do
                    // not pile up.
                    if(arrayAdapter4!=null){
                       arrayAdapter4.clear();
                    }
                    data=floor.getText().toString();
                    Log.i("TAG", "data: "+data);
                    Log.i("TAG", "floor_data: "+floor_data);
                    roomname_layout.setVisibility(View.VISIBLE);
                    roomname.requestFocus();
                    String room_name;
                    JSONObject roomsObject;
                    JSONObject roomsCell;
                    String room_location,floor_number;
                    // Read again at pick time rather than reusing the onCreate copy, so the rooms
                    // come from the current global string.
                    String  globalVar = ReadGlobalVariable.getInstance().getGlobalVar1();
                    if(globalVar!=null){

                        try {
                            roomsObject = new JSONObject(globalVar);
                            int length = roomsObject.getJSONArray("username").length();
                            for (int i = 0; i < length; i++) {
                                roomsCell = roomsObject.getJSONArray("username").getJSONObject(i);
                                room_location = roomsCell.getString("location");
                                Log.i("TAG", "onCreate: "+room_location);
                                if (room_location.equalsIgnoreCase(location_data)) {
                                    int k=roomsObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length();
                                    for(int l=0;l<k;l++) {
                                       floor_number = roomsObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(l).getString("floorname");
                                        Log.i("TAG", "onCreate: "+floor_number);
                                        // Compares the stored floorname as text with the picked
                                        // item, which came from String.valueOf of its int value;
                                        // for example, a stored 2 matches the picked "2".
                                        if(floor_number.equalsIgnoreCase(floor_data)) {
                                            int m=roomsObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(l).getJSONArray("rooms").length();
                                         for(int j=0;j<m;j++) {
                                          // Rooms are added in array order; every room of every
                                          // matching floor entry is collected.
                                          room_name=roomsObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(l).getJSONArray("rooms").getJSONObject(j).getString("roomname");
                                          room_name_list.add(room_name);
                                         }
                                        }

                                    }


                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Built only when the global string is non-null; if it is null, the room
                        // field keeps its previous adapter, which was just cleared.
                        arrayAdapter4 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, room_name_list);
                        roomname.setAdapter(arrayAdapter4);
                    }

                });



                // Same open-once behaviour as the floor field, replacing the activity-wide
                // listener on the room field.
                roomname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!roomname.isPopupShowing()) {
                            roomname.showDropDown();
                        }
                    }
                });

                roomname.setFocusableInTouchMode(true);
                roomname.setEnabled(true);
                roomname.setFocusable(true);

                // Picking a room is the last step of a local scene before its name, so this
                // reveals and enables the scene-name section.
                roomname.setOnItemClickListener((parent4, view2, position2, id2) -> {
                    room_=arrayAdapter4.getItem(position2);
                    Log.i("TAG", "Room: "+room_);
                    linearLayout.setVisibility(View.VISIBLE);
                    scene_name.setFocusableInTouchMode(true);
                    scene_name.setEnabled(true);
                    scene_name.setFocusable(true);


                });

            }else{

                // A global scene needs no floor or room, so the scene-name section opens as soon
                // as a location is picked.
                linearLayout.setVisibility(View.VISIBLE);
                scene_name.setFocusableInTouchMode(true);
                scene_name.setEnabled(true);
                scene_name.setFocusable(true);
            }

        });



        arrayAdapter1=new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1,scenes);
        scene_name.setAdapter(arrayAdapter1);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles taps on the location and scene-name fields by opening their lists, and handles Next
     * by checking the inputs and opening the summary screen.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.select_device){
            location_name.showDropDown();
        }else
        if(v.getId()==R.id.auto_scene_name){
            scene_name.showDropDown();
        }else
        if(v.getId()==R.id.next){
            // A local scene also needs its floor and room: the next screen opens only when these,
            // the location and the scene name are filled.
            if(selected_scene_type.equalsIgnoreCase("local")){

                // These errors are set even when the location or name check below fails, so every
                // empty field of a local scene gets marked in one press.
                if(TextUtils.isEmpty(roomname.getText().toString())) {
                    roomname.setError("Room name field is empty");
                }
               if(TextUtils.isEmpty(floor.getText().toString())) {
                   floor.setError("Floor field is empty");
               }
            }
            // Only the first empty field among location and scene name gets an error, because the
            // else chain stops there.
            if(TextUtils.isEmpty(location_name.getText().toString())) {
                location_name.setError("Location Field is empty");
            }else
            if(TextUtils.isEmpty(scene_name.getText().toString())) {
                scene_name.setError("Scene name field is empty");
            }else if(selected_scene_type.equalsIgnoreCase("local") && (TextUtils.isEmpty(roomname.getText().toString())
                    || TextUtils.isEmpty(floor.getText().toString()))) {
                // their errors are set above
            }else{

           if(selected_scene_type.equalsIgnoreCase("local")){

                // The id uses the name with all whitespace removed and lowercased, while the
                // location text is kept as typed. For example, location "Home" and name " Good
                // Morning " give "sid-Home-goodmorning".
                String sceneName = scene_name.getText().toString().trim().replaceAll("\\s", "").toLowerCase();
                String en_sid = "sid-" + location_name.getText().toString() + "-" + sceneName;
                Log.i("TAG", "onClick: concatinate"+en_sid);
                Log.i("TAG", "onClick:///" + sceneName + "///");
                // When scene.json cannot be read (null), no duplicate check is possible, so the
                // summary screen opens directly.
                scene_json= ReadWrite.read(getApplicationContext(),scene_file);
                if(scene_json!=null){
                  try {

                      JSONObject jsonObject = new JSONObject(scene_json);
                      // Saved scenes are looked up at scenes.scenes.current by their id. If the
                      // root has no scenes object, a JSONException is thrown and only logged, and
                      // nothing opens.
                      if (jsonObject.getJSONObject("scenes").has("scenes")) {
                          // A local scene counts as existing only if the id is present and its
                          // entry has a floor key; an id without a floor does not trigger the
                          // prompt.
                          if (jsonObject.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").has(en_sid) && jsonObject.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").getJSONObject(en_sid).has("floor")) {
                              AlertDialog.Builder builder = new AlertDialog.Builder(AddScene.this, R.style.MyDialogTheme1);
                              builder.setTitle("Add Scene");
                              // The dialog cannot be dismissed by tapping outside it, so the user
                              // must pick Next to continue or Cancel to rename.
                              builder.setMessage("The local scene name entered already exists." + "To edit, please go back to Edit Scene option or press next to replace the existing scene!");
                              builder.setCancelable(false);
                              // Next sends the same extras as the no-duplicate path, so the
                              // summary screen receives the same data whether or not it will
                              // replace an existing scene.
                              builder.setPositiveButton("Next", (dialog, which) -> {
                                  Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                                  intent.putExtra("location", location_data);
                                  intent.putExtra("scene_name", scene_name.getText().toString());
                                  intent.putExtra("sceneType", selected_scene_type);
                                  intent.putExtra("floor", floor_data);
                                  // The className extra tells the summary screen that it was
                                  // opened from this screen.
                                  intent.putExtra("className", "AddScene");
                                  intent.putExtra("roomname",room_);
                                  startActivity(intent);
                              });
                              builder.setNegativeButton("Cancel", (dialog, which) -> {
                                  Toast.makeText(AddScene.this, "Please change the scene name!", Toast.LENGTH_SHORT).show();
                                  dialog.cancel();
                              });

                              AlertDialog alert = builder.create();
                              alert.show();

                          } else {
                              Log.i("TAG", "onClick: !sid.equalsIgnoreCase");
                              Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                              intent.putExtra("location", location_data);
                              intent.putExtra("scene_name", scene_name.getText().toString());
                              intent.putExtra("sceneType", selected_scene_type);
                              intent.putExtra("floor", floor_data);
                              intent.putExtra("roomname",room_);
                              intent.putExtra("className", "AddScene");
                              startActivity(intent);
                          }
                      }else{
                          Log.i("TAG", "onClick: !sid.equalsIgnoreCase");
                          Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                          intent.putExtra("location", location_data);
                          intent.putExtra("scene_name", scene_name.getText().toString());
                          intent.putExtra("sceneType", selected_scene_type);
                          intent.putExtra("floor", floor_data);
                          intent.putExtra("roomname",room_);
                          intent.putExtra("className", "AddScene");
                          startActivity(intent);

                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                }else{
                    Log.i("TAG", "onClick: !sid.equalsIgnoreCase");
                    Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                    intent.putExtra("location", location_data);
                    intent.putExtra("scene_name", scene_name.getText().toString());
                    intent.putExtra("sceneType", selected_scene_type);
                    intent.putExtra("floor", floor_data);
                    intent.putExtra("roomname",room_);
                    intent.putExtra("className", "AddScene");
                    startActivity(intent);

                }

            }else{

                // Same id as for a local scene; for example, location "Office" and name "Movie
                // Time" give "sid-Office-movietime".
                String sceneName = scene_name.getText().toString().trim().replaceAll("\\s", "").toLowerCase();
                String en_sid = "sid-" + location_name.getText().toString() + "-" + sceneName;
                Log.i("TAG", "onClick: concatinate"+en_sid);
                Log.i("TAG", "onClick:///" + sceneName + "///");
                scene_json= ReadWrite.read(getApplicationContext(),scene_file);
                if(scene_json!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(scene_json);
                        if(jsonObject.getJSONObject("scenes").has("scenes")){
                            // A global scene counts as existing whenever its id is present, with
                            // no floor check.
                            if(jsonObject.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").has(en_sid)){
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddScene.this,R.style.MyDialogTheme1);
                                builder.setTitle("Add Scene");
                                builder.setMessage("The scene name entered already exists."+"To edit, please go back to Edit Scene option or press next to replace the existing scene!");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Next", (dialog, which) -> {
                                    // Global scenes send no floor or roomname extras, because
                                    // neither field was filled.
                                    Intent intent=new Intent(AddScene.this,SceneSummaryActivity.class);
                                    intent.putExtra("location",location_data);
                                    intent.putExtra("scene_name",scene_name.getText().toString());
                                    intent.putExtra("sceneType",selected_scene_type);
                                    intent.putExtra("className","AddScene");
                                    startActivity(intent);
                                });
                                builder.setNegativeButton("Cancel", (dialog, which) -> {
                                    Toast.makeText(AddScene.this,"Please change the scene name!",Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                });

                                AlertDialog alert = builder.create();
                                alert.show();

                            }else{
                                Log.i("TAG", "onClick: !sid.equalsIgnoreCase");
                                Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                                intent.putExtra("location", location_data);
                                intent.putExtra("scene_name", scene_name.getText().toString());
                                intent.putExtra("sceneType",selected_scene_type);
                                intent.putExtra("className", "AddScene");
                                startActivity(intent);
                            }
                        }else{
                            Log.i("TAG", "onClick: !sid.equalsIgnoreCase");
                            Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                            intent.putExtra("location", location_data);
                            intent.putExtra("scene_name", scene_name.getText().toString());
                            intent.putExtra("sceneType",selected_scene_type);
                            intent.putExtra("className", "AddScene");
                            startActivity(intent);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.i("TAG", "onClick: !sid.equalsIgnoreCase");
                    Intent intent = new Intent(AddScene.this, SceneSummaryActivity.class);
                    intent.putExtra("location", location_data);
                    intent.putExtra("scene_name", scene_name.getText().toString());
                    intent.putExtra("sceneType",selected_scene_type);
                    intent.putExtra("className", "AddScene");
                    startActivity(intent);

                }
            }
            }
        }

    }
}
