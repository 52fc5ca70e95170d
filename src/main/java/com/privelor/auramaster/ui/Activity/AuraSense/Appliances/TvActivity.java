/*
 * Presents a TV remote whose keys, in scene or sense add/edit modes, each record one command for
 * the endpoint passed in, and a confirm or edit button then hands that command to a summary
 * screen. onCreate reads the launch extras and, in those modes, rebuilds the full endpoint record
 * from a per-device JSON file into appliances. The "more" key uses that record to open
 * EditIRActivity with the device's remaining function names. Every key listener reads the mode and
 * endpoint fields only when clicked, and onClick routes the recorded command to
 * SceneSummaryActivity or SenseSummaryActivity depending on type.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;
import com.privelor.auramaster.ui.Activity.EditIRActivity;
import com.privelor.auramaster.ui.Activity.Scene.SceneSummaryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the scene_confirm and scene_edit buttons; the remote
 * keys get their own lambdas or anonymous listeners in intiView.
 */
public class TvActivity extends AppCompatActivity implements View.OnClickListener {
    // TODO: Rename and change types of parameters
    private Endpoints mParam1;
    /**
     * Mode string read from the "mParm2" extra; every branch compares it case-insensitively
     * against "scene add", "sense_add_action", "sense_add_reaction", "scene edit" and "sense
     * edit", and any other value leaves the keys without an effect except "more".
     */
    private String mParam2;
    /**
     * List position from the "position" extra (0 when absent), passed on unchanged to
     * EditIRActivity and the summary screens.
     */
    private int mParam3;
    private String TAG = TvActivity.class.getSimpleName();
    private boolean power_state = false;
    Button tv_on, tv_off;
    ReadWrite readWrite;
    /**
     * Holds exactly the command names the sixteen keys on this screen record, so the list sent to
     * EditIRActivity keeps only functions that have no dedicated key here; matching is exact and
     * case-sensitive.
     */
    private String[] remove_from_list = new String[]{"BACK", "OK", "PLAY", "FORWARD", "BACKWARD", "MUTE", "VOLUME UP", "VOLUME DOWN", "CHANNEL UP", "CHANNEL DOWN", "CONTROL UP", "CONTROL RIGHT", "CONTROL DOWN", "CONTROL LEFT", "POWER ON", "POWER OFF"};
    /**
     * Holds the last pressed key's command: each key handler clears it before adding, so it has at
     * most one entry, and it is empty if no key was pressed before confirming.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<>();
    /**
     * Filled by onCreate with at most one endpoint parsed from the device JSON file; stays empty
     * when the file is missing or parsing fails.
     */
    private ArrayList<Endpoints> appliances = new ArrayList<>();
    /**
     * Folder name that must exist, via ReadWrite.isFolderPresent, before the device JSON file is
     * read.
     */
    private String sample_json = "sampleJson";
    /**
     * Value of the "reaction" extra (false when absent), forwarded only on the sense paths.
     */
    private boolean selection = false;
    /**
     * When equal to "sense" (any case) the flow targets SenseSummaryActivity and adds the
     * sense-specific extras; null or any other value takes the scene path.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        // Title is set to empty and the home arrow is enabled, so tapping it goes through
        // onSupportNavigateUp.
        Toolbar mToolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // Runs before the extras are read below; this works because each listener reads mParam1,
        // mParam2, type and appliances only when clicked, by which time onCreate has assigned
        // them.
        intiView();

        Intent intent = getIntent();

        // getStringExtra returns null when the extra is absent, and mParam2 is dereferenced right
        // after, so callers are expected to pass "mParm2".
        mParam2 = intent.getStringExtra("mParm2");
        mParam3 = intent.getIntExtra("position", 0);
        mParam1 = intent.getParcelableExtra("id");
        type = intent.getStringExtra("type");
        selection = intent.getBooleanExtra("reaction", false);
        readWrite = new ReadWrite();
        // Only one of scene_confirm or scene_edit is made visible and wired below, chosen by mode;
        // in other modes neither is shown.
        Button scene_confirm = findViewById(R.id.scene_confirm);

        if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction")) {
            scene_confirm.setVisibility(View.VISIBLE);
            scene_confirm.setOnClickListener(this);
            if (mParam1 != null) {
                String temp_id = mParam1.getId();
                // The split keeps everything after the first hyphen, and the next split takes the
                // segment up to the following hyphen; for an id "a-b-c" work_id is ["a","b-c"],
                // endpoint_id "b-c" and mac_id "b", while an id with no hyphen gives mac_id equal
                // to the whole id.
                String[] work_id = temp_id.split("-", 2);
                String endpoint_id = work_id[(work_id.length) - 1];
                Log.i(TAG, "endpoint_id: " + endpoint_id);
                String mac_id_temp[] = endpoint_id.split("-");
                String mac_id = mac_id_temp[0];
                // The full original id, not the trimmed part, is the key used to find this
                // endpoint inside the file's "endpoints" object.
                String endpoint_com_id = temp_id;
                // The device file is named after mac_id; readAllJson is given mac_id plus ".json"
                // while the existence check is given mac_id alone.
                if ((readWrite.isFolderPresent(TvActivity.this, sample_json)) && (readWrite.isDynamicFileExists(TvActivity.this, mac_id))) {
                    String json = readWrite.readAllJson(TvActivity.this, mac_id + ".json");

                    // An empty or null read skips parsing, leaving appliances empty.
                    if (json != null && json.length() > 0) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            Log.i(TAG, "mac file json obj: " + obj);
                            String macid = obj.getString("macid");
                            String devicename = obj.getString("devicename");
                            String controller_id = obj.getString("controller_id");
                            // getJSONObject throws JSONException when the id is not a key, which
                            // lands in the catch and leaves appliances empty.
                            JSONObject endObj = obj.getJSONObject("endpoints").getJSONObject(endpoint_com_id);
                            Log.i(TAG, "endObj: " + endObj);
                            String id = endObj.getString("id");
                            String aClass = endObj.getString("class");
                            String name = endObj.getString("name");
                            int floor = endObj.getInt("floor");
                            String roomname = endObj.getString("roomname");
                            String manufacturer = endObj.getString("manufacturer");
                            String model = endObj.getString("model");
                            // This local shadows the field of the same name, so the endpoint's
                            // JSON type is stored in the new Endpoints without changing the
                            // flow-selecting field.
                            String type = endObj.getString("type");
                            String owner = endObj.getString("owner");
                            int permissions = endObj.getInt("permissions");
                            String master = endObj.getString("master");
                            JSONArray function = endObj.getJSONArray("functions");
                            JSONArray capabilities = endObj.getJSONArray("capabilities");
                            // Converts the capabilities array to String[] for the Endpoints
                            // constructor; the functions array is kept as a JSONArray and
                            // converted later by the "more" key.
                            String[] capabilitiesArray = getStringArray(capabilities);
                            // Combines device-level fields (macid, devicename, controller_id) with
                            // the endpoint-level fields into one record, which is the only thing
                            // "more" reads in add and edit modes.
                            Endpoints endpoints = new Endpoints(id, aClass, name, floor, roomname, manufacturer, model, type, owner, permissions, master, capabilitiesArray, macid, devicename, function, controller_id);
                            appliances.add(endpoints);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
            Button scene_edit = findViewById(R.id.scene_edit);
            scene_edit.setVisibility(View.VISIBLE);
            scene_edit.setOnClickListener(this);
            if (mParam1 != null) {
                String temp_id = mParam1.getId();
                String[] work_id = temp_id.split("-", 2);
                String endpoint_id = work_id[(work_id.length) - 1];
                Log.i(TAG, "endpoint_id: " + endpoint_id);
                String mac_id_temp[] = endpoint_id.split("-");
                String mac_id = mac_id_temp[0];
                String endpoint_com_id = temp_id;
                if ((readWrite.isFolderPresent(TvActivity.this, sample_json)) && (readWrite.isDynamicFileExists(TvActivity.this, mac_id))) {
                    String json = readWrite.readAllJson(TvActivity.this, mac_id + ".json");

                    if (json != null && json.length() > 0) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            Log.i(TAG, "mac file json obj: " + obj);
                            String macid = obj.getString("macid");
                            String devicename = obj.getString("devicename");
                            String controller_id = obj.getString("controller_id");
                            JSONObject endObj = obj.getJSONObject("endpoints").getJSONObject(endpoint_com_id);
                            Log.i(TAG, "endObj: " + endObj);
                            String id = endObj.getString("id");
                            String aClass = endObj.getString("class");
                            String name = endObj.getString("name");
                            int floor = endObj.getInt("floor");
                            String roomname = endObj.getString("roomname");
                            String manufacturer = endObj.getString("manufacturer");
                            String model = endObj.getString("model");
                            String type = endObj.getString("type");
                            String owner = endObj.getString("owner");
                            int permissions = endObj.getInt("permissions");
                            String master = endObj.getString("master");
                            JSONArray function = endObj.getJSONArray("functions");
                            JSONArray capabilities = endObj.getJSONArray("capabilities");
                            String[] capabilitiesArray = getStringArray(capabilities);
                            Endpoints endpoints = new Endpoints(id, aClass, name, floor, roomname, manufacturer, model, type, owner, permissions, master, capabilitiesArray, macid, devicename, function, controller_id);
                            appliances.add(endpoints);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void intiView() {
        // In the five add/edit modes this records "BACK" as the pending command; in other modes
        // the key does nothing.
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                // Builds a command record from the passed-in endpoint's id, controller,
                // capabilities, mac, name, type, room and floor plus the command name and "1";
                // mParam1 must be non-null here or the getters throw.
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "BACK", "1"));
            }
        });

        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "OK", "1"));
            }
        });
        // Opens EditIRActivity with the device's functions minus those on remove_from_list,
        // sorted; the extras sent differ by mode and by whether type is "sense".
        findViewById(R.id.tv_more).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction")) {
                // Without a parsed endpoint there is no functions list to offer, so the key does
                // nothing.
                if (appliances.isEmpty()) return;
                if (type != null && type.equalsIgnoreCase("sense")) {
                    Log.i(TAG, "intiView: from add sense");
                    // getFunctions feeds the shared JSONArray-to-String[] helper; a null array
                    // yields null, which Arrays.asList below would not accept.
                    String[] got_functions = getStringArray(appliances.get(0).getFunctions());
                    ArrayList<String> functions = new ArrayList<>(Arrays.asList(got_functions)); // Array to array list
                    ArrayList<String> exclude = new ArrayList<>(Arrays.asList(remove_from_list)); // Array to array list
                    // ArrayList.remove(Object) drops only the first equal entry, so a function
                    // name listed twice in the file keeps its second copy.
                    for (String item : exclude) { //Removing unwanted values
                        functions.remove(item);
                    }
                    // Natural String order is case-sensitive, so names starting with capitals sort
                    // before lowercase ones, e.g. "Zoom" before "aspect".
                    Collections.sort(functions);
                    Intent intent1 = new Intent(TvActivity.this, EditIRActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoints", appliances.get(0));
                    bundle.putString("mParam2", mParam2);  //from add scene parm2 will add scene.
                    // The flow type travels as "aura_type" because the "type" key in the same
                    // bundle is set to "test".
                    bundle.putString("aura_type", type);  // Have reaction and action
                    bundle.putBoolean("reaction", selection);  // Have reaction and action
                    bundle.putStringArrayList("functions", functions);
                    bundle.putString("type", "test");
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                } else {
                    Log.i(TAG, "intiView: from add scene");
                    // The scene path sends the same endpoint and function list but omits
                    // "aura_type" and "reaction", which only the sense flow uses.
                    String[] got_functions = getStringArray(appliances.get(0).getFunctions());
                    ArrayList<String> functions = new ArrayList<>(Arrays.asList(got_functions)); // Array to array list
                    ArrayList<String> exclude = new ArrayList<>(Arrays.asList(remove_from_list)); // Array to array list
                    for (String item : exclude) { //Removing unwanted values
                        functions.remove(item);
                    }
                    Collections.sort(functions);
                    Intent intent1 = new Intent(TvActivity.this, EditIRActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoints", appliances.get(0));
                    bundle.putString("mParam2", mParam2);  //from add scene parm2 will add scene.
                    bundle.putStringArrayList("functions", functions);
                    bundle.putString("type", "test");
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                }

            } else if (mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                // Edit modes also pass "position" so the target screen can address the entry being
                // edited.
                if (appliances.isEmpty()) return;
                if (type != null && type.equalsIgnoreCase("sense")) {
                    Log.i(TAG, "intiView: from edit sense");
                    String[] got_functions = getStringArray(appliances.get(0).getFunctions());
                    ArrayList<String> functions = new ArrayList<>(Arrays.asList(got_functions)); // Array to array list
                    ArrayList<String> exclude = new ArrayList<>(Arrays.asList(remove_from_list)); // Array to array list
                    for (String item : exclude) { //Removing unwanted values
                        functions.remove(item);
                    }
                    Collections.sort(functions);
                    Intent intent1 = new Intent(TvActivity.this, EditIRActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoints", appliances.get(0));
                    bundle.putString("mParam2", mParam2);
                    // Position is included here but not in the add branches above.
                    bundle.putInt("position", mParam3);
                    bundle.putString("aura_type", type);  // Have reaction and action
                    bundle.putBoolean("reaction", selection);  // Have reaction and action
                    bundle.putStringArrayList("functions", functions);
                    bundle.putString("type", "test");
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                } else {
                    Log.i(TAG, "intiView: from edit scene");
                    String[] got_functions = getStringArray(appliances.get(0).getFunctions());
                    ArrayList<String> functions = new ArrayList<>(Arrays.asList(got_functions)); // Array to array list
                    ArrayList<String> exclude = new ArrayList<>(Arrays.asList(remove_from_list)); // Array to array list
                    for (String item : exclude) { //Removing unwanted values
                        functions.remove(item);
                    }
                    Collections.sort(functions);
                    Intent intent1 = new Intent(TvActivity.this, EditIRActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("endpoints", appliances.get(0));
                    bundle.putString("mParam2", mParam2);
                    bundle.putInt("position", mParam3);
                    bundle.putStringArrayList("functions", functions);
                    bundle.putString("type", "test");
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                }

            } else {
                // Outside add/edit modes appliances is never filled, so this path reads functions
                // from the endpoint passed in and sends neither mode nor flow type.
                String[] got_functions = getStringArray(mParam1.getFunctions());
                ArrayList<String> functions = new ArrayList<>(Arrays.asList(got_functions)); // Array to array list
                ArrayList<String> exclude = new ArrayList<>(Arrays.asList(remove_from_list)); // Array to array list
                for (String item : exclude) { //Removing unwanted values
                    functions.remove(item);
                }
                Collections.sort(functions);
                Intent intent1 = new Intent(TvActivity.this, EditIRActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("endpoints", mParam1);
                bundle.putInt("position", mParam3);
                bundle.putStringArrayList("functions", functions);
                bundle.putString("type", "test");
                intent1.putExtras(bundle);
                startActivity(intent1);
            }
        });
        findViewById(R.id.numpad).setOnClickListener(v -> {

        });
        findViewById(R.id.tv_play_pause).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "PLAY", "1"));
            }
        });
        findViewById(R.id.tv_forward).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "FORWARD", "1"));
            }
        });
        findViewById(R.id.tv_backward).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "BACKWARD", "1"));
            }
        });
        findViewById(R.id.tv_mute).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "MUTE", "1"));
            }
        });
        findViewById(R.id.tv_vol_plus).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "VOLUME UP", "1"));
            }
        });
        findViewById(R.id.tv_vol_down).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "VOLUME DOWN", "1"));
            }
        });
        findViewById(R.id.tv_control_up).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL UP", "1"));
            }
        });
        findViewById(R.id.tv_control_right).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL RIGHT", "1"));
            }
        });
        findViewById(R.id.tv_control_left).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL LEFT", "1"));
            }
        });
        findViewById(R.id.tv_control_down).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL DOWN", "1"));
            }
        });
        findViewById(R.id.channel_up).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CHANNEL UP", "1"));
            }
        });
        findViewById(R.id.channel_down).setOnClickListener(v -> {
            if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CHANNEL DOWN", "1"));
            }
        });
        // Kept as fields while the other keys are looked up inline; their handlers behave like the
        // lambda keys, recording "POWER ON" or "POWER OFF".
        tv_on = findViewById(R.id.tv_on);
        tv_off = findViewById(R.id.tv_off);
        tv_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "POWER ON", "1"));
                }
            }
        });
        tv_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense_add_action") || mParam2.equalsIgnoreCase("sense_add_reaction") || mParam2.equalsIgnoreCase("scene edit") || mParam2.equalsIgnoreCase("sense edit")) {
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "POWER OFF", "1"));
                }

            }
        });
    }

    /**
     * Converts each element with optString, so non-string values become their string form instead
     * of throwing; a null array returns null and an empty array returns an empty String[].
     */
    public static String[] getStringArray(JSONArray array) { // Json array to String array convert
        String[] arr = null;
        if (array != null) {
            int len = array.length();
            arr = new String[len];

            for (int i = 0; i < len; i++) {
                arr[i] = array.optString(i);
            }

        }
        return arr;
    }

    /**
     * Delegates the toolbar up arrow to onBackPressed, which finishes the activity before the
     * superclass navigation handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the recorded command list to the summary screen; which extra key is used ("add_tv" or
     * "edit_tv") tells the target whether this was an add or an edit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scene_confirm) {
            if (type != null && type.equalsIgnoreCase("sense")) {
                Intent intent = new Intent(TvActivity.this, SenseSummaryActivity.class);
                // re_appliance goes through putExtra's Serializable overload, since ArrayList
                // implements Serializable.
                intent.putExtra("add_tv", re_appliance);
                intent.putExtra("reaction", selection);
                intent.putExtra("position",mParam3);
                // CLEAR_TOP with SINGLE_TOP returns to an existing summary instance in the task,
                // finishing everything above it including this screen, and delivers the intent to
                // it instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(TvActivity.this, SceneSummaryActivity.class);
                intent.putExtra("add_tv", re_appliance);
                intent.putExtra("position",mParam3);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.scene_edit) {
            // The sense edit path adds "reaction" so the summary knows which side of the sense
            // rule the command belongs to; the scene path leaves it out.
            if (type != null && type.equalsIgnoreCase("sense")) {
                Intent intent = new Intent(TvActivity.this, SenseSummaryActivity.class);
                intent.putExtra("edit_tv", re_appliance);
                intent.putExtra("position", mParam3);
                intent.putExtra("reaction", selection);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(TvActivity.this, SceneSummaryActivity.class);
                intent.putExtra("edit_tv", re_appliance);
                intent.putExtra("position", mParam3);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        }
    }
}
