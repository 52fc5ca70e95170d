/*
 * Lists the scenes saved in the local scene.json as a two-column grid, and lets the user open a
 * scene in SceneSummaryActivity or delete it on a controller over HTTP. onCreate reads the file
 * once and fills sceneLists, which the adapter draws from. onItemClick rereads the file for the
 * tapped scene and joins each of its control commands with endpoint details from per-device JSON
 * files into arrayList. It then sends that list and the scene's details to the summary screen.
 * onButtonClick asks for confirmation, posts a delete request to the address saved under
 * "mqtt_ip", and removes the row only when the reply reports success.
 */
package com.privelor.auramaster.ui.Activity.Scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.SceneEditAdapter;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.SceneList;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.resource.utils.SuccessAnimFragment;
import com.privelor.auramaster.supporting.ReadWrite;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into this class: onItemClick for a tap on a row and onButtonClick for the
 * row's delete button.
 */
public class EditSceneActivity extends AppCompatActivity implements SceneEditAdapter.ItemClickListener {
    private static final String TAG = "EditSceneActivity";
    /**
     * Shared with sceneEditAdapter by reference, so any add, remove or clear here must be followed
     * by a notify call before the grid shows it.
     */
    List<SceneList> sceneLists;
    SceneEditAdapter sceneEditAdapter;
    RecyclerView recyclerView;
    File file;
    ReadWrite readWrite;
    /**
     * Name of the scene store that readWrite resolves and reads; both onCreate and onItemClick
     * parse it again each time.
     */
    private String scene_file = "scene.json";
    /**
     * Folder name checked before any per-device "<mac>.json" file is looked up in onItemClick.
     */
    private String sample_json = "sampleJson";
    String key;
    /**
     * Set from the most recently read scene that has a "floor" key; these values are only sent on
     * when scene_type is "local".
     */
    int floor;
    String roomname;
    String scene_name;
    String location;
    JSONObject jsonObject3;
    String sid;
    /**
     * Stays null when the preference is missing; deletion then stops with a toast before any
     * request is built.
     */
    String ip = null;
    String scene_type;
    Boolean isREMEMBERED=false;
    SharedPreferences sharedPreferences;
    /**
     * Rebuilt on each tap and sent whole as the "RETURN_List11" extra, so Endpoints must be
     * something Intent.putExtra accepts.
     */
    private ArrayList<Endpoints> arrayList=new ArrayList<>();
    private String port=":9980";
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("List Of Scenes");
        }
        // The same named preference file supplies both the REMEMBER flag and the controller
        // address read below.
        sharedPreferences=getApplicationContext().getSharedPreferences(this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        isREMEMBERED=sharedPreferences.getBoolean("REMEMBER", false);


        sceneLists=new ArrayList<>();
        recyclerView=findViewById(R.id.recycler_edit);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts with the empty list; rows appear once the file parsing below adds
        // entries and calls notifyDataSetChanged.
        sceneEditAdapter = new SceneEditAdapter(getApplicationContext(), sceneLists);
        recyclerView.setAdapter(sceneEditAdapter);
        sceneEditAdapter.setItemClickListener(this);

        ip = sharedPreferences.getString("mqtt_ip", null);
        // A missing address only shows a toast here; the scene list still loads from the local
        // file.
        if (ip!=null)
        {
            Log.i("TAG", "onCreate: "+ip);
        }else
        {
            Toast.makeText(this, "IP not found", Toast.LENGTH_SHORT).show();
            Log.i("Mqtt", "No ip found");
        }
        readWrite = new ReadWrite();
        file = readWrite.getFilename(this, scene_file);



        try {
            // With no scene file, the grid stays empty and no error is shown.
            if (file.exists()) {
                Log.i(TAG, "file exists: ");
                String readscene = readWrite.read(this, scene_file);
                if (readscene!=null) {
                // Clearing keeps entries from being duplicated if this block runs against a list
                // that already holds scenes.
                if (sceneLists!=null && sceneLists.size()>0)
                {
                    sceneLists.clear();
                }
                    JSONObject jsonObject = new JSONObject(readscene);
                    // Scenes sit two levels deep, under root.scenes.scenes.current, with one entry
                    // per scene key.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("scenes");
                    Log.i(TAG, "onResponseWithTag: " + jsonObject1.toString());

                    Iterator<String> iterator = jsonObject1.getJSONObject("scenes").getJSONObject("current").keys();

                    while (iterator.hasNext()) {
                      key = iterator.next();
                        Log.i(TAG, "key: " + key);
                        // Entries under "current" that are not objects are skipped, so only
                        // object-valued keys become rows.
                        if (jsonObject1.getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                            jsonObject3 = jsonObject1.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                            // getString and getJSONArray throw if "name", "location", "id" or
                            // "control-commands" is missing; the catch below then ends the loop,
                            // and rows added so far stay in the list.
                            scene_name = jsonObject3.getString("name");
                            Log.i(TAG, "onCreate: "+scene_name);
                            location=jsonObject3.getString("location");
                            Log.i(TAG, "Scene name: " + scene_name);
                            Log.i(TAG, "Scene name: " + location);
                            sid = jsonObject3.getString("id");
                            Log.i(TAG, "id: " + sid);

                            // Only read and logged here; the commands themselves are parsed in
                            // onItemClick.
                            JSONArray jsonArray = jsonObject3.getJSONArray("control-commands");
                            Log.i(TAG, " JSONArray control: " + jsonArray);
                            // Row stores the scene name, its "id" value and the map key;
                            // onItemClick and onButtonClick later look the scene up by the key.
                            sceneLists.add(new SceneList(scene_name,sid,key));

                            // Called for each added scene, so the grid refreshes once per row
                            // rather than once after the loop.
                            sceneEditAdapter.notifyDataSetChanged();


                        }


                    }

                }


            }


        } catch (JSONException e) {


            e.printStackTrace();

        }

    }

    @Override
    public void onItemClick(int position) {
        // Clearing first stops endpoints from an earlier tap being sent along with this scene's.
        arrayList.clear();
        String sceneName=sceneLists.get(position).getScene_name();
        // Despite the variable name this is the row's key, which is compared with each map key
        // below to find the tapped scene.
        String sid=sceneLists.get(position).getKey();
        Log.i(TAG, "onItemClick:sid "+sid);
        Log.i(TAG, "onItemClick:name "+sceneName);
        try {
            // When the file is gone or unreadable nothing happens, with no toast, and no screen is
            // opened.
            if (file.exists())
            {
                String read_scene = readWrite.read(this, scene_file);
                if (read_scene!=null)
                {


                    JSONObject jsonObject = new JSONObject(read_scene);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("scenes");

                    Iterator<String> iterator = jsonObject1.getJSONObject("scenes").getJSONObject("current").keys();

                    // timer values carry over between commands that have no timer of their own
                    String timer_str=null;
                    String timer_old=null;
                    while (iterator.hasNext()) {
                        String key=iterator.next();
                        if (jsonObject1.getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                             JSONObject   jsonObject3 = jsonObject1.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                            String scene_name = jsonObject3.getString("name");
                            // A "floor" entry marks a room-bound scene; this check runs for every
                            // scene in the loop, but only the values from the matching key are
                            // used below.
                            if (jsonObject3.has("floor"))
                            {
                                scene_type="local";
                                floor=jsonObject3.getInt("floor");
                                roomname=jsonObject3.getString("roomname");

                            }else
                            {
                                scene_type="global";
                            }

                     // Scenes are matched by key, so only the tapped scene starts a summary screen.
                     if (key.equals(sid))
                     {
                         String location=jsonObject3.getString("location");
                                    Log.i(TAG, "onItemClick: scene_name"+scene_name);
                                    JSONArray control_array = jsonObject3.getJSONArray("control-commands");
                                    // Each element of "control-commands" is an object whose keys
                                    // name endpoints, so one command entry can hold several
                                    // endpoints.
                                    for (int i=0;i<control_array.length();i++)
                                    {
                                        Iterator<String> iterator1=control_array.getJSONObject(i).keys();
                                        while (iterator1.hasNext())
                                        {
                                            String key1=iterator1.next();
                                            // Splitting at the first hyphen only: for a key
                                            // "a-b-c" arr is ["a", "b-c"], endpoint_id is "b-c"
                                            // and mac is "b"; a key with no hyphen gives the whole
                                            // key for both.
                                            String [] arr=key1.split("-",2);
                                            String endpoint_id=arr[arr.length-1];
                                            Log.i(TAG, "endpoint_id: "+endpoint_id);
                                            String mac = endpoint_id.split("-")[0];
                                            Log.i(TAG, "mac_id: "+mac);

                                            // Non-object values under an endpoint key are passed
                                            // over without adding to arrayList.
                                            if (control_array.getJSONObject(i).get(key1) instanceof JSONObject) {
                                                JSONObject object = control_array.getJSONObject(i).getJSONObject(key1);

                                                String function = object.getString("function");
                                                String value = object.getString("value");
                                                // getString throws when "timer" is absent, which
                                                // jumps to the catch and shows "Could not open
                                                // scene!" without opening the summary.
                                                String timer = object.getString("timer");
                                                Log.i(TAG, "function: "+function);
                                                Log.i(TAG, "value: "+value);

                                                if (!timer.equalsIgnoreCase(""))
                                                {
                                                    Log.i(TAG, "onItemClick: "+timer);

                                                    // The timer is read as seconds, and only the part
                                                    // before any decimal point is kept; "90.5" gives
                                                    // timer_old "90" and 90 seconds.
                                                    String[] arr1 = timer.split("\\.");
                                                    timer_old = arr1[0];

                                                    long seconds = (long) Double.parseDouble(arr1[0]);
                                                    int day=(int) TimeUnit.SECONDS.toDays(seconds);
                                                    // Whole hours, so a day or more shows as 24hr or above.
                                                    long hours   = TimeUnit.SECONDS.toHours(seconds);
                                                    Log.i(TAG, "calculateTime: hours "+TimeUnit.SECONDS.toHours(seconds));
                                                    // Minutes within the hour: total minutes minus total
                                                    // hours times sixty. For 90061 seconds the total
                                                    // hours are 25, so hours shows 25, minutes is
                                                    // 1501 - 1500 = 1 and seconds is 1.
                                                    // The string is "25hr 1min 1sec ".
                                                    long minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)*60);
                                                    Log.i(TAG, "calculateTime: mins "+ TimeUnit.SECONDS.toMinutes(seconds));
                                                    // Seconds within the minute, found the same way:
                                                    // total seconds minus total minutes times sixty, so
                                                    // 90 seconds gives 1min and 30sec.
                                                    long seconds1 = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60);
                                                    Log.i(TAG, "calculateTime: "+ TimeUnit.SECONDS.toSeconds(seconds));
                                                    // These two conversions' results are not stored and
                                                    // have no effect on the timer string.
                                                    TimeUnit.SECONDS.toMillis(seconds);
                                                    TimeUnit.SECONDS.toSeconds(seconds);


                                                    timer_str=hours+"hr "+minutes+"min "+seconds1+"sec ";

                                                }

                                                // An endpoint is added only when the sampleJson
                                                // folder, the device file named after the mac and a
                                                // non-empty read all succeed; otherwise the command
                                                // is silently left out of the list.
                                                if (readWrite.isFolderPresent(getApplicationContext(),sample_json)) {
                                                    //if folder exists
                                                    if (readWrite.isDynamicFileExists(getApplicationContext(), mac)) {
                                                        String mac_file = readWrite.readAllJson(getApplicationContext(), mac+".json");
                                                        if (mac_file!=null && mac_file.length()>0)
                                                        {
                                                            //file exist

                                                            JSONObject jsonObject2 = new JSONObject(mac_file);
                                                            Log.i(TAG, "mac file json obj: "+jsonObject2);

                                                            // The full, unsplit command key is used to find the
                                                            // endpoint inside the device file's "endpoints"
                                                            // object; a missing entry throws and ends the whole
                                                            // tap with the error toast.
                                                            JSONObject endobj=jsonObject2.getJSONObject("endpoints").getJSONObject(key1);
                                                            Log.i(TAG, "endObj: "+endobj);
                                                            Log.i(TAG, "aid_id: "+endobj.getString("id"));
                                                            String endId=endobj.getString("id");
                                                            String endMaster=endobj.getString("master");
                                                            String macID=jsonObject2.getString("macid");
                                                            String endName=endobj.getString("name");
                                                            String endType=endobj.getString("type");
                                                            String endroomname=endobj.getString("roomname");
                                                            int endfloor=endobj.getInt("floor");
                                                            JSONArray jsonArray=endobj.getJSONArray("capabilities");


                                                            // Capabilities become a plain String array so they
                                                            // can travel inside each Endpoints object.
                                                            String[] parts = getStringArray(jsonArray);
                                                            // timer_str and timer_old may still hold a value
                                                            // from an earlier command when this command's timer
                                                            // is empty.
                                                            arrayList.add(new Endpoints(endId, endMaster, parts, macID, endName, endType, endroomname, endfloor, function, value, timer_str, timer_old));

                                                        }


                                                    }

                                                }
                                            }

                                        }



                                    }

                        //intent for summary screen
                        Intent I = new Intent(EditSceneActivity.this, SceneSummaryActivity.class);
                        // Built only after every command of the matching scene has been processed,
                        // so arrayList is complete when it is attached.
                        I.putExtra("scene_name", sceneLists.get(position).getScene_name());
                        I.putExtra("location",location);
                        I.putExtra("sceneType",scene_type);
                        // Lets SceneSummaryActivity tell that it was opened from this screen.
                        I.putExtra("className","EditScene");
                        //here check scene type local or global and add extras floor and roomname
                        if (scene_type.equalsIgnoreCase("local"))
                        {
                            // Floor is passed as text, not as an int extra.
                            I.putExtra("floor", String.valueOf(floor));
                            I.putExtra("roomname", roomname);
                        }
                        Log.i(TAG, "onItemClick: "+arrayList.size());
                        I.putExtra("RETURN_List11", arrayList);
                        Log.i(TAG, "onItemClick: loc"+location);
                        startActivity(I);

                     }

                            }

                }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(EditSceneActivity.this, "Could not open scene!", Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public void onButtonClick(int position) {

        // Only logged; the delete request is built from getKey instead.
        String sidd=sceneLists.get(position).getSid();
        Log.i(TAG, "onButtonClick: sid "+sidd);
        Log.i(TAG, "onButtonClick: key "+sceneLists.get(position).getKey());
        // Stored in a field so the dialog message can name the scene.
        name=sceneLists.get(position).getScene_name();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditSceneActivity.this, R.style.MyDialogTheme1);

        alertDialogBuilder.setTitle("Delete Scene");

        alertDialogBuilder
                .setMessage("Do you want to delete "+name+" scene?")
                .setCancelable(false)
                .setPositiveButton("Yes",(dialog, which) -> {
                    // Checked when Yes is pressed, so the progress dialog is shown only when there
                    // is an address to call.
                    if (ip == null) {
                        Toast.makeText(EditSceneActivity.this, "IP not found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final ProgressDialog progressDialog = new ProgressDialog();
                    progressDialog.showProgress(EditSceneActivity.this, "Please wait, Processing...");

                    JSONObject deleteobj = new JSONObject();
                    JSONObject obj1=new JSONObject();
                    JSONObject config=new JSONObject();
                    JSONObject delsce=new JSONObject();
                    try {
                        // Inner objects are attached before they are filled; org.json keeps the
                        // added object itself, so later puts still appear in the body
                        // {"config":{"module-name":"scene","payload":{"delete-scene":{"id":<key>}}}}.
                        deleteobj.put("config",obj1);
                        obj1.put("module-name","scene");
                        obj1.put("payload",config);
                        config.put("delete-scene",delsce);
                        // The scene's map key, the same value onItemClick matches on, is what the
                        // controller is asked to delete.
                        delsce.put("id",sceneLists.get(position).getKey());
                        Log.i(TAG, "deleteJson: "+deleteobj.toString());


                        String path = "http://" + ip + port + "/api/0000/auc";
                        // Sent as a POST with the JSON body as a string and the tag "add_scene",
                        // which both callbacks receive but do not check.
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this, 3000, Request.Method.POST, path, deleteobj.toString(), "add_scene", new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag, VolleyError error) {
                                Log.e("TAG", "onErrorWithTag: ", error);
                                // Every reply path hides the progress dialog first, whether the
                                // request fails, parses or throws.
                                progressDialog.hideProgress();
                                Toast.makeText(EditSceneActivity.this, "Could not delete scene!", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResponseWithTag(String tag, String response) {
                                Log.i("TAG", "onResponseWithTag:scene " + response);
                                progressDialog.hideProgress();


                                try {
                                    JSONObject obj = new JSONObject(response);

                                    // getBoolean throws when "success" is absent or not a boolean;
                                    // that case and a false value both leave the list unchanged
                                    // with no message.
                                    if (obj.getBoolean("success")) {

                                        runOnUiThread(()->{
                                            SuccessAnimFragment.newInstance("Deleted scene successfully!", "").show(getSupportFragmentManager(), TAG);

                                            // Removes by the position captured when the button was
                                            // pressed, then refreshes the whole grid.
                                            sceneLists.remove(position);
                                            sceneEditAdapter.notifyDataSetChanged();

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
                })
                .setNegativeButton("Cancel",(dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();


    }

    /**
     * Turns a JSON array into a String array of the same length by calling optString on each
     * element; a null array gives null, and an empty array gives an empty array.
     */
    public static String[] getStringArray(JSONArray jsonArray) {

        String[] stringArray = null;

        if (jsonArray != null) {
        int length = jsonArray.length();
        stringArray = new String[length];
        for (int i = 0; i < length; i++)
        stringArray[i] = jsonArray.optString(i);
        }

        return stringArray;

        }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // -1 equals Activity.RESULT_OK, so the caller always receives an OK result with an empty
        // intent when this screen is left by back.
        setResult(-1, i);
        super.onBackPressed();
        // Ends the activity explicitly after the default back handling has run.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the same path, so it also sets the OK result before
        // the screen closes.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
