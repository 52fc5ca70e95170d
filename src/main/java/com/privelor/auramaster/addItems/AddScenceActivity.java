/*
 * Builds a daily scene from a chosen location, scene name, time and set of appliances, then
 * announces it over Wi-Fi multicast. The location list and each location's endpoints are read from
 * the JSON string held by ReadGlobalVariable. Choosing a location fills sametappliances, which a
 * grid item click passes to SceneDeviceListActivity. That screen's result lands in
 * endpointsArrayList through onActivityResult. The create button turns the scene fields and that
 * list into a JSON message sent on a background thread. The form is revealed step by step:
 * location, then scene name, then time and the appliance grid.
 */
package com.privelor.auramaster.addItems;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.AddSenceAdapter;
import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.TimePickerUniversal;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddScenceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * sence_selector offers the names from the R.array.scene resource; scene_location offers the
     * locations read from the global JSON string.
     */
    private AutoCompleteTextView sence_selector,scene_location;
    private EditText set_time;
    /**
     * Stages of the form that the location and scene pickers make visible in turn.
     */
    private LinearLayout scene_name_layout,scene_time_layout,scene_list_layout;

    /**
     * Both arrays start empty and are handed to AddSenceAdapter as its names and values; nothing
     * in this class fills them later.
     */
    private String[] name={};
    private String[] value={};
    private Button create_sence;
    /**
     * Location names in the order of the "username" JSON array, so a dropdown position maps back
     * to the index in that array.
     */
    private ArrayList<String> device_list = new ArrayList<>();
    private ArrayList<String> endpoints_list = new ArrayList<>();

    /**
     * Creation time in milliseconds, set when create is pressed and read by the sending thread; if
     * parsing fails it keeps its earlier value, 0 on the first press.
     */
    private long epoch;
    /**
     * Every endpoint of the currently chosen location; it is rebuilt on each location choice and
     * sent whole to the device list screen.
     */
    private ArrayList<Endpoints> sametappliances = new ArrayList<>();
    /**
     * Endpoints returned by SceneDeviceListActivity; while it is null the scene is sent with no
     * appliance entries.
     */
    private ArrayList<Endpoints> endpointsArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scence);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
         set_time = findViewById(R.id.time_auto);
        // TYPE_NULL keeps the soft keyboard from opening, so the time is only filled in by
        // TimePickerUniversal when the field gains focus.
        set_time.setInputType(InputType.TYPE_NULL);
        //sence_selector textView intialization
         sence_selector=findViewById(R.id.sence_selector);
        sence_selector.setOnClickListener(this);
//        Linear layout
        scene_name_layout=findViewById(R.id.scene_name_layout);
        scene_time_layout = findViewById(R.id.scene_time_layout);
        scene_list_layout = findViewById(R.id.scene_list_layout);

        RecyclerView recyclerView = findViewById(R.id.scene_rec);
        scene_location = findViewById(R.id.sence_location);
        scene_location.setOnClickListener(this);
        create_sence = findViewById(R.id.create_scene);
        create_sence.setOnClickListener(this);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("Add Scene");
        // The scroll range is read on the first callback and then cached; the bar is fully
        // collapsed when range plus offset is zero, e.g. range 300 and offset -300. Both branches
        // set the same title, so it reads "Add Scene" in every state.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    collapsingToolbarLayout.setTitle("Add Scene");
                } else if (isShow) {
                    isShow = false;
                    collapsingToolbarLayout.setTitle("Add Scene");
                }
            }
        });
        // The string must hold a "username" array whose objects each have a "location" string; a
        // missing key throws JSONException, which is only logged and skips setting the adapter, so
        // the location dropdown stays empty.
        final String data = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                for(int i=0;i<jsonObject.getJSONArray("username").length();i++){
                    String location = jsonObject.getJSONArray("username").getJSONObject(i).getString("location");
                    Log.i("TAG", "run: "+location);
                    device_list.add(location);
                }
                ArrayAdapter<String> floorSelector = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, device_list);
                scene_location.setAdapter(floorSelector);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
//        Location Listener
        scene_location.setOnItemClickListener((parent, view, position, rowId) -> {

            // Clearing first makes a second location choice replace the previous location's
            // endpoints instead of adding to them.
            sametappliances.clear();
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Walks username[position].data.floors[i].rooms[j].endpoints[k], re-reading
                    // the path from the root for every field. Position lines up with the username
                    // array because device_list was built from it in order. A missing key or wrong
                    // type throws JSONException, which stops the walk: endpoints already added
                    // stay, later ones are skipped, and the next layout is still shown.
                    for(int i=0;i< jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").length();i++){
                        for(int j=0;j< jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").length();j++){
                            for(int k=0;k<jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").length();k++){
                                String master = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("id");
                                String id = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("id");
                                String name = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("name");
                                int floor = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getInt("floor");
                                String roomname = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("roomname");
                                String manufacturer = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("manufacturer");
                                String model = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("model");
                                String type = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type");
                                String owner = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("owner");
                                int permissions = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getInt("permissions");
                                String created = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("master");
                                // getStringArray copies the capabilities array element by element
                                // into a String array of the same length.
                                String[] capabilities = getStringArray(jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getJSONArray("capabilities"));
                                String macid = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("macid");
                                String controller = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("controller_id");
                                String device_name = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("devicename");
                                // The Endpoints constructor is picked by which optional key
                                // exists. A "functions" array is checked first, then a "url"
                                // string. With neither key, the shorter constructor is used, which
                                // takes no permissions argument.
                                if (jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).has("functions")) {
                                    JSONArray function = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getJSONArray("functions");
                                    // opt returns null instead of throwing when the functions
                                    // array has fewer than three entries, so this log line cannot
                                    // fail.
                                    Log.i("TAG", "run: has functions"+function.opt(2));
                                    sametappliances.add(new Endpoints(master,id, name, floor, roomname, manufacturer, model, type, owner, permissions, created, capabilities,macid,device_name,function,controller));
                                } else if (jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).has("url")) {
                                    String url = jsonObject.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("url");
                                    sametappliances.add(new Endpoints(master,id, name, floor, roomname, manufacturer, model, type, owner, permissions, created, capabilities,macid,device_name,url,controller));
                                } else {
                                    sametappliances.add(new Endpoints(master,id, name, floor, roomname, manufacturer, model, type, owner, created, capabilities, macid,device_name,controller));
                                }
                                Log.i("TAG", "onCreate: "+controller);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Showing the scene name layout and focusing its picker moves the user to the next
            // step once a location is chosen.
            scene_name_layout.setVisibility(View.VISIBLE);
            sence_selector.requestFocus();
        });

        // The adapter is built from the name and value fields, which are still empty at this
        // point.
        final AddSenceAdapter addsenceadapter = new AddSenceAdapter(getApplicationContext(), name, value);
        recyclerView.setNestedScrollingEnabled(true);
        // Two columns per row in the appliance grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setAdapter(addsenceadapter);

//        Adapter for Sence Selector
        ArrayAdapter<String> senceSelector = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.scene));
        sence_selector.setAdapter(senceSelector);

        addsenceadapter.setOnItemClickListener(new AddSenceAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i("TAG", "onItemClick: last item clicked");
                // The device list screen opens only after a location has produced at least one
                // endpoint; its result comes back under request code 1002 to onActivityResult.
                if (sametappliances != null && sametappliances.size() > 0) {
                    Log.i("TAG", "onItemClick: last item clicked" + sametappliances.get(0).getController_id());
                    Intent intent = new Intent(AddScenceActivity.this, SceneDeviceListActivity.class);
                    intent.putExtra("endpoints_list", sametappliances);
                    startActivityForResult(intent, 1002);
                } else {
                    Toast.makeText(AddScenceActivity.this, "No Endpoints Found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });


        // Focus, not a click, opens the picker; the requestFocus in the scene listener below
        // triggers this right after a scene is chosen.
        set_time.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                new TimePickerUniversal(set_time, true);
            }
        });


        // Choosing a scene name reveals the time and appliance sections and moves focus to the
        // time field, which opens the time picker.
        sence_selector.setOnItemClickListener((parent, view, position, id) -> {
            scene_time_layout.setVisibility(View.VISIBLE);
            set_time.requestFocus();
            scene_list_layout.setVisibility(View.VISIBLE);
        });

    }

    @Override
    public void onClick(View v) {
        // Opening the dropdown on a click shows the full list without the user having to type a
        // prefix.
        if (v.getId() == R.id.sence_selector) {
            sence_selector.showDropDown();
        } else if (v.getId() == R.id.time_auto) {
            new TimePickerUniversal(set_time, true);
        } else if (v.getId() == R.id.sence_location) {
            scene_location.showDropDown();
        } else if(v.getId() == R.id.create_scene) {
            // Only an empty time field blocks sending and marks the field with an error; the scene
            // name and the appliance list are not checked here.
            if (!set_time.getText().toString().isEmpty()) {
                // Formatting the current time and parsing it back gives epoch in milliseconds; the
                // pattern keeps milliseconds and the zone, so the parsed instant matches the
                // formatted one.
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy HH:mm:ss.SSS zzz");
                String dateTime = formatter.format(currentTime);
                Log.i("Tag", "Current Time = " + dateTime);
                Date date = null;
                try {
                    date = formatter.parse(dateTime);
                    assert date != null;
                    epoch = date.getTime();
                    Log.i("tag", "Current Time in Epoch: " + epoch);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    // Payload shape: {"id": scene name, "schedule": {"time_of_day": time text,
                    // "frequency": "daily"}, <master>: [entries]}. Because scheduleObject is put
                    // by reference, keys added to it after the put still appear in parentObject.
                    JSONObject parentObject = new JSONObject();
                    JSONObject scheduleObject = new JSONObject();
                    JSONArray Jsonarray = new JSONArray();
                    parentObject.put("id", sence_selector.getText().toString());

                    parentObject.put("schedule", scheduleObject);
                    scheduleObject.put("time_of_day", set_time.getText().toString());
                    scheduleObject.put("frequency", "daily");

//                    Endpoint Array Data
                    if (endpointsArrayList != null) {
                        Log.i("TAG", "onClick: endpoints " + endpointsArrayList.size());
                        for (int i = 0; i < endpointsArrayList.size(); i++) {
                            JSONObject endpoint = new JSONObject();
                            // Every endpoint's master value becomes a key pointing at the one
                            // shared Jsonarray, so each such key lists all the selected entries;
                            // e.g. two endpoints with masters A and B give keys A and B, each
                            // holding both entries. Repeated masters rewrite the same key.
                            parentObject.put(endpointsArrayList.get(i).getMaster(), Jsonarray);
                            Log.i("TAG", "onClick: "+endpointsArrayList.get(i).getId());
                            // Each entry takes appliance_id, function and value from getId,
                            // getFunction and getValue of the returned Endpoints.
                            endpoint.put("appliance_id", endpointsArrayList.get(i).getId());
                            endpoint.put("function", endpointsArrayList.get(i).getFunction());
                            endpoint.put("value", endpointsArrayList.get(i).getValue());
                            Jsonarray.put(endpoint);
                        }
                    }
                    Log.i("TAG", "onClick: " + parentObject.toString());
                    // Socket work runs on a new thread because Android does not allow network I/O
                    // on the main thread; parentObject is used as it was built above.
                    new Thread(() -> {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        if (wifiManager == null) {
                            return;
                        }
                        // A multicast lock lets the Wi-Fi interface pass multicast packets up to
                        // the app. With reference counting on, each acquire needs one release. A
                        // newly created lock is not held, so the acquire branch is the one taken.
                        final WifiManager.MulticastLock lock = wifiManager.createMulticastLock("HelloAndroid");
                        lock.setReferenceCounted(true);
                        if(lock.isHeld()){
                            Log.i("TAG", "run: lock released");
                        }else {
                            Log.i("TAG", "run: multicast lockheld");
                            lock.acquire();}

                        MulticastSocket socket = null;
                        try {
                            final InetAddress group = InetAddress.getByName("239.255.3.4");
                            // Port 0 binds a free local port; joining the group lets the socket
                            // also receive datagrams sent to the group address.
                            socket = new MulticastSocket(0);
                            socket.setReuseAddress(true);
                            socket.joinGroup(group);
                            // The message is a four-element JSON array: a type tag, a fixed token
                            // string, the epoch timestamp and the scene object, sent as UTF-8
                            // bytes in one datagram to the group on port 12010.
                            JSONArray newArray = new JSONArray();
                            newArray.put(0, "SCENE_REGISTRATION");
                            newArray.put(1, "xxyyzz");
                            newArray.put(2, epoch);
                            newArray.put(3, parentObject);
                            String DefaultValueMessage = newArray.toString();
                            Log.i("TAG", "run: " + DefaultValueMessage);
                            byte[] ByteValueMessage = DefaultValueMessage.getBytes(StandardCharsets.UTF_8);
                            DatagramPacket packet;
                            packet = new DatagramPacket(ByteValueMessage, ByteValueMessage.length, group, 12010);
                            socket.send(packet);
                            // Waits at most 2000 ms for one reply of up to 1000 bytes; a longer
                            // datagram is cut to fit, and the reply's content is not read
                            // afterwards.
                            byte[] incomingData = new byte[1000];
                            packet = new DatagramPacket(incomingData, incomingData.length);
                            socket.setSoTimeout(2000);
                            try {
                                socket.receive(packet);
                            } catch (SocketTimeoutException ste) { // Timeout Error
                                socket.leaveGroup(group);
                                lock.release();
                                socket.close();
                            }
                            Log.i("TAG", "run: outside multicast loop");
                        } catch (IOException e) {
                            System.out.println(e.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (socket != null) {
                                socket.close();
                            }
                            if (lock.isHeld()) {
                                lock.release();
                            }
                        }

                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else{
            Log.i("TAG", "onClick: ");
            // The error icon on the time field tells the user why nothing was sent.
            set_time.setError("Fill the Field");
            }
        }else {
            set_time.setError("Fill the Field");
        }
    }

    /**
     * Returns a String array of the same length with optString applied to each element; a null
     * input gives null and an empty array gives an empty array.
     */
    public static String[] getStringArray(JSONArray jArray) {
        String[] stringArray = null;

        if (jArray != null) {
            int length = jArray.length();
            stringArray = new String[length];

            for (int i = 0; i < length; i++) {
                stringArray[i] = jArray.optString(i);
            }
        }
        return stringArray;
    }

//    get appliances selected data when activity finish
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002 with result data is handled, whatever the result code; the returned
        // list replaces endpointsArrayList, which the next create press reads.
        if (requestCode == 1002 && data != null) {
            endpointsArrayList = data.getParcelableArrayListExtra("RETURN_List");
            for (Endpoints device:endpointsArrayList){
                Log.i("TAG", "onActivityResult: "+device.getMaster());
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity, so the toolbar's up arrow acts like the back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
