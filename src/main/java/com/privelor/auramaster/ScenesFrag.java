/*
 * Shows the scenes kept in a local scene.json file and lets the user activate one by tapping it.
 * onStart rebuilds scenes_list from the file's scenes.scenes.current map. The refresh icon, and a
 * return from the edit screen, run getSceneDoc: it posts a sync_doc request to the hub at the
 * stored mqtt_ip and rewrites the file when the hub reports a newer timestamp. A tap confirms the
 * scene in the file and then sends an activate command: over the local MQTT broker when
 * mqtt_connected is set, otherwise to the AWS IoT device shadow when logged in with an IoT
 * connection. On the local path a progress dialog stays open until a NOTIFI_COUNT broadcast
 * arrives while the fragment is resumed, or until a 12-second timer ends; the attach flag keeps UI
 * calls from running after detach.
 */
package com.privelor.auramaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.ScenesFragmentAdapter;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.ScenesFragModel;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.Scene.AddScene;
import com.privelor.auramaster.ui.Activity.Scene.EditSceneActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three toolbar icons and as the adapter's row-click listener,
 * so all user input comes through onClick and onItemClick.
 */
public class ScenesFrag extends Fragment implements View.OnClickListener,ScenesFragmentAdapter.onItemClickListener {
    /**
     * Value of the "sub" preference, read in initListener; publishIot uses it as the thing name in
     * the shadow topic, and it stays null when the preference is absent.
     */
    private String sub_id;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView  edit_scene,add_scene,sync;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    MqttLocalService mqttLocalService;
    ScenesFragmentAdapter scenesFragmentAdapter;
    /**
     * Backing list shared by reference with the adapter, so every add or clear here must be
     * followed by notifyDataSetChanged for the rows to match.
     */
    private List<ScenesFragModel> scenes_list;
    ReadWrite readWrite;
    /**
     * Scene id of the last tapped row, set in onItemClick and read later by executeScene and
     * publishIot as the key under "control".
     */
    String sid;
    ProgressDialog progressDialog;
    /**
     * Hub host used to build the sync URL; onCreateView fills it from the "mqtt_ip" preference.
     */
    String ip = null;
    /**
     * Reset to false when a local activation starts and set true when a count broadcast arrives;
     * the 12-second timer checks it to decide whether to report a timeout.
     */
    boolean message_arrived;
    Boolean isREMEMBERED = false;
    /**
     * True from onAttach until onDetach; checked before toasts, dialog hiding, publishing and
     * handling sync responses, because requireContext throws IllegalStateException once the
     * fragment is detached.
     */
    private boolean attach;
    private final String scene_file = "scene.json";
    private static final String TAG = "ScenesFrag";
    /**
     * A new receiver is built in every onResume and unregistered in onPause, so it only delivers
     * while the fragment is resumed.
     */
    BroadcastReceiver receiver = null;

    public ScenesFrag() {
        // Required empty public constructor
    }


    /**
     * Stores the two strings in the argument bundle under the param1 and param2 keys before
     * returning the new instance.
     */
    public static ScenesFrag newInstance(String param1, String param2) {
        ScenesFrag fragment = new ScenesFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ScenesFragment");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ScenesFragment");
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.frag_scenes, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar22);
        add_scene = toolbar.findViewById(R.id.add_scene);
        edit_scene = toolbar.findViewById(R.id.edit_scene);
        sync = toolbar.findViewById(R.id.refresh);
        // Every preference this fragment reads (mqtt_ip, sub, mqtt_connected, logged_in,
        // iotconnection) comes from this one private file, named by a string resource.
        sharedPreferences = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        isREMEMBERED = sharedPreferences.getBoolean("REMEMBER", false);
        ((AppCompatActivity) Objects.requireNonNull(requireActivity())).setSupportActionBar(toolbar);
        readWrite = new ReadWrite();
        scenes_list = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.scene_recycler);
        // Portrait uses a reversed vertical list with stackFromEnd, so item 0 of scenes_list sits
        // at the bottom and the view opens scrolled to the end; landscape uses an unreversed
        // two-column grid instead.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            layoutManager.setReverseLayout(true);
            layoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(layoutManager);
        }
        else
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // The adapter gets the same list object that the sync and onStart code later fill, not a
        // copy made here.
        scenesFragmentAdapter = new ScenesFragmentAdapter(requireContext(), scenes_list);
        recyclerView.setAdapter(scenesFragmentAdapter);
        scenesFragmentAdapter.setOnItemClickListener(this);
        mqttLocalService = new MqttLocalService();
        progressDialog = new ProgressDialog();
        // ip survives view recreation while the fragment instance is kept, so the preference is
        // read only while the field is still null.
        if(ip==null){
            ip = sharedPreferences.getString("mqtt_ip", null);
            Log.i("TAG", "onCreate: " + ip);
        }
        else {
            Log.i("Mqtt","No ip found");
        }
        // Must run after the three toolbar icons are looked up above, because it attaches this
        // fragment as their click listener.
        initListener();
        return view;
    }
    public void initListener() {
        try {
            // getString returns null when "sub" is not stored; the catch only covers a stored
            // value of another type.
            sub_id = sharedPreferences.getString("sub", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        add_scene.setOnClickListener(this);
        edit_scene.setOnClickListener(this);
        sync.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // AddScene is started without a request code, so no result comes back here; the list is
        // rebuilt from scene.json in onStart when this fragment becomes visible again.
        if(view.getId() == R.id.add_scene){
            Intent add = new Intent(requireContext(), AddScene.class);
            startActivity(add);
            Bundle bundle = new Bundle();
            bundle.putString("ip_value", ip);


        }
        else if(view.getId() == R.id.edit_scene){
            Intent intent = new Intent(requireContext(), EditSceneActivity.class);
            // Request code 1 is matched in onActivityResult, which then runs a sync whatever
            // result code the edit screen returns.
            startActivityForResult(intent,1);
        }
        else if(view.getId()==R.id.refresh){
            // The list is emptied before the request goes out, so if the request fails it stays
            // empty until the next onStart reloads the file.
            scenes_list.clear();
            scenesFragmentAdapter.notifyDataSetChanged();

            getSceneDoc();

        }
    }

    /**
     * Builds the sync request on a background thread and hands it to VolleyUtils; parsing, file
     * writing and list updates all happen in onResponseWithTag.
     */
    private void getSceneDoc() {
        //Using thread
        Thread thread = new Thread(() -> {
        //Getting app doc
            try {
                JSONObject object = new JSONObject();
                JSONObject general = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put keeps a reference to the child object, so filling general and the
                // payload after nesting them still shows up in the string built below.
                object.put("general", general);
                general.put("function", "sync_doc");
                general.put("module-name", "db");
                general.put("payload", jsonObject);
                jsonObject.put("doc_name", "scenes");
                String params = object.toString();
                Log.i(TAG, "getAppDoc: " + params);
                // The hub API listens on port 9980 of the address taken from the mqtt_ip
                // preference.
                String url = "http://" + ip + ":9980/api/0000/auc";
                Log.i(TAG, url);
                // The request carries the tag "scene_fetch", which the callbacks receive back;
                // errors are only logged, and the list stays as cleared.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 3000, 1,url,params, "scene_fetch",new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tag, VolleyError error) {
                        Log.i(TAG, "onErrorWithTag: "+error);
                    }

                    @Override
                    public void onResponseWithTag(String tag, String response) {
                        // A response that arrives after detach is ignored, because the file path
                        // and the toasts below both need requireContext.
                        if(attach){
                            Log.i("TAG", "onResponseWithTag: scene data"+response);
                            File fileTwo = readWrite.getFilename(requireContext(),scene_file);
                            try {
                                JSONObject json = new JSONObject(response);
                                // getBoolean throws JSONException when "success" is missing, which
                                // ends in the catch below; a false value skips everything, with no
                                // toast and no file change.
                                boolean success = json.getBoolean("success");
                                if(success){
                                    Toast.makeText(requireContext(), "Scene sync successful!", Toast.LENGTH_SHORT).show();

                                    Log.i(TAG, "onResponseWithTag: Fetching Scenes Successful");
                                    String timestamp = json.getJSONObject("scenes").getString("timestamp");
                                    // Both timestamps are compared as ints; for example a new
                                    // value of 120 against a stored 100 takes the rewrite branch.
                                    int new_timestamp = Integer.parseInt(timestamp);
                                    Log.i("TAG", "new_timestamp: "+new_timestamp);
                                    // On first sync the whole response, success flag included, is
                                    // written; the stored file therefore has the shape success
                                    // plus scenes.timestamp plus scenes.scenes.current, which is
                                    // why every reader below descends scenes then scenes then
                                    // current.
                                    if(!fileTwo.exists()){
                                        Log.i("TAG", "file does not exist ");
                                        readWrite.writeJsonFile(fileTwo,json.toString());
                                        // The list is built from the file just written rather than
                                        // from json, so the rows show exactly what is stored.
                                        String scene_Json = ReadWrite.read(requireActivity(), scene_file);
                                        if(scene_Json != null){
                                            JSONObject object = new JSONObject(scene_Json);
                                            if(scenes_list != null && scenes_list.size()>0){
                                                scenes_list.clear();
                                                scenesFragmentAdapter.notifyDataSetChanged();
                                            }

                                            JSONObject scene =object.getJSONObject("scenes");
                                            Log.i("TAG", "onResponseWithTag: "+scene);
                                            // Each key of current names one scene entry; the
                                            // entry's own name and id fields are what the rows
                                            // show.
                                            Iterator<String> iterator = scene.getJSONObject("scenes").getJSONObject("current").keys();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                Log.i("TAG", "key: "+key);
                                                // Entries under current that are not objects are
                                                // skipped and produce no row.
                                                if (scene.getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                                                    JSONObject scene_obj = scene.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                    String scene_name = scene_obj.getString("name");
                                                    Log.i("TAG", "Scene name: " + scene_name);
                                                    String id = scene_obj.getString("id");
                                                    Log.i("TAG", "id: " + id);
                                                    Log.i("TAG", "Timestamp_fetch: "+object.getJSONObject("scenes").getString("timestamp"));
                                                    scenes_list.add(new ScenesFragModel(scene_name, id));
                                                    scenesFragmentAdapter.notifyDataSetChanged();
                                                }
                                            }

                                        }
                                    }
                                    else if (fileTwo.exists() && fileTwo.length()>0){
                                        // Reached only when the file exists and has content; an
                                        // existing empty file matches neither branch, so nothing
                                        // is written and the list stays cleared.
                                        Log.i("TAG", "isFilePresent: ");
                                        Log.d("TAG", " scene json exists");
                                        String old_app = ReadWrite.read(requireActivity(), scene_file);
                                        if(old_app!=null){
                                            JSONObject oldData = new JSONObject(old_app); //old json / existing json
                                            Log.i("TAG", "onResponseWithTag: "+oldData);
                                            Log.d("TAG", "onResponse: opening scene.json");
                                            String stored_timestamp = oldData.getJSONObject("scenes").getString("timestamp");
                                            int old_timestamp = Integer.parseInt(stored_timestamp);
                                            Log.i("TAG", "Timestamp: "+old_timestamp);
                                            // Equal timestamps count as not newer: with stored 100
                                            // and new 100 the file is kept and the list is rebuilt
                                            // from it in the else branch.
                                            if(new_timestamp>old_timestamp){
                                                Log.i("TAG", "new_timestamp is greater than old_timestamp: ");
                                                // The stored copy is replaced whole with the new
                                                // response; nothing from the old file is merged in.
                                                readWrite.writeJsonFile(fileTwo,json.toString());
                                                String scene_Json = ReadWrite.read(requireActivity(), scene_file);
                                                if(scene_Json != null){
                                                    if(scenes_list != null && scenes_list.size()>0){
                                                        scenes_list.clear();
                                                        scenesFragmentAdapter.notifyDataSetChanged();
                                                    }
                                                    JSONObject object = new JSONObject(scene_Json);
                                                    JSONObject scene =object.getJSONObject("scenes");
                                                    Log.i("TAG", "onResponseWithTag: "+scene);
                                                    Iterator<String> iterator = scene.getJSONObject("scenes").getJSONObject("current").keys();
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        Log.i("TAG", "key: "+key);
                                                        if (scene.getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                                                            JSONObject scene_obj = scene.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                            String scene_name = scene_obj.getString("name");
                                                            Log.i("TAG", "Scene name: " + scene_name);
                                                            String id = scene_obj.getString("id");
                                                            Log.i("TAG", "id: " + id);
                                                            Log.i("TAG", "Timestamp_fetch: "+oldData.getJSONObject("scenes").getString("timestamp"));
                                                            scenes_list.add(new ScenesFragModel(scene_name, id));
                                                            scenesFragmentAdapter.notifyDataSetChanged();
                                                        }
                                                    }


                                                }

                                            }
                                            else {
                                                // The hub's copy is not newer, so the file is left
                                                // untouched and only the list is rebuilt from it.
                                                Log.i("TAG", "onResponseWithTag: do nothing");
                                                String scene_Json = ReadWrite.read(requireActivity(), scene_file);
                                                if(scene_Json != null){
                                                    if(scenes_list != null && scenes_list.size()>0){
                                                        scenes_list.clear();
                                                        scenesFragmentAdapter.notifyDataSetChanged();
                                                    }
                                                    JSONObject object = new JSONObject(scene_Json);
                                                    JSONObject scene =object.getJSONObject("scenes");
                                                    Log.i("TAG", "onResponseWithTag: "+scene);
                                                    Iterator<String> iterator = scene.getJSONObject("scenes").getJSONObject("current").keys();
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        Log.i("TAG", "key: "+key);
                                                        if (scene.getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                                                            JSONObject scene_obj = scene.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                            String scene_name = scene_obj.getString("name");
                                                            Log.i("TAG", "Scene name: " + scene_name);
                                                            String id = scene_obj.getString("id");
                                                            Log.i("TAG", "id: " + id);
                                                            Log.i("TAG", "Timestamp_fetch: "+oldData.getJSONObject("scenes").getString("timestamp"));
                                                            scenes_list.add(new ScenesFragModel(scene_name, id));
                                                            scenesFragmentAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                }

                                            }
                                        }


                                    }



                                }

                            } catch (JSONException e) {
                                // A JSONException anywhere in the parsing stops the loop; rows
                                // already added stay in the list.
                                e.printStackTrace();
                            }
                        }

                    }


                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    //item click
    @Override
    public void onItemClick(int position) {
        // Guards against a click arriving while the list is empty, for example right after refresh
        // cleared it.
        if(scenes_list.size()>0){
            ScenesFragModel vd = scenes_list.get(position);
            String sceneName = vd.getScene_name();
            // Kept in a field because executeScene and publishIot read the id after sendRequest
            // returns to them.
            sid = vd.getSid();
            Log.i("TAG", "onItemClick: "+sceneName);
            Log.i("TAG", "onItemClick: "+sid);
            try{
                JSONObject object = new JSONObject();
                JSONObject general = new JSONObject();
                JSONObject jsonObject = new JSONObject();//payload
                object.put("general", general);
                general.put("function", "sync_doc");
                general.put("module-name", "db");
                general.put("payload", jsonObject);
                jsonObject.put("doc_name", "scenes");
                String params = object.toString();
                if (params != null) {
                    try {
                        // Re-reads scene.json and requires an entry with both the same id and the
                        // same name before sending; the break stops at the first match, so one tap
                        // sends at most one command.
                        String scene_Json = ReadWrite.read(this.requireActivity(), scene_file);
                        if(scene_Json != null){
                            JSONObject scene_obj =new JSONObject(scene_Json);
                            Iterator<String> iter = scene_obj.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                if (scene_obj.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                                    String name = scene_obj.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getString("name");
                                    String id = scene_obj.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getString("id");
                                    Log.i("TAG", "onCreate: " + name + id);
                                    if (sid.equals(id) && sceneName.equals(name)) {
                                        sendRequest();
                                        break; }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure of the stored file shows a short failure toast and
                        // nothing is sent.
                        Toast.makeText(requireContext(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * The local broker wins whenever mqtt_connected is true; the cloud path needs both logged_in
     * and iotconnection, and when neither path applies the tap has no effect and shows nothing.
     */
    private void sendRequest() {
        if (sharedPreferences.getBoolean("mqtt_connected", false)) {
            executeScene();
        } else if (sharedPreferences.getBoolean("logged_in", false)) {
            //get iot shadow publish data to iot
            if (sharedPreferences.getBoolean("iotconnection", false))
                publishIot();
        }
    }

    /**
     * Publishes the desired state
     * {"state":{"desired":{"control":{"<sid>":{"function":"activate"}}}}} to the device shadow of
     * thing sub_id. No count message comes back on this path (it arrives only over the local
     * broker), so the dialog opened here is hidden once the publish call returns.
     */
    private void publishIot() {
        progressDialog.showProgress(requireContext(),"  Activating scene...");

        // Starts empty; if building the JSON below throws, this empty array is what gets
        // published.
        byte[] bytesToSend = new byte[0];
        try {
            JSONObject activate = new JSONObject();
            JSONObject msg = new JSONObject();
            JSONObject reported = new JSONObject();
            JSONObject device = new JSONObject();
            JSONObject act = new JSONObject();
            try {
                activate.put("state", msg);
                msg.put("desired", reported);
                reported.put("control", device);
                device.put(sid, act);
                act.put("function", "activate");
                Log.i(TAG, "publishIot: " + activate);
                bytesToSend = activate.toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // QoS 0 sends the update at most once with no broker acknowledgement, so no delivery
            // failure surfaces here; other publish errors are caught and logged below.
            ReadGlobalVariable.getInstance().getMqttManager().publishData(bytesToSend, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);

            if (attach)
                Toast.makeText(requireContext(), "Global scene activated!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            try {
                Log.i(TAG, "Publish error: ", e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs whether the publish succeeded or threw, so the dialog never outlives this method on
        // the cloud path.
        dismiss();
    }




    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ScenesFragment");
        // Only broadcasts with this action reach the receiver; the JSON count message sits in the
        // "message" extra.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privelor.auramaster.NOTIFI_COUNT");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                Log.i(TAG, "onReceive");
                if (message != null) {
                    Log.i(TAG, "onReceive: value not null ");
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(message);
                        // Messages without success_count are ignored and leave the dialog and
                        // timer untouched.
                        if (responseObject.has("success_count")) {
                            // Set before the counts are compared, so the pending 12-second timer
                            // will not report a timeout for this activation.
                            message_arrived = true;
                            String success = responseObject.getString("success_count");
                            String total = responseObject.getString("total_count");
                            Log.i(TAG, "messageArrived: " + success + "  " + total);

                            // Counts are compared as strings for the full case and as ints for the
                            // partial case; for example success "3" with total "3" reports
                            // success, and "2" with "3" reports partial success.
                            if (success.equals(total)) {
                                dismiss();
                                if (attach) {
                                    // Toasts are posted through runOnUiThread, which shows them on
                                    // the main thread whichever thread delivered the broadcast.
                                    ThreadUtils.runOnUiThread(()
                                            -> Toast.makeText(requireContext(), "Scene activated successfully!", Toast.LENGTH_LONG).show());
                                }
                            } else if (Integer.parseInt(total) > Integer.parseInt(success)) {
                                dismiss();
                                if (attach) {
                                    ThreadUtils.runOnUiThread(()
                                            -> Toast.makeText(requireContext(), "Scene activation partially successful!", Toast.LENGTH_LONG).show());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "JSON EXCEPTION in publishIOT");
                        e.printStackTrace();
                        // A message that is not valid JSON closes the dialog without a toast,
                        // while message_arrived stays false.
                        dismiss();
                    }
                }
            }
        };
        // Paired with unregisterReceiver in onPause; each resume registers the freshly built
        // receiver.
        requireContext().registerReceiver(receiver, intentFilter);

    }

    /**
     * Order matters: the dialog opens and message_arrived is reset before the timer starts, so a
     * true value left by an earlier activation cannot hide this one's timeout.
     */
    private void executeScene() {
        progressDialog.showProgress(requireContext(),"  Activating scene...");
        message_arrived = false;
        createHandler();

        // A new random uuid goes into every activation message; the body is uuid plus control,
        // mapping sid to an activate function, published on topic aura/api.
        String uuid = UUID.randomUUID().toString();
        if (attach) {
            try {
                JSONObject save = new JSONObject();
                JSONObject instance = new JSONObject();
                JSONObject scene = new JSONObject();

                save.put("uuid", uuid);
                save.put("control", instance);
                instance.put(sid, scene);
                scene.put("function", "activate");

                String params = save.toString();
                Log.i(TAG, "executeScene: " + params);

               MqttLocalService.publishMqtt("aura/api",params);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON build failure closes the dialog right away instead of waiting for the
                // timer.
                dismiss();
            }
        }

    }

    /**
     * The no-argument Handler binds to the calling thread's looper; executeScene is reached from
     * the row click, so the timer runs on the main thread.
     */
    private void createHandler() {
        Handler handler = new Handler();
        // Each call posts its own 12000 ms timer and none is cancelled; when it fires it does
        // nothing if a count message has arrived, and otherwise closes the dialog and shows the
        // timeout toast.
        handler.postDelayed(() -> {
            // This method will be executed once the timer is over
            Log.i(TAG, "run: dismiss dialog after 12secs");
            if (!message_arrived) {
                dismiss();
                if (attach) {
                    ThreadUtils.runOnUiThread(()
                            -> Toast.makeText(requireContext(), "Sorry! It took too long for scene execution", Toast.LENGTH_LONG).show());
                }
            }
        }, 12000); // timeout for the scene activation response
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.i(TAG, "onAttach: ");
        super.onAttach(context);
        attach = true;
    }

    /**
     * Called from the receiver, the timer, publishIot and the error paths; it only hides the
     * dialog while attached.
     */
    public void dismiss(){
        Log.i(TAG, "dismiss: ");
        if (attach) {
            Log.i(TAG, "dismiss: attached ");
            Log.i(TAG, "dismiss: not null ");
            progressDialog.hideProgress();
        }
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach: ");
        super.onDetach();
        attach = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            if(receiver != null){
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch absorbs that and any other failure here.
                requireContext().unregisterReceiver(receiver);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i(TAG, "onPause: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so scenes written elsewhere, such as after
        // the add screen, show up on return.
        String scene_Json = ReadWrite.read(requireActivity(), scene_file);
        if(scene_Json != null){
            // Clearing first stops repeated starts from appending the same scenes again.
            if(scenes_list != null && scenes_list.size()>0){
                scenes_list.clear();
                scenesFragmentAdapter.notifyDataSetChanged();
            }
            try {
                JSONObject object = new JSONObject(scene_Json);
                JSONObject scene =object.getJSONObject("scenes");
                Log.i("TAG", "onResponseWithTag: "+scene);
                Iterator<String> iterator = scene.getJSONObject("scenes").getJSONObject("current").keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Log.i("TAG", "key: "+key);
                    // Same walk as in the sync callback: one row per object entry under
                    // scenes.scenes.current, using its name and id.
                    if (scene.getJSONObject("scenes").getJSONObject("current").get(key) instanceof JSONObject) {
                        JSONObject scene_obj = scene.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                        String scene_name = scene_obj.getString("name");
                        Log.i("TAG", "Scene name: " + scene_name);
                        String id = scene_obj.getString("id");
                        Log.i("TAG", "id: " + id);
                        Log.i("TAG", "Timestamp_fetch: "+object.getJSONObject("scenes").getString("timestamp"));
                        scenes_list.add(new ScenesFragModel(scene_name, id));
                        scenesFragmentAdapter.notifyDataSetChanged();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else Log.i(TAG, "onStart: empty");
        Log.i(TAG, "onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewStateRestored: ");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 1 triggers a full sync from the hub, which replaces the list once
        // the response comes back.
        if(requestCode == 1)
            getSceneDoc();
    }
}
