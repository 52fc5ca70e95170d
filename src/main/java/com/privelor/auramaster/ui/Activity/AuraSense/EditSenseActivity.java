/*
 * Lists the senses and schedules stored in a cached scenes document. Each one can be switched on
 * or off or deleted over HTTP, and a tapped entry opens a summary screen. onCreate fills both
 * lists at once from scene.json in app storage; onResume and the refresh icon then ask the
 * controller for the document again and rebuild the lists from the file. The file is rewritten
 * when it is missing or when the fetched timestamp is newer. Taps join the cached entry with
 * per-device JSON files to build the detail lists passed as intent extras. Both SceneList lists
 * are shared with their adapters, so every change is followed by an adapter notify and a header
 * refresh.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.ScheduleEditAdapter;
import com.privelor.auramaster.Adapter.SenseEditAdapter;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.SceneList;
import com.privelor.auramaster.newModel.Schedule;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.ReadWrite;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both grids and for the refresh and back icons. Sense callbacks
 * (onItemClick, onLongClick, onToggleSwitchClicked) index sceneLists with the position they
 * receive, and the _shd callbacks index scheduleList. Those positions match the adapters' rows
 * because each adapter was built over the same list object. Every network call in this class goes
 * to the same URL on the controller at ip. The calls differ only in their JSON body and request
 * tag.
 */
public class EditSenseActivity extends AppCompatActivity implements SenseEditAdapter.ClickListener, ScheduleEditAdapter.ClickListener, View.OnClickListener {
    private static final String TAG = "EditSenseActivity";

    RecyclerView recyclerView,recyclerView1;
    ImageView imageView, backarrow;
    SenseEditAdapter sceneEditAdapter;
    /**
     * Backing list of the sense grid, shared by reference with sceneEditAdapter. Rows are changed
     * in place with clear, add and remove, and each change is followed by
     * sceneEditAdapter.notifyDataSetChanged. Entries use the four-argument SceneList, so a sense
     * row carries name, id, key and active status but no location.
     */
    List<SceneList> sceneLists;
    ScheduleEditAdapter scheduleEditAdapter;
    /**
     * Backing list of the schedule grid, shared with scheduleEditAdapter and changed in place the
     * same way. Its entries use the five-argument SceneList, which also keeps the location, and
     * the _shd handlers read getKey_, getShd and getShd_name from them.
     */
    List<SceneList> scheduleList;
    TextView tv_schedule, tv_sense;
    SharedPreferences sharedPreferences;
    TextView title_toolbar;
    /**
     * Scratch holders for the sense object and the schedule object currently being read in
     * onCreate's parsing loops. Each pass overwrites them, and only those two loops read them.
     */
    JSONObject jsonObject3, jsonObject4;
    TextView text_delete;
    /**
     * Per-entry values written while onCreate parses the cached file. Each loop pass overwrites
     * them, so after parsing they hold the values of the last sense and the last schedule read.
     * The click handlers declare their own locals with several of these names instead of reading
     * the fields.
     */
    String scene_name, sid, active_status, location;
    String shd, location_shd, active_status_shd, schedule_name;
    private View view;
    /**
     * Name of the cached scenes document. Its top level is the whole sync response, so every
     * reader first descends through "scenes". onCreate, onItemClick, onItemClick_shd and
     * syncDocScenes read it, and only syncDocScenes writes it.
     */
    private final String scene_file = "scene.json";
    int isRange;
    /**
     * Hour and minute-with-suffix parts of a schedule's start time. For example, "6" and "30 PM"
     * are joined into time as "6:30 PM".
     */
    String Hrs, Mins;
    /**
     * Start time of the tapped schedule as "h:mm AM/PM", or null when it has no "time".
     * onItemClick_shd sets it before building the Schedule objects, and every one of them receives
     * it.
     */
    String time;
    /**
     * End of the tapped sense's period in the same 12-hour form as strTime, or null when the sense
     * has no "period". It is only passed with sensor actions, in the Endpoints slot that other
     * types fill with master.
     */
    String endTime, endHrs, endMins;
    ReadWrite readWrite;
    /**
     * Folder name given to ReadWrite.isFolderPresent before any per-device file is opened. When
     * that check fails, every action and reaction lookup is skipped, and the summary receives
     * empty lists.
     */
    private final String sample_json = "sampleJson";

    private String max_val;
    private String min_val;
    /**
     * Built in onItemClick from the integer parts of an action's range joined by " and ". For
     * example, min "10.5" and max "30.0" give "10 and 30". It is then stored as the value of a
     * ranged action's Endpoints.
     */
    String min_max;
    /**
     * hour_ and minute_ hold the schedule's 24-hour start as ints. They are set in onItemClick_shd
     * and passed to every Schedule constructor there; they are 0 for a schedule without "time".
     */
    private int hr_, min_, hour_, minute_;

    int noRange;

    Boolean isREMEMBERED = false;

    private String name;
    // For FILE
    File file;
    private String repeatClass;
    /**
     * Day lists for the repeat classes. They are fields, and each is replaced with a new list only
     * when its own repeat class is read. A tap on another class leaves the previous list in place
     * for anything that still passes it.
     */
    ArrayList<String> arr_week_days,arr_month_days;
    String mon,tue,fri,wed,thu,sat,sun;
    /**
     * Integer part, or the raw text, of a non-ranged action's "value". It is set just before the
     * Endpoints entry that stores it.
     */
    private String valuee;
    /**
     * Raw hour and minute strings from a schedule's "time" object. Both are parsed with
     * Integer.parseInt, so they must be whole decimal numbers.
     */
    private String hr, minute;
    /**
     * Detail lists rebuilt on each tap and handed to the summary as extras. arrayList and
     * arrayListReaction serve a sense, and arrayListAction_shd and arrayListRxnShd serve a
     * schedule. Each pair is cleared at the start of its own click handler, so no entries survive
     * from an earlier tap.
     */
    private ArrayList<Schedule> arrayListAction_shd=new ArrayList<>();
    private ArrayList<Endpoints> arrayList = new ArrayList<>();
    private ArrayList<Endpoints> arrayListReaction = new ArrayList<>();
    private ArrayList<Endpoints> arrayListRxnShd = new ArrayList<>();

    /**
     * Start of the tapped sense's period in 12-hour form, for example "7:05 PM". onItemClick sets
     * it, or sets it to null, before reading the actions, so sensor actions get the period of the
     * sense being opened.
     */
    String strHrs,strMins,strTime;

    String ip;
    private static String port=":9980";

    /**
     * Builds both grids, reads the controller address and then fills the lists from the cached
     * file if it exists. initView must run first, because it sets sharedPreferences and every view
     * used below. The adapters must exist before the file is parsed, since the parsing loops
     * notify them. The cached lists show at once; the sync started in onResume may rebuild them
     * when it answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sense);
        initView();
        // One empty button list is handed to both adapters; nothing in this class adds to it.
        ArrayList<Integer> btnLists = new ArrayList<Integer>();
        sceneLists = new ArrayList<SceneList>();
        scheduleList = new ArrayList<SceneList>();
        sceneLists.clear();
        scheduleList.clear();
        // Both grids use two columns. Each RecyclerView gets its own GridLayoutManager, because a
        // layout manager can be attached to only one RecyclerView at a time.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        sceneEditAdapter = new SenseEditAdapter(getApplicationContext(), sceneLists, btnLists);
        recyclerView.setAdapter(sceneEditAdapter);
        sceneEditAdapter.setItemClickListener(this);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView1.setLayoutManager(gridLayoutManager1);
        scheduleEditAdapter = new ScheduleEditAdapter(getApplicationContext(), scheduleList, btnLists);
        recyclerView1.setAdapter(scheduleEditAdapter);
        scheduleEditAdapter.setItemClickListener(this);

        // The stored address is read here. If the preference key is missing, ip stays null and
        // a message is shown.
        ip = sharedPreferences.getString("mqtt_ip", null);
        // A missing address does not stop the screen. The lists still load from the cache, and
        // later requests are still built from ip as it stands.
        if (ip!=null){
            Log.i("TAG", "onCreate: "+ip);
        }else {
            Toast.makeText(this, "IP not found", Toast.LENGTH_SHORT).show();
            Log.i("Mqtt", "No ip found");
        }

        // The file handle is kept in a field because onItemClick and onItemClick_shd test
        // file.exists() again before reading. syncDocScenes looks the path up anew.
        readWrite = new ReadWrite();
        file = readWrite.getFilename(this, scene_file);
        try {
            // Without a cache file both lists stay empty here, and the headers stay as laid out,
            // until the sync started in onResume answers.
            if (file.exists()) {
                Log.i(TAG, "file exists: ");
                String jsonString = ReadWrite.read(EditSenseActivity.this, scene_file);
                // ReadWrite.read can return null, so parsing is guarded. Invalid JSON or a missing
                // "scenes" object throws JSONException, which the catch below logs; the lists then
                // keep whatever was added before the failure.
                if (jsonString!=null){
                    JSONObject scenesObj = new JSONObject(jsonString);
                    JSONObject scenesGroup = scenesObj.getJSONObject("scenes");
                    Log.i(TAG, "onResponseWithTag: " + scenesGroup.toString());
                    if (sceneLists != null && sceneLists.size() > 0) {
                        sceneLists.clear();
                    }
                    if (scenesGroup.has("sense")) {
                        JSONObject jsonObject1_sense_sub = scenesGroup.getJSONObject("sense");
                        // Senses are keyed under sense.current. Each key is kept as the SceneList
                        // key and is later sent as the id when the sense is toggled or deleted. A
                        // "sense" group without "current" throws and ends parsing.
                        Iterator i1 = jsonObject1_sense_sub.getJSONObject("current").keys();
                        while (i1.hasNext()) {
                            key = (String) i1.next();
                            Log.i(TAG, "key: onCreate" + key);
                            // Values under current that are not objects are skipped. Each listed
                            // entry needs name, location, id and active, all read with getString,
                            // so a missing one throws and stops the rest of the parsing.
                            if (scenesGroup.getJSONObject("sense").getJSONObject("current").get(key) instanceof JSONObject) {
                                jsonObject3 = scenesGroup.getJSONObject("sense").getJSONObject("current").getJSONObject(key);
                                scene_name = jsonObject3.getString("name");
                                location = jsonObject3.getString("location");
                                Log.i(TAG, "Scene name: " + scene_name);
                                Log.i(TAG, "Scene loc: " + location);

                                sid = jsonObject3.getString("id");
                                active_status = jsonObject3.getString("active");
                                Log.i(TAG, "status: " + active_status + " name " + scene_name);
                                // Senses use the four-argument SceneList (name, id, key, active).
                                // location is logged but not passed on.
                                sceneLists.add(new SceneList(scene_name, sid, key, active_status));
                                // Updates header visibility for the current sizes after each
                                // entry, so the headers match whatever was added even if a later
                                // entry stops the parsing.
                                runOnUiThread();
                                sceneEditAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Cleared before the schedules are read. The sense list was cleared the same
                    // way above, so parsing the file twice never doubles entries.
                    if (scheduleList != null && scheduleList.size() > 0) {
                        scheduleList.clear();
                    }
                    // =====================ADD SCHEDULE======================
                    if (scenesGroup.has("schedules")) {
                        // Schedules are read like senses, but from schedules.current and with the
                        // five-argument SceneList that also keeps location. The group is optional
                        // here, because has() guards it.
                        JSONObject jsonObject2_shd_sub = scenesGroup.getJSONObject("schedules");
                        Iterator i2 = jsonObject2_shd_sub.getJSONObject("current").keys();
                        while (i2.hasNext()) {
                            key_ = (String) i2.next();
                            Log.i(TAG, "key: shd onCreate " + key_);
                            if (scenesGroup.getJSONObject("schedules").getJSONObject("current").get(key_) instanceof JSONObject) {
                                jsonObject4 = scenesGroup.getJSONObject("schedules").getJSONObject("current").getJSONObject(key_);

                                schedule_name = jsonObject4.getString("name");
                                location_shd = jsonObject4.getString("location");
                                Log.i(TAG, "Schedule name: " + schedule_name);
                                Log.i(TAG, "Schedule loc: " + location_shd);

                                shd = jsonObject4.getString("id");
                                active_status_shd = jsonObject4.getString("active");
                                Log.i(TAG, "shd: " + shd);
                                // Schedule rows get name, id, key, active and location. The _shd
                                // handlers later match the tapped row back to the file by this
                                // name.
                                scheduleList.add(new SceneList(schedule_name, shd, key_, active_status_shd, location_shd));
                                runOnUiThread();
                                scheduleEditAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and click listeners and opens the app's private preference file named by
     * R.string.preference_file_key. sharedPreferences is set here, so this must run before
     * onCreate reads "mqtt_ip". Only the refresh icon and the back arrow get this activity as
     * click listener, which is why onClick checks just those two ids.
     */
    private void initView() {
        imageView = findViewById(R.id.refresh_sense);
        backarrow = findViewById(R.id.backarrow_sense);
        text_delete = findViewById(R.id.text_delete);
        tv_schedule = findViewById(R.id.tv_schedule);
        tv_sense = findViewById(R.id.tv_sense);
        view = findViewById(R.id.view);
        title_toolbar = findViewById(R.id.toolbarTitle);
        title_toolbar.setText("List of Senses");
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        backarrow.setOnClickListener(this);
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        isREMEMBERED = sharedPreferences.getBoolean("REMEMBER", false);
        recyclerView = findViewById(R.id.recycler_editSense);
        recyclerView1 = findViewById(R.id.edit_scehdule);
    }

    /**
     * Sends a set-active-status command for the sense at position. isToggled decides between
     * active true and active false. The list's key, not its id, goes into the payload. A progress
     * dialog opens before sending and closes in both callbacks. sceneLists is not updated here;
     * the stored active value changes when a later sync reloads it from the controller.
     */
    @Override
    public void onToggleSwitchClicked(int position, boolean isToggled) {
        if (isToggled) {
            if (sceneLists.size() > 0) {
                String sid = sceneLists.get(position).getKey();
                Log.i(TAG, "onItemClick:sid " + sid);

                ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.showProgress(EditSenseActivity.this, "Please wait, Processing...");

                // The body is nested as
                // {"config":{"module-name":"sense","payload":{"set-active-status":{"id":key,"active":true}}}}.
                // Parents are put before their children are filled. This works because JSONObject
                // keeps the child by reference and serializes it only when toString is called.
                JSONObject jsonObject = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject set_active_status = new JSONObject();

                try {
                    jsonObject.put("config", config);
                    config.put("module-name", "sense");
                    config.put("payload", payload);
                    payload.put("set-active-status", set_active_status);
                    set_active_status.put("id", sid);
                    set_active_status.put("active", true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("TAG", "executeJson:send ADD sense " + String.valueOf(jsonObject));

                String url = "http://"+ip+port+"/api/0000/auc";

                // The request is tagged "add_scene". The progressDialog local is captured by both
                // callbacks, so each callback closes the dialog its own request opened.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(EditSenseActivity.this, 3000, 1, url, jsonObject.toString(), "add_scene", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tagName, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        progressDialog.hideProgress();
                        Toast.makeText(EditSenseActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseWithTag(String tagName, String response) {
                        Log.i("TAG", "onResponseWithTag:scene " + response);
                        progressDialog.hideProgress();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // A response without a boolean "success" throws JSONException, which
                            // is only logged. A response with success false shows no message at
                            // all.
                            if (jsonObject1.getBoolean("success")) {
                                // The toast is posted to the main thread.
                                EditSenseActivity.this.runOnUiThread(() -> {
                                    Toast.makeText(EditSenseActivity.this, "Sense enabled successfully!", Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else {
            // The disabling branch sends the same request with active false and a different
            // progress text. The tag "add_scene" and the time-out toast are the same as when
            // enabling.
            if (sceneLists.size() > 0) {
                String sid = sceneLists.get(position).getKey();
                Log.i(TAG, "onItemClick:sid " + sid);

                ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.showProgress(EditSenseActivity.this, "Processing request...");

                JSONObject jsonObject = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject set_active_status = new JSONObject();

                try {
                    jsonObject.put("config", config);
                    config.put("module-name", "sense");
                    config.put("payload", payload);
                    payload.put("set-active-status", set_active_status);
                    set_active_status.put("id", sid);
                    set_active_status.put("active", false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("TAG", "executeJson:send ADD sense " + String.valueOf(jsonObject));

                String url = "http://"+ip+port+"/api/0000/auc";

                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(EditSenseActivity.this, 3000, 1, url, jsonObject.toString(), "add_scene", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tagName, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        progressDialog.hideProgress();
                        Toast.makeText(EditSenseActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseWithTag(String tagName, String response) {
                        Log.i("TAG", "onResponseWithTag:scene " + response);
                        progressDialog.hideProgress();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            if (jsonObject1.getBoolean("success")) {
                                EditSenseActivity.this.runOnUiThread(() -> {
                                    Toast.makeText(EditSenseActivity.this, "Sense disabled successfully!", Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    /**
     * Builds the detail of the tapped sense from the cached document and opens
     * SenseSummaryActivity with it. The entry is found by name, not by key, so every cached sense
     * with that name is processed and each match starts the summary. Because the two lists are
     * cleared once per tap, a second match appends to the entries of the first. With no file, or a
     * JSONException anywhere, nothing opens.
     */
    @Override
    public void onItemClick(int position) {
        arrayList.clear();
        arrayListReaction.clear();
        if (sceneLists.size() > 0) {
            String sce_name = sceneLists.get(position).getScene_name();
            String key = sceneLists.get(position).getKey();
            Log.i(TAG, "onItemClick:sid " + key);
            Log.i(TAG, "onItemClick:name " + sce_name);
            try {
                // Timer values of the current reaction; null when it has no timer of its own
                String time_dur = null;
                String timerr = null;
                // file is the field set in onCreate. The document is read again on each tap, so it
                // reflects any sync written since the screen opened. A "scenes" object without
                // "sense" throws here and opens nothing.
                if (file.exists()) {
                    String str_data = ReadWrite.read(this,scene_file);
                    if (str_data != null) {
                        JSONObject jsonObject = new JSONObject(str_data);
                        JSONObject scenes = jsonObject.getJSONObject("scenes");
                        Iterator i1 = scenes.getJSONObject("sense").getJSONObject("current").keys();
                        while (i1.hasNext()) {
                            String key_sense = (String) i1.next();
                            if (scenes.getJSONObject("sense").getJSONObject("current").get(key_sense) instanceof JSONObject) {
                                JSONObject sense = scenes.getJSONObject("sense").getJSONObject("current").getJSONObject(key_sense);
                                String scene_name = sense.getString("name");
                                if (scene_name.equals(sce_name)){
                                    String location = sense.getString("location");
                                    // "period" is optional. Without it strTime and endTime are
                                    // null.
                                    if (sense.has("period")){
                                        String hr = sense.getJSONObject("period").getJSONObject("start").getString("hour");
                                        String mins = sense.getJSONObject("period").getJSONObject("start").getString("minute");
                                        // The Calendar serves only to turn the stored 24-hour
                                        // values into HOUR and AM_PM. The date it holds is not
                                        // shown.
                                        Calendar c1 = Calendar.getInstance();
                                        // HOUR_OF_DAY takes the stored 24-hour value and HOUR then
                                        // reads 0 to 11. For example, hour "13" and minute "5"
                                        // give "1:05 PM"; the minute is zero-padded.
                                        c1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
                                        c1.set(Calendar.MINUTE, Integer.parseInt(mins));
                                        //AM_PM indicator - calendar returns 0 == AM and 1 == PM
                                        String ampm="";
                                        if (c1.get(Calendar.AM_PM) == Calendar.AM){
                                            ampm = "AM";
                                        }else if (c1.get(Calendar.AM_PM) == Calendar.PM){
                                            ampm = "PM";
                                        }

                                        String hrs;
                                        // HOUR reads 0 for both midnight and noon, so 0 is shown
                                        // as "12". Hour "0" gives "12:xx AM" and hour "12" gives
                                        // "12:xx PM".
                                        if (c1.get(Calendar.HOUR) == 0){
                                            hrs = "12";
                                        }else {
                                            hrs = "" + c1.get(Calendar.HOUR);
                                        }
                                        // strHrs, strMins and strTime are fields, so the sensor
                                        // branch further down can use strTime. The end time below
                                        // reuses the same Calendar and overwrites only its hour
                                        // and minute.
                                        strHrs = hrs;
                                        strMins = (c1.get(Calendar.MINUTE) < 10 ? "0" : "") + c1.get(Calendar.MINUTE) + " " + ampm;
                                        strTime = strHrs + ":" + strMins;
                                        Log.i(TAG, "onItemClick: start time " + strTime);

                                        //////////////////////END TIME////////////////////////////////////////
                                        String hr_END = sense.getJSONObject("period").getJSONObject("end").getString("hour");
                                        String min_END = sense.getJSONObject("period").getJSONObject("end").getString("minute");
                                        // Same conversion for "end". For example, hour "23" and
                                        // minute "0" give "11:00 PM". A period needs both "start"
                                        // and "end" with numeric hour and minute strings, or
                                        // getJSONObject or parseInt fails.
                                        c1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hr_END));
                                        c1.set(Calendar.MINUTE, Integer.parseInt(min_END));
                                        if (c1.get(Calendar.AM_PM) == Calendar.AM){
                                            ampm = "AM";
                                        }else if (c1.get(Calendar.AM_PM) == Calendar.PM){
                                            ampm = "PM";
                                        }
                                        String hr5;
                                        hr5 = c1.get(Calendar.HOUR) == 0 ? "12" : "" + c1.get(Calendar.HOUR);

                                        String min5;
                                        min5 = (c1.get(Calendar.MINUTE) < 10 ? "0" : "") + c1.get(Calendar.MINUTE) + " " + ampm;
                                        endHrs = hr5;
                                        endMins = min5;
                                        endTime = endHrs + ":" + endMins;

                                        Log.i(TAG, "onItemClick: end time " + endTime);
                                    } else {
                                        strTime = null;
                                        endTime = null;
                                    }


                                    Log.i(TAG, "onItemClick: scene_name" + scene_name);
                                    // Both "actions" and reactions.control-commands are required.
                                    // A sense lacking either throws JSONException, and no summary
                                    // opens for it.
                                    JSONArray action_arry = sense.getJSONArray("actions");
                                    // Reaction array
                                    JSONArray reaction_arry = sense.getJSONObject("reactions").getJSONArray("control-commands");

                                    // Each element of actions is an object whose keys are endpoint
                                    // keys. One element may hold several keys, and each key
                                    // becomes at most one Endpoints entry.
                                    for (int i = 0; i < action_arry.length(); i++) {
                                        Iterator i5 = action_arry.getJSONObject(i).keys();
                                        while (i5.hasNext()) {
                                            String key_act = (String) i5.next();

                                            // The device file name is taken from the key: the text
                                            // after the first dash, up to the next dash. For key
                                            // "x-AB12-3", endpoint_id is "AB12-3" and mac_id is
                                            // "AB12". A key with no dash yields the whole key at
                                            // both steps.
                                            String endpointid_action[] = key_act.split("-", 2);
                                            String endpoint_id = endpointid_action[endpointid_action.length - 1];
                                            Log.i(TAG, "endpoint_id: " + endpoint_id);

                                            String mac_parts[] = endpoint_id.split("-");
                                            String mac_id = mac_parts[0];
                                            Log.i(TAG, "mac_id: " + mac_id);

                                            // for action_arry
                                            if (action_arry.getJSONObject(i).get(key_act) instanceof JSONObject) {
                                                JSONObject act_function = action_arry.getJSONObject(i).getJSONObject(key_act);
                                                String function = act_function.getString("function");

                                                Log.i(TAG, "onItemClick: function " + function);

                                                //IF HAS RANGE
                                                if (act_function.has("range")) {
                                                    Log.i(TAG, "onItemClick: has range");

                                                    isRange = 0;

                                                    JSONObject range = act_function.getJSONObject("range");
                                                    String min_value = range.getString("min");
                                                    String max_value = range.getString("max");

                                                    // split with limit 2 on a literal dot keeps the text
                                                    // before the first dot. "10.5" gives "10" and "30"
                                                    // with no dot stays "30"; the value is cut, not
                                                    // rounded.
                                                    String min[] = min_value.split("\\.", 2);
                                                    min_val = min[0];

                                                    String max[] = max_value.split("\\.", 2);
                                                    max_val = max[0];

                                                    Log.i(TAG, "min_val: " + min_val);
                                                    min_max = min_val + " and " + max_val;
                                                    Log.i(TAG, "min_max: " + min_max);

                                                    // The action becomes an entry only if the sampleJson
                                                    // folder and the device file both exist and the
                                                    // file's text is not empty. If the file's
                                                    // "endpoints" lacks key_act, getJSONObject throws
                                                    // and ends the whole tap.
                                                    if (readWrite.isFolderPresent(getApplicationContext(), sample_json)) {
                                                        if (readWrite.isDynamicFileExists(getApplicationContext(), mac_id)) {
                                                            String mac_file = readWrite.readAllJson(getApplicationContext(),mac_id+".json");
                                                            if (mac_file != null && mac_file.length() > 0) {
                                                                JSONObject jsonObject1 = new JSONObject(mac_file);
                                                                Log.i(TAG, "mac file json obj: " + jsonObject1);
                                                                JSONObject endpoint1 = jsonObject1.getJSONObject("endpoints").getJSONObject(key_act);
                                                                Log.i(TAG, "endObj: " + endpoint1);
                                                                Log.i(TAG, "aid_id: " + endpoint1.getString("id"));
                                                                String room, master, endId, macid,name,type;
                                                                int floor;
                                                                macid = jsonObject1.getString("macid");

                                                                endId = endpoint1.getString("id");
                                                                master = endpoint1.getString("master");
                                                                name = endpoint1.getString("name");
                                                                type = endpoint1.getString("type");
                                                                room = endpoint1.getString("roomname");
                                                                floor = endpoint1.getInt("floor");

                                                                JSONArray caps_array = endpoint1.getJSONArray("capabilities");
                                                                String[] caps = getStringArray(caps_array);

                                                                // Ranged entries keep master and room name from the
                                                                // device file and carry min_max in the value slot.
                                                                // caps comes from getStringArray over the endpoint's
                                                                // "capabilities".
                                                                arrayList.add(new Endpoints(endId, master, caps, macid,name,type,room, floor,function,min_max));

                                                            }
                                                            for (Endpoints obj : arrayList) {
                                                                Log.i(TAG, "onItemClick: value " + obj.getValue());
                                                            }

                                                        }

                                                    }

                                                    //IF NO RANGE, HAS VALUE
                                                } else {

                                                    Log.i(TAG, "onItemClick: has value");

                                                    noRange = 1;

                                                    // "value" is required when there is no range. Only
                                                    // the part before the first dot is kept, so "25.0"
                                                    // gives "25", while "on" stays "on".
                                                    String val = act_function.getString("value");

                                                    if (val.contains(".")) {
                                                        Log.i(TAG, "onItemClick: contains .");
                                                        String val_array[] = val.split("\\.", 2);
                                                        valuee = val_array[0];
                                                        Log.i(TAG, "valuee: " + valuee.toString());
                                                    } else {
                                                        Log.i(TAG, "onItemClick: no range- eg curtain ac sensors");
                                                        valuee = val;
                                                    }

                                                    if (readWrite.isFolderPresent(getApplicationContext(),sample_json)) {
                                                        if (readWrite.isDynamicFileExists(getApplicationContext(),mac_id)) {
                                                            String mac_file = readWrite.readAllJson(getApplicationContext(),mac_id+".json");
                                                            if (mac_file != null && mac_file.length() > 0) {
                                                                JSONObject jsonObject1 = new JSONObject(mac_file);
                                                                Log.i(TAG, "mac file json obj: " + jsonObject1);
                                                                JSONObject endpoint1 = jsonObject1.getJSONObject("endpoints").getJSONObject(key_act);
                                                                Log.i(TAG, "endObj: " + endpoint1);
                                                                Log.i(TAG, "aid_id: " + endpoint1.getString("id"));
                                                                String room, master, endId, macid,name,type;
                                                                int floor;
                                                                macid = jsonObject1.getString("macid");

                                                                endId = endpoint1.getString("id");
                                                                master = endpoint1.getString("master");
                                                                name = endpoint1.getString("name");
                                                                type = endpoint1.getString("type");
                                                                room = endpoint1.getString("roomname");
                                                                floor = endpoint1.getInt("floor");

                                                                JSONArray caps_array = endpoint1.getJSONArray("capabilities");
                                                                String[] caps = getStringArray(caps_array);

                                                                // Fetching value for sensors
                                                                if (type.equalsIgnoreCase("Temperature Sensor") || type.equalsIgnoreCase("Motion Sensor") || type.equalsIgnoreCase("Door/Window Sensor") ||
                                                                        type.equalsIgnoreCase("Smoke Sensor") || type.equalsIgnoreCase("Lux Sensor")) {
                                                                    Log.i("TAG", "onCreate: sensor present");
                                                                    arrayList.add(new Endpoints(endId, endTime, caps, macid,name,type,strTime, floor,function,valuee));
                                                                }else {
                                                                    arrayList.add(new Endpoints(endId, master, caps, macid,name,type,room, floor,function,valuee));
                                                                }
                                                            }
                                                            for (Endpoints obj : arrayList) {
                                                                Log.i(TAG, "onItemClick: end time " + obj.getMaster());
                                                                Log.i(TAG, "onItemClick: type" + obj.getType());
                                                                Log.i(TAG, "onItemClick: str time " + obj.getRoomname());
                                                                Log.i(TAG, "onItemClick: fun" + obj.getFunction());
                                                                Log.i(TAG, "onItemClick: val" +  obj.getValue());
                                                            }

                                                        }

                                                    }


                                                }
                                            }

                                        }

                                    }
                                    // FOR REACTION
                                    for (int j = 0; j < reaction_arry.length(); j++) {
                                        // Reactions use the same key-to-file rule as actions.
                                        // Every reaction object needs "function", "value" and
                                        // "timer", all read with getString, so a missing one
                                        // throws and ends the tap.
                                        Iterator idata = reaction_arry.getJSONObject(j).keys();
                                        while (idata.hasNext()) {
                                            String sid = (String) idata.next();// Reaction Key
                                            String func;

                                            String endpointid_action[] = sid.split("-", 2);
                                            String endpoint_id = endpointid_action[endpointid_action.length - 1];
                                            Log.i(TAG, "endpoint_id: " + endpoint_id);

                                            String mac_parts[] = endpoint_id.split("-");
                                            String mac_id = mac_parts[0];
                                            Log.i(TAG, "mac_id: " + mac_id);

                                            if (reaction_arry.getJSONObject(j).get(sid) instanceof JSONObject) {
                                                JSONObject sob2 = reaction_arry.getJSONObject(j).getJSONObject(sid);
                                                func = sob2.getString("function");
                                                String value = sob2.getString("value");

                                                Log.i(TAG, "function: " + func);
                                                Log.i(TAG, "value: " + value);

                                                // Every reaction needs a "timer" field. An empty
                                                // string means no timer, and then time_dur and
                                                // timerr are null.
                                                time_dur = null;
                                                timerr = null;
                                                String timer_milli = sob2.getString("timer");
                                                if (!timer_milli.equalsIgnoreCase("")) {
                                                    Log.i(TAG, "onItemClick: " + timer_milli);

                                                    // Worked example: timer "3725.0" gives timerr "3725"
                                                    // and time_dur "1hr 2min 5sec ". minutes subtracts
                                                    // the whole hours from the total minutes, and
                                                    // secondds subtracts the whole minutes from the
                                                    // total seconds, so both stay below 60.
                                                    String timer_dur[] = timer_milli.split("\\.");
                                                    timerr = timer_dur[0];
                                                        double seconds = Double.parseDouble(timer_dur[0]);

                                                        long days = TimeUnit.SECONDS.toDays((long) seconds);
                                                        // hours counts every whole hour, so a day or more
                                                        // shows as 24 or above, as in the summary's label.
                                                        long hours = TimeUnit.SECONDS.toHours((long) seconds);
                                                        Log.i(TAG, "calculateTime: hours " + TimeUnit.SECONDS.toHours((long) seconds));
                                                        long minutes = TimeUnit.SECONDS.toMinutes((long) seconds)- (TimeUnit.SECONDS.toHours((long) seconds) * 60);
                                                        Log.i(TAG, "calculateTime: mins " + TimeUnit.SECONDS.toMinutes((long) seconds));
                                                        long secondds = TimeUnit.SECONDS.toSeconds((long) seconds) - (TimeUnit.SECONDS.toMinutes((long) seconds) *60);
                                                        Log.i(TAG, "calculateTime: " + TimeUnit.SECONDS.toSeconds((long) seconds));
                                                        long millis = TimeUnit.SECONDS.toMillis((long) (seconds));
                                                        double secondss = TimeUnit.SECONDS.toSeconds((long) (seconds));
                                                        time_dur = "" + hours + "hr " + minutes + "min " + secondds + "sec ";
                                                }

                                                // Reactions use the same device-file lookup as
                                                // actions. A reaction whose folder or file is
                                                // missing is left out of arrayListReaction without
                                                // any message.
                                                if (readWrite.isFolderPresent(getApplicationContext(), sample_json)) {
                                                    if (readWrite.isDynamicFileExists(getApplicationContext(), mac_id)) {
                                                        String mac_file = readWrite.readAllJson(getApplicationContext(),mac_id+".json");
                                                        if (mac_file != null && mac_file.length() > 0) {
                                                            JSONObject jsonObject1 = new JSONObject(mac_file);
                                                            Log.i(TAG, "mac file json obj: " + jsonObject1);
                                                            JSONObject endpoint1 = jsonObject1.getJSONObject("endpoints").getJSONObject(sid);
                                                            Log.i(TAG, "endObj: " + endpoint1);
                                                            Log.i(TAG, "aid_id: " + endpoint1.getString("id"));
                                                            String room, master, endId, macid,name,type;
                                                            int floor;
                                                            macid = jsonObject1.getString("macid");

                                                            endId = endpoint1.getString("id");
                                                            master = endpoint1.getString("master");
                                                            name = endpoint1.getString("name");
                                                            type = endpoint1.getString("type");
                                                            room = endpoint1.getString("roomname");
                                                            floor = endpoint1.getInt("floor");

                                                            JSONArray caps_array = endpoint1.getJSONArray("capabilities");
                                                            String[] caps = getStringArray(caps_array);

                                                            // Reaction entries use the twelve-argument
                                                            // Endpoints. time_dur is the readable duration and
                                                            // timerr the whole-seconds string; both are null
                                                            // when the timer is empty.
                                                            arrayListReaction.add(new Endpoints(endId, master, caps, macid,name,type,room, floor,func,value,time_dur,timerr));

                                                        }

                                                    }

                                                }
                                            }

                                        }
                                    }
                                    //pass scene name
                                    Intent intent = new Intent(EditSenseActivity.this, SenseSummaryActivity.class);
                                    // Extras: the tapped name, the sense's location, the actions
                                    // under "RETURN_List1" and the reactions under
                                    // "List_reaction". Both lists are ArrayLists, so putExtra
                                    // takes them through its Serializable overload.
                                    intent.putExtra("sense_name", sceneLists.get(position).getScene_name());
                                    intent.putExtra("location_sense", location);
                                    Log.i(TAG, "onItemClick: " + arrayList.size());
                                    intent.putExtra("RETURN_List1", arrayList);
                                    intent.putExtra("List_reaction", arrayListReaction);

                                    Log.i(TAG, "onItemClick: loc" + location);
                                    startActivity(intent);

                                }
                            }

                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation and, on Yes, sends a delete-sense command with the entry's key as id.
     * The row leaves sceneLists only after the response reports success. Its removal and the
     * adapter notify run together in the posted runnable, so the list and the grid change at the
     * same time. setCancelable(false) means only the two buttons close the dialog.
     */
    @Override
    public void onLongClick(int position) {
        if (sceneLists.size() > 0) {
            String sid = sceneLists.get(position).getSid();
            Log.i(TAG, "onButtonClick: sid " + sid);
            Log.i(TAG, "onButtonClick: key " + sceneLists.get(position).getKey());
            name = sceneLists.get(position).getScene_name();
            AlertDialog.Builder builder = new AlertDialog.Builder(EditSenseActivity.this, R.style.MyDialogTheme1);
            builder.setTitle("Delete Sense");
            builder.setMessage("Do you want to delete " + name + " sense?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", (dialog, which) -> {
                ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.showProgress(EditSenseActivity.this, "Please wait, Processing...");

                JSONObject jsonObject = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject delete_s = new JSONObject();

                try {
                    jsonObject.put("config", config);
                    config.put("module-name", "sense");
                    config.put("payload", payload);
                    payload.put("delete-sense", delete_s);
                    // The key is read from sceneLists when Yes is pressed, using the position
                    // captured at the long press.
                    delete_s.put("id", sceneLists.get(position).getKey());
                    Log.i(TAG, "deleteJson: " + jsonObject.toString());

                    // The URL is built inside the try, together with the body; a JSONException
                    // while building the body skips the request, and the progress dialog stays
                    // open.
                    String url = "http://"+ip+port+"/api/0000/auc";

                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(EditSenseActivity.this, 3000, 1, url, jsonObject.toString(), "add_sense", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tagName, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            progressDialog.hideProgress();
                            EditSenseActivity.this.runOnUiThread(() -> Toast.makeText(EditSenseActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onResponseWithTag(String tagName, String response) {
                            Log.i("TAG", "onResponseWithTag:scene " + response);
                            progressDialog.hideProgress();
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                if (jsonObject1.getBoolean("success")) {
                                    EditSenseActivity.this.runOnUiThread(() -> {
                                        Toast.makeText(EditSenseActivity.this, "Deleted sense successfully!", Toast.LENGTH_SHORT).show();
                                        // remove(int) removes by index, using the position from
                                        // the long press. The intended row goes only if the list
                                        // has not been reordered or refilled between the press and
                                        // the response.
                                        sceneLists.remove(position);
                                        sceneEditAdapter.notifyDataSetChanged();
                                        runOnUiThread();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.cancel();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    /**
     * Copies a JSON array into a String array of the same length. A null array gives null and an
     * empty one gives a zero-length array. optString turns non-string items into text, so [1,"on"]
     * gives {"1","on"}.
     */
    public static String[] getStringArray(JSONArray array) {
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
     * Handles the two icons registered in initView. The back arrow goes through
     * onSupportNavigateUp. Refresh starts the rotate animation, empties the sense grid at once and
     * starts a sync. scheduleList is not cleared here, so schedules stay shown until the sync
     * rebuilds them. If the sync fails, the sense grid stays empty until another load.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backarrow_sense) {
            onSupportNavigateUp();
        } else if (v.getId() == R.id.refresh_sense) {
            Animation rotAn = AnimationUtils.loadAnimation(this, R.anim.rotate);
            // The spin stops when the sync answers or fails.
            imageView.startAnimation(rotAn);
            sceneLists.clear();
            sceneEditAdapter.notifyDataSetChanged();
            syncDocScenes();
        }
    }

    /**
     * Starts a sync each time the screen comes back, including right after onCreate, and refreshes
     * the headers from the lists as they are now. The sync's answer arrives later and refreshes
     * them again.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        syncDocScenes();
        super.onResume();
        runOnUiThread();
    }

    /**
     * This no-argument overload shares its name with Activity.runOnUiThread(Runnable) but runs no
     * Runnable; it only sets view visibility from the list sizes, so it has to be called on the
     * main thread. The delete label shows when either list has entries. The sense recycler is made
     * visible but never hidden here, and the schedule recycler is left as it is.
     */
    private void runOnUiThread() {
        if (sceneLists.size() > 0 || scheduleList.size() > 0) {
            text_delete.setVisibility(View.VISIBLE);
        } else {
            text_delete.setVisibility(View.GONE);
        }
        // SCENESSSSSSSSSS
        if (sceneLists.size() > 0) {
            tv_sense.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tv_sense.setVisibility(View.GONE);
        }
        // SCHEDULEEEEEEEEEE
        if (scheduleList.size() > 0) {
            tv_schedule.setVisibility(View.VISIBLE);
        } else {
            tv_schedule.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the scenes document and reconciles it with scene.json, then rebuilds both lists from
     * the file. The response needs success true and scenes.timestamp, a whole decimal string
     * within int range. With no cache file the response is written and read back. With a non-empty
     * file, the stored timestamp decides between rewriting it and reloading the old content. An
     * existing but empty file matches neither branch, so nothing is written or rebuilt.
     */
    private void syncDocScenes() {
        Log.i(TAG, "getSceneDoc: ");
                    syncDocScenes(this, ip, new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tagName, VolleyError error) {
                            Log.i(TAG, "onErrorWithTag: " + error);
                            imageView.clearAnimation();
                            Toast.makeText(EditSenseActivity.this, "TIME OUT ERROR!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseWithTag(String tagName, String response) {
                            imageView.clearAnimation();
                            Log.i("TAG", "onResponseWithTag: scene data" + response);
                            File file = readWrite.getFilename(getApplicationContext(), scene_file);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A response with success false, or one without "success", leaves
                                // the file and the lists untouched; only the animation stop above
                                // takes effect.
                                if (jsonObject.getBoolean("success")) {
                                    Log.i(TAG, "onResponseWithTag: Fetching Scenes Successful");
                                    JSONObject sceneJsonObj = jsonObject.getJSONObject("scenes");
                                    String time_stamp = sceneJsonObj.getString("timestamp");
                                    // parseInt needs a whole decimal string; for example, "1700"
                                    // gives 1700. The same holds for the stored timestamp read
                                    // below.
                                    int new_timestamp = Integer.parseInt(time_stamp);
                                    Log.i("TAG", "new_timestamp: " + new_timestamp);
                                    if (!file.exists()) {
                                        Log.i("TAG", "file does not exist ");
                                        // The whole response, including "success", is stored, so
                                        // the file has the shape {"success":…,"scenes":{…}} and
                                        // every reader starts from getJSONObject("scenes"). The
                                        // lists are then built from the file as read back.
                                        readWrite.writeJsonFile(file, jsonObject.toString());
                                        String jsonString = ReadWrite.read(getApplicationContext(), scene_file);
                                        if (jsonString!=null){
                                            JSONObject scenesObj = new JSONObject(jsonString);
                                            if (sceneLists != null && sceneLists.size() > 0) {
                                                sceneLists.clear();
                                            }
                                            JSONObject scenesGroup = scenesObj.getJSONObject("scenes");
                                            Log.i("TAG", "onResponseWithTag: " + scenesGroup.toString());
                                            // This branch has no has() checks. A document without
                                            // "sense" or "schedules" throws JSONException, which
                                            // the catch logs, and the lists keep what was added up
                                            // to that point.
                                            Iterator i1 = scenesGroup.getJSONObject("sense").getJSONObject("current").keys();
                                            while (i1.hasNext()) {
                                                String key = (String) i1.next();
                                                Log.i("TAG", "key: " + key);
                                                if (scenesGroup.getJSONObject("sense").getJSONObject("current").get(key) instanceof JSONObject) {
                                                    JSONObject sense_json = scenesGroup.getJSONObject("sense").getJSONObject("current").getJSONObject(key);
                                                    String scene_name = sense_json.getString("name");
                                                    Log.i("TAG", "Scene name: " + scene_name);

                                                    String sid = sense_json.getString("id");

                                                    Log.i("TAG", "id: " + sid);
                                                    String active_status = sense_json.getString("active");
                                                    sceneLists.add(new SceneList(scene_name, sid, key, active_status));
                                                    sceneEditAdapter.notifyDataSetChanged();
                                                    runOnUiThread();
                                                }


                                            }

                                            if (scheduleList != null && scheduleList.size() > 0) {
                                                scheduleList.clear();
                                            }
                                            // =====================ADD SCHEDULE======================
                                            Iterator i2 = scenesGroup.getJSONObject("schedules").getJSONObject("current").keys();
                                            // Schedules are rebuilt here after a clear, in the
                                            // same form as in onCreate, with location kept in each
                                            // row.
                                            while (i2.hasNext()) {
                                                String key_ = (String) i2.next();
                                                Log.i(TAG, "key: " + key_);
                                                if (scenesGroup.getJSONObject("schedules").getJSONObject("current").get(key_) instanceof JSONObject) {
                                                    JSONObject schedule_json = scenesGroup.getJSONObject("schedules").getJSONObject("current").getJSONObject(key_);
                                                    String scene_name2 = schedule_json.getString("name");
                                                    String location = schedule_json.getString("location");
                                                    Log.i(TAG, "Schedule name: " + scene_name2);
                                                    Log.i(TAG, "Schedule loc: " + location);

                                                    String shd = schedule_json.getString("id");
                                                    String active_status = schedule_json.getString("active");
                                                    Log.i(TAG, "shd: " + shd);
                                                    scheduleList.add(new SceneList(scene_name2, shd, key_, active_status, location));
                                                    scheduleEditAdapter.notifyDataSetChanged();
                                                    runOnUiThread();

                                                }

                                            }
                                        }

                                    } else if (file.exists() && file.length() > 0) {
                                        // Check old timestamp and rewrite the file
                                        Log.i("TAG", "isFilePresent: ");
                                        // The cache exists and has content, so its timestamp is
                                        // compared with the fetched one. For example, stored 100
                                        // and fetched 120 rewrite the file and rebuild from it.
                                        // Fetched 100 or 90 keep the file and rebuild from it
                                        // unchanged. Either way the lists are rebuilt, which
                                        // refills the sense grid emptied by the refresh icon.
                                        Log.d("TAG", " scene json exists");
                                        String jsonString = ReadWrite.read(getApplicationContext(), scene_file);
                                        if (jsonString!=null){
                                            JSONObject dataJson = new JSONObject(jsonString);
                                            Log.i("TAG", "onResponseWithTag: " + dataJson.toString());
                                            Log.d("TAG", "onResponse: opening scene.json");
                                            // The stored document must also carry scenes.timestamp
                                            // as an integer string; otherwise parsing fails before
                                            // any rebuild.
                                            String time_stamp_old = dataJson.getJSONObject("scenes").getString("timestamp");
                                            int timestamp = Integer.parseInt(time_stamp_old);
                                            Log.i("TAG", "Timestamp: " + timestamp);
                                            //===================  CHECKING TIMESTAMP FROM OLD SCENE FILE TO NEW ================
                                            if (new_timestamp > timestamp) {
                                                Log.i("TAG", "new_timestamp is greatre than old_timestamp: ");
                                                // Overwrites the cache with the whole response,
                                                // keeping the same {success, scenes} shape as the
                                                // first write.
                                                readWrite.writeJsonFile(file, jsonObject.toString());
                                                String jsonString2 = ReadWrite.read(getApplicationContext(), scene_file);
                                                if (jsonString2!=null){
                                                    JSONObject scenesObj = new JSONObject(jsonString2);
                                                    JSONObject scenesGroup = scenesObj.getJSONObject("scenes");
                                                    Log.i("TAG", "onResponseWithTag: " + scenesGroup.toString());
                                                    // Here "sense" and "schedules" are each optional. A
                                                    // missing group leaves its list as it was, not
                                                    // emptied, because the clear sits inside the has()
                                                    // check.
                                                    if (scenesGroup.has("sense")) {
                                                        if (sceneLists != null && sceneLists.size() > 0) {
                                                            sceneLists.clear();
                                                        }
                                                        Iterator i1 = scenesGroup.getJSONObject("sense").getJSONObject("current").keys();
                                                        while (i1.hasNext()) {
                                                            String key = (String) i1.next();
                                                            Log.i("TAG", "key: " + key);
                                                            if (scenesGroup.getJSONObject("sense").getJSONObject("current").get(key) instanceof JSONObject) {
                                                                JSONObject sense_json = scenesGroup.getJSONObject("sense").getJSONObject("current").getJSONObject(key);
                                                                String scene_name = sense_json.getString("name");
                                                                Log.i("TAG", "Scene name: " + scene_name);

                                                                String sid = sense_json.getString("id");

                                                                Log.i("TAG", "id: " + sid);
                                                                Log.i("TAG", "Timestamp_fetch: " + dataJson.getJSONObject("scenes").getString("timestamp"));
                                                                String active_status = sense_json.getString("active");
                                                                sceneLists.add(new SceneList(scene_name, sid, key, active_status));
                                                                sceneEditAdapter.notifyDataSetChanged();
                                                                runOnUiThread();
                                                            }

                                                        }
                                                    }

                                                    // =====================ADD SCHEDULE======================
                                                    if (scenesGroup.has("schedules")) {
                                                        if (scheduleList != null && scheduleList.size() > 0) {
                                                            scheduleList.clear();
                                                        }
                                                        Iterator i2 = scenesGroup.getJSONObject("schedules").getJSONObject("current").keys();
                                                        while (i2.hasNext()) {
                                                            String key_ = (String) i2.next();
                                                            Log.i(TAG, "key: " + key_);
                                                            if (scenesGroup.getJSONObject("schedules").getJSONObject("current").get(key_) instanceof JSONObject) {
                                                                JSONObject schedule_json = scenesGroup.getJSONObject("schedules").getJSONObject("current").getJSONObject(key_);
                                                                String scene_name2 = schedule_json.getString("name");
                                                                String location = schedule_json.getString("location");
                                                                Log.i(TAG, "Schedule name: " + scene_name2);
                                                                Log.i(TAG, "Schedule loc: " + location);

                                                                String shd = schedule_json.getString("id");
                                                                String active_status = schedule_json.getString("active");
                                                                Log.i(TAG, "shd: " + shd);
                                                                scheduleList.add(new SceneList(scene_name2, shd, key_, active_status, location));
                                                                scheduleEditAdapter.notifyDataSetChanged();
                                                                runOnUiThread();

                                                            }

                                                        }
                                                    }
                                                }
                                                // NO NEED TO OVERWRITE, TIMESTAMP IS SAME OR OLD
                                            } else {
                                                // Reloads the lists from the stored file as it is,
                                                // reading it once more. dataJson already holds the
                                                // same content and is used here only for the
                                                // timestamp log.
                                                Log.i("TAG", "onResponseWithTag: do nothing");
                                                // LOAD WITH OLD CONTENT
                                                String jsonString3 = ReadWrite.read(getApplicationContext(), scene_file);
                                                if (jsonString3!=null){
                                                    JSONObject scenesObj = new JSONObject(jsonString3);
                                                    JSONObject scenesGroup = scenesObj.getJSONObject("scenes");
                                                    Log.i("TAG", "onResponseWithTag: " + scenesGroup.toString());
                                                    if (scenesGroup.has("sense")) {
                                                        if (sceneLists != null && sceneLists.size() > 0) {
                                                            sceneLists.clear();
                                                        }
                                                        Iterator i1 = scenesGroup.getJSONObject("sense").getJSONObject("current").keys();
                                                        while (i1.hasNext()) {
                                                            String key = (String) i1.next();
                                                            Log.i("TAG", "key: " + key);
                                                            if (scenesGroup.getJSONObject("sense").getJSONObject("current").get(key) instanceof JSONObject) {
                                                                JSONObject sense_json = scenesGroup.getJSONObject("sense").getJSONObject("current").getJSONObject(key);
                                                                String scene_name = sense_json.getString("name");
                                                                Log.i("TAG", "Scene name: " + scene_name);

                                                                String sid = sense_json.getString("id");

                                                                Log.i("TAG", "id: " + sid);
                                                                Log.i("TAG", "Timestamp_fetch: " + dataJson.getJSONObject("scenes").getString("timestamp"));
                                                                String active_status = sense_json.getString("active");
                                                                sceneLists.add(new SceneList(scene_name, sid, key, active_status));
                                                                sceneEditAdapter.notifyDataSetChanged();
                                                                runOnUiThread();
                                                            }

                                                        }
                                                    }

                                                    // =====================ADD SCHEDULE======================
                                                    if (scenesGroup.has("schedules")) {
                                                        if (scheduleList != null && scheduleList.size() > 0) {
                                                            scheduleList.clear();
                                                        }
                                                        Iterator i2 = scenesGroup.getJSONObject("schedules").getJSONObject("current").keys();
                                                        while (i2.hasNext()) {
                                                            String key_ = (String) i2.next();
                                                            Log.i(TAG, "key: " + key_);
                                                            if (scenesGroup.getJSONObject("schedules").getJSONObject("current").get(key_) instanceof JSONObject) {
                                                                JSONObject schedule_json = scenesGroup.getJSONObject("schedules").getJSONObject("current").getJSONObject(key_);
                                                                String scene_name2 = schedule_json.getString("name");
                                                                String location = schedule_json.getString("location");
                                                                Log.i(TAG, "Schedule name: " + scene_name2);
                                                                Log.i(TAG, "Schedule loc: " + location);

                                                                String shd = schedule_json.getString("id");
                                                                String active_status = schedule_json.getString("active");
                                                                Log.i(TAG, "shd: " + shd);
                                                                scheduleList.add(new SceneList(scene_name2, shd, key_, active_status, location));
                                                                scheduleEditAdapter.notifyDataSetChanged();
                                                                runOnUiThread();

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
                        }
                    });
    }

    /**
     * Asks the controller at ip for the "scenes" document, from a worker thread; its answer (the
     * document under "scenes") or error reaches listener on the main thread. SenseActivity lists
     * its answer too.
     */
    public static void syncDocScenes(Context context, String ip, VolleyResponseWithTag listener) {
            // The method returns as soon as the thread starts, and the listener fires later. The
            // request goes out under the tag "scene_fetch". A JSONException while building the
            // body is only logged, and then neither listener callback runs.
            new Thread(() -> {
                try {
                    // The body is
                    // {"general":{"function":"sync_doc","module-name":"db","payload":{"doc_name":"scenes"}}}.
                    // The static port is shared with the instance methods, so the URL has the same
                    // form as the toggle and delete calls.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject general = new JSONObject();
                    JSONObject payload = new JSONObject();
                    jsonObject.put("general", general);
                    general.put("function", "sync_doc");
                    general.put("module-name", "db");
                    general.put("payload", payload);

                    payload.put("doc_name", "scenes");

                    String str_data = jsonObject.toString();
                    Log.i(TAG, "getAppDoc: " + str_data);

                    String url = "http://"+ip+port+"/api/0000/auc";
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(context, 3000, 1, url, str_data, "scene_fetch", listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).start();

    }

    /**
     * Schedule counterpart of onToggleSwitchClicked: it uses module-name "schedule", the id from
     * getKey_() of scheduleList and the tag "add_schedule". isToggled picks active true or false.
     * scheduleList is not changed, so its stored active value is refreshed only by a later sync.
     */
    @Override
    public void onToggleSwitchClicked_shd(int position, boolean isToggled) {
        if (isToggled) {
            if (scheduleList.size() > 0) {
                String key_ = scheduleList.get(position).getKey_();
                Log.i(TAG, "onItemClick:sid " + key_);

                ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.showProgress(EditSenseActivity.this, "Please wait, Processing...");

                JSONObject jsonObject = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject set_active_status = new JSONObject();

                try {
                    jsonObject.put("config", config);
                    config.put("module-name", "schedule");
                    config.put("payload", payload);
                    payload.put("set-active-status", set_active_status);
                    set_active_status.put("id", key_);
                    set_active_status.put("active", true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("TAG", "executeJson:send ADD schedule " + String.valueOf(jsonObject));

                String url = "http://"+ip+port+"/api/0000/auc";

                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(EditSenseActivity.this, 3000, 1, url, jsonObject.toString(), "add_schedule", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tagName, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        progressDialog.hideProgress();
                        Toast.makeText(EditSenseActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseWithTag(String tagName, String response) {
                        Log.i("TAG", "onResponseWithTag:schedule " + response);
                        progressDialog.hideProgress();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            if (jsonObject1.getBoolean("success")) {
                                EditSenseActivity.this.runOnUiThread(() -> {
                                    Toast.makeText(EditSenseActivity.this, "Schedule enabled successfully!", Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else {

            if (scheduleList.size() > 0) {
                String key_ = scheduleList.get(position).getKey_();
                Log.i(TAG, "onItemClick:sid " + key_);

                ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.showProgress(EditSenseActivity.this, "Processing request...");

                JSONObject jsonObject = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject set_active_status = new JSONObject();

                try {
                    jsonObject.put("config", config);
                    config.put("module-name", "schedule");
                    config.put("payload", payload);
                    payload.put("set-active-status", set_active_status);
                    set_active_status.put("id", key_);
                    set_active_status.put("active", false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("TAG", "executeJson:send ADD schedule " + String.valueOf(jsonObject));

                String url = "http://"+ip+port+"/api/0000/auc";

                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(EditSenseActivity.this, 3000, 1, url, jsonObject.toString(), "add_schedule", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tagName, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        progressDialog.hideProgress();
                        Toast.makeText(EditSenseActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseWithTag(String tagName, String response) {
                        Log.i("TAG", "onResponseWithTag:schedule " + response);
                        progressDialog.hideProgress();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            if (jsonObject1.getBoolean("success")) {
                                EditSenseActivity.this.runOnUiThread(() -> {
                                    Toast.makeText(EditSenseActivity.this, "Schedule disabled successfully!", Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    /**
     * Fields written by onCreate's parsing loops: key holds the last sense key read and key_ the
     * last schedule key. The click handlers and syncDocScenes declare locals with these names
     * instead.
     */
    String key, key_;

    /**
     * Builds the detail of the tapped schedule and opens SenseSummaryActivity with the extra
     * "schedule" set to 1. The schedule is matched by name in schedules.current. Each match adds
     * at most one Schedule, chosen by repeat class, to arrayListAction_shd, and one Endpoints per
     * resolvable reaction to arrayListRxnShd. Schedules have no actions array; their time and
     * repeat rule form the action side.
     */
    @Override
    public void onItemClick_shd(int position) {
        arrayListAction_shd.clear();
        arrayListRxnShd.clear();
        if (scheduleList.size() > 0) {
            String shde_name = scheduleList.get(position).getShd_name();
            String key_shd = scheduleList.get(position).getKey_();
            Log.i(TAG, "onItemClick:shd " + key_shd);
            Log.i(TAG, "onItemClick:name " + shde_name);
            try {

                if (file.exists()) {
                    String str_data = ReadWrite.read(this,scene_file);
                    if (str_data != null) {
                        JSONObject jsonObject = new JSONObject(str_data);

                        // A "scenes" object without "schedules", or one without "current", throws
                        // here and opens nothing.
                        JSONObject scenes = jsonObject.getJSONObject("scenes");
                        Iterator i1 = scenes.getJSONObject("schedules").getJSONObject("current").keys();
                        // Timer values of the current reaction; null when it has no timer of its own
                        String time_dur = null;
                        String timerr = null;
                        while (i1.hasNext()) {
                            String key = (String) i1.next();
                            if (scenes.getJSONObject("schedules").getJSONObject("current").get(key) instanceof JSONObject) {
                                JSONObject sense = scenes.getJSONObject("schedules").getJSONObject("current").getJSONObject(key);
                                String scene_name = sense.getString("name");
                                Log.i(TAG, "onItemClick: shd_name" + scene_name);
                                if (scene_name.equals(shde_name)){
                                    String location = sense.getString("location");

                                    // "time" is optional. Without it time is null and hour_ and
                                    // minute_ are 0, and the Schedule built below uses them.
                                    if (sense.has("time")) {
                                        // hr and minute are stored as strings and also parsed into
                                        // hour_ and minute_; every Schedule built below receives
                                        // those ints.
                                        Calendar c1 = Calendar.getInstance();
                                        hr = sense.getJSONObject("time").getString("hour");
                                        minute = sense.getJSONObject("time").getString("minute");
                                        hour_ = Integer.parseInt(hr);
                                        minute_ = Integer.parseInt(minute);
                                        // Same 12-hour conversion as for senses: hour "0" and
                                        // minute "0" give "12:00 AM", and hour "18" with minute
                                        // "30" give "6:30 PM".
                                        c1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
                                        c1.set(Calendar.MINUTE, Integer.parseInt(minute));
                                        String ampm = "";
                                        if (c1.get(Calendar.AM_PM) == Calendar.AM){
                                            ampm = "AM";
                                        }else if (c1.get(Calendar.AM_PM) == Calendar.PM){
                                            ampm = "PM";
                                        }

                                        String Hr;
                                        if (c1.get(Calendar.HOUR) == 0){
                                            Hr = "12";
                                        }else {
                                            Hr = "" + c1.get(Calendar.HOUR);
                                        }
                                        Hrs = Hr;
                                        Mins = (c1.get(Calendar.MINUTE) < 10 ? "0" : "") + c1.get(Calendar.MINUTE) + " " + ampm;
                                        time = Hrs + ":" + Mins;

                                        Log.i(TAG, "onItemClick:  time " + time);
                                    } else {
                                        time = null;
                                        hour_ = 0;
                                        minute_ = 0;
                                    }

                                    // Without "repeat", or with a class other than the four
                                    // handled (compared ignoring case), no Schedule is added and
                                    // the summary gets an empty action list. repeatClass keeps the
                                    // case written in the file.
                                    if (sense.has("repeat")) {
                                        repeatClass = sense.getJSONObject("repeat").getString("class");
                                        // Daily needs only the time. For example,
                                        // {"class":"Daily"} at 18:30 gives
                                        // Schedule("schedule","6:30 PM","Daily",18,30).
                                        if (repeatClass.equalsIgnoreCase("Daily")) {
                                            arrayListAction_shd.add(new Schedule("schedule", time, repeatClass,hour_,minute_));
                                        }else if (repeatClass.equalsIgnoreCase("Weekly")) {
                                            // Weekly reads "weekdays" as strings "1" to "7" and
                                            // builds a label in the fixed order Sun, Mon … Sat.
                                            // week_days starts null, so the first entry resets
                                            // every unmatched day to "". After that, earlier days
                                            // keep their text and each entry adds its own. For
                                            // ["3","1"], the first pass gives "Wed " and the
                                            // second "Mon Wed ".
                                            arr_week_days = new ArrayList<>();
                                            String week_days = null;
                                            ArrayList<String> l1 = new ArrayList<String>();
                                            JSONArray jsonArray = sense.getJSONObject("repeat").getJSONArray("weekdays");
                                            Log.i(TAG, "onItemClick_shd: jsonarray "+jsonArray);

                                            for (int y = 0; y < jsonArray.length(); y++) {
                                                l1.add(jsonArray.getString(y));
                                            }
                                            Log.i(TAG, "onItemClick_shd: arraylist "+l1);

                                            Iterator i5 = l1.iterator();
                                            while (i5.hasNext()) {
                                                String key_action = (String) i5.next();
                                                if (key_action.equalsIgnoreCase("1")) {
                                                    mon = "Mon ";
                                                    arr_week_days.add("Mon ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        Log.i(TAG, "onItemClick_shd: m nill");
                                                        mon = "";
                                                    }

                                                }
                                                if (key_action.equalsIgnoreCase("2")) {
                                                    tue = "Tue ";
                                                    arr_week_days.add("Tue ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        tue = "";
                                                    }
                                                }
                                                if (key_action.equalsIgnoreCase("3")) {
                                                    wed = "Wed ";
                                                    arr_week_days.add("Wed ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        wed = "";
                                                    }
                                                }
                                                if (key_action.equalsIgnoreCase("4")) {
                                                    thu = "Thurs ";
                                                    arr_week_days.add("Thurs ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        thu = "";
                                                    }
                                                }
                                                if (key_action.equalsIgnoreCase("5")) {
                                                    fri = "Fri ";
                                                    arr_week_days.add("Fri ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        fri = "";
                                                    }
                                                }
                                                if (key_action.equalsIgnoreCase("6")) {
                                                    sat = "Sat ";
                                                    arr_week_days.add("Sat ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        sat = "";
                                                    }
                                                }
                                                if (key_action.equalsIgnoreCase("7")) {
                                                    sun = "Sun ";
                                                    arr_week_days.add("Sun ");
                                                } else {
                                                    if (week_days!=null){
                                                        Log.i(TAG, "onItemClick_shd: val not mull");
                                                    }else {
                                                        sun = "";
                                                    }
                                                }
                                                // Recomputed after every entry, and only the value
                                                // after the last entry is passed on. An empty
                                                // weekdays array leaves week_days null.
                                                week_days = sun + mon + tue + wed + thu + fri + sat;

                                            }
                                            Log.i(TAG, "onItemClick_shd: "+week_days);
                                            // The Weekly Schedule gets the raw day strings in l1
                                            // and the label. arr_week_days, filled with the same
                                            // abbreviations, stays in the field, and the Monthly
                                            // constructor below passes it.
                                            arrayListAction_shd.add(new Schedule("schedule", time,repeatClass,hour_,minute_, l1,week_days));

                                        }else if (repeatClass.equalsIgnoreCase("Monthly")){
                                            // Monthly reads the "days" array as strings into
                                            // arr_month_days, which goes to the Schedule twice.
                                            // The week-day argument is the arr_week_days field as
                                            // it stands: null until a Weekly schedule has been
                                            // opened on this screen, otherwise that schedule's
                                            // days.
                                            arr_month_days = new ArrayList<>();
                                            JSONArray month_array = sense.getJSONObject("repeat").getJSONArray("days");
                                            for (int y = 0; y < month_array.length(); y++) {
                                                arr_month_days.add(month_array.getString(y));
                                            }
                                            Log.i(TAG, "onItemClick_shd: months "+arr_month_days.toString());
                                            arrayListAction_shd.add(new Schedule("schedule", time,repeatClass,hour_,minute_,arr_month_days,arr_week_days,arr_month_days));

                                        }else if (repeatClass.equalsIgnoreCase("Yearly")){
                                            // Yearly pairs the "days" array with "months" by
                                            // index. Days ["5","20"] with months ["3","12"] give
                                            // the list ["5 Mar","20 Dec"]. Months "1" to "12" map
                                            // to names, with "7" written as "July". Any other
                                            // month value is skipped, which shifts every later
                                            // name one place.
                                            arr_month_days = new ArrayList<>();
                                            ArrayList<String> tv_month_days_yr = new ArrayList<>();
                                            JSONArray month_array = sense.getJSONObject("repeat").getJSONArray("days");
                                            JSONArray month_array_yr = sense.getJSONObject("repeat").getJSONArray("months");
                                            for (int y = 0; y < month_array.length(); y++) {
                                                arr_month_days.add(month_array.getString(y));
                                            }
                                            for (int i = 0; i < month_array_yr.length(); i++) {

                                                if (month_array_yr.getString(i).equalsIgnoreCase("1")) {
                                                    tv_month_days_yr.add("Jan");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("2")) {
                                                    tv_month_days_yr.add( "Feb");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("3")) {
                                                    tv_month_days_yr.add("Mar");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("4")) {
                                                    tv_month_days_yr.add("Apr");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("5")) {
                                                    tv_month_days_yr.add("May");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("6")) {
                                                    tv_month_days_yr.add("Jun");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("7")) {
                                                    tv_month_days_yr.add("July");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("8")) {
                                                    tv_month_days_yr.add("Aug");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("9")) {
                                                    tv_month_days_yr.add("Sep");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("10")) {
                                                    tv_month_days_yr.add("Oct");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("11")) {
                                                    tv_month_days_yr.add("Nov");
                                                } else if (month_array_yr.getString(i).equalsIgnoreCase("12")) {
                                                    tv_month_days_yr.add("Dec");
                                                }

                                            }
                                            // There must be at least as many mapped months as
                                            // days, or get(i) throws IndexOutOfBoundsException.
                                            // Extra months beyond the day count are not paired.
                                            ArrayList<String> list = new ArrayList<String>(arr_month_days.size() + tv_month_days_yr.size());
                                            for (int i = 0; i < arr_month_days.size(); i++){
                                                list.add(arr_month_days.get(i) + " " +tv_month_days_yr.get(i));
                                            }
                                            // The Yearly Schedule gets the paired labels plus the
                                            // day list and the month-name list separately.
                                            arrayListAction_shd.add(new Schedule("schedule", time,repeatClass,hour_,minute_,list,arr_month_days,tv_month_days_yr));

                                        }
                                    }

                                    // reactions.control-commands is required here as well, even
                                    // for a schedule without "repeat". If it is absent, the lookup
                                    // throws and nothing opens.
                                    JSONArray reaction_arry = sense.getJSONObject("reactions").getJSONArray("control-commands");

                                    // FOR REACTION
                                    for (int j = 0; j < reaction_arry.length(); j++) {
                                        // Reaction keys are parsed as for senses: the device file
                                        // is named by the text after the first dash, up to the
                                        // next dash.
                                        Iterator idata = reaction_arry.getJSONObject(j).keys();
                                        while (idata.hasNext()) {
                                            String sid = (String) idata.next();// Reaction Key
                                            String func;

                                            String endpointid_action[] = sid.split("-", 2);
                                            String endpoint_id = endpointid_action[endpointid_action.length - 1];
                                            Log.i(TAG, "endpoint_id: " + endpoint_id);

                                            String mac_parts[] = endpoint_id.split("-");
                                            String mac_id = mac_parts[0];
                                            Log.i(TAG, "mac_id: " + mac_id);

                                            if (reaction_arry.getJSONObject(j).get(sid) instanceof JSONObject) {
                                                JSONObject sob2 = reaction_arry.getJSONObject(j).getJSONObject(sid);
                                                func = sob2.getString("function");
                                                String value = sob2.getString("value");

                                                Log.i(TAG, "function: " + func);
                                                Log.i(TAG, "value: " + value);

                                                // The same timer rules as for senses apply. An empty
                                                // timer leaves the duration null.
                                                time_dur = null;
                                                timerr = null;
                                                // "timer" is required and read with getString. For
                                                // example, "90" gives timerr "90" and time_dur "0hr
                                                // 1min 30sec ".
                                                String timer_milli = sob2.getString("timer");
                                                if (!timer_milli.equalsIgnoreCase("")) {
                                                    Log.i(TAG, "onItemClick: " + timer_milli);

                                                    String timer_dur[] = timer_milli.split("\\.");
                                                    timerr = timer_dur[0];
                                                    double seconds = Double.parseDouble(timer_dur[0]);

                                                    long days = TimeUnit.SECONDS.toDays((long) seconds);
                                                    long hours = TimeUnit.SECONDS.toHours((long) seconds);
                                                    Log.i(TAG, "calculateTime: hours " + TimeUnit.SECONDS.toHours((long) seconds));
                                                    long minutes = TimeUnit.SECONDS.toMinutes((long) seconds)- (TimeUnit.SECONDS.toHours((long) seconds) * 60);
                                                    Log.i(TAG, "calculateTime: mins " + TimeUnit.SECONDS.toMinutes((long) seconds));
                                                    long secondds = TimeUnit.SECONDS.toSeconds((long) seconds) - (TimeUnit.SECONDS.toMinutes((long) seconds) *60);
                                                    Log.i(TAG, "calculateTime: " + TimeUnit.SECONDS.toSeconds((long) seconds));
                                                    long millis = TimeUnit.SECONDS.toMillis((long) (seconds));
                                                    double secondss = TimeUnit.SECONDS.toSeconds((long) (seconds));
                                                    time_dur = "" + hours + "hr " + minutes + "min " + secondds + "sec ";
                                                }

                                                // A reaction is added only when the folder and
                                                // device file exist and the file's "endpoints" holds
                                                // the full reaction key. A file without that key
                                                // throws and ends the tap.
                                                if (readWrite.isFolderPresent(getApplicationContext(),sample_json)) {
                                                    if (readWrite.isDynamicFileExists(getApplicationContext(), mac_id)) {
                                                        String mac_file = readWrite.readAllJson(getApplicationContext(),mac_id+".json");
                                                        if (mac_file != null && mac_file.length() > 0) {
                                                            JSONObject jsonObject1 = new JSONObject(mac_file);
                                                            Log.i(TAG, "mac file json obj: " + jsonObject1);
                                                            JSONObject endpoint1 = jsonObject1.getJSONObject("endpoints").getJSONObject(sid);
                                                            Log.i(TAG, "endObj: " + endpoint1);
                                                            Log.i(TAG, "aid_id: " + endpoint1.getString("id"));
                                                            String room, master, endId, macid,name,type;
                                                            int floor;
                                                            macid = jsonObject1.getString("macid");

                                                            endId = endpoint1.getString("id");
                                                            master = endpoint1.getString("master");
                                                            name = endpoint1.getString("name");
                                                            type = endpoint1.getString("type");
                                                            room = endpoint1.getString("roomname");
                                                            floor = endpoint1.getInt("floor");

                                                            JSONArray caps_array = endpoint1.getJSONArray("capabilities");
                                                            String[] caps = getStringArray(caps_array);

                                                            arrayListRxnShd.add(new Endpoints(endId,master, caps, macid,name,type,room, floor,func,value,time_dur,timerr));

                                                        }

                                                    }

                                                }
                                            }

                                        }
                                    }

                                    // Extras: the name, the location, schedule = 1, the actions
                                    // under "Schedule_action" and the reactions under
                                    // "Schedule_reaction". The sense keys RETURN_List1 and
                                    // List_reaction are not set on this path.
                                    Intent intent = new Intent(EditSenseActivity.this, SenseSummaryActivity.class);
                                    intent.putExtra("sense_name", scheduleList.get(position).getShd_name());
                                    intent.putExtra("location_sense", location);
                                    intent.putExtra("schedule", 1);
                                    intent.putExtra("Schedule_action", arrayListAction_shd);
                                    intent.putExtra("Schedule_reaction", arrayListRxnShd);
                                    startActivity(intent);

                                }
                            }

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Schedule counterpart of onLongClick. It sends delete-schedule under module-name "schedule",
     * with getKey_() as id and the tag "add_schedule". The row leaves scheduleList on success, and
     * an error shows "Could not delete schedule!" instead of the time-out text.
     */
    @Override
    public void onLongClick_shd(int position) {
        if (scheduleList.size() > 0) {
            String sid = scheduleList.get(position).getShd();
            Log.i(TAG, "onButtonClick: shd " + sid);
            Log.i(TAG, "onButtonClick: key " + scheduleList.get(position).getKey_());
            name = scheduleList.get(position).getShd_name();
            AlertDialog.Builder builder = new AlertDialog.Builder(EditSenseActivity.this, R.style.MyDialogTheme1);
            builder.setTitle("Delete Schedule");
            builder.setMessage("Do you want to delete " + name + " schedule?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", (dialog, which) -> {
                ProgressDialog progressDialog = new ProgressDialog();
                progressDialog.showProgress(EditSenseActivity.this, "Please wait, Processing...");

                JSONObject jsonObject = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject delete_s = new JSONObject();

                try {
                    jsonObject.put("config", config);
                    config.put("module-name", "schedule");
                    config.put("payload", payload);
                    payload.put("delete-schedule", delete_s);
                    // As with senses, the key is read at Yes time using the position captured at
                    // the long press; getShd is only logged.
                    delete_s.put("id", scheduleList.get(position).getKey_());
                    Log.i(TAG, "deleteJson: " + jsonObject.toString());

                    String url = "http://"+ip+port+"/api/0000/auc";

                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(EditSenseActivity.this, 3000, 1, url, jsonObject.toString(), "add_schedule", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tagName, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            progressDialog.hideProgress();
                            EditSenseActivity.this.runOnUiThread(() -> Toast.makeText(EditSenseActivity.this, "Could not delete schedule!", Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onResponseWithTag(String tagName, String response) {
                            Log.i("TAG", "onResponseWithTag:scene " + response);
                            progressDialog.hideProgress();
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                if (jsonObject1.getBoolean("success")) {
                                    EditSenseActivity.this.runOnUiThread(() -> {
                                        Toast.makeText(EditSenseActivity.this, "Deleted schedule successfully!", Toast.LENGTH_SHORT).show();
                                        // The row is removed by index inside the posted runnable,
                                        // together with the adapter notify and the header refresh,
                                        // so the delete label hides once both lists are empty.
                                        scheduleList.remove(position);
                                        scheduleEditAdapter.notifyDataSetChanged();
                                        runOnUiThread();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.cancel();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    /**
     * Passes straight to the default back handling; the back arrow reaches it through
     * onSupportNavigateUp.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Runs the back handling first and then returns the result of the default up behaviour.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
