/*
 * Runs the home screen. It turns a location document into a floor button, one tab per room, and
 * three horizontal carousels: the room's appliances, favourite devices, and the room's scenes.
 * MyServiceReceiver picks the stored location, and createUI parses and sorts that location's
 * floors on a worker thread and publishes them to jsonValues and floor. setTab then builds room
 * tabs for floor_position, and each tab selection rebuilds the appliance and scene lists on a
 * worker thread before posting fresh adapters to the UI thread. Taps and long presses send
 * commands over local MQTT, AWS IoT shadow updates or HTTP to the controller on port 9980, or open
 * Tuya SDK screens and bottom sheets, chosen by maker, type and the connection flags in shared
 * preferences. Receivers registered across the lifecycle keep those flags, appliance power states,
 * scene results and sync prompts current, and many callbacks check isAttach before using the
 * context.
 */
package com.privelor.auramaster;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.ApplianceAdapter;
import com.privelor.auramaster.Adapter.FavouruteDeviceAdapter;
import com.privelor.auramaster.Adapter.LocalScenesAdapter;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.Interface.ClickInterface;
import com.privelor.auramaster.Interface.OnFloorPositionClicked;
import com.privelor.auramaster.TuyaNew.Control.ItemObject;
import com.privelor.auramaster.addItems.AddEndpointActivity;
import com.privelor.auramaster.addItems.SelectLocationActivity;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.device.management.control.activity.AuraMgtControlActivity;
import com.privelor.auramaster.device.management.control.activity.TuyaControlBottomSheet;
import com.privelor.auramaster.device.management.infrared.IRSubDeviceWithPager;
import com.privelor.auramaster.fragment.AcBottomFragment;
import com.privelor.auramaster.fragment.CCTVBottomSheetFrag;
import com.privelor.auramaster.fragment.CurtainBottomFragment;
import com.privelor.auramaster.fragment.FancontrolFragment;
import com.privelor.auramaster.fragment.IrDeviceBottomFragment;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.fragment.LockScreenFragment;
import com.privelor.auramaster.fragment.RGBBottomFragment;
import com.privelor.auramaster.fragment.SelectFloorFragment;
import com.privelor.auramaster.fragment.VDB_BottomSheetFrag;
import com.privelor.auramaster.fragment.sensors.DoorWindowFrag;
import com.privelor.auramaster.fragment.sensors.LuxSensorFrag;
import com.privelor.auramaster.fragment.sensors.MotionSensorFrag;
import com.privelor.auramaster.fragment.sensors.SmokeSensorFrag;
import com.privelor.auramaster.fragment.sensors.TempSensorFrag;
import com.privelor.auramaster.network.MyNetworkThread;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.PropertiesModel;
import com.privelor.auramaster.newModel.ScenesFragModel;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.service.ServiceResultReceiver;
import com.privelor.auramaster.service.WriteFileIntentService;
import com.privelor.auramaster.service.WriteIntentService;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.ViewAllScenesActivity;
import com.privelor.ipcamera.CameraUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for several sources. The three adapters call back into the
 * recyclerviewOnClick, onLongClicked, onControlClick and onToggleSwitchClicked overloads, and
 * SelectFloorFragment calls setOnFloorPositionClicked. ServiceResultReceiver and NumberPicker
 * callbacks land in onReceiveResult and onValueChange near the end, which do nothing.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ClickInterface, ServiceResultReceiver.Receiver, NumberPicker.OnValueChangeListener, OnFloorPositionClicked {

    /**
     * Action of the local broadcast that carries the location document; MyServiceReceiver is
     * registered for it through LocalBroadcastManager between onResume and onPause.
     */
    public static final String ACTION_CHECK_STATUS = "action_check";
    /**
     * Action set on the intents queued to WriteFileIntentService, both from onCreateView and when
     * MyReceiver asks for the file to be read again.
     */
    public static final String ACTION_DO_STUFF = "action_do_stuff";
    /**
     * Action MyReceiver is registered for in setReceiver, through LocalBroadcastManager, so it
     * hears the broadcast sent after data has been written to file.
     */
    public static final String FILTER_ACTION_KEY = "any_key";

    /**
     * Three horizontal carousels: room appliances, favourite devices and the room's scenes. Each
     * gets its own LinearLayoutManager in init, and the arrow buttons read positions from those
     * managers.
     */
    private RecyclerView recyclerView1, sceneRecyclerView, favorsRecyclerView;
    private ApplianceAdapter adapter1;
    private LocalScenesAdapter adapter3;
    /**
     * Static so that the static FavouriteNotifier can refresh the favourites carousel from outside
     * an instance. It stays null until the first room tab has been loaded, because the adapter is
     * created in the tab listener's posted block.
     */
    private static FavouruteDeviceAdapter adapter2;
    /**
     * Carousel arrows, the sync icon's neighbours and the add button; initListeners routes all of
     * them into onClick, which tells them apart by view id.
     */
    private ImageButton add, right, left, favors_left, favors_right, scenes_left, scenes_right;
    private ImageView update;
    /**
     * Static because the static checkFavSize toggles this section; it points at the view found by
     * the most recently created instance in init.
     */
    private static RelativeLayout fav_device_relative;
    private RelativeLayout device_relative;
    private RelativeLayout local_scenes_relative, picker_layout;
    /**
     * Set to 1 by startRotatingAnim and back to 0 by the delayed reset in stopRotatingAnimation.
     * onClick refuses to start another sync while it is 1 and shows a toast instead.
     */
    private int sync_btn_pressed;
    /**
     * Backing list of adapter3. It is final and refilled in place by the tab listener and
     * getLocalSceneDoc, so the scenes adapter keeps seeing the same list object while the contents
     * change with the room.
     */
    private final ArrayList<ScenesFragModel> local_scenes_list = new ArrayList<>();
    /**
     * horizontal1 drives the appliance carousel, horizontal3 the favourites and horizontal4 the
     * scenes. The arrow click handlers and the scroll listeners read visible positions from them.
     */
    private LinearLayoutManager horizontal1, horizontal3, horizontal4;
    /**
     * Add-item card, shown whenever there are no floors or rooms to display; tapping it opens
     * AddEndpointActivity.
     */
    private CardView cardView;
    /**
     * Index of the selected room tab, written on each tab selection.
     */
    int room_position;
    /**
     * scene_room holds the roomname of the last endpoint parsed for the selected room and filters
     * the scenes. sub_id is read from the preference key sub in init and fills the device shadow
     * topic for every IoT publish.
     */
    String scene_room, sub_id;
    /**
     * Filled from the database for each appliance state entry handled by syncGlobalApplianceState,
     * only to test whether the table already holds rows.
     */
    ArrayList<ViewAllData> viewAllDataModel;
    ArrayList<DeviceData> deviceDataModel;
    /**
     * Floor number of the last endpoint parsed for the selected room. sync passes it with
     * scene_room to getLocalSceneDoc, and the tab listener uses it to filter scenes from
     * scene.json.
     */
    int scene_floor;
    private ClickInterface clickInterface;
    /**
     * Shared list that is never reassigned, handed to each new FavouruteDeviceAdapter. It is
     * cleared on each room selection and exposed as the same object through getList.
     */
    private static final ArrayList<ViewAllData> viewDevices = new ArrayList<>();
    /**
     * Favourite devices taken from ViewAllScenesActivity by setFavouriteAppliances. checkFavSize
     * shows the favourites section only while this list is non-empty.
     */
    static ArrayList<ViewAllData> favouriteappliances = new ArrayList<>();
    /**
     * Favourite status list sent along to ViewAllScenesActivity from the view-all button; it is
     * replaced from that activity whenever the activity has one.
     */
    static ArrayList<String> fav_status = new ArrayList<>();
    /**
     * Floor labels as an array, rebuilt by createUI. The floor button shows the entry at
     * floor_position, and SelectFloorFragment lists all of them and answers with an index into
     * this array.
     */
    private String[] mStringArray;
    /**
     * Controller entry looked up by MAC id before a preset command is sent; null means no stored
     * controller owns that MAC id.
     */
    private DeviceData deviceDataMod;
    /**
     * Receiver handed to result-producing code; its results arrive in onReceiveResult, which
     * ignores them.
     */
    private ServiceResultReceiver serviceResultReceiver;
    private final String TAG = "HomeFragment";
    private TabLayout tabLayout;
    /**
     * Loading placeholder. It is stopped and hidden once a room's carousels are shown, or when
     * there is nothing to show.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Floor labels such as "Floor 0", replaced on the UI thread by createUI. An empty list makes
     * setTab show the add-item card instead of tabs.
     */
    private ArrayList<String> floor = new ArrayList<>();
    /**
     * Endpoints of the selected room and the backing list of adapter1. mqtt_state_receiver looks
     * up card positions in it, and the tap and long-press handlers index into it.
     */
    private final ArrayList<Endpoints> appliances = new ArrayList<>();
    /**
     * Private preferences file. It holds the connection flags mqtt_connected, logged_in and
     * iotconnection, the chosen location, the broker host and the KNX controller address read and
     * written here.
     */
    private SharedPreferences sharedPref;
    /**
     * All floors of the current location as received, including those with negative floornames.
     * The tab listener only checks that it is non-empty; the sorted, filtered floors live in
     * jsonValues.
     */
    private JSONArray jsonArray;
    private TextView view_all;
    private final String port = ":9980";
    ConstraintLayout layout;
    /**
     * Banner and its text, shown by MyReceiver when new appliances are found and hidden again on a
     * plain reread.
     */
    private LinearLayout text_message_layout;
    private TextView message_sync;
    public HomeActivity homeActivity;
    /**
     * progressbar marks the connection check and is hidden when NetworkStateReceiver reports a
     * cloud connection or no connection.
     */
    ProgressBar progressbar, progressBar1, progressBar3;
    private String ip;
    /**
     * Id of the scene last tapped in the scenes carousel; activateScene and activateSceneIot put
     * it into their command as the key.
     */
    private String sid;
    /**
     * Floor button. It shows the current floor label and opens SelectFloorFragment when tapped.
     */
    private Button spinner;
    /**
     * Shared database helper from AuraApplication. It holds the stored controller IPs,
     * MAC-to-controller lookups and appliance states.
     */
    private DatabaseHandler databaseHandler;
    private OnFloorPositionClicked onFloorPositionClicked;
    /**
     * Index into jsonValues and mStringArray for the floor being shown. createUI resets it to 0
     * when it is -1 or past the end of the labels.
     */
    private int floor_position;
    /**
     * Location name label, set in onResume from the stored location.
     */
    TextView tvLocName;
    private LinearLayout location_layout;
    /**
     * Dialog shown while a local scene activation waits for its result; dismiss hides it.
     */
    ProgressDialog progressDialog;
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getFloor_position() {
        return floor_position;
    }

    /**
     * Callers must keep the value inside mStringArray and jsonValues, because setTab and the tab
     * listener index jsonValues with it directly and only createUI checks the range.
     */
    public void setFloor_position(int floor_position) {
        this.floor_position = floor_position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated: ");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i(TAG, "onViewStateRestored: ");
    }

    /**
     * onStop unregisters and nulls myReceiver, so coming back to the foreground registers a fresh
     * one here. On first start onCreateView has already set it, and the null check skips a second
     * registration. The tabs are then rebuilt from whatever floors are loaded.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart: ");
        super.onStart();
        if (myReceiver == null) {
            setReceiver();
        }
        setTab();
    }

    /**
     * Builds the views first, then the listeners that need them, then the receivers and services
     * whose answers update those views. The tab listener is attached last; the first tab that
     * setTab adds later triggers it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)requireActivity()).setSupportActionBar(toolbar);
        // init must run before initListeners, which attaches listeners to the views it finds.
        init(rootView);
        initListeners();
        try {
            // Pulls the favourites list before any room is loaded, so checkFavSize has data when
            // the first room appears.
            setFavouriteAppliances();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registers MyReceiver for the file-written broadcast. onStart then sees it non-null on
        // first start and does not register a second one.
        setReceiver();
        // Registered with the context and not exported, so only broadcasts from this app reach it.
        // The Wi-Fi receiver below is registered the same way; the system still delivers its
        // Wi-Fi state broadcasts to it.
        ContextCompat.registerReceiver(requireContext(), NetworkStateReceiver, new IntentFilter(ACTION_NETWORK_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED);
        // NetworkService reports afresh on each start, so this screen hears the status however the service was started
        ContextCompat.startForegroundService(requireContext(), new Intent(requireContext(), NetworkService.class));
        //wifi state changed broadcast receiver
        ContextCompat.registerReceiver(requireContext(), mWifiStateChangedReceiver,
                new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        // enqueueWork is used from API 26, where starting background services is limited; earlier
        // versions start the service directly. Both paths carry ACTION_DO_STUFF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //min API level 26
            Log.i(TAG, "onResponse: Read service started above version_N");
            WriteFileIntentService.enqueueWork(requireContext(),new Intent().setAction(ACTION_DO_STUFF));
        } else {
            Log.i(TAG, "onResponse: Read service started version_N and below");
            Intent intent = new Intent(requireContext(), WriteFileIntentService.class);
            intent.setAction(ACTION_DO_STUFF);
            requireContext().startService(intent);
        }
        // Attaching the tab listener here means the first tab that setTab adds later, which
        // TabLayout selects by itself in an empty layout, starts the first room load.
        initializeUI();
        return rootView;
    }

    /**
     * Must run after init, since every listener goes on a view that init finds.
     * onFloorPositionClicked is kept so the floor sheet opened from the floor button can call back
     * into setOnFloorPositionClicked.
     */
    private void initListeners() {
        scenes_right.setOnClickListener(this);
        scenes_left.setOnClickListener(this);
        cardView.setOnClickListener(this);
        favors_left.setOnClickListener(this);
        favors_right.setOnClickListener(this);
        right.setOnClickListener(this);
        left.setOnClickListener(this);
        update.setOnClickListener(this);
        // Results posted to serviceResultReceiver arrive in onReceiveResult, which does nothing
        // with them.
        serviceResultReceiver.setReceiver(this);
        spinner.setOnClickListener(this);
        onFloorPositionClicked = this;
        add.setOnClickListener(this);
        view_all.setOnClickListener(this);
        location_layout.setOnClickListener(this);
    }

    /**
     * Finds every view and creates the three horizontal layout managers. The view fields stay null
     * until this runs, so it has to come before any listener or receiver touches them.
     */
    private void init(View view) {
        location_layout=view.findViewById(R.id.loc_layout);
        tvLocName=view.findViewById(R.id.tvName);
        // The Handler is created on the calling main thread, so results delivered through this
        // receiver are handled there.
        serviceResultReceiver = new ServiceResultReceiver(new Handler());
        databaseHandler = AuraApplication.getNewDatabaseHelper();
        spinner = view.findViewById(R.id.spinner_nav);
        // The floor button stays hidden until createUI finds at least one floor.
        spinner.setVisibility(View.GONE);
        progressDialog=new ProgressDialog();
        cardView = view.findViewById(R.id.card_view_add_item);
        clickInterface = this;
        floor = new ArrayList<>();
        // The file name comes from a string resource. The flags and stored values read in this
        // fragment come from this one file.
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        device_relative = view.findViewById(R.id.device_relative);
        local_scenes_relative = view.findViewById(R.id.scenes_device_relative);
        fav_device_relative = view.findViewById(R.id.fav_device_relative);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        right = view.findViewById(R.id.right_arrow);
        left = view.findViewById(R.id.left_arrow);
        favors_left = view.findViewById(R.id.fav_left_arrow);
        scenes_left = view.findViewById(R.id.scenes_left_arrow);
        scenes_right = view.findViewById(R.id.scenes_right_arrow);
        favors_right = view.findViewById(R.id.fav_right_arrow);
        tabLayout = view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        favorsRecyclerView = view.findViewById(R.id.fav_appliance_recycle);
        recyclerView1 = view.findViewById(R.id.appliance_recycle);
        sceneRecyclerView = view.findViewById(R.id.local_scenes_recycle);
        horizontal1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontal3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontal4 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        favorsRecyclerView.setLayoutManager(horizontal3);
        recyclerView1.setLayoutManager(horizontal1);
        sceneRecyclerView.setLayoutManager(horizontal4);
        update = view.findViewById(R.id.location_uodate);
        add = view.findViewById(R.id.add);
        view_all = view.findViewById(R.id.view_all);
        text_message_layout = view.findViewById(R.id.text_message_layout);
        message_sync = view.findViewById(R.id.message_sync);
        progressbar = view.findViewById(R.id.progress);
        progressBar1 = view.findViewById(R.id.progress1);
        progressBar3 = view.findViewById(R.id.processing);
        layout = view.findViewById(R.id.connection_layout);
        try {
            // getString throws ClassCastException when the stored value is not a string; the catch
            // then leaves sub_id null, and IoT topics are built with that value.
            sub_id = sharedPref.getString("sub", null);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new worker thread while attached. It reads the floors of the location at position,
     * keeps those with non-negative floornames sorted ascending, and derives labels such as "Floor
     * 2". These are published to jsonValues, floor and mStringArray on the UI thread before the
     * tabs are rebuilt. MyServiceReceiver calls it, more than once for one broadcast when several
     * locations match.
     */
    private void createUI(int position, JSONArray jsonArray2) {
        if (isAttach) {
            new Thread(() -> {
                try {
                    // A location without floors shows the add-item card instead. A missing data or
                    // floors key throws JSONException, which the outer catch logs before the
                    // thread ends.
                    if (jsonArray2.getJSONObject(position).getJSONObject("data").getJSONArray("floors").length() > 0) {
                        // Views can only be touched on the UI thread, so visibility changes are
                        // posted there from this worker.
                        requireActivity().runOnUiThread(() -> {
                            spinner.setVisibility(View.VISIBLE);
                            cardView.setVisibility(View.GONE);
                        });
                        // Kept in a field. The tab listener checks that it is non-empty before it
                        // parses jsonValues.
                        jsonArray = jsonArray2.getJSONObject(position).getJSONObject("data").getJSONArray("floors");
                        // Local to this run, and only handed to jsonValues on the UI thread below,
                        // so a tab listener running meanwhile keeps reading the previous list.
                        List<JSONObject> values = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Log.i(TAG, "createUI: before " + jsonArray.length());
                            try {
                                // Floors with a negative floorname are left out of values. getInt
                                // fails on a missing or non-numeric floorname, and the catch drops
                                // that floor too. Example: floornames 2, -1, 0 leave two entries.
                                if (jsonArray.getJSONObject(i).getInt("floorname") < 0) {
                                    Log.i(TAG, "createUI: <0 contains floor -1");
                                } else {
                                    Log.i(TAG, "createUI: does not contain -1");
                                    values.add(jsonArray.getJSONObject(i));
                                    Log.i(TAG, "createUI: " + jsonArray.length());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Collected in a fresh list so that a repeated call does not append a
                        // second set of labels.
                        ArrayList<String> labels = new ArrayList<>();
                        // i runs over jsonArray, which still counts the filtered floors, while
                        // reading the new floor list. With floornames 2, -1, 0 the passes give "Floor 0"
                        // and "Floor 2"; the third pass has no entry in values and ends in the
                        // IndexOutOfBoundsException catch.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Log.i(TAG, "createUI: jsonValues added");
                            try {
                                // Sorts by floorname in ascending order. Floornames 2 and 0 sort
                                // to 0 then 2, so jsonValues index 0 and the label "Floor 0"
                                // belong to the lowest floor. A comparison that cannot read
                                // floorname counts as equal.
                                values.sort(new Comparator<JSONObject>() {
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
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // data = 1 tells the tab listener that createUI has run and
                                // jsonValues may be read.
                                data = 1;
                                if(values.size()>0){
                                    Log.i(TAG, "createUI: json value ");
                                    // flr is a field, so when values is empty it keeps whatever
                                    // value an earlier call left.
                                    flr = values.get(i).getInt("floorname");
                                }
                                if (flr < 0) {
                                    Log.i(TAG, "createUI: floor -1");
                                } else {
                                    labels.add("Floor " + flr);
                                    // floor_success is a field that is not reset here, so after
                                    // one call that adds a label, the label block below runs on
                                    // later calls too.
                                    floor_success = 1;
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        // The new floors and labels are published on the UI thread, where setTab
                        // and the floor button read them.
                        requireActivity().runOnUiThread(() -> {
                            // This block is posted before the label block and before setTab's own
                            // post. Runnables posted to the main looper from one thread run in
                            // posting order, so floor is already filled when they read it.
                            jsonValues = values;
                            floor.clear();
                            floor.addAll(labels);
                        });
                        // floor_success is read on this worker; it was set in the loop above, on
                        // the same thread.
                        if (floor_success == 1) {
                            requireActivity().runOnUiThread(() -> {
                                try {
                                    Log.i(TAG, "createUI:floor size " + floor.size());
                                    // toArray fills the array sized to floor, giving one entry per
                                    // label in ascending floor order.
                                    mStringArray = new String[floor.size()];
                                    mStringArray = floor.toArray(mStringArray);
                                    Log.i(TAG, "run: " + Arrays.toString(mStringArray));
                                    // A stored floor_position is reused while it is still in
                                    // range. Example: with three labels and floor_position 1 the
                                    // button shows label 1; with floor_position 3 or -1 it is
                                    // reset to 0 and shows label 0.
                                    if (getFloor_position() != -1 && getFloor_position() < mStringArray.length) {
                                        if (mStringArray.length > 0 && isAttach) {
                                            spinner.setText(mStringArray[getFloor_position()]);
                                        }
                                    } else {
                                        Log.i(TAG, "createUI: getFloorPosition==-1");
                                        if (isAttach) {
                                            setFloor_position(0);
                                            spinner.setText(mStringArray[getFloor_position()]);
                                        }
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        // setTab posts its own work to the UI thread, so it runs after the label
                        // block above. select may then send the user to the location picker when
                        // no location is stored.
                        setTab();
                        select();
                    } else {
                        // Without floors only the add-item card is shown; the tabs and sections
                        // keep whatever state they had.
                        if (isAttach) {
                            requireActivity().runOnUiThread(() -> cardView.setVisibility(View.VISIBLE));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).start();

        }
    }

    /**
     * Rebuilds the room tabs for the floor at floor_position on the UI thread, while attached.
     * TabLayout selects the first tab added to an empty layout, so each rebuild fires
     * onTabSelected for room 0 and reloads the carousels. With no floor labels the shimmer stops
     * and the add-item card shows.
     */
    private void setTab() {
        if (isAttach) {
            requireActivity().runOnUiThread(() -> {
                // Removing all tabs first keeps rooms from an earlier floor or an earlier call
                // from piling up.
                tabLayout.removeAllTabs();
                if (floor.size() > 0) {
                    if (jsonValues.size() > 0) {
                        try {

                            Log.i(TAG, "createUI: setTab does not contain -1");
                            // A floor_position outside jsonValues, or a floor without rooms,
                            // throws; the catch logs it and the tab bar stays empty.
                            for (int j = 0; j < jsonValues.get(getFloor_position()).getJSONArray("rooms").length(); j++) {
                                tabLayout.addTab(tabLayout.newTab().setText(jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(j).getString("roomname")));
                                Log.i(TAG, "createUI setTab: pos " + jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(j).getString("roomname"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Log.i(TAG, "setTab: jsonValues size is 0");
                    }
                } else {
                    // Already on the UI thread here, and Activity.runOnUiThread runs the block at
                    // once when called from that thread.
                    requireActivity().runOnUiThread(() -> {
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        cardView.setVisibility(View.VISIBLE);
                    });
                }
            });
        }
    }

    /**
     * Registers the tab listener that loads a room. A worker thread parses that room's endpoints
     * into Endpoints objects and its scenes from scene.json, then posts the lists and fresh
     * adapters to the UI thread. Unselect and reselect only log.
     */
    private void initializeUI() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                               @Override
                                               public void onTabSelected(TabLayout.Tab tab) {
                                                   Log.d(TAG, "createUI: onTabSelected");
                                                   // These lists are cleared on the UI thread. The
                                                   // worker thread fills this selection's own list,
                                                   // which its posted block puts into appliances. The
                                                   // carousels are rebuilt from scratch for every
                                                   // selected room.
                                                   list.clear();
                                                   // Cleared at once so a tap during parsing finds an
                                                   // empty list; the posted block below refills it.
                                                   appliances.clear();
                                                   viewDevices.clear();
                                                   // tab.getPosition() is also the index into the
                                                   // floor's rooms array, because setTab adds tabs in
                                                   // the order of that array.
                                                   room_position = tab.getPosition();
                                                   // Holds one entry per endpoint read: 4 for CCTV,
                                                   // camera or curtain types and 0 otherwise. It is
                                                   // handed to both appliance adapters.
                                                   ArrayList<Integer> not_supported = new ArrayList<>();
                                                   ArrayList<Endpoints> room_appliances = new ArrayList<>();
                                                   // Parsing runs off the UI thread. Views are only
                                                   // touched inside the blocks posted with
                                                   // runOnUiThread.
                                                   new Thread(() -> {
                                                       try {
                                                           // data is 1 only after createUI has run, so a tab
                                                           // selected before any location arrived loads
                                                           // nothing.
                                                           if (data == 1) {
                                                               if (jsonArray.length() > 0 && jsonValues.size()>0) {
                                                                   try {
                                                                       Log.i(TAG, "createUI onTabSelected: jsonArray.length>0");
                                                                       // Every field below is read by walking floor, room
                                                                       // and endpoint again. getString and getInt throw
                                                                       // JSONException on a missing key. That exception
                                                                       // skips the rest of the room and the UI post below,
                                                                       // because only the outer catch handles it, while the
                                                                       // scene part after it still runs.
                                                                       for (int i = 0; i < jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").length(); i++) {

                                                                           String id = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("id");
                                                                           // aid is read from the same id key as id.
                                                                           String aid = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("id");
                                                                           String name = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("name");
                                                                           int floor = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getInt("floor");
                                                                           // Overwritten for each endpoint, so after the loop
                                                                           // scene_floor and scene_room hold the last
                                                                           // endpoint's floor and roomname. A room with no
                                                                           // endpoints leaves the previous room's values.
                                                                           scene_floor = floor;
                                                                           String roomname = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("roomname");
                                                                           scene_room=roomname;
                                                                           String manufacturer = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("manufacturer");
                                                                           String model = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("model");
                                                                           String type = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("type");
                                                                           // Types are compared ignoring case, so Camera and
                                                                           // camera are both marked 4.
                                                                           if(type.equalsIgnoreCase("CCTV") || type.equalsIgnoreCase("camera") || type.equalsIgnoreCase("curtain")) {
                                                                               not_supported.add(4);
                                                                           }else{
                                                                               not_supported.add(0);
                                                                           }
                                                                           // owner, permissions and master are required keys.
                                                                           // master is used later, with the aid, to resolve a
                                                                           // Tuya device id.
                                                                           String owner = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("owner");
                                                                           int permissions = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getInt("permissions");
                                                                           String master = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("master");
                                                                           // capabilities must be an array. getStringArray
                                                                           // turns it into strings, which decide between the
                                                                           // lamp and RGB sheets on long press.
                                                                           String[] capabilities=getStringArray(jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getJSONArray("capabilities"));
                                                                           String mac_id = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("macid");
                                                                           String deviceName = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("devicename");
                                                                           // The first match picks the constructor: a
                                                                           // Switch_scene type is not listed, then functions,
                                                                           // then url, then properties with events, then
                                                                           // properties with url and extension, and otherwise
                                                                           // the plain form. Example: an endpoint with both
                                                                           // functions and url keeps only functions.
                                                                           if (type.equalsIgnoreCase("Switch_scene")) {
                                                                               // scene switches are not listed as appliances
                                                                           } else if (jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).has("functions")) {
                                                                               JSONArray functions = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getJSONArray("functions");
                                                                               Log.i(TAG, "run: has functions" + functions);
                                                                               room_appliances.add(new Endpoints(id, aid, name, floor, roomname, manufacturer, model, type, owner, permissions, master,capabilities, mac_id, deviceName, functions));
                                                                           } else {
                                                                               // A url on the endpoint itself is checked before
                                                                               // properties.
                                                                               if (jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).has("url")) {
                                                                                   String url = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getString("url");
                                                                                   Log.d(TAG, "onTabSelected: " + url);
                                                                                   room_appliances.add(new Endpoints(id, aid, name, floor, roomname, manufacturer, model, type, owner, permissions, master,capabilities, mac_id, deviceName, url));
                                                                               } else if (jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).has("properties")) {
                                                                                   JSONObject properties = jsonValues.get(getFloor_position()).getJSONArray("rooms").getJSONObject(tab.getPosition()).getJSONArray("endpoints").getJSONObject(i).getJSONObject("properties");
                                                                                   // Sensors with an events object keep it as it is;
                                                                                   // its contents are not read here.
                                                                                   if (properties.has("events")) {
                                                                                       JSONObject events=properties.getJSONObject("events");
                                                                                       Log.i(TAG, "onTabSelected: events"+events);
                                                                                       room_appliances.add(new Endpoints(id, aid, name, floor, roomname, manufacturer, model, type, owner, permissions, master,capabilities, mac_id, deviceName, events));
                                                                                   }else {
                                                                                       Log.i(TAG, "run: has properties" + properties);
                                                                                       PropertiesModel propertiesModel = new PropertiesModel();
                                                                                       // Properties without events must hold url and
                                                                                       // extension. Either one missing throws JSONException
                                                                                       // and ends the parsing of this room.
                                                                                       propertiesModel.setUrl(properties.getString("url"));
                                                                                       propertiesModel.setExtension(properties.getString("extension"));
                                                                                       room_appliances.add(new Endpoints(id, aid, name, floor, roomname, manufacturer, model, type, owner, permissions, master,capabilities, mac_id, deviceName, propertiesModel));
                                                                                   }
                                                                               } else {
                                                                                   room_appliances.add(new Endpoints(id, aid, name, floor, roomname, manufacturer, model, type, owner, permissions, master,capabilities, mac_id, deviceName));
                                                                               }
                                                                           }
                                                                       }
                                                                   } catch (IndexOutOfBoundsException e) {
                                                                       e.printStackTrace();
                                                                   }
                                                                   // Skipped when the fragment has detached while
                                                                   // parsing ran, since requireActivity would throw.
                                                                   if (isAttach) {
                                                                       try {
                                                                           requireActivity().runOnUiThread(() -> {
                                                                               appliances.clear();
                                                                               appliances.addAll(room_appliances);
                                                                               tabLayout.setVisibility(View.VISIBLE);
                                                                               device_relative.setVisibility(View.VISIBLE);
                                                                               if (appliances.size() > 0) {
                                                                                   view_all.setVisibility(View.VISIBLE);
                                                                                   Log.i(TAG, "onTabSelected: appliances size  " + appliances.size());
                                                                               }
                                                                               checkFavSize();
                                                                               checkSceneSize();
                                                                               // The adapters are created anew for each room.
                                                                               // adapter2 shares viewDevices, emptied at selection,
                                                                               // and the static favouriteappliances list.
                                                                               adapter1 = new ApplianceAdapter(clickInterface, appliances, not_supported, requireContext());
                                                                               adapter2 = new FavouruteDeviceAdapter(viewDevices, clickInterface, favouriteappliances, not_supported, requireContext());
                                                                               adapter3 = new LocalScenesAdapter(local_scenes_list, clickInterface);
                                                                               recyclerView1.setAdapter(adapter1);
                                                                               // Motion event splitting is turned off so two cards
                                                                               // in one carousel cannot be touched at once.
                                                                               recyclerView1.setMotionEventSplittingEnabled(false);
                                                                               adapter1.notifyDataSetChanged();
                                                                               sceneRecyclerView.setAdapter(adapter3);
                                                                               sceneRecyclerView.setMotionEventSplittingEnabled(false);
                                                                               adapter3.notifyDataSetChanged();
                                                                               favorsRecyclerView.setAdapter(adapter2);
                                                                               adapter2.notifyDataSetChanged();
                                                                               favorsRecyclerView.setMotionEventSplittingEnabled(false);
                                                                               // Arrow state is set for each carousel after its
                                                                               // adapter is attached. Each call also replaces that
                                                                               // carousel's scroll listener.
                                                                               checkArrow();
                                                                               checkArrowFaves();
                                                                               checkArrowScenes();
                                                                               mShimmerViewContainer.stopShimmer();
                                                                               mShimmerViewContainer.setVisibility(View.GONE);
                                                                           });
                                                                       }catch (Exception e){
                                                                           e.printStackTrace();
                                                                       }
                                                                   }
                                                               } else {
                                                                   // Reached when jsonArray or jsonValues is empty:
                                                                   // every section hides and the add-item card shows.
                                                                   Log.i(TAG, "createUI onTabSelected: jsonArray.length < 0");
                                                                   if (isAttach) {
                                                                       try {
                                                                           requireActivity().runOnUiThread(() -> {
                                                                               tabLayout.setVisibility(View.GONE);
                                                                               device_relative.setVisibility(View.GONE);
                                                                               fav_device_relative.setVisibility(View.GONE);
                                                                               local_scenes_relative.setVisibility(View.GONE);
                                                                               mShimmerViewContainer.stopShimmer();
                                                                               mShimmerViewContainer.setVisibility(View.GONE);
                                                                               cardView.setVisibility(View.VISIBLE);
                                                                           });
                                                                       } catch (Exception e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                   }
                                                               }
                                                           } else {
                                                               Log.i(TAG, " createUI onTabSelected: data is not 1 ");
                                                           }
                                                       } catch (JSONException e) {
                                                           e.printStackTrace();
                                                       }
                                                       // scenes of the selected room
                                                       String scene_data = ReadWrite.read(requireActivity(), scene_file);
                                                       // Scenes come from the cached scene.json written by
                                                       // getLocalSceneDoc; when read returns null, no scene
                                                       // is listed for the room.
                                                       if (scene_data != null) {
                                                           ArrayList<ScenesFragModel> room_scenes = new ArrayList<>();
                                                           if (data == 1) {

                                                               // Same guard as for the appliances: without floors
                                                               // there is no room whose scenes could be matched.
                                                               if (jsonArray.length() > 0 && jsonValues.size() >0) {
                                                                   try {
                                                                       // Layout read here: a top-level scenes object with
                                                                       // timestamp, and inside it scenes.current keyed by
                                                                       // scene, each with floor, roomname, name and id. A
                                                                       // scene is kept when its floor equals scene_floor
                                                                       // and its roomname equals scene_room, ignoring case.
                                                                       // Example: floor 1 and roomname Hall match
                                                                       // scene_floor 1 and scene_room hall.
                                                                       JSONObject jsonObject = new JSONObject(scene_data);
                                                                       JSONObject scene_json = jsonObject.getJSONObject("scenes");
                                                                       Log.i("TAG", "onResponseWithTag: ON TAB " + scene_json);
                                                                       if (scene_json.has("scenes")) {
                                                                           Iterator<String> iterator = scene_json.getJSONObject("scenes").getJSONObject("current").keys();
                                                                           while (iterator.hasNext()) {
                                                                               String key = iterator.next();
                                                                               Log.i("TAG", "key: " + key);
                                                                               // Scenes without a floor key are skipped.
                                                                               if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).has("floor")) {
                                                                                   if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getInt("floor") == scene_floor && scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getString("roomname").equalsIgnoreCase(scene_room)) {
                                                                                       JSONObject data = scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                                                       String scene_name = data.getString("name");
                                                                                       Log.i("TAG", "Scene name: " + scene_name);
                                                                                       String sid = data.getString("id");
                                                                                       Log.i("TAG", "id: " + sid);
                                                                                       Log.i("TAG", "Timestamp_fetch: " + jsonObject.getJSONObject("scenes").getString("timestamp"));
                                                                                       room_scenes.add(new ScenesFragModel(scene_name, sid));
                                                                                       Log.i(TAG, "Local scenes list:" + room_scenes.get(room_scenes.size() - 1).getSid());
                                                                                   }
                                                                               }
                                                                           }
                                                                       }
                                                                   } catch (JSONException e) {
                                                                       e.printStackTrace();
                                                                   }
                                                                   // the block posted above showed the scene cards before this refill: they follow the list now
                                                                   if (isAttach) requireActivity().runOnUiThread(() -> {
                                                                       local_scenes_list.clear();
                                                                       local_scenes_list.addAll(room_scenes);
                                                                       if (adapter3 != null) adapter3.notifyDataSetChanged();
                                                                       checkSceneSize();
                                                                   });

                                                               } else {
                                                                   // Same empty-location handling as for the appliances
                                                                   // above.
                                                                   Log.i(TAG, "createUI onTabSelected: jsonArray.length < 0");
                                                                   if (isAttach) {
                                                                       requireActivity().runOnUiThread(() -> {
                                                                           tabLayout.setVisibility(View.GONE);
                                                                           device_relative.setVisibility(View.GONE);
                                                                           fav_device_relative.setVisibility(View.GONE);
                                                                           local_scenes_relative.setVisibility(View.GONE);
                                                                           mShimmerViewContainer.stopShimmer();
                                                                           mShimmerViewContainer.setVisibility(View.GONE);
                                                                           cardView.setVisibility(View.VISIBLE);
                                                                       });
                                                                   }
                                                               }
                                                           } else {
                                                               Log.i(TAG, " createUI onTabSelected: data is not 1 ");
                                                           }
                                                       } else {
                                                           Log.i(TAG, "Scenes List Empty");
                                                       }
                                                   }).start();
                                               }

                                               @Override
                                               public void onTabUnselected(TabLayout.Tab tab) {
                                                   Log.d(TAG, "onTabUnselected: ");
                                               }

                                               @Override
                                               public void onTabReselected(TabLayout.Tab tab) {
                                                   Log.d(TAG, "onTabReselected: ");
                                               }
                                           }
        );
    }

    /**
     * Sends the user to the location picker when location_changed is false, or when it is true but
     * no location_postion is stored. NEW_TASK with CLEAR_TASK starts the picker in a cleared task,
     * which removes the current activity stack. It is called from createUI's worker thread.
     */
    private void select() {
        if (sharedPref.getBoolean("location_changed", false)) {
            Log.i(TAG, "select: loc changed");
            String loc = sharedPref.getString("location_postion", null);
            Log.i(TAG, "onCreateView : shared pref loc  " + loc);
            if (loc == null) {
                Intent intent = new Intent(requireContext(), SelectLocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                requireContext().startActivity(intent);
            }
        } else {
            Log.i(TAG, "onCreateView: loc is null");
            Intent intent = new Intent(requireContext(), SelectLocationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            requireContext().startActivity(intent);
        }
    }

    /**
     * Callback from SelectFloorFragment with the chosen index into mStringArray. The sections are
     * hidden and the shimmer is shown as a placeholder. setTab then rebuilds the tabs for that
     * floor, and selecting its first tab reloads the carousels.
     */
    @Override
    public void setOnFloorPositionClicked(int position) {
        Log.i(TAG, "setOnFloorPositionClicked: called" + position);
        // Throws if position is outside mStringArray; the sheet is given this same array, so its
        // indexes fit it.
        spinner.setText(mStringArray[position]);
        setFloor_position(position);
        tabLayout.setVisibility(View.GONE);
        device_relative.setVisibility(View.GONE);
        fav_device_relative.setVisibility(View.GONE);
        local_scenes_relative.setVisibility(View.GONE);
        mShimmerViewContainer.stopShimmer();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        setTab();
    }

    //Appliances carousel
    private void checkArrow() {
        // Sets the starting arrow state for the appliance carousel, then installs the scroll
        // listener that updates both arrows from then on.
        Log.d(TAG, "checkArrow: run");
        if (isLastVisible()) {
            right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.INVISIBLE);
        }
        // Left starts hidden because a freshly attached list begins at item 0.
        left.setVisibility(View.INVISIBLE);
        // Removing earlier listeners keeps one listener on this carousel, even though this runs on
        // each room selection.
        recyclerView1.clearOnScrollListeners();
        recyclerView1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Called when a scroll starts, settles and stops. Left hides while item 0 is fully
            // visible, and right hides once the last item is fully visible.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (horizontal1.findFirstCompletelyVisibleItemPosition() == 0) {
                    left.setVisibility(View.INVISIBLE);
                } else {
                    left.setVisibility(View.VISIBLE);
                }
                if (isLastVisible()) {
                    System.out.println("hide right");
                    right.setVisibility(View.INVISIBLE);
                } else {
                    right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //local scenes carousel
    private void checkArrowScenes() {
        // Same arrow handling as checkArrow, for the scenes carousel, driven by horizontal4 and
        // adapter3.
        Log.d(TAG, "check scenes Arrow: running");
        if (isScenesLastVisible()) {
            scenes_right.setVisibility(View.VISIBLE);
        } else {
            scenes_right.setVisibility(View.INVISIBLE);
        }
        scenes_left.setVisibility(View.INVISIBLE);
        sceneRecyclerView.clearOnScrollListeners();
        sceneRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (horizontal4.findFirstCompletelyVisibleItemPosition() == 0) {
                    scenes_left.setVisibility(View.INVISIBLE);
                } else {
                    scenes_left.setVisibility(View.VISIBLE);
                }
                if (isScenesLastVisible()) {
                    System.out.println("hide right");
                    scenes_right.setVisibility(View.INVISIBLE);
                } else {
                    scenes_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //Faves Carousel
    private void checkArrowFaves() {
        // Same arrow handling as checkArrow, for the favourites carousel, driven by horizontal3
        // and adapter2.
        if (isFavesLastVisible()) {
            favors_right.setVisibility(View.VISIBLE);
        } else {
            favors_right.setVisibility(View.INVISIBLE);
        }
        favors_left.setVisibility(View.INVISIBLE);
        favorsRecyclerView.clearOnScrollListeners();
        favorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (horizontal3.findFirstCompletelyVisibleItemPosition() == 0) {
                    favors_left.setVisibility(View.INVISIBLE);
                } else {
                    favors_left.setVisibility(View.VISIBLE);
                }
                if (isFavesLastVisible()) {
                    System.out.println("hide right");
                    favors_right.setVisibility(View.INVISIBLE);
                } else {
                    favors_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * True when the last completely visible position reaches the final item.
     * findLastCompletelyVisibleItemPosition gives -1 when no item is fully visible. Example: 5
     * items with position 4 fully visible gives 4 >= 4, true; with 0 items, -1 >= -1 is true.
     * adapter1 must already be set.
     */
    boolean isLastVisible() {
        int lastVisiblePosition = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView1.getLayoutManager();
        if (layoutManager != null) {
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            Log.i(TAG, "isLastVisible: " + lastVisiblePosition);
        }
        int itemsCount = adapter1.getItemCount();
        Log.i(TAG, "isLastVisible: adapter" + itemsCount);
        return lastVisiblePosition >= itemsCount - 1;
    }

    /**
     * Favourites version of isLastVisible. It needs adapter2, which the first room load creates.
     */
    private boolean isFavesLastVisible() {
        int lastVisiblePosition = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) favorsRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            Log.i(TAG, "isFavsLastVisible: " + lastVisiblePosition);
        }
        int itemsCount = adapter2.getItemCount();
        Log.i(TAG, "isFavsLastVisible: adapter" + itemsCount);
        return lastVisiblePosition >= itemsCount - 1;
    }

    /**
     * Scenes version of isLastVisible. It needs adapter3, which the first room load creates.
     */
    private boolean isScenesLastVisible() {
        int lastVisiblePosition = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) sceneRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            Log.i(TAG, "isLastVisible: " + lastVisiblePosition);
        }
        int itemsCount = adapter3.getItemCount();
        Log.i(TAG, "isLastVisible: adapter" + itemsCount);
        return lastVisiblePosition >= itemsCount - 1;
    }

    /**
     * Returns each position whose endpoint id equals tag, in ascending order, or an empty list.
     * Example: ids a, b, a with tag a give [0, 2].
     */
    public static List<Integer> getIndexesByTag(final ArrayList<Endpoints> customerArray, final String tag) {
        return IntStream.range(0, customerArray.size()).boxed()
                .map(i -> (customerArray.get(i).getId().equals(tag)) ? i : -1)
                .filter(i -> i != -1)
                .collect(Collectors.toList());
    }

    // updates the appliance list when a state message arrives
    private final BroadcastReceiver mqtt_state_receiver = new BroadcastReceiver() {
        // Registered in onResume for the NOTIFI state action. The message extra is JSON like
        // {"state":{aid:{"power":...}}}. For each aid, the first matching card in appliances is
        // rebound with the power value as a partial payload, so the whole list is not redrawn.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                JSONObject jobj;
                // requireNonNull turns a missing extra into an exception, which the catch logs.
                jobj = new JSONObject(Objects.requireNonNull(intent.getStringExtra("message")));
                Log.i(TAG, "onReceive Appliance adapter: data received" + jobj);
                JSONObject jstate = jobj.getJSONObject("state");
                Iterator<String> key = jstate.keys();
                while (key.hasNext()) {
                    Log.i(TAG, "onReceive: iterator");
                    String aid = key.next();
                    List<Integer> indexes = getIndexesByTag(appliances, aid);
                    Log.i(TAG, "onReceive: aid " + aid + "   index   " + indexes);
                    System.out.println(indexes);
                    // indexes.get(0) throws when the aid is not in the current room; the catch
                    // then also skips any aids after it in the same message.
                    adapter1.notifyItemChanged(indexes.get(0), jstate.getJSONObject(aid).get("power"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives scene activation results on the NOTIFI_COUNT action, with success_count and
     * total_count. Setting message_arrived keeps createHandler's 10 s timeout from closing the
     * dialog again. Example: 3 of 3 shows full success, 1 of 3 shows partial success.
     */
    public BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastMessage = intent.getStringExtra("message");
            Log.i(TAG, "onReceive");
            if (broadcastMessage != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(broadcastMessage);
                    if (jsonObject.has("success_count")) {
                        message_arrived = true;
                        String success_count = jsonObject.getString("success_count");
                        String total_count = jsonObject.getString("total_count");
                        Log.i(TAG, "messageArrived: " + success_count + "  " + total_count);
                        if (isAttach) {
                            dismiss();
                            // The counts are compared as strings first, so "3" and "3" match
                            // without parsing; only unequal counts are parsed as integers.
                            if (success_count.equals(total_count)) {
                                // ThreadUtils posts the toast to the main thread.
                                ThreadUtils.runOnUiThread(() -> Toast.makeText(requireContext(), "Scene activated successfully!", Toast.LENGTH_LONG).show());
                            } else if (Integer.parseInt(total_count) > Integer.parseInt(success_count)) {
                                ThreadUtils.runOnUiThread(() -> Toast.makeText(requireContext(), "Scene activation partially successful!", Toast.LENGTH_LONG).show());
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON EXCEPTION in publishIOT");
                    e.printStackTrace();
                    // A malformed message closes the progress dialog, so it does not wait for the
                    // timeout.
                    dismiss();
                }
            }
        }
    };

    /**
     * Receives status from NetworkService under ACTION_NETWORK_STATUS. The three extras are
     * checked one after another, cloud, then local, then none, so the last one applied decides
     * mqtt_connected. Example: Cloud_connection connected together with Local_connection connected
     * leaves it true.
     */
    public BroadcastReceiver NetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: NetworkStateReceiver from service");
            if (intent != null) {
                if (intent.getStringExtra("Cloud_connection") != null) {
                    if (intent.getStringExtra("Cloud_connection").equalsIgnoreCase("connected")) {
                        Log.i(TAG, "onReceive: set_Cloud_Connected  ");
                        set_Cloud_Connected();
                    } else if (intent.getStringExtra("Cloud_connection").equalsIgnoreCase("disconnected")) {
                        Log.i(TAG, "onReceive: set_Cloud_DisConnected  ");
                        set_NotConnected();
                    }
                }
                // mqtt connected
                if (intent.getStringExtra("Local_connection") != null) {
                    if (intent.getStringExtra("Local_connection").equalsIgnoreCase("connected")) {
                        Log.i(TAG, "onReceive: set_Local_connection  ");
                        set_Connected();
                    }
                }
                if (intent.getStringExtra("No_connection") != null) {
                    if (intent.getStringExtra("No_connection").equalsIgnoreCase("disconnected")) {
                        Log.i(TAG, "onReceive: No_connection  ");
                        set_NotConnected();
                    }
                }
            }

        }
    };

    /**
     * With mqtt_connected true, later commands, scene activations and syncs take the local MQTT
     * and HTTP path.
     */
    public void set_Connected() {
        Log.i(TAG, "set_Connected: ");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("mqtt_connected", true);
        editor.apply();
    }

    /**
     * With mqtt_connected false, commands go out as AWS IoT shadow updates when logged_in and
     * iotconnection are both set.
     */
    public void set_Cloud_Connected() {
        Log.i(TAG, "set_Cloud_Connected: ");
        progressbar.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("mqtt_connected", false);
        editor.apply();
    }

    /**
     * Sets the same flag as the cloud case and also hides the connection progress bar.
     */
    public void set_NotConnected() {
        Log.i(TAG, "set_NotConnected: ");
        progressbar.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("mqtt_connected", false);
        editor.apply();
    }

    /**
     * Action NetworkStateReceiver is registered for in onCreateView.
     */
    public static final String ACTION_NETWORK_STATUS = "network_status_update";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment() {
    }

    /**
     * Receives the location document in the status extra: JSON with a username array whose entries
     * carry a location name and data.floors. The location stored under location_postion, matched
     * ignoring case, is shown through createUI. Otherwise the first location is used when it has
     * floors, and anything else shows the add-item card.
     */
    private final BroadcastReceiver MyServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A detached fragment has no context, so the broadcast is ignored.
            if (!isAttach) {
                return;
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.select_dialog_singlechoice);
            if (intent.getExtras() != null) {
                String file_data = intent.getExtras().getString("status");
                if (file_data != null) {
                    // The raw document is also kept in ReadGlobalVariable for other screens.
                    ReadGlobalVariable.getInstance().setGlobalVar1(file_data);
                    try {
                        JSONObject jsonObject = new JSONObject(file_data);
                        JSONArray array = jsonObject.getJSONArray("username");
                        Log.i(TAG, "onReceive: response string " + array);
                        for (int j = 0; j < array.length(); j++) {
                            arrayAdapter.add(array.getJSONObject(j).getString("location"));
                            Log.i(TAG, "onReceive: location is " + array.getJSONObject(j).getString("location"));
                        }
                        arrayAdapter.notifyDataSetChanged();

                        String loc = null;
                        try {
                            // The default "0" applies when no location is stored. getString throws
                            // ClassCastException if a non-string is stored, which leaves loc null
                            // so no location matches.
                            loc = sharedPref.getString("location_postion", "0");
                            Log.i(TAG, "onReceive: " + loc);
                        } catch (ClassCastException e) {
                            Log.e(TAG, "onReceive Exception: ", e);
                        }
                        boolean loc_valid = false;
                        for (int j = 0; j < array.length(); j++) {
                            // Each matching entry calls createUI, so duplicate location names
                            // start one worker per match, each publishing its floors in turn.
                            if (loc != null && loc.equalsIgnoreCase(array.getJSONObject(j).getString("location"))) {
                                // Hidden before createUI starts so the add card does not stay up
                                // while floors load.
                                cardView.setVisibility(View.GONE);
                                Log.i(TAG, "onReceive: called from broadcast receiver");
                                createUI(j, array);
                                loc_valid = true;
                            }
                        }
                        if (!loc_valid) {
                            // An empty username array throws here; the catch logs it and the
                            // screen keeps its current state.
                            if (array.getJSONObject(0).getJSONObject("data").getJSONArray("floors").length() > 0) {
                                cardView.setVisibility(View.GONE);
                                Log.i(TAG, "onReceive1: called from broadcast receiver ......");
                                createUI(0, array);
                            } else {
                                Log.i(TAG, "onReceive: !loc_valid");
                                device_relative.setVisibility(View.GONE);
                                fav_device_relative.setVisibility(View.GONE);
                                mShimmerViewContainer.stopShimmer();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                cardView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    device_relative.setVisibility(View.GONE);
                    fav_device_relative.setVisibility(View.GONE);
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    cardView.setVisibility(View.VISIBLE);
                }
            } else {
                device_relative.setVisibility(View.GONE);
                fav_device_relative.setVisibility(View.GONE);
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Latest network check thread started by onResume; a new one is started on each resume.
     */
    static Thread t1;

    /**
     * Restores the location label, registers the three receivers that onPause unregisters, and
     * starts a network check thread. State and scene-count broadcasts arrive through not exported
     * context receivers, and the location document through LocalBroadcastManager.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The label is only set when the location flag is true and a name is stored.
        if (sharedPref.getBoolean("location_changed", false)) {
            Log.i(TAG, "select: loc changed");
            String loc = sharedPref.getString("location_postion", null);
            if (loc != null) {
                ThreadUtils.runOnUiThread(() -> tvLocName.setText(loc));
            }
        }
        //mqtt iot connection status broadcast receiver IntentFilter
        Log.i(TAG, "onResume: ");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privelor.auramaster.NOTIFI");
        ContextCompat.registerReceiver(requireContext(), mqtt_state_receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(MyServiceReceiver, new IntentFilter(ACTION_CHECK_STATUS));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privelor.auramaster.NOTIFI_COUNT");
        ContextCompat.registerReceiver(requireContext(), receiver1, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //network check thread
        t1 = new MyNetworkThread(requireContext(), 100, "db", databaseHandler);
        // MyNetworkThread gets the context, 100, the db tag and the database helper; a new
        // instance starts on every resume.
        t1.start();
    }

    /**
     * Unregisters what onResume registered. unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered, so these calls must stay paired with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mShimmerViewContainer.setVisibility(View.GONE);
        mShimmerViewContainer.stopShimmer();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(MyServiceReceiver);
        requireContext().unregisterReceiver(mqtt_state_receiver);
        if (receiver1 != null) {
            requireContext().unregisterReceiver(receiver1);
        }

    }

    /**
     * Dispatches on the clicked view's id. The arrows scroll one item past the visible range, the
     * sync icon starts one sync at a time, and the other buttons open screens or sheets.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_view_add_item) {
            startActivity(new Intent(getContext(), AddEndpointActivity.class));
        } else if (v.getId() == R.id.right_arrow) {
            // Scrolls to one past the last visible item. Example: with items 0 to 2 visible, it
            // moves to item 3.
            recyclerView1.smoothScrollToPosition(horizontal1.findLastVisibleItemPosition() + 1);
        } else if (v.getId() == R.id.left_arrow) {
            // Scrolls to one before the first visible item, or to 0 when already at the start.
            if (horizontal1.findFirstVisibleItemPosition() > 0) {
                recyclerView1.smoothScrollToPosition(horizontal1.findFirstVisibleItemPosition() - 1);
            } else {
                recyclerView1.smoothScrollToPosition(0);
            }
        } else if (v.getId() == R.id.fav_left_arrow) {
            if (horizontal3.findFirstVisibleItemPosition() > 0) {
                favorsRecyclerView.smoothScrollToPosition(horizontal3.findFirstVisibleItemPosition() - 1);
            } else {
                favorsRecyclerView.smoothScrollToPosition(0);
            }
        } else if (v.getId() == R.id.fav_right_arrow) {
            favorsRecyclerView.smoothScrollToPosition(horizontal3.findLastVisibleItemPosition() + 1);
        } else if (v.getId() == R.id.location_uodate) {
            // sync_btn_pressed stays 1 for at least 3 s after a sync starts, so taps in that
            // window only show the toast.
            if (sync_btn_pressed == 0) {
                Log.i(TAG, "onClick: sync = 0");
                try {
                    sync();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (isAttach) {
                    Log.i(TAG, "onClick: sync in progress ");
                    Toast.makeText(requireContext(), "Syncing is in progress! \nWait until it completes", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.done_number_picker) {
            // Slides the picker down by its own height while fading it out over 1200 ms, and hides
            // it once the animation ends.
            picker_layout.animate().
                    translationY(picker_layout.getHeight()).
                    alpha(0.0f).setDuration(1200).
                    setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            picker_layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
        } else if (v.getId() == R.id.spinner_nav) {
            // mStringArray is filled by createUI; an empty array means no floors, so the user is
            // asked to add devices.
            if (mStringArray.length > 0) {
                SelectFloorFragment.newInstance(mStringArray, onFloorPositionClicked).show(requireActivity().getSupportFragmentManager(), "select_floor");
            } else {
                if (isAttach) {
                    Toast.makeText(requireContext(), "Please Add Devices", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.add) {
            startActivity(new Intent(getContext(), AddEndpointActivity.class));
        } else if (v.getId() == R.id.view_all) {
            // Opens the full appliance list of the current room. The list goes as a Serializable
            // extra, because ArrayList matches that putExtra overload.
            if (appliances.size() > 0) {
                if (ViewAllScenesActivity.getFavouriteDevicesStatus() != null) {
                    fav_status = ViewAllScenesActivity.getFavouriteDevicesStatus();
                }
                Intent intent = new Intent(getContext(), ViewAllScenesActivity.class);
                intent.putExtra("view_all", appliances);
                intent.putExtra("favourite", fav_status);
                startActivity(intent);
            }
        }else if (v.getId() == R.id.loc_layout) {
            // Same cleared-task start of the location picker as in select.
            Intent intent = new Intent(requireContext(), SelectLocationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Starts the rotating icon, then picks the path from the flags. With mqtt_connected and at
     * least one stored controller, it refreshes scenes for scene_floor and scene_room, the
     * favourites section and the appliance document. Otherwise, when logged in with an IoT
     * connection, it asks ReadGlobalVariable to fetch data. The final stopRotatingAnimation clears
     * the icon 3 s later whatever the requests do.
     */
    private void sync() throws JSONException {
        startRotatingAnim();
        //local sync
        if (sharedPref.getBoolean("mqtt_connected", false)) {
            if (databaseHandler.get_ip().size() > 0) {
                Log.i(TAG, "sync: device data ");
                String ip = sharedPref.getString("mqtt_ip", null);
                getLocalSceneDoc(scene_floor, scene_room);
                checkFavSize();
                syncApplianceDoc();
            }
        } else {
            //iot sync
            if (sharedPref.getBoolean("logged_in", false)) {
                if (sharedPref.getBoolean("iotconnection", false)) {
                    Log.i(TAG, "sync: logged in --- fetching data");
                    ReadGlobalVariable.getInstance().fetchData(requireContext());
                }
            }

        }
        stopRotatingAnimation();
    }

    /**
     * For each stored controller, posts a get_doc request for the appliances document with a 2000
     * ms timeout. From the response's appliances.controllers map, a controller whose protocol is
     * knx, ignoring case, has its id and properties.ip saved as knx_controller_id and knx_ip; with
     * several, the last one iterated wins. Example body:
     * {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}}.
     */
    private void getApplianceDoc() {
        try {
            ArrayList<DeviceData> deviceData = databaseHandler.get_ip();
            Log.i(TAG, "onClick: ip length" + deviceData.size());
            if (deviceData.size() > 0) {
                for (DeviceData deviceData1 : deviceData) {
                    JSONObject mainJson = new JSONObject();
                    JSONObject configJson = new JSONObject();
                    JSONObject payload = new JSONObject();
                    mainJson.put("general", configJson);
                    configJson.put("function", "get_doc");
                    configJson.put("module-name", "db");
                    configJson.put("payload", payload);
                    payload.put("doc_name", "appliances");

                    // Controller API address: the stored IP on port 9980 with path /api/0000/auc.
                    // The other HTTP requests in this class use the same form.
                    String target_url = "http://" + deviceData1.getIp() + ":9980/api/0000/auc";
                    String data = mainJson.toString();
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 2000, Request.Method.POST, target_url, data, "get_db", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.i(TAG, "onErrorWithTag: " + error);
                        }

                        @Override
                        public void onResponseWithTag(String tag1, String response) {
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                JSONObject jsonObject1=jsonObject.getJSONObject("appliances");
                                JSONObject controller=jsonObject1.getJSONObject("controllers");
                                Iterator<String> keys = controller.keys();
                                while(keys.hasNext() ) {
                                    String key = keys.next();
                                    System.out.println("-----" + key+"-----");
                                    // Non-object entries in controllers are skipped.
                                    if(controller.get(key) instanceof JSONObject ) {
                                        JSONObject controllerObj=controller.getJSONObject(key);
                                        String protocol=controllerObj.getString("protocol");
                                        if(protocol.equalsIgnoreCase("knx")){
                                            String id=controllerObj.getString("id");
                                            JSONObject properties=controllerObj.getJSONObject("properties");
                                            String knx_ip=properties.getString("ip");
                                            SharedPreferences.Editor editor=  sharedPref.edit();
                                            editor.putString("knx_controller_id",id);
                                            editor.putString("knx_ip",knx_ip);
                                            editor.apply();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getDoc(String doc_name) {
        syncGlobalApplianceState(doc_name);
    }

    /**
     * Posts a sync_global_doc request for appliances_state to the given host on port 9980 and
     * stores the states that come back. Each object-valued top-level key holds an endpoints map
     * from aid to state. The aid, plus whichever of power, level, rgbw and white_tuning are
     * present, go into one row. Example: {"power":1} stores the aid and power "1". Existing aids
     * are replaced, new ones added.
     */
    private void syncGlobalApplianceState( String ip) {
        try {
            JSONObject mainJson = new JSONObject();
            JSONObject configJson = new JSONObject();
            JSONObject payload = new JSONObject();
            mainJson.put("general", configJson);
            configJson.put("function", "sync_global_doc");
            configJson.put("module-name", "db");
            configJson.put("payload", payload);
            payload.put("doc_name", "appliances_state");


            String data = mainJson.toString();
            Log.i(TAG, "syncGlobalStateDoc: " + data);
            String target_url = "http://" + ip + ":9980/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, target_url, data, new VolleyResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    Log.i(TAG, "onError: appliance_state db" + error);
                }

                @Override
                public void onResponse(String response) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a response with success true is read. Otherwise err_code is
                            // logged; getString throws if it is missing, and the catch logs that.
                            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                Log.i(TAG, "onResponse: getGlobalDoc " + jsonObject);
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Log.i(TAG, "onResponse: keys" + key);
                                    // Non-object top-level values, such as success itself, are
                                    // skipped.
                                    if (jsonObject.get(key) instanceof JSONObject) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                                        Iterator<String> keys2 = jsonObject1.getJSONObject("endpoints").keys();
                                        while (keys2.hasNext()) {
                                            String aid = keys2.next();
                                            Log.i(TAG, "onResponse: aid  " + aid);
                                            if (jsonObject1.getJSONObject("endpoints").get(aid) instanceof JSONObject) {
                                                JSONObject jsonObject2 = jsonObject1.getJSONObject("endpoints");
                                                Log.i(TAG, "onResponse: obj " + jsonObject2);
                                                ContentValues values = new ContentValues();
                                                values.put("aid", aid);
                                                if (jsonObject2.getJSONObject(aid).has("power")) {
                                                    values.put("power", jsonObject2.getJSONObject(aid).getString("power"));
                                                }
                                                if (jsonObject2.getJSONObject(aid).has("level")) {
                                                    values.put("level", jsonObject2.getJSONObject(aid).getString("level"));
                                                }
                                                if (jsonObject2.getJSONObject(aid).has("rgbw")) {
                                                    values.put("rgbw", jsonObject2.getJSONObject(aid).getString("rgbw"));
                                                }
                                                if (jsonObject2.getJSONObject(aid).has("white_tuning")) {
                                                    values.put("white_tuning", jsonObject2.getJSONObject(aid).getString("white_tuning"));
                                                }
                                                // The database is opened again for each aid handled.
                                                databaseHandler.openDataBase();
                                                if (databaseHandler != null) {
                                                    viewAllDataModel = databaseHandler.getDetails();
                                                    // An empty or null table takes the row as a new
                                                    // entry without the existence check.
                                                    if (viewAllDataModel!= null&& viewAllDataModel.size()>0) {
                                                            if (databaseHandler.checkAidExists(aid)) {
                                                                Log.i(TAG, "onResponse: replace");
                                                                databaseHandler.replaceAll(values, aid);

                                                            } else {
                                                                Log.i(TAG, "onResponse: adding");
                                                                databaseHandler.addAll(values);
                                                            }

                                                    }else{
                                                        Log.i(TAG, "onResponse: db table not created---arraylist is null---add to db ");
                                                        databaseHandler.addAll(values);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG, "onResponse: sync state db " + jsonObject.getString("err_code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: get state db ", e);
                            com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
        }
    }

    /**
     * Starts the rotate animation on the sync icon and marks a sync as running.
     */
    private void startRotatingAnim() {
        Animation rotation = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate);
        update.startAnimation(rotation);
        sync_btn_pressed = 1;
    }

    /**
     * Handler() binds to the calling thread's Looper and throws on a thread without one, so
     * callers must be on a Looper thread. After 3000 ms the icon stops and sync may run again.
     * Each call schedules its own reset.
     */
    private void stopRotatingAnimation() {
        new Handler().postDelayed(() -> {
            update.clearAnimation();
            sync_btn_pressed = 0;
        }, 3000);

    }

    /**
     * For each stored controller whose isConnected() returns 0, posts a sync_doc request for the
     * appliances document. A successful response goes unchanged to WriteIntentService, and a
     * response without success shows its err_code. With no stored controller the icon is stopped
     * right away.
     */
    private void syncApplianceDoc() {
        try {
            ArrayList<DeviceData> deviceData = databaseHandler.get_ip();
            if (deviceData.size() > 0) {
                for (DeviceData deviceData1 : deviceData) {
                    // Controllers whose isConnected() returns anything but 0 are not asked.
                    if (deviceData1.isConnected() == 0) {
                        JSONObject mainJson = new JSONObject();
                        JSONObject configJson = new JSONObject();
                        JSONObject payload = new JSONObject();
                        mainJson.put("general", configJson);
                        configJson.put("function", "sync_doc");
                        configJson.put("module-name", "db");
                        configJson.put("payload", payload);
                        payload.put("doc_name", "appliances");

                        String data = mainJson.toString();
                        String target_url = "http://" + deviceData1.getIp() + ":9980/api/0000/auc";
                        Log.i(TAG, "sync: " + data + " " + target_url);
                        VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, target_url, data, new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError error) {
                                // Any error stops the icon and hides the shimmer; the error kind
                                // is only logged.
                                stopRotatingAnimation();
                                if (isAttach) {
                                    mShimmerViewContainer.setVisibility(View.GONE);
                                    mShimmerViewContainer.stopShimmer();
                                    // Volley's NoConnectionError is a subclass of NetworkError, so
                                    // it is tested first; putting NetworkError first would log it
                                    // as a plain network error.
                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                        Log.i(TAG, "onError: No Connection Timeout Error");
                                    } else if (error instanceof AuthFailureError) {
                                        Log.i(TAG, "onError: Auth Failed Error");
                                    } else if (error instanceof ServerError) {
                                        Log.i(TAG, "onError: Server Error");
                                    } else if (error instanceof NetworkError) {
                                        Log.i(TAG, "onError: Network Error");
                                    } else if (error instanceof ParseError) {
                                        Log.i(TAG, "onError: Response Parse Error ");
                                    }
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (response.length() > 0) {
                                    if (isAttach) {
                                        // The toast appears for any non-empty response while
                                        // attached, before success is checked.
                                        Toast.makeText(requireContext(), "Sync Successful!", Toast.LENGTH_SHORT).show();
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(response);
                                            Log.d(TAG, "onResponse from sync:  " + jsonObject.getBoolean("success"));
                                            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("response", response);
                                                Log.i(TAG, "onResponse: " + response);
                                                // WriteIntentService gets the raw response under the
                                                // PARAM1 extra, through enqueueWork from API 26 and
                                                // through startService before that.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    //min API level 26
                                                    Log.i(TAG, "onResponse: service started above version_N");
                                                    Intent intent = new Intent(requireContext(), WriteIntentService.class);
                                                    intent.setAction("com.example.auramaster.service.action.FOO");
                                                    intent.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                                                    WriteIntentService.enqueueWork(requireContext(), intent);

                                                } else {
                                                    Log.i(TAG, "onResponse: service started version_N and below");
                                                    Intent intent = new Intent(requireContext(), WriteIntentService.class);
                                                    intent.setAction("com.example.auramaster.service.action.FOO");
                                                    intent.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                                                    requireContext().startService(intent);
                                                }
                                            } else {
                                                Toast.makeText(requireContext(), jsonObject.getString("err_code"), Toast.LENGTH_SHORT).show();
                                                Log.e(TAG, "onResponse: " + jsonObject.getString("err_code"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e(TAG, "onResponse: ", e);
                                        }
                                    }
                                    stopRotatingAnimation();
                                }
                            }
                        });
                    }
                }

            } else {
                Log.i(TAG, "Error Found: no ip found");
                stopRotatingAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
            stopRotatingAnimation();
        }
    }

    /**
     * Sorted floors with non-negative floornames, set by createUI on the UI thread; setTab and the
     * tab listener index it with floor_position.
     */
    List<JSONObject> jsonValues;
    /**
     * 1 once createUI has run; 0 before that, which makes the tab listener load nothing.
     */
    int data;
    /**
     * Floorname read on the current label pass in createUI.
     */
    private int flr;
    /**
     * Set to 1 by createUI once a label is added, and not reset afterwards.
     */
    int floor_success = 0;

    /**
     * Tap on a room appliance card. The card's progress bar shows first, and each path hides it.
     * Tuya devices are resolved from final.json and opened by kind: IR sub-device, IR device,
     * camera, or a control sheet. Other makers get a direct command: lights and fans toggle,
     * presets send value 1 over HTTP, smartnode curtains send the curtain command. Other types
     * only hide the bar.
     */
    @Override
    public void recyclerviewOnClick(int position, ApplianceAdapter.MyView view) {
        view.progressBar.setVisibility(View.VISIBLE);
        // An empty list can occur just after a tab selection clears appliances and before the
        // worker posts the new room.
        if (appliances.size() > 0) {
            System.out.println("card view" + position);
            String type = appliances.get(position).getType();
            String manu = appliances.get(position).getManufacturer();
            // The maker is compared ignoring case, so Tuya and tuya take the same path.
            if (manu.equalsIgnoreCase("tuya")) {
                String data = ReadWrite.read(requireContext(), "final.json");
                // getTuyaID maps this appliance's aid and master to a Tuya device id using
                // final.json; an empty result leaves the device unopened.
                String tuyaID = ReadGlobalVariable.getInstance().getTuyaID(data, requireContext(), appliances.get(position).getId(),appliances.get(position).getMaster());
                Log.i(TAG, "recyclerviewOnClick: device id" + tuyaID+"master"+appliances.get(position).getMaster()+"aid"+appliances.get(position).getId());
                if (!TextUtils.isEmpty(tuyaID)) {
                    Log.i(TAG, "recyclerviewOnClick: " + tuyaID);
                    // A current home of 0 means no Tuya home is selected, so a tip is shown
                    // instead.
                    if (HomeModel.getCurrentHome(requireContext()) == 0) {
                        view.progressBar.setVisibility(View.GONE);
                        Toast.makeText(requireContext(), requireContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                    } else {
                        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(tuyaID);
                        // getDeviceBean gives null for ids the SDK does not know; the bar is
                        // hidden and nothing opens.
                        if (deviceBean == null) {
                            view.progressBar.setVisibility(View.GONE);
                            return;
                        }
                        Log.i(TAG, "onCreateViewHolder: "+deviceBean.isInfraredSubDev()+"infrared"+deviceBean.getProductBean().hasInfrared());
                        // An IR sub-device lists the remotes of its parent device, while a device
                        // with infrared lists its own. Both ask the API for IRGetDevices with that
                        // device_id, and show the pager once remotes come back.
                        if (deviceBean.isInfraredSubDev()) {
                            ApiManager apiManager = new ApiManager(requireContext(), new ApiResponseInterface() {
                                @Override
                                public void isError(String error) {
                                    view.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void isSuccess(Object obj, int requestCode) {
                                    view.progressBar.setVisibility(View.GONE);
                                    if (obj instanceof ArrayList) {
                                        List values = (List) obj;
                                        if (values.size() > 0 && (values.get(0) instanceof RemoteListResponse)) {
                                            Gson gson = new Gson();
                                            TypeToken<List<RemoteListResponse>> typeToken = new TypeToken<List<RemoteListResponse>>() {
                                            };
                                            // Writing the untyped list out and reading it back
                                            // with the TypeToken gives a typed
                                            // List<RemoteListResponse> without an unchecked cast.
                                            List<RemoteListResponse> remoteListResponses = gson.fromJson(gson.toJson(obj, typeToken.getType()), typeToken.getType());
                                            new IRSubDeviceWithPager(remoteListResponses, deviceBean.getParentDevId()).show(requireActivity().getSupportFragmentManager(), "irSubDeviceWithPager");
                                        }
                                    }
                                }
                            });
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("device_id", deviceBean.getParentDevId());
                            Log.i(TAG, "onCreate: "+jsonObject);
                            apiManager.getIrSubDevices(new IRPostModel("IRGetDevices",jsonObject));
                        } else if (deviceBean.getProductBean().hasInfrared()) {
                            ApiManager apiManager = new ApiManager(requireContext(), new ApiResponseInterface() {
                                @Override
                                public void isError(String error) {
                                    view.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void isSuccess(Object obj, int requestCode) {
                                    view.progressBar.setVisibility(View.GONE);
                                    if (obj instanceof ArrayList) {
                                        List values = (List) obj;
                                        if (values.size() > 0 && (values.get(0) instanceof RemoteListResponse)) {
                                            Gson gson = new Gson();
                                            TypeToken<List<RemoteListResponse>> typeToken = new TypeToken<List<RemoteListResponse>>() {
                                            };
                                            List<RemoteListResponse> remoteListResponses = gson.fromJson(gson.toJson(obj, typeToken.getType()), typeToken.getType());
                                            new IRSubDeviceWithPager(remoteListResponses, deviceBean.getDevId()).show(requireActivity().getSupportFragmentManager(), "irSubDeviceWithPager");
                                        }
                                    }
                                }
                            });
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("device_id", deviceBean.getDevId());
                            Log.i(TAG, "onCreate: "+jsonObject);
                            apiManager.getIrSubDevices(new IRPostModel("IRGetDevices",jsonObject));
                        } else {
                            view.progressBar.setVisibility(View.GONE);
                            // ipcProcess returns true when it has handled the device as a camera;
                            // no control sheet is shown then.
                            if (CameraUtils.ipcProcess(requireContext(), tuyaID)) {
                                return;
                            }
                            TuyaControlBottomSheet tuyaControlBottomSheet = new TuyaControlBottomSheet(tuyaID);
                            tuyaControlBottomSheet.show(requireActivity().getSupportFragmentManager(), TuyaControlBottomSheet.class.getName());
                        }
                    }
                }else{
                    view.progressBar.setVisibility(View.GONE);
                    Log.i(TAG, "recyclerviewOnClick: location nul");
                }
            } else {
                view.progressBar.setVisibility(View.GONE);
                if (type.equalsIgnoreCase("light")) {
                    // The desired state is the inverse of the card's switch, so a tap flips it.
                    onToggleSwitchClicked(appliances.get(position), !view.action_switch.isChecked());
                } else if (type.equalsIgnoreCase("Preset")) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    view.progressBar.setVisibility(View.GONE);
                    String endpoint_tapped = appliances.get(position).getId();
                    String mac_id = appliances.get(position).getMac_id();
                    JSONObject mainJson = new JSONObject();
                    JSONObject controlJson = new JSONObject();
                    JSONObject controlJson2 = new JSONObject();
                    try {
                        mainJson.put("control", controlJson);
                        // Example body for aid a1:
                        // {"control":{"a1":{"function":"preset","value":"1"}}}, posted to port
                        // 9980 of the controller found by the endpoint's MAC id.
                        controlJson.put(endpoint_tapped, controlJson2);
                        controlJson2.put("function", "preset");
                        controlJson2.put("value", "1");
                        Log.d(TAG, "controlJson: " + mainJson);
                        String data = mainJson.toString();
                        // getIP_Port looks up the controller that owns this MAC id; null means no
                        // stored controller.
                        deviceDataMod = databaseHandler.getIP_Port(mac_id);
                        if (deviceDataMod != null) {
                            String target_url = "http://" + deviceDataMod.getIp() + ":9980/api/0000/auc";
                            VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), Request.Method.POST, target_url, data, new VolleyResponseListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    if (isAttach) {
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.i(TAG, "onResponse: " + response);
                                    if (isAttach) {
                                        handler.removeCallbacksAndMessages(null);
                                        if (response != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.getBoolean("success")) {
                                                    if (isAttach) {
                                                        Log.i(TAG, "onResponse: success");
                                                    }
                                                } else {
                                                    Log.i(TAG, "onResponse: failed " + jsonObject.getString("status_msg"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "controlJson: ", e);
                    }
                } else if (type.equalsIgnoreCase("fan")) {
                    view.progressBar.setVisibility(View.GONE);
                    onToggleSwitchClicked(appliances.get(position), !view.action_switch.isChecked());
                } else if (type.equalsIgnoreCase("curtain") && manu.equalsIgnoreCase("smartnode")) {
                    view.progressBar.setVisibility(View.GONE);
                    onToggleCurtainClick(appliances.get(position));
                }
            }
        }
    }

    /**
     * Tap on a favourite card, which opens full control instead of toggling. Tuya devices are
     * resolved as for appliance taps, but a plain device opens AuraMgtControlActivity. Other types
     * open the matching sheet; a light with an rgbw capability opens the RGB sheet, and without it
     * the lamp sheet. Unknown types show a toast.
     */
    @Override
    public void recyclerviewOnClick(int position, FavouruteDeviceAdapter.MyView view) {
        view.progressBar.setVisibility(View.GONE);
        System.out.println("card view" + position);
        String type = favouriteappliances.get(position).getEndpoints().getType();
        String manufacturer=favouriteappliances.get(position).getEndpoints().getManufacturer();
        System.out.println("card view" + type);
        if(manufacturer.equalsIgnoreCase("tuya")) {
            String data = ReadWrite.read(requireContext(), "final.json");
            String tuyaID = ReadGlobalVariable.getInstance().getTuyaID(data, requireContext(), favouriteappliances.get(position).getEndpoints().getId(),favouriteappliances.get(position).getEndpoints().getMaster());
            Log.i(TAG, "recyclerviewOnClick: deviceid" + tuyaID+"master"+favouriteappliances.get(position).getEndpoints().getMaster()+"aid"+favouriteappliances.get(position).getEndpoints().getId());
            if (!TextUtils.isEmpty(tuyaID)) {
                Log.i(TAG, "recyclerviewOnClick: " + tuyaID);
                // A current home of 0 means no Tuya home is selected, so only the tip is shown.
                if (HomeModel.getCurrentHome(requireContext()) == 0) {
                    Toast.makeText(requireContext(), requireContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                } else {
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(tuyaID);
                    if (deviceBean == null) {
                        view.progressBar.setVisibility(View.GONE);
                        return;
                    }
                    if (deviceBean.isInfraredSubDev()) {
                        ApiManager apiManager = new ApiManager(requireContext(), new ApiResponseInterface() {
                            @Override
                            public void isError(String error) {
                                view.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void isSuccess(Object obj, int requestCode) {
                                view.progressBar.setVisibility(View.GONE);
                                if (obj instanceof ArrayList) {
                                    List values = (List) obj;
                                    if (values.size() > 0 && (values.get(0) instanceof RemoteListResponse)) {
                                        Gson gson = new Gson();
                                        TypeToken<List<RemoteListResponse>> typeToken = new TypeToken<List<RemoteListResponse>>() {
                                        };
                                        List<RemoteListResponse> remoteListResponses = gson.fromJson(gson.toJson(obj, typeToken.getType()), typeToken.getType());
                                        new IRSubDeviceWithPager(remoteListResponses, deviceBean.getParentDevId()).show(requireActivity().getSupportFragmentManager(), "irSubDeviceWithPager");
                                    }
                                }
                            }
                        });
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("device_id", deviceBean.getParentDevId());
                        Log.i(TAG, "onCreate: "+jsonObject);
                        apiManager.getIrSubDevices(new IRPostModel("IRGetDevices",jsonObject));
                    } else if (deviceBean.getProductBean().hasInfrared()) {
                        ApiManager apiManager = new ApiManager(requireContext(), new ApiResponseInterface() {
                            @Override
                            public void isError(String error) {
                                view.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void isSuccess(Object obj, int requestCode) {
                                view.progressBar.setVisibility(View.GONE);
                                if (obj instanceof ArrayList) {
                                    List values = (List) obj;
                                    if (values.size() > 0 && (values.get(0) instanceof RemoteListResponse)) {
                                        Gson gson = new Gson();
                                        TypeToken<List<RemoteListResponse>> typeToken = new TypeToken<List<RemoteListResponse>>() {
                                        };
                                        List<RemoteListResponse> remoteListResponses = gson.fromJson(gson.toJson(obj, typeToken.getType()), typeToken.getType());
                                        new IRSubDeviceWithPager(remoteListResponses, deviceBean.getDevId()).show(requireActivity().getSupportFragmentManager(), "irSubDeviceWithPager");
                                    }
                                }
                            }
                        });
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("device_id", deviceBean.getDevId());
                        Log.i(TAG, "onCreate: "+jsonObject);
                        apiManager.getIrSubDevices(new IRPostModel("IRGetDevices", jsonObject));
                    } else {
                        Intent homeIntent = new Intent(requireContext(), AuraMgtControlActivity.class);
                        homeIntent.putExtra("deviceId", tuyaID);
                        requireContext().startActivity(homeIntent);


                    }
                }
            }
        }
        else if (type.equalsIgnoreCase("light")) {
            // The capabilities become map keys so that containsKey can test for rgbw.
            Map<String, String> map = new HashMap<>();
            String[] capabilities;
            capabilities = favouriteappliances.get(position).getEndpoints().getCapabilities();
            for (int i = 0; i < capabilities.length; i++) {
                for (String str : capabilities) {
                    map.put(str, "");
                }
            }
            if (map.containsKey("rgbw")) {
                view.progressBar.setVisibility(View.GONE);
                RGBBottomFragment rgb = RGBBottomFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "control");
                rgb.show(requireActivity().getSupportFragmentManager(), "RGBWFragment");
            } else {
                view.progressBar.setVisibility(View.GONE);
                LampBottomFragment lamp = LampBottomFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "control");
                lamp.show(requireActivity().getSupportFragmentManager(), "LampFragment");
            }
        } else if (type.equalsIgnoreCase("Preset")) {
            Handler handler = new Handler(Looper.getMainLooper());
            view.progressBar.setVisibility(View.GONE);
            String endpoint_tapped = favouriteappliances.get(position).getEndpoints().getId();
            String mac_id = favouriteappliances.get(position).getEndpoints().getMac_id();
            JSONObject mainJson = new JSONObject();
            JSONObject controlJson = new JSONObject();
            JSONObject controlJson2 = new JSONObject();
            try {
                mainJson.put("control", controlJson);
                controlJson.put(endpoint_tapped, controlJson2);
                controlJson2.put("function", "preset");
                controlJson2.put("value", "1");
                Log.d(TAG, "controlJson: " + mainJson);
                String data = mainJson.toString();
                deviceDataMod = databaseHandler.getIP_Port(mac_id);
                if (deviceDataMod != null) {
                    String target_url = "http://" + deviceDataMod.getIp() + ":9980/api/0000/auc";
                    VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), Request.Method.POST, target_url, data, new VolleyResponseListener() {
                        @Override
                        public void onError(VolleyError error) {
                            if (isAttach) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse: " + response);
                            if (isAttach) {
                                handler.removeCallbacksAndMessages(null);
                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("success")) {
                                            if (isAttach) {
                                                Log.i(TAG, "onResponse: success");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        } else if (type.equalsIgnoreCase("fan")) {
            view.progressBar.setVisibility(View.GONE);
            FancontrolFragment fancontrolFragment = FancontrolFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "control");
            fancontrolFragment.show(requireActivity().getSupportFragmentManager(), "FanControlFragment");
        } else if (type.equalsIgnoreCase("tv")) {
            view.progressBar.setVisibility(View.GONE);
            IrDeviceBottomFragment irDeviceBottomFragment = IrDeviceBottomFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "SEND");
            irDeviceBottomFragment.show(requireActivity().getSupportFragmentManager(), "TvBottomFragment");
        } else if (type.equalsIgnoreCase("ac")) {
            view.progressBar.setVisibility(View.GONE);
            AcBottomFragment acBottomFragment = AcBottomFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "control");
            acBottomFragment.show(requireActivity().getSupportFragmentManager(), "AcBottomFragment");
        } else if (type.equalsIgnoreCase("curtain")) {
            // smartnode curtains take a direct curtain command; other curtains open the curtain
            // sheet.
            if(manufacturer.equalsIgnoreCase("smartnode")){
                view.progressBar.setVisibility(View.GONE);
                onToggleCurtainClick(favouriteappliances.get(position).getEndpoints());
            }else{
                view.progressBar.setVisibility(View.GONE);
                CurtainBottomFragment curtainBottomFragment = CurtainBottomFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "control");
                curtainBottomFragment.show(requireActivity().getSupportFragmentManager(), "CurtainBottomFragment");
            }
        } else if ("door lock".equalsIgnoreCase(type)) {
            view.progressBar.setVisibility(View.GONE);
            LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "lock");
            lockScreenFragment.show(requireActivity().getSupportFragmentManager(), "LockScreenFragment");
        } else if("nonc".equalsIgnoreCase(type)){
            view.progressBar.setVisibility(View.GONE);
            LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(favouriteappliances.get(position).getEndpoints(), "nonc");
            lockScreenFragment.show(requireActivity().getSupportFragmentManager(), "LockScreenFragment");
        }
        else if (type.equalsIgnoreCase("CCTV")) {
            view.progressBar.setVisibility(View.GONE);
            CCTVBottomSheetFrag frag = CCTVBottomSheetFrag.newInstance(favouriteappliances.get(position).getEndpoints());
            frag.show(requireActivity().getSupportFragmentManager(), "CCTVScreenFragment");

        } else if (type.equalsIgnoreCase("VDB")) {
            view.progressBar.setVisibility(View.GONE);
            VDB_BottomSheetFrag sheetFrag = VDB_BottomSheetFrag.newInstance(favouriteappliances.get(position).getEndpoints());
            sheetFrag.show(requireActivity().getSupportFragmentManager(), "VDB_BottomSheetFrag");
        } else if (type.equalsIgnoreCase("Motion Sensor")) {
            view.progressBar.setVisibility(View.GONE);
            MotionSensorFrag motionSensorFrag = MotionSensorFrag.newInstance(favouriteappliances.get(position).getEndpoints(), "motion_sensor");
            motionSensorFrag.show(requireActivity().getSupportFragmentManager(), "MotionSensorFrag");
        } else if (type.equalsIgnoreCase("Temperature Sensor")) {
            view.progressBar.setVisibility(View.GONE);
            TempSensorFrag temperatureSensorFrag = TempSensorFrag.newInstance(favouriteappliances.get(position).getEndpoints(), "temp_sensor");
            temperatureSensorFrag.show(requireActivity().getSupportFragmentManager(), "TempSensorFrag");
        } else if (type.equalsIgnoreCase("Door/Window Sensor")) {
            view.progressBar.setVisibility(View.GONE);
            DoorWindowFrag doorWindowFrag = DoorWindowFrag.newInstance(favouriteappliances.get(position).getEndpoints(), "door_window_sensor");
            doorWindowFrag.show(requireActivity().getSupportFragmentManager(), "DoorWindowFrag");
        } else if (type.equalsIgnoreCase("Lux Sensor")) {
            view.progressBar.setVisibility(View.GONE);
            LuxSensorFrag luxSensorFrag = LuxSensorFrag.newInstance(favouriteappliances.get(position).getEndpoints(), "lux_sensor");
            luxSensorFrag.show(requireActivity().getSupportFragmentManager(), "LuxSensorFrag");
        } else if (type.equalsIgnoreCase("Smoke Sensor")) {
            view.progressBar.setVisibility(View.GONE);
            SmokeSensorFrag smokeSensorFrag = SmokeSensorFrag.newInstance(favouriteappliances.get(position).getEndpoints(), "smoke_sensor");
            smokeSensorFrag.show(requireActivity().getSupportFragmentManager(), "SmokeSensorFrag");
        } else {
            Toast.makeText(requireContext(), "Device type not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tap on a scene card. It remembers the scene's id in sid, which the activation methods read.
     */
    @Override
    public void recyclerviewOnClick(int position, LocalScenesAdapter.MyView view) {
        sid = local_scenes_list.get(position).getSid();
        Log.i(TAG, "recyclerviewOnClick: " + sid);
        sendRequest();
    }

    /**
     * Local MQTT is used when mqtt_connected is set. Otherwise the IoT shadow path needs both
     * logged_in and iotconnection, and with neither the user is told the connection is down.
     */
    private void sendRequest() {
        if (sharedPref.getBoolean("mqtt_connected", false)) {
            activateScene();
        } else if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
            activateSceneIot();
        } else {
            try {
                if (isAttach) {
                    Toast.makeText(requireContext(), "Sorry! MQTT connection is disconnected", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Publishes a scene activation as a device shadow update with QoS 0 to
     * $aws/things/<sub_id>/shadow/update. Example body for sid s1:
     * {"state":{"desired":{"control":{"s1":{"function":"activate"}}}}}. Publish failures,
     * including a missing MQTT manager, are logged by the outer catch.
     */
    public void activateSceneIot() {
        byte[] encodedData = new byte[0];
        try {
            JSONObject jsonObject = new JSONObject();    // JSON object to publish in topic
            JSONObject stateJson = new JSONObject();
            JSONObject desiredJson = new JSONObject();
            JSONObject sensorJson = new JSONObject();
            JSONObject setJson = new JSONObject();
            try {
                jsonObject.put("state", stateJson);
                stateJson.put("desired", desiredJson);
                desiredJson.put("control", sensorJson);
                sensorJson.put(sid, setJson);
                setJson.put("function", "activate");
                Log.i(TAG, "activateSceneIot: " + jsonObject);
                encodedData = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ReadGlobalVariable.getInstance().getMqttManager().publishData(encodedData, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);
            if(isAttach) {
                Toast.makeText(requireContext(), "Local scene activated!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            try {
                Log.e("Iot status", "Publish error: ", e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * Sends a scene activation to the local broker with a fresh random uuid and shows a progress
     * dialog. The dialog stays until receiver1 reports counts or createHandler's 10 s timeout
     * dismisses it. Example: {"uuid":"<uuid>","control":{"s1":{"function":"activate"}}}.
     */
    private void activateScene() {
        progressDialog.showProgress(requireContext(),"Please wait, Processing...");
        String uuid_scene = UUID.randomUUID().toString();
        // Cleared before the timeout is scheduled; left true from an earlier result, it would stop
        // the timeout from closing this dialog.
        message_arrived = false;
        createHandler();
        if (isAttach) {
            try {
                JSONObject mainJson = new JSONObject();
                JSONObject controlJson = new JSONObject();
                JSONObject controlJson2 = new JSONObject();
                mainJson.put("uuid", uuid_scene);
                mainJson.put("control", controlJson);
                controlJson.put(sid, controlJson2);
                controlJson2.put("function", "activate");
                String json = mainJson.toString();
                Log.i(TAG, "executeScene: " + json);
                MqttLocalService.publishMqtt("aura/api", json);
            } catch (JSONException e) {
                e.printStackTrace();
                dismiss();
            }
        }
    }

    /**
     * Set by receiver1 when a scene result arrives; createHandler's timeout only dismisses while
     * it is false.
     */
    boolean message_arrived;

    /**
     * After 10000 ms, closes the progress dialog unless a result has arrived. Handler() uses the
     * calling thread's Looper.
     */
    private void createHandler() {
        new Handler().postDelayed(() -> {
            Log.i(TAG, "run: dismiss dialog after 10secs");
            if (!message_arrived) {
                dismiss();
            }
        }, 10000);
    }


    /**
     * Publishes a control command to the local broker. Example for aid a1, value 1 and function
     * power: {"uuid":"1","control":{"a1":{"function":"power","value":"1"}}}. Nothing is sent once
     * the fragment has detached.
     */
    private void publishMqtt(String aid, String desiredState, String function) {
        JSONObject mainJson = new JSONObject();
        JSONObject controlJson = new JSONObject();
        JSONObject controlJson2 = new JSONObject();
        String uuid = UUID.randomUUID().toString();
        if (isAttach) {
            try {
                mainJson.put("uuid", "1");
                mainJson.put("control", controlJson);
                controlJson.put(aid, controlJson2);
                controlJson2.put("function", function);
                controlJson2.put("value", desiredState);
                Log.i(TAG, "controlJson: " + mainJson);
                MqttLocalService.publishMqtt("aura/api", mainJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }

    /**
     * Hides the progress dialog only while attached.
     */
    public void dismiss() {
        Log.i(TAG, "dismiss: ");
        if(isAttach) {
            progressDialog.hideProgress();
        }
    }


    /**
     * Sends power 1 for true and 0 for false. Local MQTT is used when mqtt_connected is set,
     * otherwise the IoT shadow path when logged_in and iotconnection are both set. With neither,
     * nothing is sent.
     */
    @Override
    public void onControlClick(Endpoints position, boolean desiredState) {
        if (desiredState) {
            Log.i(TAG, "onToggleSwitchClicked: checked true");
            if (sharedPref.getBoolean("mqtt_connected", false)) {
                Log.i(TAG, "onControlClick: aid " + position.getId());
                publishMqtt(position.getId(), "1", "power");
            } else if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                publishIot(position.getId(), "1", "power");
            } else {
                Log.i(TAG, "onToggleSwitchClicked: mqtt not connected");
            }
            Log.i(TAG, "onToggleSwitchClicked: 1");
        } else {
            Log.i(TAG, "onToggleSwitchClicked: checked false");
            if (sharedPref.getBoolean("mqtt_connected", false)) {
                publishMqtt(position.getId(), "0", "power");
            } else {
                if (sharedPref.getBoolean("logged_in", false)) {
                    if (sharedPref.getBoolean("iotconnection", false)) {
                        publishIot(position.getId(), "0", "power");
                    }
                }
            }
            Log.i(TAG, "onToggleSwitchClicked: 0");
        }
    }

    /**
     * Same routing as onControlClick; the card tap handlers pass the inverse of the switch state.
     */
    @Override
    public void onToggleSwitchClicked(Endpoints position, boolean desiredState) {
        databaseHandler.getIP_Port(position.getMac_id());
        if (desiredState) {
            Log.i(TAG, "onToggleSwitchClicked: checked true");
            if (sharedPref.getBoolean("mqtt_connected", false)) {
                Log.i(TAG, "onControlClick: aid " + position.getId());
                publishMqtt(position.getId(), "1", "power");
            } else if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                publishIot(position.getId(), "1", "power");
            } else {
                Log.i(TAG, "onToggleSwitchClicked: mqtt not connected");
            }
            Log.i(TAG, "onToggleSwitchClicked: 1");
        } else {
            Log.i(TAG, "onToggleSwitchClicked: checked false");
            if (sharedPref.getBoolean("mqtt_connected", false)) {
                publishMqtt(position.getId(), "0", "power");
            } else {
                if (sharedPref.getBoolean("logged_in", false)) {
                    if (sharedPref.getBoolean("iotconnection", false)) {
                        publishIot(position.getId(), "0", "power");
                    }
                }
            }
            Log.i(TAG, "onToggleSwitchClicked: 0");
        }
    }

    /**
     * Sends the curtain function with an empty value, over local MQTT or IoT by the same rule as
     * power commands, so each tap sends the same command.
     */
    public void onToggleCurtainClick(Endpoints position) {
        Log.i(TAG,  "onToggleCurtainClick: ");

            Log.i(TAG, "onToggleSwitchClicked: checked true");
            if (sharedPref.getBoolean("mqtt_connected", false)) {
                Log.i(TAG, "onControlClick: aid " + position.getId());
                publishMqtt(position.getId(), "", "curtain");
            } else if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                publishIot(position.getId(), "", "curtain");
            } else {
                Log.i(TAG, "onToggleSwitchClicked: mqtt not connected");
            }
            Log.i(TAG, "onToggleSwitchClicked: 1");
    }

    /**
     * Long press on a room appliance card opens full control. For Tuya, the aid and master are
     * read from appliances at the card's bound position, and a plain Tuya device opens the camera
     * screen or AuraMgtControlActivity. Other types open their sheet; Smart Node curtains, spelled
     * with a space, open nothing. Unknown types show a toast.
     */
    @Override
    public void onLongClicked(Endpoints function, ApplianceAdapter.MyView view) {
        if (function != null) {
            view.progressBar.setVisibility(View.GONE);

            String type = function.getType();
            String manufacture = function.getManufacturer();

            // trim lets a maker name with spaces around it still match tuya.
            if (manufacture.trim().equalsIgnoreCase("tuya")) {
                String data = ReadWrite.read(requireContext(), "final.json");
                String tuyaID = ReadGlobalVariable.getInstance().getTuyaID(data, requireContext(), appliances.get(view.getBindingAdapterPosition()).getId(),appliances.get(view.getBindingAdapterPosition()).getMaster());
                Log.i(TAG, "recyclerviewOnClick: device id" + tuyaID+"master"+appliances.get(view.getBindingAdapterPosition()).getMaster()+"aid"+appliances.get(view.getBindingAdapterPosition()).getId());
                if (!TextUtils.isEmpty(tuyaID)) {
                    Log.i(TAG, "recyclerviewOnClick: " + tuyaID);
                    if (HomeModel.getCurrentHome(requireContext()) == 0) {
                        Toast.makeText(requireContext(), requireContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                    } else {
                        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(tuyaID);
                        // An unknown Tuya device id ends the long press with nothing opened.
                        if (deviceBean == null) return;
                        Log.i(TAG, "onCreateViewHolder: "+deviceBean.isInfraredSubDev()+"infrared"+deviceBean.getProductBean().hasInfrared());
                        if (deviceBean.isInfraredSubDev()) {
                            ApiManager apiManager = new ApiManager(requireContext(), new ApiResponseInterface() {
                                @Override
                                public void isError(String error) {
                                    view.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void isSuccess(Object obj, int requestCode) {
                                    view.progressBar.setVisibility(View.GONE);
                                    if (obj instanceof ArrayList) {
                                        List values = (List) obj;
                                        if (values.size() > 0 && (values.get(0) instanceof RemoteListResponse)) {
                                            Gson gson = new Gson();
                                            TypeToken<List<RemoteListResponse>> typeToken = new TypeToken<List<RemoteListResponse>>() {
                                            };
                                            List<RemoteListResponse> remoteListResponses = gson.fromJson(gson.toJson(obj, typeToken.getType()), typeToken.getType());
                                            new IRSubDeviceWithPager(remoteListResponses, deviceBean.getParentDevId()).show(requireActivity().getSupportFragmentManager(), "irSubDeviceWithPager");
                                        }
                                    }
                                }
                            });
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("device_id", deviceBean.getParentDevId());
                            Log.i(TAG, "onCreate: "+jsonObject);
                            apiManager.getIrSubDevices(new IRPostModel("IRGetDevices",jsonObject));
                        } else if (deviceBean.getProductBean().hasInfrared()) {
                            ApiManager apiManager = new ApiManager(requireContext(), new ApiResponseInterface() {
                                @Override
                                public void isError(String error) {
                                    view.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void isSuccess(Object obj, int requestCode) {
                                    view.progressBar.setVisibility(View.GONE);
                                    if (obj instanceof ArrayList) {
                                        List values = (List) obj;
                                        if (values.size() > 0 && (values.get(0) instanceof RemoteListResponse)) {
                                            Gson gson = new Gson();
                                            TypeToken<List<RemoteListResponse>> typeToken = new TypeToken<List<RemoteListResponse>>() {
                                            };
                                            List<RemoteListResponse> remoteListResponses = gson.fromJson(gson.toJson(obj, typeToken.getType()), typeToken.getType());
                                            new IRSubDeviceWithPager(remoteListResponses, deviceBean.getDevId()).show(requireActivity().getSupportFragmentManager(), "irSubDeviceWithPager");
                                        }
                                    }
                                }
                            });
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("device_id", deviceBean.getDevId());
                            Log.i(TAG, "onCreate: "+jsonObject);
                            apiManager.getIrSubDevices(new IRPostModel("IRGetDevices",jsonObject));
                        } else {
                            if (CameraUtils.ipcProcess(requireContext(), tuyaID)) {
                                return;
                            }
                            Intent homeIntent = new Intent(requireContext(), AuraMgtControlActivity.class);
                            homeIntent.putExtra("deviceId", tuyaID);
                            requireContext().startActivity(homeIntent);


                        }
                    }
                }
            }else if (type.equalsIgnoreCase("light")) {
                Map<String, String> map = new HashMap<>();
                String[] capabilities;
                capabilities = function.getCapabilities();
                for (int i = 0; i < capabilities.length; i++) {
                    for (String str : capabilities) {
                        map.put(str, "");
                    }
                }

                if (map.containsKey("rgbw")) {
                    view.progressBar.setVisibility(View.GONE);
                    RGBBottomFragment rgb = RGBBottomFragment.newInstance(function, "control");
                    rgb.show(requireActivity().getSupportFragmentManager(), "RGBWFragment");
                } else {
                    view.progressBar.setVisibility(View.GONE);
                    LampBottomFragment lamp = LampBottomFragment.newInstance(function, "control");
                    lamp.show(requireActivity().getSupportFragmentManager(), "LampFragment");
                }
            } else if (type.equalsIgnoreCase("fan")) {
                view.progressBar.setVisibility(View.GONE);
                FancontrolFragment fancontrolFragment = FancontrolFragment.newInstance(function, "control");
                fancontrolFragment.show(requireActivity().getSupportFragmentManager(), "FanControlFragment");
            } else if (type.equalsIgnoreCase("tv")) {
                view.progressBar.setVisibility(View.GONE);
                IrDeviceBottomFragment irDeviceBottomFragment = IrDeviceBottomFragment.newInstance(function, "SEND");
                irDeviceBottomFragment.show(requireActivity().getSupportFragmentManager(), "TvBottomFragment");
            } else if (type.equalsIgnoreCase("ac")) {
                view.progressBar.setVisibility(View.GONE);
                AcBottomFragment acBottomFragment = AcBottomFragment.newInstance(function, "control");
                acBottomFragment.show(requireActivity().getSupportFragmentManager(), "AcBottomFragment");
            } else if (type.equalsIgnoreCase("curtain")) {
                // Curtains from other makers open the curtain sheet; Smart Node curtains are left
                // to the tap handler.
                if (!manufacture.equalsIgnoreCase("Smart Node")) {
                    view.progressBar.setVisibility(View.GONE);
                    CurtainBottomFragment curtainBottomFragment = CurtainBottomFragment.newInstance(function, "control");
                    curtainBottomFragment.show(requireActivity().getSupportFragmentManager(), "CurtainBottomFragment");
                }
            } else if (type.equalsIgnoreCase("door lock")) {
                view.progressBar.setVisibility(View.GONE);
                LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(function, "lock");
                lockScreenFragment.show(requireActivity().getSupportFragmentManager(), "LockScreenFragment");
            } else if("nonc".equalsIgnoreCase(type)){
                view.progressBar.setVisibility(View.GONE);
                LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(function, "nonc");
                lockScreenFragment.show(requireActivity().getSupportFragmentManager(), "LockScreenFragment");
            } else if (type.equalsIgnoreCase("CCTV")) {
                view.progressBar.setVisibility(View.GONE);
                CCTVBottomSheetFrag frag = CCTVBottomSheetFrag.newInstance(function);
                frag.show(requireActivity().getSupportFragmentManager(), "CCTVScreenFragment");
            } else if (type.equalsIgnoreCase("VDB")) {
                view.progressBar.setVisibility(View.GONE);
                VDB_BottomSheetFrag sheetFrag = VDB_BottomSheetFrag.newInstance(function);
                sheetFrag.show(requireActivity().getSupportFragmentManager(), "VDB_BottomSheetFrag");
            }else if (type.equalsIgnoreCase("Motion Sensor")) {
                view.progressBar.setVisibility(View.GONE);
                MotionSensorFrag motionSensorFrag = MotionSensorFrag.newInstance(function,"motion_sensor");
                motionSensorFrag.show(requireActivity().getSupportFragmentManager(), "MotionSensorFrag");
            } else if (type.equalsIgnoreCase("Temperature Sensor")) {
                view.progressBar.setVisibility(View.GONE);
                TempSensorFrag temperatureSensorFrag = TempSensorFrag.newInstance(function,"temp_sensor");
                temperatureSensorFrag.show(requireActivity().getSupportFragmentManager(), "TempSensorFrag");
            } else if (type.equalsIgnoreCase("Door/Window Sensor")) {
                view.progressBar.setVisibility(View.GONE);
                DoorWindowFrag doorWindowFrag = DoorWindowFrag.newInstance(function,"door_window_sensor");
                doorWindowFrag.show(requireActivity().getSupportFragmentManager(), "DoorWindowFrag");
            } else if (type.equalsIgnoreCase("Lux Sensor")) {
                view.progressBar.setVisibility(View.GONE);
                LuxSensorFrag luxSensorFrag = LuxSensorFrag.newInstance(function,"lux_sensor");
                luxSensorFrag.show(requireActivity().getSupportFragmentManager(), "LuxSensorFrag");
            } else if (type.equalsIgnoreCase("Smoke Sensor")) {
                view.progressBar.setVisibility(View.GONE);
                SmokeSensorFrag smokeSensorFrag = SmokeSensorFrag.newInstance(function,"smoke_sensor");
                smokeSensorFrag.show(requireActivity().getSupportFragmentManager(), "SmokeSensorFrag");
            } else {
                Toast.makeText(requireContext(), "Device type not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Long press on a favourite card. A Tuya device with a known id goes to AuraMgtControlActivity
     * when a home is selected. Other types open the same sheets as for room appliances, and
     * curtains open the curtain sheet whatever their maker.
     */
    @Override
    public void onLongClicked(ViewAllData function, FavouruteDeviceAdapter.MyView view) {
        if (function != null) {
            view.progressBar.setVisibility(View.GONE);

            String type = function.getEndpoints().getType();
            String manufacture= function.getEndpoints().getManufacturer();
            if(manufacture.trim().equalsIgnoreCase("tuya")){
                String data = ReadWrite.read(requireContext(), "final.json");
                String tuyaID = ReadGlobalVariable.getInstance().getTuyaID(data, requireContext(), function.getEndpoints().getId(),function.getEndpoints().getMaster());
                Log.i(TAG, "recyclerviewOnClick: device id" + tuyaID+"master"+function.getEndpoints().getMaster()+"aid"+function.getEndpoints().getId());
                if (!TextUtils.isEmpty(tuyaID)) {
                    Log.i(TAG, "recyclerviewOnClick: " + tuyaID);
                    if (HomeModel.getCurrentHome(requireContext()) == 0) {
                        Toast.makeText(requireContext(), requireContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                    } else {
                        List<ItemObject> mCheckList = new ArrayList<>();
                        for (int i = 0; i < 10; i++) {
                            mCheckList.add(new ItemObject("Item " + i, true));
                        }
                        Intent homeIntent = new Intent(requireContext(), AuraMgtControlActivity.class);
                        homeIntent.putExtra("deviceId", tuyaID);
                        requireContext().startActivity(homeIntent);
                    }
                }
            }else{
                if (type.equalsIgnoreCase("light")) {
                    Map<String, String> map = new HashMap<>();
                    String[] capabilities;
                    capabilities = function.getEndpoints().getCapabilities();
                    for (int i = 0; i < capabilities.length; i++) {
                        for (String str : capabilities) {
                            map.put(str, "");
                        }
                    }

                    if (map.containsKey("rgbw")) {
                        view.progressBar.setVisibility(View.GONE);
                        RGBBottomFragment rgb = RGBBottomFragment.newInstance(function.getEndpoints(), "control");
                        rgb.show(requireActivity().getSupportFragmentManager(), "RGBWFragment");
                    } else {
                        view.progressBar.setVisibility(View.GONE);
                        LampBottomFragment lamp = LampBottomFragment.newInstance(function.getEndpoints(), "control");
                        lamp.show(requireActivity().getSupportFragmentManager(), "LampFragment");
                    }
                } else if (type.equalsIgnoreCase("fan")) {
                    view.progressBar.setVisibility(View.GONE);
                    FancontrolFragment fancontrolFragment = FancontrolFragment.newInstance(function.getEndpoints(), "control");
                    fancontrolFragment.show(requireActivity().getSupportFragmentManager(), "FanControlFragment");
                } else if (type.equalsIgnoreCase("tv")) {
                    view.progressBar.setVisibility(View.GONE);
                    IrDeviceBottomFragment irDeviceBottomFragment = IrDeviceBottomFragment.newInstance(function.getEndpoints(), "SEND");
                    irDeviceBottomFragment.show(requireActivity().getSupportFragmentManager(), "TvBottomFragment");
                } else if (type.equalsIgnoreCase("ac")) {
                    view.progressBar.setVisibility(View.GONE);
                    AcBottomFragment acBottomFragment = AcBottomFragment.newInstance(function.getEndpoints(), "control");
                    acBottomFragment.show(requireActivity().getSupportFragmentManager(), "AcBottomFragment");
                } else if (type.equalsIgnoreCase("curtain")) {
                    view.progressBar.setVisibility(View.GONE);
                    CurtainBottomFragment curtainBottomFragment = CurtainBottomFragment.newInstance(function.getEndpoints(), "control");
                    curtainBottomFragment.show(requireActivity().getSupportFragmentManager(), "CurtainBottomFragment");
                } else if (type.equalsIgnoreCase("door lock")) {
                    view.progressBar.setVisibility(View.GONE);
                    LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(function.getEndpoints(), "lock");
                    lockScreenFragment.show(requireActivity().getSupportFragmentManager(), "LockScreenFragment");
                } else if("nonc".equalsIgnoreCase(type)){
                    view.progressBar.setVisibility(View.GONE);
                    LockScreenFragment lockScreenFragment = LockScreenFragment.newInstance(function.getEndpoints(), "nonc");
                    lockScreenFragment.show(requireActivity().getSupportFragmentManager(), "LockScreenFragment");
                } else if (type.equalsIgnoreCase("CCTV")) {
                    view.progressBar.setVisibility(View.GONE);
                    CCTVBottomSheetFrag frag = CCTVBottomSheetFrag.newInstance(function.getEndpoints());
                    frag.show(requireActivity().getSupportFragmentManager(), "CCTVScreenFragment");

                } else if (type.equalsIgnoreCase("VDB")) {
                    view.progressBar.setVisibility(View.GONE);
                    VDB_BottomSheetFrag sheetFrag = VDB_BottomSheetFrag.newInstance(function.getEndpoints());
                    sheetFrag.show(requireActivity().getSupportFragmentManager(), "VDB_BottomSheetFrag");
                } else if (type.equalsIgnoreCase("Motion Sensor")) {
                    view.progressBar.setVisibility(View.GONE);
                    MotionSensorFrag motionSensorFrag = MotionSensorFrag.newInstance(function.getEndpoints(), "motion_sensor");
                    motionSensorFrag.show(requireActivity().getSupportFragmentManager(), "MotionSensorFrag");
                } else if (type.equalsIgnoreCase("Temperature Sensor")) {
                    view.progressBar.setVisibility(View.GONE);
                    TempSensorFrag temperatureSensorFrag = TempSensorFrag.newInstance(function.getEndpoints(), "temp_sensor");
                    temperatureSensorFrag.show(requireActivity().getSupportFragmentManager(), "TempSensorFrag");
                } else if (type.equalsIgnoreCase("Door/Window Sensor")) {
                    view.progressBar.setVisibility(View.GONE);
                    DoorWindowFrag doorWindowFrag = DoorWindowFrag.newInstance(function.getEndpoints(), "door_window_sensor");
                    doorWindowFrag.show(requireActivity().getSupportFragmentManager(), "DoorWindowFrag");
                } else if (type.equalsIgnoreCase("Lux Sensor")) {
                    view.progressBar.setVisibility(View.GONE);
                    LuxSensorFrag luxSensorFrag = LuxSensorFrag.newInstance(function.getEndpoints(), "lux_sensor");
                    luxSensorFrag.show(requireActivity().getSupportFragmentManager(), "LuxSensorFrag");
                } else if (type.equalsIgnoreCase("Smoke Sensor")) {
                    view.progressBar.setVisibility(View.GONE);
                    SmokeSensorFrag smokeSensorFrag = SmokeSensorFrag.newInstance(function.getEndpoints(), "smoke_sensor");
                    smokeSensorFrag.show(requireActivity().getSupportFragmentManager(), "SmokeSensorFrag");
                } else {
                    Toast.makeText(requireContext(), "Device type not found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends a control command over HTTP to ip on port 9980. When the request fails and the user is
     * logged in with an IoT connection, the same command is published as a shadow update instead.
     * A null ip shows Appliance not found.
     */
    public void controlJson(String aid, String desiredState, String functionlabel, String ip) {
        JSONObject mainJson = new JSONObject();
        JSONObject controlJson = new JSONObject();
        JSONObject controlJson2 = new JSONObject();
        try {
            mainJson.put("control", controlJson);
            controlJson.put(aid, controlJson2);
            controlJson2.put("function", functionlabel);
            controlJson2.put("value", desiredState);
            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + mainJson);
            String data = mainJson.toString();
            if (ip != null) {
                String target_url = "http://" + ip + ":9980/api/0000/auc";
                Log.i(TAG, "controlJson: json obj " + mainJson);
                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), Request.Method.POST, target_url, data, new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: ", error);
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                if (isAttach) {
                                    publishIot(aid, desiredState, functionlabel);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        if (isAttach && response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("success") && isAttach) {
                                    Log.i(TAG, "onResponse: success");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                if (isAttach) {
                    Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }

    }

    /**
     * Publishes a control command as a device shadow update with QoS 0 to
     * $aws/things/<sub_id>/shadow/update. Example for aid a1, function power, value 0:
     * {"state":{"desired":{"control":{"a1":{"function":"power","value":"0"}}}}}. Publish errors
     * are logged, not rethrown.
     */
    private void publishIot(String aid, String desiredState, String function) {
        byte[] encodedData = new byte[0];
        try {
            Log.i(TAG, "publishIot: sub id " + sub_id);
            try {
                JSONObject jsonObject = new JSONObject();    // JSON object to publish in topic
                JSONObject stateJson = new JSONObject();
                JSONObject desiredJson = new JSONObject();
                JSONObject sensorJson = new JSONObject();
                JSONObject setJson = new JSONObject();
                try {
                    sensorJson.put(aid, setJson);
                    setJson.put("function", function);
                    setJson.put("value", desiredState);
                    desiredJson.put("control", sensorJson);
                    stateJson.put("desired", desiredJson);
                    jsonObject.put("state", stateJson);
                    Log.d("testing", "publish iot: " + jsonObject);

                    encodedData = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                    Log.i(TAG, "publishIot: " + jsonObject);
                    Log.d("testing", "publish iot: " + Arrays.toString(encodedData));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ReadGlobalVariable.getInstance().getMqttManager().publishData(encodedData, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.i(TAG, "publishIot : error " + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null between onStop and the next onStart, which uses that to register again.
     */
    private MyReceiver myReceiver;

    /**
     * Creates a new receiver on each call and registers it with LocalBroadcastManager for
     * FILTER_ACTION_KEY; onStop unregisters it.
     */
    private void setReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FILTER_ACTION_KEY);

        //registering the receiver for the broadcast sent once the file is written
        Log.i(TAG, "setReceiver: receives the broadcast message once data is written into the file");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Handles the broadcast sent after data is written to file. Every broadcast first starts
     * cloudSync and getApplianceDoc. Then new data shows the sync banner and error shows a dialog.
     * already update and any other non-null message queue WriteFileIntentService again, and the
     * latter also hides the banner. A null message stops after the two requests.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: intent action   " + intent.getAction());
            String broadcastMessage = intent.getStringExtra("broadcastMessage");
            cloudSync();
            getApplianceDoc();
            if (broadcastMessage != null && broadcastMessage.equals("new data")) {
                Log.d(TAG, "onReceive: new data found");
                text_message_layout.setVisibility(View.VISIBLE);
                message_sync.setText("New Appliances found! please Sync");
            } else if (broadcastMessage != null) {
                if (broadcastMessage.equals("error")) {
                    new LoadingDialog(requireActivity()).showDialog("Error Found", "Please check Database/Json");
                } else if (broadcastMessage.equals("already update")) {
                    Log.i(TAG, "onReceive: already updated");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //min API level 26
                        WriteFileIntentService.enqueueWork(requireContext(), new Intent().setAction(ACTION_DO_STUFF));

                    } else {
                        Intent intentService = new Intent(requireContext(), WriteFileIntentService.class);
                        intentService.setAction(ACTION_DO_STUFF);
                        requireContext().startService(intentService);
                    }
                } else {
                    Log.i(TAG, "onReceive: reading from file(final json)");
                    text_message_layout.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //min API level 26
                        WriteFileIntentService.enqueueWork(requireContext(), new Intent().setAction(ACTION_DO_STUFF));

                    } else {
                        Intent intentService = new Intent(requireContext(), WriteFileIntentService.class);
                        intentService.setAction(ACTION_DO_STUFF);
                        requireContext().startService(intentService);
                    }
                }
            }
        }
    }

    /**
     * When logged in, posts a user sync request to each stored controller with a 25000 ms timeout
     * and logs each result by IP. Body: {"config":{"module-name":"user","payload":{"sync":{}}}},
     * placed under config rather than the general key the db requests use.
     */
    private void cloudSync() {
        Log.i(TAG, "cloudSync: ");
        if (sharedPref.getBoolean("logged_in", false)) {
            try {
                ArrayList<DeviceData> deviceData = databaseHandler.get_ip();
                if (deviceData.size() > 0) {
                    for (DeviceData data : deviceData) {
                        JSONObject mainJson = new JSONObject();
                        JSONObject configJson = new JSONObject();
                        JSONObject payload = new JSONObject();
                        JSONObject sync = new JSONObject();
                        mainJson.put("config", configJson);
                        configJson.put("module-name", "user");
                        configJson.put("payload", payload);
                        payload.put("sync", sync);
                        Log.i(TAG, "cloud_sync: " + mainJson);
                        String ip = data.getIp();
                        String target_url = "http://" + ip + ":9980/api/0000/auc";
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 25000, Request.Method.POST, target_url, mainJson.toString(), "cloud_sync", new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag, VolleyError error) {
                                Log.i(TAG, "onErrorWithTag: " + error);
                            }

                            @Override
                            public void onResponseWithTag(String tag1, String response) {
                                Log.i(TAG, "onResponseWithTag: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getBoolean("success")) {
                                        Log.i(TAG, "onResponseWithTag: " + ip + " cloud sync successful");
                                    } else {
                                        Log.i(TAG, "onResponseWithTag: " + ip + " - " + jsonObject.getString("status_msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "cloudSync: Cloud not connected");
        }
    }

    /**
     * Cache file of the scenes document, written by getLocalSceneDoc and read by the tab listener.
     */
    private final String scene_file = "scene.json";

    /**
     * Shows a toast when Wi-Fi turns on, turns off or is in an unknown state; the enabling and
     * disabling states in between show nothing.
     */
    private final BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system's Wi-Fi state broadcast is sticky: its replay at registration is no change.
            if (isInitialStickyBroadcast()) return;
            // WIFI_STATE_UNKNOWN is also the fallback when the extra is missing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if(isAttach) {
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "onReceive: wifi enabled");
                        Toast.makeText(context, "wifi enabled", Toast.LENGTH_SHORT).show();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "onReceive: wifi disabled");
                        Toast.makeText(context, "wifi disabled", Toast.LENGTH_SHORT).show();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Toast.makeText(context, "wifi ", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    /**
     * Returns the shared list itself, so callers see and change the same object the favourites
     * adapter uses.
     */
    public static ArrayList<ViewAllData> getList() {
        return viewDevices;
    }

    /**
     * Replaces the static favourites reference with the list ViewAllScenesActivity holds at this
     * moment.
     */
    public static void setFavouriteAppliances() throws JSONException {
        favouriteappliances = ViewAllScenesActivity.getFavouriteDevices();
    }


    /**
     * On a worker thread, requests the scenes document from the broker host stored in mqtt_ip,
     * with a 3000 ms timeout. scene.json is written when missing or when the new timestamp is
     * greater. local_scenes_list is then rebuilt from the file with scenes on floor and room_name.
     * Example: stored 100 and new 120 rewrites the file; new 100 keeps it but still rebuilds the
     * list.
     */
    void getLocalSceneDoc(int floor, String room_name) {
        Log.i(TAG, "localSceneDoc called");
        new Thread(() -> {
            try {
                JSONObject mainJson = new JSONObject();
                JSONObject configJson = new JSONObject();
                JSONObject payload = new JSONObject();
                mainJson.put("general", configJson);
                configJson.put("function", "get_doc");
                configJson.put("module-name", "db");
                configJson.put("payload", payload);
                payload.put("doc_name", "scenes");
                String data;
                data = mainJson.toString();
                Log.i(TAG, "getAppDoc: " + data);
                // A missing mqtt_ip makes the URL host the text null, and the request then ends in
                // onErrorWithTag.
                String ip = sharedPref.getString("mqtt_ip", null);
                String scene_ip = "http://" + ip + ":9980/api/0000/auc";
                Log.i(TAG, "target URl" + scene_ip);
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 3000, Request.Method.POST, scene_ip, data, "scene_fetch", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tag, VolleyError error) {
                        Log.i(TAG, "onErrorWithTag: " + error);
                    }

                    @Override
                    public void onResponseWithTag(String tag1, String response) {
                        // Skipped once detached, since the file path and the views need the
                        // context.
                        if (isAttach) {
                            Log.i("TAG", "onResponseWithTag: scene data" + response);
                            ReadWrite write_to_new = new ReadWrite();
                            File file = write_to_new.getFilename(requireContext(), scene_file);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("success")) {
                                    Log.i(TAG, "onResponseWithTag: Fetching Scenes Successful");
                                    // Timestamps are strings in the document and are parsed as int
                                    // for comparison.
                                    int new_timestamp = Integer.parseInt(jsonObject.getJSONObject("scenes").getString("timestamp"));
                                    Log.i("TAG", "new_timestamp: " + new_timestamp);
                                    // An existing but empty file matches neither this branch nor
                                    // the next, so the list is left as it was.
                                    if (!file.exists()) {
                                        Log.i("TAG", "file does not exist ");
                                        write_to_new.writeJsonFile(file, jsonObject.toString());
                                        String scene_data_new = ReadWrite.read(requireActivity(), scene_file);
                                        if (scene_data_new != null) {
                                            JSONObject mainJson1 = new JSONObject(scene_data_new);
                                            // Cleared before refilling so scenes of the previous
                                            // room are dropped.
                                            if (local_scenes_list.size() > 0) {
                                                local_scenes_list.clear();
                                            }
                                            JSONObject scene_json = mainJson1.getJSONObject("scenes");
                                            Log.i("TAG", "onResponseWithTag: " + scene_json);
                                            Iterator<String> iterator = scene_json.getJSONObject("scenes").getJSONObject("current").keys();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                Log.i("TAG", "key: " + key);
                                                // Same filter as in the tab listener: floor equal,
                                                // and roomname equal ignoring case.
                                                if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).has("floor")) {
                                                    if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getInt("floor") == floor
                                                            && scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getString("roomname").equalsIgnoreCase(room_name)) {
                                                        JSONObject data = scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                        String scene_name = data.getString("name");
                                                        Log.i("TAG", "Scene name: " + scene_name);
                                                        String sid = data.getString("id");
                                                        Log.i("TAG", "id: " + sid);
                                                        Log.i("TAG", "Timestamp_fetch: " + mainJson1.getJSONObject("scenes").getString("timestamp"));
                                                        local_scenes_list.add(new ScenesFragModel(scene_name, sid));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // file exists
                                    //check timestamp
                                    else if (file.exists() && file.length() > 0) {
                                        Log.i("TAG", "isFilePresent: ");
                                        Log.d("TAG", " scene json exists");
                                        String scene_data = ReadWrite.read(requireContext(), scene_file);
                                        if (scene_data != null) {
                                            JSONObject mainJson1 = new JSONObject(scene_data);
                                            Log.i("TAG", "onResponseWithTag: " + mainJson1);
                                            Log.d("TAG", "onResponse: opening scene.json");
                                            int old_timestamp = Integer.parseInt(mainJson1.getJSONObject("scenes").getString("timestamp"));
                                            Log.i("TAG", "Timestamp: " + old_timestamp);
                                            if (new_timestamp > old_timestamp) {
                                                Log.i("TAG", "new_timestamp is greater than old_timestamp: ");
                                                write_to_new.writeJsonFile(file, jsonObject.toString());
                                                String scene_data_new = ReadWrite.read(requireActivity(), scene_file);
                                                if (scene_data_new != null) {
                                                    if (local_scenes_list.size() > 0) {
                                                        local_scenes_list.clear();
                                                    }
                                                    JSONObject mainJson2 = new JSONObject(scene_data_new);
                                                    JSONObject scene_json = mainJson2.getJSONObject("scenes");
                                                    Log.i("TAG", "onResponseWithTag: " + scene_json);
                                                    Iterator<String> iterator = scene_json.getJSONObject("scenes").getJSONObject("current").keys();
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        Log.i("TAG", "key: " + key);
                                                        if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).has("floor")) {
                                                            if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getInt("floor") == floor
                                                                    && scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getString("roomname").equalsIgnoreCase(room_name)) {
                                                                JSONObject data = scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                                String scene_name = data.getString("name");
                                                                Log.i("TAG", "Scene name: " + scene_name);
                                                                String sid = data.getString("id");
                                                                Log.i("TAG", "id: " + sid);
                                                                Log.i("TAG", "Timestamp_fetch: " + mainJson2.getJSONObject("scenes").getString("timestamp"));
                                                                local_scenes_list.add(new ScenesFragModel(scene_name, sid));
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.i("TAG", "onResponseWithTag: do nothing");
                                                String scene_data_new = ReadWrite.read(requireContext(), scene_file);
                                                if (scene_data_new != null) {
                                                    if (local_scenes_list.size() > 0) {
                                                        local_scenes_list.clear();
                                                    }
                                                    JSONObject mainJson2 = new JSONObject(scene_data_new);
                                                    JSONObject scene_json = mainJson2.getJSONObject("scenes");
                                                    Log.i("TAG", "onResponseWithTag: " + scene_json);
                                                    Iterator<String> iterator = scene_json.getJSONObject("scenes").getJSONObject("current").keys();
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        Log.i("TAG", "key: " + key);
                                                        if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).has("floor")) {
                                                            if (scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getInt("floor") == floor
                                                                    && scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key).getString("roomname").equalsIgnoreCase(room_name)) {
                                                                JSONObject data = scene_json.getJSONObject("scenes").getJSONObject("current").getJSONObject(key);
                                                                String scene_name = data.getString("name");
                                                                Log.i("TAG", "Scene name: " + scene_name);
                                                                String sid = data.getString("id");
                                                                Log.i("TAG", "id: " + sid);
                                                                Log.i("TAG", "Timestamp_fetch: " + mainJson2.getJSONObject("scenes").getString("timestamp"));
                                                                local_scenes_list.add(new ScenesFragModel(scene_name, sid));
                                                                Log.i("TAG", "scene synced and added");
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
                            checkSceneSize(); // the scene cards follow the refilled list
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
        // Runs right after the thread starts, before any response, so it only redraws the current
        // list; an unset adapter3 throws and the catch logs it.
        try {
            adapter3.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so other screens can refresh the favourites carousel; adapter2 exists only after a
     * room has loaded.
     */
    public static void FavouriteNotifier() {
        adapter2.notifyDataSetChanged();
    }

    /**
     * Shows the scenes section only when the room has at least one scene.
     */
    public void checkSceneSize() {
        Log.i("LocalSceneSize", String.valueOf(local_scenes_list.size()));
        if (local_scenes_list.size() > 0) {
            local_scenes_relative.setVisibility(View.VISIBLE);
        } else {
            local_scenes_relative.setVisibility(View.GONE);
        }
    }

    /**
     * Static so it can be called without an instance; it acts on the section view of the latest
     * instance.
     */
    public static void checkFavSize() {
        if (favouriteappliances.size() > 0) {
            fav_device_relative.setVisibility(View.VISIBLE);
        } else {
            fav_device_relative.setVisibility(View.GONE);
        }
    }

    public static String[] getStringArray(JSONArray jsonArray) {

        // Declare string array for storing strings from
        // JSON array
        String[] strArray = null;

        // Converts with optString, so non-string elements become their text form. Example:
        // ["rgbw", 5] gives {"rgbw", "5"}. A null array returns null.
        if (jsonArray != null) {
            int len = jsonArray.length();
            strArray = new String[len];
            for (int i = 0; i < len; i++) {
                strArray[i] = jsonArray.optString(i);
            }
        }
        return strArray;
    }

    /**
     * Results from serviceResultReceiver are accepted and ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {}

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState: ");
    }
    /**
     * Nonzero is true. Example: 0 gives false, 2 gives true.
     */
    public boolean getBoolean(int n) {
        return n != 0;
    }

    /**
     * Nulling myReceiver lets onStart register a fresh one when the fragment comes back to the
     * foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(myReceiver);
        myReceiver = null;
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onCreateView, so the receivers live only as long as the
        // view.
        requireContext().unregisterReceiver(NetworkStateReceiver);
        requireContext().unregisterReceiver(mWifiStateChangedReceiver);
        Log.i(TAG, "onDestroyView: ");
    }
    /**
     * True between onAttach and onDetach. Callbacks check it before calling requireContext or
     * requireActivity, which throw once the fragment has detached.
     */
    private boolean isAttach;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

}
