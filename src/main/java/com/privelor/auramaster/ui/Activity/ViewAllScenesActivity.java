/*
 * Shows the endpoints passed in the launching Intent as a two-column grid and opens a control
 * sheet for a tapped tile. It also keeps a static favourites store, saved as JSON in a file named
 * favJson inside a FavJson folder. onCreate turns each endpoint whose type it knows into a
 * ViewAllData tile, and itemviewOnClick maps a tapped tile back to its endpoint and picks a
 * bottom-sheet fragment by type. addtoJsonfile and removeFromJsonFile edit entries keyed by
 * endpoint id. getFavouriteappliancespairs clears the static lists, rebuilds them from the file
 * and hands the pairs to FavouruteDeviceAdapter. Add and remove read context1 without setting it,
 * so onCreate or a reload must have run first.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.FavouruteDeviceAdapter;
import com.privelor.auramaster.Adapter.viewAllAdapter;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeFragment;
import com.privelor.auramaster.Interface.ItemClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AcBottomFragment;
import com.privelor.auramaster.fragment.CCTVBottomSheetFrag;
import com.privelor.auramaster.fragment.CurtainBottomFragment;
import com.privelor.auramaster.fragment.FancontrolFragment;
import com.privelor.auramaster.fragment.IrDeviceBottomFragment;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.fragment.LockScreenFragment;
import com.privelor.auramaster.fragment.RGBBottomFragment;
import com.privelor.auramaster.fragment.VDB_BottomSheetFrag;
import com.privelor.auramaster.fragment.sensors.DoorWindowFrag;
import com.privelor.auramaster.fragment.sensors.LuxSensorFrag;
import com.privelor.auramaster.fragment.sensors.MotionSensorFrag;
import com.privelor.auramaster.fragment.sensors.SmokeSensorFrag;
import com.privelor.auramaster.fragment.sensors.TempSensorFrag;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Compare;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.FavouritePairs;
import com.privelor.auramaster.newModel.PropertiesModel;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.supporting.ReadWrite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ItemClickInterface so the grid adapter can report taps back through itemviewOnClick
 * with the tile position and its ViewHolder. The static members below are class-wide state, so
 * they stay filled after this screen closes and are shared by every caller.
 */
public class ViewAllScenesActivity extends AppCompatActivity implements ItemClickInterface {

    /**
     * Log tag used by most log lines here; a few calls log with the literal string "TAG" instead.
     */
    private static final String TAG = "ViewAllScenesActivity";
    private RecyclerView recyclerView1;
    /**
     * Grid adapter built in onCreate from viewAllData; this activity is handed to it as the tap
     * callback.
     */
    private com.privelor.auramaster.Adapter.viewAllAdapter viewAllAdapter;
    /**
     * Endpoints received from the Intent. itemviewOnClick indexes this list, not the tile list, so
     * every tile lookup resolves against its order. onCreate replaces the list wholesale, so the
     * empty list created here lasts only until then.
     */
    ArrayList<Endpoints> endpoints = new ArrayList<>();
    /**
     * Holds one tile for each endpoint whose type onCreate recognises, in the same relative order
     * as endpoints. Unrecognised types are left out, so a tile's position can be smaller than its
     * endpoint's index.
     */
    private ArrayList<ViewAllData> viewAllData = new ArrayList<>();
    /**
     * Favourite id strings taken from the Intent's "favourite" extra; the same list reference is
     * handed to every tile built in onCreate.
     */
    private ArrayList<String> endpointsData = new ArrayList<>();
    /**
     * Context used by every static favourites method. onCreate sets it to this activity and
     * getFavouriteappliancespairs overwrites it with the application context, so whichever ran
     * last decides what the file helpers receive.
     */
    public static Context context1;

    //favourite devices arraylist
    static ArrayList<String> endpoint_id = new ArrayList<>();
    /**
     * Tiles for favourite devices as rebuilt from the file. After a reload it holds the same
     * devices as favouriteappliancespairs, in the same order.
     */
    static ArrayList<ViewAllData> favouriteDevices = new ArrayList<>();
    static ArrayList<ViewAllData> returnfavouriteDevices = new ArrayList<>();
    /**
     * Favourite devices paired with their stored frequency. It is kept index-aligned with
     * favouriteDevices, which removeFavouriteDevice relies on when it walks both lists with a
     * single index.
     */
    static ArrayList<FavouritePairs> favouriteappliancespairs = new ArrayList<>();
    static String userlist = "UserList";
    /**
     * One shared ReadWrite helper for all file access made by the static methods.
     */
    static ReadWrite readWrite = new ReadWrite();
    /**
     * Base name of the favourites file. The existence checks and getMacFile take it bare, while
     * readMacJson is given it with ".json" appended.
     */
    static String file_name = "favJson";

    /**
     * Builds the tile list from the Intent extras and wires up the grid. context1 is assigned
     * before anything else, so static favourites calls made while this screen is open have a
     * context to pass to the file helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context1 = ViewAllScenesActivity.this;
        setContentView(R.layout.activity_view_all_scenes);

        //apply toolbar
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar makes the toolbar the action bar. The null check guards the calls
        // that follow, which swap in the custom back drawable as the up arrow, hide the title and
        // remove the shadow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        Intent intent = getIntent();
        // The launcher must supply "view_all". If it is absent the list is null and the loop below
        // fails on first use. Each endpoint's type must also be non-null, because equalsIgnoreCase
        // is called on it.
        endpoints = intent.getParcelableArrayListExtra("view_all");
        // Passed through as received; if the "favourite" extra is absent every tile gets null
        // here.
        endpointsData = intent.getStringArrayListExtra("favourite");

        // Inside this loop the variable named endpoints is one element and hides the field. Each
        // type is compared case-insensitively against fourteen fixed strings, and a match adds a
        // tile with an icon, a label and the status text "Connected". For example, types light,
        // speaker and fan give two tiles: light at position 0 and fan at position 1, while fan
        // stays at index 2 in the field. itemviewOnClick undoes that shift.
        for (Endpoints endpoints : endpoints) {
            Log.i("TAG", "onCreate: " + endpoints.getType());
            // Matching is case-insensitive, so "Light" and "LIGHT" both land here. The label
            // written into the tile is fixed per branch and does not echo the incoming spelling.
            if (endpoints.getType().equalsIgnoreCase("light")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.bulb_png, "Light", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("fan")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.fan_png, "Fan", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("tv")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.tv_png, "TV", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("ac")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.ac_png, "AC", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("curtain")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.curtain_png, "Curtain", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("door lock")) {
                // "door lock" and "nonc" share the lock icon. Their labels differ, and
                // itemviewOnClick gives them different mode strings.
                viewAllData.add(new ViewAllData(endpoints, R.drawable.lock_png, "Lock", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("nonc")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.lock_png, "nonc", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("CCTV")) {
                // Label and type differ for these two: CCTV is labelled "Camera" and VDB is
                // labelled "vdb".
                viewAllData.add(new ViewAllData(endpoints, R.drawable.cctv, "Camera", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("VDB")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.bell, "vdb", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("Motion Sensor")) {
                // The five sensor types all use the curtain drawable. Their labels are the same
                // strings itemviewOnClick later passes to the sensor fragments as their mode.
                viewAllData.add(new ViewAllData(endpoints, R.drawable.curtain_png, "motion_sensor", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("Door/Window Sensor")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.curtain_png, "door_window_sensor", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("Smoke Sensor")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.curtain_png, "smoke_sensor", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("Lux Sensor")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.curtain_png, "lux_sensor", "Connected", endpointsData));
            } else if (endpoints.getType().equalsIgnoreCase("Temperature Sensor")) {
                viewAllData.add(new ViewAllData(endpoints, R.drawable.curtain_png, "temp_sensor", "Connected", endpointsData));
            }
            else {
                // An unknown type gets no tile. This is what makes tile positions and endpoint
                // indexes diverge.
                Log.i("TAG", "onCreate: no type found");
            }
        }

        recyclerView1 = findViewById(R.id.scene_recycler);
        // The adapter receives the application context rather than the activity, plus this
        // activity as the ItemClickInterface for taps.
        viewAllAdapter = new viewAllAdapter(viewAllData,getApplicationContext(),this);
        recyclerView1.setNestedScrollingEnabled(true);
        // Two columns; each tile takes one cell.
        recyclerView1.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        recyclerView1.setAdapter(viewAllAdapter);

    }

    /**
     * Handles a tap on a tile. It converts the adapter position into the matching index in
     * endpoints, then either stops for tuya devices or opens the bottom sheet for the endpoint's
     * type. Each type branch hides the tile's progress bar before showing its sheet, so a newly
     * added type should do the same.
     */
    @Override
    public void itemviewOnClick(int position, viewAllAdapter.ViewHolder holder) {

        // Types with no tile are skipped in viewAllData, so the tile's endpoint is looked up.
        position = endpoints.indexOf(viewAllData.get(position).getEndpoints());
        String type= endpoints.get(position).getType();
        System.out.println("card view"+type);

        // Manufacturer must be non-null. It is checked before type, so a tuya endpoint never
        // reaches the type branches, whatever its type.
        String manufacturer=endpoints.get(position).getManufacturer();
        System.out.println("card view"+type);

        if (manufacturer.equalsIgnoreCase("tuya")) {
            // final.json is read through the static ReadWrite.read. Its text, together with this
            // endpoint's id and master, is passed to getTuyaID to obtain a device id.
            String finalJson = ReadWrite.read(getApplicationContext(), "final.json");
            String deviceId = ReadGlobalVariable.getInstance().getTuyaID(finalJson, this, endpoints.get(position).getId(), endpoints.get(position).getMaster());
            Log.i(TAG, "recyclerviewOnClick: deviceid" + deviceId + "master" + endpoints.get(position).getMaster() + "aid" + endpoints.get(position).getId());

            // The id is only logged. The method then returns without showing a sheet and without
            // hiding the tile's progress bar.
            if (!TextUtils.isEmpty(deviceId)) {
                Log.i(TAG, "recyclerviewOnClick: " + deviceId);
            }
            return;
        }
        else {

            if (type.equalsIgnoreCase("light")){

                // The map serves as a set of capabilities. The outer loop repeats the inner one
                // once per capability, and a put of an existing key keeps a single entry, so the
                // map ends with one key per distinct capability. A null capabilities array throws
                // here.
                HashMap<String, String> controls = new HashMap<String, String>();
                String[] capabilities = endpoints.get(position).getCapabilities();
                for (int i = 0; i < capabilities.length; i++) {
                    for (String capability : capabilities) {
                        controls.put(capability, "");
                    }
                }
                // Only the presence of "rgbw" matters. Present, it opens the RGB sheet; absent, it
                // opens the plain lamp sheet. Both get mode "control" and are shown through the
                // activity's fragment manager under their own tags.
                if (controls.containsKey("rgbw")) {
                    holder.progressBar.setVisibility(View.GONE);
                    RGBBottomFragment rgbBottomFragment = RGBBottomFragment.newInstance(endpoints.get(position), "control");
                    rgbBottomFragment.show(getSupportFragmentManager(), "RGBWFragment");
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    LampBottomFragment lampBottomFragment = LampBottomFragment.newInstance(endpoints.get(position), "control");
                    lampBottomFragment.show(getSupportFragmentManager(), "LampFragment");
                }
            }

            else if (type.equalsIgnoreCase("fan")) {
                // Fan, AC and curtain follow one pattern: hide the spinner, build the sheet with
                // the endpoint and mode "control", and show it under the fragment's own tag.
                holder.progressBar.setVisibility(View.GONE);
                FancontrolFragment fancontrolFragment = FancontrolFragment.newInstance(endpoints.get(position), "control");
                fancontrolFragment.show(getSupportFragmentManager(), "FancontrolFragment");

            }

            else if (type.equalsIgnoreCase("tv")) {
                holder.progressBar.setVisibility(View.GONE);
                // TV uses the IR device sheet with mode "SEND" instead of "control", tagged
                // TvBottomfragment.
                IrDeviceBottomFragment irDeviceFragment = IrDeviceBottomFragment.newInstance(endpoints.get(position), "SEND");
                irDeviceFragment.show(getSupportFragmentManager(), "TvBottomfragment");

            }

            else if (type.equalsIgnoreCase("ac")) {
                holder.progressBar.setVisibility(View.GONE);
                AcBottomFragment acBottomfragment = AcBottomFragment.newInstance(endpoints.get(position), "control");
                acBottomfragment.show(getSupportFragmentManager(), "AcBottomfragment");
            }

            else if (type.equalsIgnoreCase("curtain")) {

                holder.progressBar.setVisibility(View.GONE);
                CurtainBottomFragment curtainBottomFragment = CurtainBottomFragment.newInstance(endpoints.get(position), "control");
                curtainBottomFragment.show(getSupportFragmentManager(), "CurtainBottomFragment");

            }

            else if (type.equalsIgnoreCase("door lock")){
                holder.progressBar.setVisibility(View.GONE);
                // "door lock" and "nonc" open the same LockScreenFragment class under the same
                // tag. The mode string, "lock" or "nonc", is what differs between them.
                LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(endpoints.get(position), "lock");
                lockScreenFragment.show(getSupportFragmentManager(), "LockScreenFragment");
            }

            else if (type.equalsIgnoreCase("nonc")) {
                holder.progressBar.setVisibility(View.GONE);
                LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(endpoints.get(position), "nonc");
                lockScreenFragment.show(getSupportFragmentManager(), "LockScreenFragment");
            }

            else if (type.equalsIgnoreCase("CCTV")){
                holder.progressBar.setVisibility(View.GONE);
                // CCTV and VDB sheets take only the endpoint, with no mode argument. The
                // endpoint's url is logged before the sheet is built.
                Log.d(TAG, "itemviewOnClick: "+endpoints.get(position).getUrl());
                CCTVBottomSheetFrag cctvScreenFragment = CCTVBottomSheetFrag.newInstance(endpoints.get(position));
                cctvScreenFragment.show(getSupportFragmentManager(), "CCTVScreenFragment");

            }
            else if (type.equalsIgnoreCase("VDB")){
                holder.progressBar.setVisibility(View.GONE);
                Log.d(TAG, "itemviewOnClick: "+endpoints.get(position).getUrl());
                // The local name is shared with the CCTV branch, but this builds
                // VDB_BottomSheetFrag under its own tag.
                VDB_BottomSheetFrag cctvScreenFragment = VDB_BottomSheetFrag.newInstance(endpoints.get(position));
                cctvScreenFragment.show(getSupportFragmentManager(), "VDB_BottomSheetFrag");
            }
            else if (type.equalsIgnoreCase("Motion Sensor")){
                holder.progressBar.setVisibility(View.GONE);
                // Each sensor sheet receives, as its mode, the same snake_case label given to its
                // tile in onCreate.
                MotionSensorFrag motionSensorFrag = MotionSensorFrag.newInstance(endpoints.get(position), "motion_sensor");
                motionSensorFrag.show(getSupportFragmentManager(), "MotionSensorFrag");
            }
            else if (type.equalsIgnoreCase("Temperature Sensor")){
                holder.progressBar.setVisibility(View.GONE);
                TempSensorFrag tempSensorFrag = TempSensorFrag.newInstance(endpoints.get(position), "temp_sensor");
                tempSensorFrag.show(getSupportFragmentManager(), "TempSensorFrag");
            }
            else if (type.equalsIgnoreCase("Door/Window Sensor")){
                holder.progressBar.setVisibility(View.GONE);
                DoorWindowFrag doorWindowFrag = DoorWindowFrag.newInstance(endpoints.get(position), "door_window_sensor");
                doorWindowFrag.show(getSupportFragmentManager(), "DoorWindowFrag");
            }
            else if (type.equalsIgnoreCase("Lux Sensor")){
                holder.progressBar.setVisibility(View.GONE);
                LuxSensorFrag luxSensorFrag = LuxSensorFrag.newInstance(endpoints.get(position), "lux_sensor");
                luxSensorFrag.show(getSupportFragmentManager(), "LuxSensorFrag");
            }
            else if (type.equalsIgnoreCase("Smoke Sensor")){
                holder.progressBar.setVisibility(View.GONE);
                SmokeSensorFrag smokeSensorFrag = SmokeSensorFrag.newInstance(endpoints.get(position), "smoke_sensor");
                smokeSensorFrag.show(getSupportFragmentManager(), "SmokeSensorFrag");
            }
            else{
                // Reached only for a type that has a tile but no branch here. Each of the fourteen
                // types onCreate accepts has a branch, so a type added there needs one here too.
                Toast.makeText(this, "Device Not Found", Toast.LENGTH_SHORT).show();
            }
        }

    }

    //methods to add to favourites
    public static void addtoJsonfile(Endpoints endpoint, int imageURL, String roomName, String floor, int status) {

        // Saves one endpoint as a favourite entry under favDevices, keyed by endpoint id, with
        // frequency, imageId and an endpoints descriptor. Nothing happens unless the FavJson
        // folder exists. If favJson is absent, it is created holding just this entry; otherwise
        // the file is read, the entry is added or replaced, and the whole object is written back.
        // status becomes the frequency only when the id is already present.
        Log.i(TAG,"AddtoJson called");
        // The file handle is fetched before any check. Writes go through this handle, while reads
        // go through readMacJson with the ".json" name.
        File file = readWrite.getMacFile(context1, file_name,"FavJson");

        // Without the FavJson folder, the method ends here having only logged.
        if(readWrite.isFolderPresent(context1,"FavJson")){
            Log.i(TAG,"Folder checked");
            // This existence check only chooses a log line; the check below repeats it to choose
            // between creating and updating.
            if(readWrite.isMacFileExists(context1,file_name,"FavJson")){
                Log.i(TAG,"file exists");
            }else{
                Log.i(TAG,"file does not exist");
            }

            if(!readWrite.isMacFileExists(context1,file_name,"FavJson")){
                Log.i(TAG,"file not exist");

                try {

                    Log.i(TAG, "onReceive: FavJson adding object");

                    // The resulting shape is
                    // {"favDevices":{"<id>":{"frequency":0,"imageId":n,"endpoints":{...}}}}. A
                    // newly created file always starts the entry at frequency 0, whatever status
                    // is passed.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject newObject = new JSONObject();
                    JSONObject statusandDescription = new JSONObject();
                    JSONObject description = new JSONObject();
                    // Parents are linked to empty children before the children are filled.
                    // org.json keeps the object reference, so later puts still appear when
                    // jsonObject is serialised.
                    jsonObject.put("favDevices",newObject);
                    newObject.put(endpoint.getId(),statusandDescription);
                    statusandDescription.put("frequency",0);
                    statusandDescription.put("imageId",imageURL);
                    String aid = endpoint.getId();
                    String class1 = endpoint.getClass1();
                    String name = endpoint.getName();
                    int endpointFloor = endpoint.getFloor();
                    String endpointRoom = endpoint.getRoomname();
                    String manufacturer = endpoint.getManufacturer();
                    String model = endpoint.getModel();
                    String endpointType = endpoint.getType();
                    String owner = endpoint.getOwner();
                    int permissions = endpoint.getPermissions();
                    String master = endpoint.getMaster();
                    // Must be non-null, because Arrays.asList is applied to it when the descriptor
                    // is filled.
                    String[] capabilities = endpoint.getCapabilities();
                    String endpointMAC = endpoint.getMac_id();
                    String nodeName = endpoint.getDevice_name();
                    // Exactly one extra field joins the fourteen common ones, chosen as the first
                    // non-null of functions, url, events and properties model, in that order; if
                    // all are null, only the common fields are saved. Example: an endpoint with
                    // both functions and a url is saved with "functions" only, so a later reload
                    // rebuilds it without its url.
                    if(endpoint.getFunctions()!=null){
                        JSONArray functionsJson = endpoint.getFunctions();
                        // opt(2) returns null instead of throwing when fewer than three functions
                        // exist, so this log line does not throw on short arrays.
                        Log.i(TAG,"run: has functions"+functionsJson.opt(2));
                        statusandDescription.put("endpoints", description);
                        description.put("id", aid);
                        description.put("class1", class1);
                        description.put("name", name);
                        description.put("floor", endpointFloor);
                        description.put("roomname", endpointRoom);
                        description.put("manufacturer", manufacturer);
                        description.put("model", model);
                        description.put("type", endpointType);
                        description.put("owner", owner);
                        // Capabilities are stored as a JSON array. getFavouriteappliancespairs
                        // reads it back into a String[] of the same length and order.
                        description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                        description.put("permissions", permissions);
                        description.put("master", master);
                        description.put("macid", endpointMAC);
                        description.put("devicename", nodeName);
                        description.put("functions", functionsJson);

                    }else if(endpoint.getUrl()!=null){
                        // Stored under "url", which the reload checks right after "functions" to
                        // choose the url constructor.
                        String url = endpoint.getUrl();
                        Log.d(TAG, "onTabSelected: "+url);
                        statusandDescription.put("endpoints", description);
                        description.put("id", aid);
                        description.put("class1", class1);
                        description.put("name", name);
                        description.put("floor", endpointFloor);
                        description.put("roomname", endpointRoom);
                        description.put("manufacturer", manufacturer);
                        description.put("model", model);
                        description.put("type", endpointType);
                        description.put("owner", owner);
                        description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                        description.put("permissions", permissions);
                        description.put("master", master);
                        description.put("macid", endpointMAC);
                        description.put("devicename", nodeName);
                        description.put("url",url);
                    }else if(endpoint.getEvents()!=null){
                        // Events are stored as a top-level "events" field. The reload finds them
                        // because, with neither "properties" nor "propertiesmodel" present, it
                        // searches the descriptor itself.
                        JSONObject events = endpoint.getEvents();
                        Log.i(TAG,"onTabSelected: events"+events.toString());
                        statusandDescription.put("endpoints", description);
                        statusandDescription.put("endpoints", description);
                        description.put("id", aid);
                        description.put("class1", class1);
                        description.put("name", name);
                        description.put("floor", endpointFloor);
                        description.put("roomname", endpointRoom);
                        description.put("manufacturer", manufacturer);
                        description.put("model", model);
                        description.put("type", endpointType);
                        description.put("owner", owner);
                        description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                        description.put("permissions", permissions);
                        description.put("master", master);
                        description.put("macid", endpointMAC);
                        description.put("devicename", nodeName);
                        description.put("events",events);
                    } else if (endpoint.getPropertiesModel()!=null){
                        // The properties model is flattened to an object holding url and extension
                        // under "propertiesmodel"; these are the two fields the reload reads back.
                        PropertiesModel propertiesModel = endpoint.getPropertiesModel();
                        Log.i(TAG,"run: has properties"+propertiesModel);
                        JSONObject propertiesModelJsonObject = new JSONObject();
                        propertiesModelJsonObject.put("url",propertiesModel.getUrl());
                        propertiesModelJsonObject.put("extension",propertiesModel.getExtension());
                        statusandDescription.put("endpoints", description);
                        statusandDescription.put("endpoints", description);
                        description.put("id", aid);
                        description.put("class1", class1);
                        description.put("name", name);
                        description.put("floor", endpointFloor);
                        description.put("roomname", endpointRoom);
                        description.put("manufacturer", manufacturer);
                        description.put("model", model);
                        description.put("type", endpointType);
                        description.put("owner", owner);
                        description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                        description.put("permissions", permissions);
                        description.put("master", master);
                        description.put("macid", endpointMAC);
                        description.put("devicename", nodeName);
                        description.put("propertiesmodel",propertiesModelJsonObject);
                    }else {
                        Log.i(TAG,"Else endpoints");
                        statusandDescription.put("endpoints", description);
                        description.put("id", aid);
                        description.put("class1", class1);
                        description.put("name", name);
                        description.put("floor", endpointFloor);
                        description.put("roomname", endpointRoom);
                        description.put("manufacturer", manufacturer);
                        description.put("model", model);
                        description.put("type", endpointType);
                        description.put("owner", owner);
                        description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                        description.put("permissions", permissions);
                        description.put("master", master);
                        description.put("macid", endpointMAC);
                        description.put("devicename", nodeName);
                    }
                    // The write result only chooses a log line; the method carries on either way.
                    boolean check = readWrite.writeJsonFile(file,jsonObject.toString());
                    if(Boolean.valueOf(check)){
                        Log.i(TAG,"FILE CREATED TRUE");
                    }else{
                        Log.i(TAG,"FILE CREATION FALSE");
                    }
                    Log.i(TAG, "onReceive:write to state json "+jsonObject.toString());

                    // Pushes the current static pairs to the adapter. This path does not change
                    // that list, so the adapter sees the in-memory state, not the new file
                    // contents.
                    FavouruteDeviceAdapter.setFavouriteappliancespairs(favouriteappliancespairs);

                } catch (JSONException e) {
                    // A JSONException while building the entry means the file was not written.
                    e.printStackTrace();
                }
            }
            else{
                Log.i(TAG,"file  exists inside FavJson");
                String local="";

                // If readMacJson yields null or an empty string, the check below skips all work
                // and the file stays as it was.
                local = readWrite.readMacJson(context1,file_name+".json","FavJson");
                Log.i(TAG,"onReceive: local fav json"+local);

                try {

                    if (local!=null && local.length() > 0) {
                        Log.i(TAG,"FavJson: local"+local);
                        Log.i(TAG,"FavJson: mac file present");
                        // new JSONObject throws for malformed text, and getJSONObject throws when
                        // favDevices is missing. Both reach the outer catch with nothing written.
                        JSONObject jsonObject = new JSONObject(local);
                        JSONObject newObject = jsonObject.getJSONObject("favDevices");
                        // Fresh entry objects are always built, so an existing entry is replaced
                        // whole rather than merged: imageId and descriptor both come from this
                        // call.
                        JSONObject statusandDescription = new JSONObject();
                        JSONObject description = new JSONObject();
                        String aid = endpoint.getId();

                        Log.i(TAG,String.valueOf(newObject.length()));

                        // An empty favDevices object takes the branch further down, which adds the
                        // entry at frequency 0, just like a new id.
                        if(newObject.length()>0) {

                            // Known id: the entry is rebuilt with frequency set to status.
                            // Example: an id stored at frequency 2, saved again with status 3, is
                            // written back with frequency 3 and the imageId passed now.
                            if (newObject.has(aid)) {
                                Log.i(TAG, "Increasing Frequency ");
                                newObject.put(endpoint.getId(),statusandDescription);
                                statusandDescription.put("frequency",status);
                                statusandDescription.put("imageId",imageURL);
                                String id = endpoint.getId();
                                String class1 = endpoint.getClass1();
                                String name = endpoint.getName();
                                int endpointFloor = endpoint.getFloor();
                                String endpointRoom = endpoint.getRoomname();
                                String manufacturer = endpoint.getManufacturer();
                                String model = endpoint.getModel();
                                String endpointType = endpoint.getType();
                                String owner = endpoint.getOwner();
                                int permissions = endpoint.getPermissions();
                                String master = endpoint.getMaster();
                                String[] capabilities = endpoint.getCapabilities();
                                String endpointMAC = endpoint.getMac_id();
                                String nodeName = endpoint.getDevice_name();
                                // The descriptor is rebuilt from the endpoint as passed now. A
                                // field that has become null since the last save drops out of the
                                // entry, and the next non-null field in the order is saved
                                // instead.
                                if(endpoint.getFunctions()!=null){
                                    JSONArray functionsJson = endpoint.getFunctions();
                                    Log.i(TAG,"run: has functions"+functionsJson.opt(2));
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("functions", functionsJson);
                                }else if(endpoint.getUrl()!=null){
                                    String url = endpoint.getUrl();
                                    Log.d(TAG, "onTabSelected: "+url);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("url",url);
                                }else if(endpoint.getEvents()!=null){
                                    JSONObject events = endpoint.getEvents();
                                    Log.i(TAG,"onTabSelected: events"+events.toString());
                                    statusandDescription.put("endpoints", description);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("events",events);
                                } else if (endpoint.getPropertiesModel()!=null){
                                    PropertiesModel propertiesModel = endpoint.getPropertiesModel();
                                    Log.i(TAG,"run: has properties"+propertiesModel);
                                    JSONObject propertiesModelJsonObject = new JSONObject();
                                    propertiesModelJsonObject.put("url",propertiesModel.getUrl());
                                    propertiesModelJsonObject.put("extension",propertiesModel.getExtension());
                                    statusandDescription.put("endpoints", description);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("propertiesmodel",propertiesModelJsonObject);
                                }else {
                                    Log.i(TAG,"Else endpoints");
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                }

                                // Reads back the frequency just put into the entry in favDevices,
                                // before the file write below.
                                Log.i(TAG, "ID OBJECT " + newObject.getJSONObject(aid).getInt("frequency"));
                                Log.i(TAG,"Frequecy :"+status);
                                Log.i(TAG,String.valueOf(newObject.length()));
                            } else {
                                // New id in a non-empty file: it is added at frequency 0, and the
                                // given status is not used.
                                newObject.put(endpoint.getId(),statusandDescription);
                                statusandDescription.put("frequency",0);
                                statusandDescription.put("imageId",imageURL);
                                String id = endpoint.getId();
                                String class1 = endpoint.getClass1();
                                String name = endpoint.getName();
                                int endpointFloor = endpoint.getFloor();
                                String endpointRoom = endpoint.getRoomname();
                                String manufacturer = endpoint.getManufacturer();
                                String model = endpoint.getModel();
                                String endpointType = endpoint.getType();
                                String owner = endpoint.getOwner();
                                int permissions = endpoint.getPermissions();
                                String master = endpoint.getMaster();
                                String[] capabilities = endpoint.getCapabilities();
                                String endpointMAC = endpoint.getMac_id();
                                String nodeName = endpoint.getDevice_name();
                                if(endpoint.getFunctions()!=null){
                                    JSONArray functionsJson = endpoint.getFunctions();
                                    Log.i(TAG,"run: has functions"+functionsJson.opt(2));
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("functions", functionsJson);
                                }else if(endpoint.getUrl()!=null){
                                    String url = endpoint.getUrl();
                                    Log.d(TAG, "onTabSelected: "+url);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("url",url);
                                }else if(endpoint.getEvents()!=null){
                                    JSONObject events = endpoint.getEvents();
                                    Log.i(TAG,"onTabSelected: events"+events.toString());
                                    statusandDescription.put("endpoints", description);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("events",events);
                                } else if (endpoint.getPropertiesModel()!=null){
                                    PropertiesModel propertiesModel = endpoint.getPropertiesModel();
                                    Log.i(TAG,"run: has properties"+propertiesModel);
                                    JSONObject propertiesModelJsonObject = new JSONObject();
                                    propertiesModelJsonObject.put("url",propertiesModel.getUrl());
                                    propertiesModelJsonObject.put("extension",propertiesModel.getExtension());
                                    statusandDescription.put("endpoints", description);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("propertiesmodel",propertiesModelJsonObject);
                                }else {
                                    Log.i(TAG,"Else endpoints");
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                }
                            }
                            // The known-id and new-id cases share this single write; its result is
                            // not checked here.
                            readWrite.writeJsonFile(file,jsonObject.toString());
                            Log.i(TAG, "onReceive:write to Fav json "+jsonObject.toString());
                        } else{
                            // This inner catch stops a JSONException raised here from reaching the
                            // outer one; either way nothing is written.
                            try {
                                Log.i(TAG, "onReceive: FavJson adding object");
                                newObject.put(endpoint.getId(),statusandDescription);
                                statusandDescription.put("frequency",0);
                                statusandDescription.put("imageId",imageURL);
                                String id = endpoint.getId();
                                String class1 = endpoint.getClass1();
                                String name = endpoint.getName();
                                int endpointFloor = endpoint.getFloor();
                                String endpointRoom = endpoint.getRoomname();
                                String manufacturer = endpoint.getManufacturer();
                                String model = endpoint.getModel();
                                String endpointType = endpoint.getType();
                                String owner = endpoint.getOwner();
                                int permissions = endpoint.getPermissions();
                                String master = endpoint.getMaster();
                                String[] capabilities = endpoint.getCapabilities();
                                String endpointMAC = endpoint.getMac_id();
                                String nodeName = endpoint.getDevice_name();
                                if(endpoint.getFunctions()!=null){
                                    JSONArray functionsJson = endpoint.getFunctions();
                                    Log.i(TAG,"run: has functions"+functionsJson.opt(2));
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("functions", functionsJson);
                                }else if(endpoint.getUrl()!=null){
                                    String url = endpoint.getUrl();
                                    Log.d(TAG, "onTabSelected: "+url);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("url",url);
                                }else if(endpoint.getEvents()!=null){
                                    JSONObject events = endpoint.getEvents();
                                    Log.i(TAG,"onTabSelected: events"+events.toString());
                                    statusandDescription.put("endpoints", description);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("events",events);
                                } else if (endpoint.getPropertiesModel()!=null){
                                    PropertiesModel propertiesModel = endpoint.getPropertiesModel();
                                    Log.i(TAG,"run: has properties"+propertiesModel);
                                    JSONObject propertiesModelJsonObject = new JSONObject();
                                    propertiesModelJsonObject.put("url",propertiesModel.getUrl());
                                    propertiesModelJsonObject.put("extension",propertiesModel.getExtension());
                                    statusandDescription.put("endpoints", description);
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                    description.put("propertiesmodel",propertiesModelJsonObject);
                                }else {
                                    Log.i(TAG,"Else endpoints");
                                    statusandDescription.put("endpoints", description);
                                    description.put("id", id);
                                    description.put("class1", class1);
                                    description.put("name", name);
                                    description.put("floor", endpointFloor);
                                    description.put("roomname", endpointRoom);
                                    description.put("manufacturer", manufacturer);
                                    description.put("model", model);
                                    description.put("type", endpointType);
                                    description.put("owner", owner);
                                    description.put("capabilities", new JSONArray(Arrays.asList(capabilities)));
                                    description.put("permissions", permissions);
                                    description.put("master", master);
                                    description.put("macid", endpointMAC);
                                    description.put("devicename", nodeName);
                                }
                                // As on the creation path, the write result only chooses a log
                                // line.
                                boolean check = readWrite.writeJsonFile(file,jsonObject.toString());
                                if(Boolean.valueOf(check)){
                                    Log.i(TAG,"FILE CREATED TRUE");
                                }else{
                                    Log.i(TAG,"FILE CREATION FALSE");
                                }
                                Log.i(TAG, "onReceive:write to state json "+jsonObject.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The outer catch covers unparsable stored text and a missing favDevices key.
                    e.printStackTrace();
                }
            }
        }
    }

    //methods of removing from favourites
    public static void removeFromJsonFile(Endpoints endpoints, int imageURL, String roomName, String floor) throws JSONException {

        // Deletes the entry keyed by the endpoint's id from favJson and writes the file back; a
        // missing folder, file or id is only logged. Parse errors are thrown to the caller. The
        // static lists and endpoint_id are not touched here; removeFavouriteDevice and
        // setStatusRemove update those.
        Log.i(TAG,"removeFromJson called");

        File file = readWrite.getMacFile(context1,file_name,"FavJson");

        if(readWrite.isFolderPresent(context1,"FavJson")) {
            Log.i(TAG,"Folder checked");
            if (readWrite.isMacFileExists(context1, file_name, "FavJson")) {
                String local = "";

                local = readWrite.readMacJson(context1,file_name+ ".json","FavJson");
                String aid = endpoints.getId();

                // If the stored text is not a JSON object, or lacks favDevices, the JSONException
                // goes to the caller.
                JSONObject jsonObject = new JSONObject(local);
                JSONObject newObject = jsonObject.getJSONObject("favDevices");
                // The file is written only when an entry was removed, so removing an unknown id
                // leaves it untouched.
                if(newObject.has(aid)){
                    newObject.remove(aid);
                    Log.i(TAG,"ID removed");
                    readWrite.writeJsonFile(file,jsonObject.toString());

                }else{
                    Log.i(TAG,"Aid not found");
                }

            } else {
                Log.i(TAG, "file not found");
            }
        }else {
            Log.i(TAG,"Folder not found");
        }
    }

    /**
     * Appends the id even if it is already present, since ArrayList allows duplicates: two calls
     * with "a1" leave two entries. getFavouriteappliancespairs clears the list before making its
     * calls, and JSON keys are unique, so after a reload each id appears once.
     */
    public static void setStatus1(String aid){
        endpoint_id.addAll(Collections.singleton(aid));
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry; if the id was added twice, one
     * copy stays.
     */
    public static void setStatusRemove(String aid){
        endpoint_id.remove(aid);
    }

    /**
     * Adds the device to both static lists, the pair starting at frequency 0, each with its own
     * ViewAllData built from the same arguments. Neither the file nor endpoint_id changes here.
     */
    public static void addFavouriteDevices(Endpoints endpoints, int imageURL, String roomName, String floor){
        favouriteDevices.add(new ViewAllData(endpoints,imageURL,roomName,floor));
        favouriteappliancespairs.add(new FavouritePairs(new ViewAllData(endpoints,imageURL,roomName,floor),0));
    }

    public static void removeFavouriteDevice(Endpoints endpoints){
        // Compares ids in both lists with one index, so it relies on the two lists holding the
        // same devices in the same order, as addFavouriteDevices and a reload leave them.
        for(int i = 0; i<favouriteDevices.size(); i++){
            if(favouriteDevices.get(i).getEndpoints().getId().equals(endpoints.getId())){
                favouriteDevices.remove(i);
            }
            if(favouriteappliancespairs.get(i).getE().getId().equals(endpoints.getId())){
                favouriteappliancespairs.remove(i);
            }
            // Runs on every pass of the loop, after that index's removals.
            HomeFragment.checkFavSize();
        }
    }

    /**
     * Reloads from the file before returning. The returned list is the static object itself, so
     * every later reload clears and refills the same list the caller holds.
     */
    public  static ArrayList<ViewAllData> getFavouriteDevices() throws JSONException {
        favouriteappliancespairs = getFavouriteappliancespairs();
        return  favouriteDevices;
    }

    /**
     * Rebuilds favouriteDevices, favouriteappliancespairs and endpoint_id from favJson and returns
     * the pairs. All three lists are cleared first, so a missing folder or file leaves them empty
     * rather than stale. A missing required field or unparsable text throws JSONException to the
     * caller, possibly after some entries were already added.
     */
    public static ArrayList<FavouritePairs> getFavouriteappliancespairs() throws JSONException {

        favouriteappliancespairs.clear();
        favouriteDevices.clear();
        endpoint_id.clear();

        // Switching to the application context lets this run with no activity open. It also
        // changes the context that addtoJsonfile and removeFromJsonFile use afterwards.
        context1 = AuraApplication.getAppContext();

        if(readWrite.isFolderPresent(context1,"FavJson")) {
            Log.i(TAG, "Folder checked");

            // Log-only check; the repeated check below decides whether the file is read.
            if (readWrite.isMacFileExists(context1, file_name, "FavJson")) {

                Log.i(TAG, "File exists");
            } else {

                Log.i(TAG, "File does not exist");
            }

            if (readWrite.isMacFileExists(context1, file_name, "FavJson")) {

                String json="";
                // Read with the ".json" suffix, while the existence check above uses the bare
                // name.
                json = readWrite.readMacJson(context1,file_name+".json","FavJson");

                Log.i(TAG,"getFavourite Local "+json);

                // Throws JSONException straight to the caller if the stored text is not a JSON
                // object or favDevices is absent.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject newObject = jsonObject.getJSONObject("favDevices");

                Iterator<String> keys = newObject.keys();

                while(keys.hasNext()) {
                    String key = keys.next();
                    Log.i(TAG,key);
                    // Every entry must hold frequency, imageId and an endpoints object with all
                    // fourteen common fields; getString and getInt throw on any that is missing.
                    JSONObject nestedObject = newObject.getJSONObject(key);
                    int status = nestedObject.getInt("frequency");
                    int imageURL = nestedObject.getInt("imageId");
                    JSONObject descriptionObject = nestedObject.getJSONObject("endpoints");
                    // This local holds the stored name and goes into the constructor's third
                    // argument. The stored type is passed separately as endpointType.
                    String type = descriptionObject.getString("name");
                    String roomName = descriptionObject.getString("roomname");
                    // Floor is read twice: as text for the tile and as an int for the Endpoints
                    // object.
                    String floor = String.valueOf(descriptionObject.getInt("floor"));
                    String sid = descriptionObject.getString("id");
                    String class1 = descriptionObject.getString("class1");
                    String name = descriptionObject.getString("name");
                    int endpointFloor = descriptionObject.getInt("floor");
                    String endpointRoom = descriptionObject.getString("roomname");
                    String manufacturer = descriptionObject.getString("manufacturer");
                    String model = descriptionObject.getString("model");
                    String endpointType = descriptionObject.getString("type");
                    String owner = descriptionObject.getString("owner");
                    int permissions = descriptionObject.getInt("permissions");
                    String master = descriptionObject.getString("master");

                    JSONArray capabilitiesArray = descriptionObject.getJSONArray("capabilities");
                    // Copies the stored capabilities back into an array of the same length and
                    // order as they were written.
                    String[] capabilities = new String[capabilitiesArray.length()];
                    for(int i=0;i<capabilities.length;i++){
                        capabilities[i] = capabilitiesArray.getString(i);
                    }
                    String endpointMAC = descriptionObject.getString("macid");
                    String nodeName = descriptionObject.getString("devicename");

                    // Chooses the Endpoints constructor by which extra field the descriptor holds:
                    // functions, then url, then any of properties, events or propertiesmodel, and
                    // otherwise the plain form. Each path adds one tile, one pair carrying the
                    // stored frequency, and the id to endpoint_id.
                    if(descriptionObject.has("functions")){
                        JSONArray functionsJson = descriptionObject.getJSONArray("functions");
                        Log.i(TAG,"run: has functions"+functionsJson.opt(2));
                        Endpoints endpoint = new Endpoints(sid, class1, type, endpointFloor, endpointRoom, manufacturer, model, endpointType, owner, permissions, master, capabilities, endpointMAC, nodeName,functionsJson);
                        favouriteDevices.add(new ViewAllData(endpoint,imageURL,roomName,floor));
                        favouriteappliancespairs.add(new FavouritePairs(new ViewAllData(endpoint,imageURL,roomName,floor),status));
                        setStatus1(sid);
                    }else if(descriptionObject.has("url")){
                        String url = descriptionObject.getString("url");
                        Log.d(TAG, "onTabSelected: "+url);
                        Endpoints endpoint = new Endpoints(sid, class1, type, endpointFloor, endpointRoom, manufacturer, model, endpointType, owner, permissions, master, capabilities, endpointMAC, nodeName,url);
                        favouriteDevices.add(new ViewAllData(endpoint,imageURL,roomName,floor));
                        favouriteappliancespairs.add(new FavouritePairs(new ViewAllData(endpoint,imageURL,roomName,floor),status));
                        setStatus1(sid);
                    }else if(descriptionObject.has("properties") || descriptionObject.has("events") || descriptionObject.has("propertiesmodel")){
                        // addtoJsonfile saves "events" and "propertiesmodel" beside the other fields.
                        JSONObject properties = descriptionObject.has("properties") ? descriptionObject.getJSONObject("properties") : descriptionObject.has("propertiesmodel") ? descriptionObject.getJSONObject("propertiesmodel") : descriptionObject;
                        if(properties.has("events")){
                            JSONObject events = properties.getJSONObject("events");
                            Log.i(TAG,"onTabSelected: events"+events.toString());
                            Endpoints endpoint = new Endpoints(sid, class1, type, endpointFloor, endpointRoom, manufacturer, model, endpointType, owner, permissions, master, capabilities, endpointMAC, nodeName,events);
                            favouriteDevices.add(new ViewAllData(endpoint,imageURL,roomName,floor));
                            favouriteappliancespairs.add(new FavouritePairs(new ViewAllData(endpoint,imageURL,roomName,floor),status));
                            setStatus1(sid);
                        }else {
                            Log.i(TAG,"run: has properties"+properties);
                            PropertiesModel propertiesModel = new PropertiesModel();
                            // Both url and extension must be present as strings, or getString
                            // throws and the reload stops.
                            propertiesModel.setUrl(properties.getString("url"));
                            propertiesModel.setExtension(properties.getString("extension"));
                            Endpoints endpoint = new Endpoints(sid, class1, type, endpointFloor, endpointRoom, manufacturer, model, endpointType, owner, permissions, master, capabilities, endpointMAC, nodeName,propertiesModel);
                            favouriteDevices.add(new ViewAllData(endpoint,imageURL,roomName,floor));
                            favouriteappliancespairs.add(new FavouritePairs(new ViewAllData(endpoint,imageURL,roomName,floor),status));
                            setStatus1(sid);
                        }

                    }else {
                        // No extra field was stored, so the fourteen-field constructor is used.
                        Endpoints endpoint = new Endpoints(sid, class1, type, endpointFloor, endpointRoom, manufacturer, model, endpointType, owner, permissions, master, capabilities, endpointMAC, nodeName);
                        favouriteDevices.add(new ViewAllData(endpoint,imageURL,roomName,floor));
                        favouriteappliancespairs.add(new FavouritePairs(new ViewAllData(endpoint,imageURL,roomName,floor),status));
                        setStatus1(sid);
                    }
                }

                // A Compare instance is created and dropped, and the static Compare.compare
                // receives the pairs list and its size. The loop after it copies each pair's data
                // into favouriteDevices, so both lists end in the pairs' order.
                new Compare();
                Compare.compare(favouriteappliancespairs,favouriteappliancespairs.size());

                Log.i("Favourite Device",String.valueOf(favouriteDevices.size())+String.valueOf(favouriteappliancespairs.size()));


                // set(i) needs favouriteDevices to be at least as long as the pairs list. Each
                // entry added one item to each list, so the sizes match.
                for(int i = 0;i<favouriteappliancespairs.size();i++){
                    favouriteDevices.set(i,favouriteappliancespairs.get(i).getData());
                }

                // Publishes the rebuilt pairs to the adapter through its static setter.
                FavouruteDeviceAdapter.setFavouriteAppliancesPairs(favouriteappliancespairs);

            }
            else{
                Log.i(TAG,"file not found");
            }
        }else{
            Log.i(TAG,"Folder not found");
        }

        // Returns the static list itself, not a copy.
        return favouriteappliancespairs;
    }

    /**
     * Returns the live id list. It reflects the last reload plus any setStatus1 and
     * setStatusRemove calls made since.
     */
    public static ArrayList<String> getFavouriteDevicesStatus(){
        return endpoint_id;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The toolbar's up arrow runs the same back handling; returning true reports the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Closes this screen; finish() runs before the superclass back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
