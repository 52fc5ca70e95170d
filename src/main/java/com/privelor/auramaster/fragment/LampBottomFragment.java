/*
 * Shows a bottom-sheet dialog that either controls one lamp endpoint (power, brightness, white
 * tuning, colour) or records a single setting for the host to use in a scene or a sensor range.
 * newInstance puts the endpoint and a mode string into the arguments. onCreateView binds the host
 * listener for that mode, then runs intiView, initListener, checkCapabilities and setStateUpdate
 * in that order, because each later step uses views or the database handle set up by intiView. In
 * any mode other than the three recording modes, each gesture publishes a command on a background
 * thread: to the local MQTT service when the mqtt_connected flag is set, otherwise to the AWS IoT
 * shadow topic when logged in with a cloud connection. State broadcasts received between onResume
 * and onPause update the buttons and sliders, while in recording modes gestures only replace the
 * pending entry that the confirm, edit or add button hands back to the host.
 */
package com.privelor.auramaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.Interface.onSomeEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.ui.Activity.ViewAllScenesActivity;
import com.github.antonpopoff.colorwheel.ColorWheel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for the circular slider, the plain seek bars, button clicks,
 * colour-wheel touches and Volley replies. Each callback decides what to do from the view id and
 * from the mode string in mParam2.
 */
public class LampBottomFragment extends BottomSheetDialogFragment implements CircularSlider.OnCircularSeekBarChangeListener, View.OnClickListener, VolleyResponseListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * Field-level address string; controlJson declares a local variable with the same name, so the
     * request URL built there shadows this field.
     */
    String URL = "https://www.google.com";
    private static final String TAG = "LampBottomFragment";
    /**
     * Pending selection handed to the host. Every writer in this class clears it before adding, so
     * it holds at most one Endpoints entry, whose last two constructor arguments are a function
     * name and its value as a string, for example "level" and "30 and 80".
     */
    private final ArrayList<Endpoints> re_appliance = new ArrayList<>();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Endpoint being controlled. getId is the key used in outgoing control messages and is matched
     * against incoming broadcast keys; getMac_id is the key for database lookups and for the
     * per-device state file.
     */
    private Endpoints mParam1;
    /**
     * Mode string, compared case-insensitively with "scene addition", "scene add", "sense range"
     * and "control". onCreateView calls equalsIgnoreCase on it without a null check, so it must
     * always be supplied through newInstance.
     */
    private String mParam2;
    /**
     * Opaque integer returned to the host with the selection. Bundle.getInt yields 0 when the
     * two-argument newInstance was used.
     */
    private int mParam3;
    /**
     * Last level string recorded or published. It is also written from background threads inside
     * the publish lambdas.
     */
    private String level_value = null;
    /**
     * Read from shared preferences under "sub" and inserted into the AWS IoT shadow topic by
     * publishIot and publishErrorIot.
     */
    private String sub_id;
    private String value = null;
    /**
     * power, brightness and white_tuning are shared between setStateUpdate, the broadcast receiver
     * and writeToStateJson, and each one holds the most recently parsed value as a string.
     */
    private String power = null;
    private String brightness = null;
    private String rgbw = null;
    private String white_tuning = null;
    /**
     * Eight segment views arranged around the circular slider. onProgressChanged turns them blue
     * one by one as brightness passes fixed thresholds, and setViewBg turns them all back to grey.
     */
    private View top, right, bottom, left;
    private View top_right, top_left, bottom_left, bottom_right;
    private View layover;
    private int r, b, g;
    private ProgressDialog progressDialog;
    private ReadWrite readWrite;
    /**
     * white_tune holds the white-tuning value parsed from broadcasts; whiteTuneProgress holds the
     * one read from the database in setStateUpdate. Both are taken from index 3 of a four-element
     * JSON array.
     */
    private int white_tune;
    private int whiteTuneProgress;
    /**
     * Preference store whose boolean keys mqtt_connected, logged_in and iotconnection choose the
     * route every publish takes.
     */
    private SharedPreferences sharedPref;
    private ConstraintLayout rgbw_color_layout;
    private ImageView connect_status;
    private TextView cloud_status;
    /**
     * Reset to false after every Volley reply or error.
     */
    private boolean stoptask = false;
    /**
     * True between onAttach and onDetach. Callbacks check it before touching the context, showing
     * toasts or publishing, because they can arrive after the fragment has gone.
     */
    private boolean isAttach = false;
    private ProgressBar progressBar;
    private ProgressBar progressBar1;
    private Button whichButton;
    private boolean ping_result = false;
    private TextView fake_view, lamp_progress;
    private Button lamp_on, lamp_off;
    private SeekBar seekBar, brightness_bar, brightness_slider, WT_slider;
    private ConstraintLayout brightness_layout;
    private CircularSlider circularSlider;
    ColorWheel colorWheel;
    private ProgressBar load;
    private boolean network_is;
    private PopupWindow popUpReject;
    private DatabaseHandler mDb;
    private DeviceData deviceData;
    /**
     * Appended to the device IP from the database to form the local HTTP endpoint in controlJson.
     */
    private String port = ":9980";
    /**
     * Main-looper handler that schedules resumeUserInteraction after 10000 ms. onDetach and the
     * controlJson callbacks clear everything pending on it with removeCallbacksAndMessages(null).
     */
    private Handler handler;
    /**
     * Sense-range bookkeeping. range_selected_min or range_selected_max is set once that bound has
     * been chosen on a slider, and range_selected_default is set when a first drag filled the
     * minimum with nothing selected. The sense_add click handler reads all three to reject
     * half-filled ranges.
     */
    boolean range_selected_min, range_selected_max, range_selected_default;
    private ShowPopUp showPopUp;
    onSomeEventListener someEventListener;
    OnConfirmListener confirmListener;
    private String min;
    private String max;
    private int max_val;
    TextView textView_min, textView_max, option_tv;
    /**
     * isRange is set by any sense-range slider change that records a value. isWT is set by the
     * white-tune bar in scene modes. isRGBW is set by a colour-wheel release in scene modes.
     */
    boolean isRange;
    private boolean isWT;
    private boolean isRGBW;
    /**
     * value_selected starts at 0 and is only ever assigned 0, so the minimum branch of the
     * sense-range handlers depends only on textView_min being selected. value_selected_set becomes
     * 1 the first time the maximum text is tapped.
     */
    int value_selected, value_selected_set;
    public ViewAllScenesActivity viewAllScenesActivity;
    private Context mContext = null;
    BroadcastReceiver receiver = null;
    ArrayList<ViewAllData> viewAllDataArrayList = new ArrayList<>();
    public HomeActivity homeActivity;

    LinearLayout linearLayout;
    Button confrim, edit;


    public Button getWhichButton() {
        return whichButton;
    }

    public void setWhichButton(Button whichButton) {
        this.whichButton = whichButton;
    }

    /**
     * Every piece of state has to arrive through setArguments via newInstance, because the
     * framework recreates fragments through this constructor and fields set any other way would be
     * lost.
     */
    public LampBottomFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the endpoint and mode in the arguments bundle. Without a third argument, mParam3
     * reads back as 0.
     */
    public static LampBottomFragment newInstance(Endpoints endpoint, String value) {
        LampBottomFragment fragment = new LampBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, endpoint);
        args.putString(ARG_PARAM2, value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores the integer that is echoed back to the
     * host in someEvent and confirmClick.
     */
    public static LampBottomFragment newInstance(Endpoints endpoint, String value, int value1) {
        LampBottomFragment fragment = new LampBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, endpoint);
        args.putString(ARG_PARAM2, value);
        args.putInt(ARG_PARAM3, value1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and the subscriber id before any view exists. setStyle has to run here,
     * before the dialog is created, for the bottom-sheet theme to take effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            Log.i(TAG, "onCreate: level " + mParam1);
            mParam3 = getArguments().getInt(ARG_PARAM3);
        }
        // The preference file name comes from a string resource. A missing "sub" entry leaves
        // sub_id null, and publishIot then still builds its topic from that null.
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            sub_id = sharedPref.getString("sub", null);
            Log.i(TAG, "SUB_ID: " + sub_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        isAttach = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");

        // Runs once the dialog is shown. It makes the sheet non-hideable and sets the peek height
        // to the measured height of the main layout, so the sheet opens fully expanded instead of
        // half-collapsed. It is registered here because getDialog already exists when onCreateView
        // runs.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;

            CoordinatorLayout bottomSheet = d.findViewById(R.id.bottom_s);
            ConstraintLayout bottom_main_layout = d.findViewById(R.id.bottom_ux);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottom_main_layout);

            behavior.setHideable(false);

            // Only when the outer container is found is its parent given the same peek height and
            // re-laid out. Otherwise only the inner layout's behaviour is adjusted.
            if (bottomSheet != null) {
                BottomSheetBehavior.from((View) bottomSheet.getParent()).setPeekHeight(bottom_main_layout.getHeight());
                behavior.setPeekHeight(bottom_main_layout.getHeight());
                ((View) bottomSheet.getParent()).requestLayout();
            }
        });

        // The toolbar title is the endpoint name, so mParam1 must be non-null here.
        View view = inflater.inflate(R.layout.fragment_lamp_bottom, container, false);
        Toolbar lamp_toolbar = view.findViewById(R.id.lamp_toolbar);
        TextView textView = lamp_toolbar.findViewById(R.id.lamp_toolbar_header);
        textView.setText(mParam1.getName());
        // Standalone small progress bar whose enabled state is toggled by stopUserInteraction and
        // resumeUserInteraction.
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleSmall);

        confrim = view.findViewById(R.id.scene_confirm);
        // Each recording mode casts the hosting context to the callback it needs and shows its own
        // action button: confirm for "scene addition", edit for "scene add", and add with min/max
        // pickers for "sense range". Any other mode binds no listener and shows none of these
        // buttons.
        if (mParam2.equalsIgnoreCase("scene addition")) {
            try {
                // The host receives the selected endpoints through this listener
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                // The context doesn't implement the interface, throw exception
                throw new ClassCastException(requireContext().toString()
                        + " must implement onSomeEventListener");
            }
            confrim.setVisibility(View.VISIBLE);
            confrim.setOnClickListener(LampBottomFragment.this);
        } else if (mParam2.equalsIgnoreCase("scene add")) {
            // "scene add" uses OnConfirmListener and its confirmClick method, not
            // onSomeEventListener.
            try {
                // The host receives the selected endpoints through this listener
                confirmListener = (OnConfirmListener) requireContext();
            } catch (ClassCastException e) {
                // The context doesn't implement the interface, throw exception
                throw new ClassCastException(requireContext().toString()
                        + " must implement onSomeEventListener");
            }
            // This local variable hides the field of the same name, so the field edit stays
            // unassigned.
            Button edit = view.findViewById(R.id.scene_edit);
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(LampBottomFragment.this);
        } else if (mParam2.equalsIgnoreCase("sense range")) {
            // The minimum, maximum and option texts are looked up only in this mode.
            // checkCapabilities and the sense-range branches of the slider handlers dereference
            // them only when mParam2 is "sense range".
            try {
                // The host receives the selected endpoints through this listener
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                // The context doesn't implement the interface, throw exception
                throw new ClassCastException(requireContext().toString()
                        + " must implement onSomeEventListener");
            }
            // Clicks on the minimum and maximum texts go to onClick, which marks which bound the
            // next slider release will fill.
            Button addEvent = view.findViewById(R.id.sense_add);
            textView_min = view.findViewById(R.id.min);
            textView_max = view.findViewById(R.id.max);
            option_tv = view.findViewById(R.id.option_text);
            addEvent.setVisibility(View.VISIBLE);
            addEvent.setOnClickListener(LampBottomFragment.this);
            textView_min.setOnClickListener(LampBottomFragment.this);
            textView_max.setOnClickListener(LampBottomFragment.this);
        }


        // The order matters. intiView finds the views and opens the database, initListener needs
        // those views, checkCapabilities reveals controls, and setStateUpdate reads the database
        // and sets the sliders once their listeners are attached.
        intiView(view);
        initListener();
        checkCapabilities();
        setStateUpdate();


        return view;
    }

    /**
     * Fills the controls from the stored state, and only in "control" mode. The power buttons and
     * circular slider are set from each stored power/level row, and the white-tune bar from the
     * stored white-tuning array.
     */
    private void setStateUpdate() {
        if (mParam2 != null) {
            if (mParam2.equalsIgnoreCase("control")) {
                if (mDb != null) {
                    String macid = mParam1.getId();
                    Log.i(TAG, "setStateUpdate: " + macid);
                    // The local list hides the field of the same name and is then copied into it,
                    // so the field keeps the last query result.
                    ArrayList<ViewAllData> viewAllDataArrayList = mDb.getPowerLevel(macid);
                    this.viewAllDataArrayList = viewAllDataArrayList;

                    if (viewAllDataArrayList != null) {
                        // Each row overwrites the shared power and brightness fields, so with
                        // several rows the last one decides the shared values. The UI lambdas read
                        // those fields when they run; here that is immediately, because
                        // onCreateView runs on the main thread and runOnUiThread executes at once
                        // there.
                        for (ViewAllData viewAllData : viewAllDataArrayList) {
                            power = viewAllData.getPower();
                            brightness = viewAllData.getLevel();

                            Log.i(TAG, "setStateUpdate: " + power + "  " + brightness);

                            if (power != null && brightness != null) {

                                // Only the exact text "0" counts as off; any other non-null power,
                                // including "1", takes the on branch. The level must parse as an
                                // integer, or parseInt throws.
                                if (power.equalsIgnoreCase("0")) {
                                    Log.i(TAG, "setState: power is 0");
                                    requireActivity().runOnUiThread(() -> {
                                        if (lamp_on.isSelected()) {
                                            lamp_on.setSelected(false);
                                        }
                                        lamp_off.setSelected(true);
                                        circularSlider.setProgress(Integer.parseInt(brightness));
                                        circularSlider.setCircleProgressColor(requireContext().getColor(R.color.dim_gray));
                                        // setViewBg runs after the progress and colour are set, so
                                        // the segments end up grey for an off lamp even if the
                                        // progress change coloured them.
                                        setViewBg();
                                    });

                                } else {
                                    Log.i(TAG, "setState: power is 1");
                                    requireActivity().runOnUiThread(() -> {
                                        if (lamp_off.isSelected()) {
                                            lamp_off.setSelected(false);
                                        }
                                        lamp_on.setSelected(true);
                                        circularSlider.setProgress(Integer.parseInt(brightness));
                                        circularSlider.setCircleProgressColor(requireContext().getColor(R.color.blue));
                                        Log.i(TAG, "onReceive: " + Integer.parseInt(brightness));
                                    });

                                }
                            } else {
                                // With no level stored, only the power buttons change, and power
                                // values other than "1" or "0" leave both buttons as they were.
                                Log.i(TAG, "setState: either one");

                                if (power != null) {
                                    if (power.equalsIgnoreCase("1")) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_off.isSelected()) {
                                                lamp_off.setSelected(false);
                                            }
                                            lamp_on.setSelected(true);

                                        });
                                    } else if (power.equalsIgnoreCase("0")) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_on.isSelected()) {
                                                lamp_on.setSelected(false);
                                            }
                                            lamp_off.setSelected(true);
                                        });
                                    }
                                }

                            }


                        }
                    }

                    // The stored white-tuning value is expected to be a JSON array such as
                    // "[0,0,0,45]", whose fourth element, 45, becomes the bar position.
                    white_tuning = mDb.getWTValue(macid);
                    Log.i(TAG, "setStateUpdate: white_tuning value " + white_tuning);

                    if (white_tuning != null) {

                        try {

                            JSONArray jsonArray = new JSONArray(white_tuning);
                            // Index 3 is the fourth element. An array with fewer than four
                            // elements throws JSONException here, which is caught, and
                            // whiteTuneProgress keeps its previous value (0 at first).
                            whiteTuneProgress = Integer.parseInt(String.valueOf(jsonArray.get(3)));
                            Log.i(TAG, "onReceive: white_tune " + whiteTuneProgress);

                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }


                        // Runs even if parsing failed, so the bar then shows 0 or the last good
                        // value.
                        requireActivity().runOnUiThread(() -> {
                            seekBar.setProgress(whiteTuneProgress);
                        });

                    }


                }
            }
        }
    }


    /**
     * A new receiver is created and registered on every resume and unregistered in onPause, so
     * live updates only arrive while the sheet is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume: lamp fragment");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privelor.auramaster.NOTIFI");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {

                    // The "message" extra is expected to be JSON of the form {"state":
                    // {"<endpointId>": {"power": ..., "level": ..., "white_tuning": ...}, ...}},
                    // with one object per endpoint.
                    String data = intent.getStringExtra("message");
                    if (data != null) {

                        JSONObject jsonObject2 = new JSONObject(data);
                        Log.i(TAG, "onReceive: data received" + jsonObject2);
                        JSONObject jsonObject = jsonObject2.getJSONObject("state");
                        // Every endpoint key in the message is visited and the shared power,
                        // brightness and white-tuning fields are updated for each one. Only the
                        // key that matches mParam1.getId(), ignoring case, actually changes the
                        // controls.
                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {

                            value = iter.next();
                            Log.i(TAG, "app-id: " + value);
                            Object obj = jsonObject.get(value);


                            // Values that are not JSON objects are skipped.
                            if (obj instanceof JSONObject) {

                                // The full update case. When all three keys are present, the
                                // white-tune bar, the power buttons and, for power "1", the
                                // brightness slider are all set from this entry.
                                if (jsonObject.getJSONObject(value).has("power") && jsonObject.getJSONObject(value).has("level") && jsonObject.getJSONObject(value).has("white_tuning")) {
                                    power = jsonObject.getJSONObject(value).getString("power");
                                    brightness = jsonObject.getJSONObject(value).getString("level");
                                    white_tuning = jsonObject.getJSONObject(value).getString("white_tuning");
                                    try {

                                        JSONArray jsonArray = new JSONArray(white_tuning);
                                        // Same fourth-element rule as in setStateUpdate. For "[0,
                                        // 0, 0, 70]", white_tune becomes 70.
                                        white_tune = Integer.parseInt(String.valueOf(jsonArray.get(3)));
                                        Log.i(TAG, "onReceive: white_tune " + white_tune);

                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }

                                    // The bar is set directly here, without runOnUiThread, because
                                    // a receiver registered without a handler gets onReceive on
                                    // the main thread.
                                    if (value.equalsIgnoreCase(mParam1.getId())) {
                                        seekBar.setProgress(white_tune);

                                        // Power "1" also moves the slider to the reported level.
                                        // Power "0" only greys the slider and segments and leaves
                                        // its position where it was.
                                        if (power.equalsIgnoreCase("1")) {
                                            requireActivity().runOnUiThread(() -> {
                                                if (lamp_off.isSelected()) {
                                                    lamp_off.setSelected(false);
                                                }
                                                lamp_on.setSelected(true);
                                                circularSlider.setProgress(Integer.parseInt(brightness));
                                                circularSlider.setCircleProgressColor(requireContext().getColor(R.color.blue));
                                            });


                                        } else if (power.equalsIgnoreCase("0")) {
                                            requireActivity().runOnUiThread(() -> {
                                                if (lamp_on.isSelected()) {
                                                    lamp_on.setSelected(false);
                                                    lamp_off.setSelected(true);
                                                    circularSlider.setCircleProgressColor(requireContext().getColor(R.color.dim_gray));
                                                    setViewBg();
                                                } else {
                                                    circularSlider.setCircleProgressColor(requireContext().getColor(R.color.dim_gray));
                                                    setViewBg();
                                                    lamp_off.setSelected(true);
                                                }

                                            });
                                        }

                                    }


                                } else {
                                    // This block is not an else-if. When power and level are both
                                    // present, it runs and then the power-only block below runs as
                                    // well, which re-selects the same button.
                                    if (jsonObject.getJSONObject(value).has("power") && jsonObject.getJSONObject(value).has("level")) {
                                        power = jsonObject.getJSONObject(value).getString("power");
                                        brightness = jsonObject.getJSONObject(value).getString("level");
                                        Log.i(TAG, "onReceive: both power n level present");
                                        if (value.equalsIgnoreCase(mParam1.getId())) {
                                            if (power.equalsIgnoreCase("1")) {
                                                requireActivity().runOnUiThread(() -> {
                                                    if (lamp_off.isSelected()) {
                                                        lamp_off.setSelected(false);
                                                    }
                                                    lamp_on.setSelected(true);
                                                    circularSlider.setProgress(Integer.parseInt(brightness));
                                                    circularSlider.setCircleProgressColor(requireContext().getColor(R.color.blue));
                                                });

                                            } else if (power.equalsIgnoreCase("0")) {
                                                Log.i(TAG, "onReceive: power is 0");
                                                // Setting the button before posting is harmless,
                                                // because the posted lambda runs immediately on the
                                                // main thread and sets it again.
                                                lamp_off.setSelected(true);
                                                requireActivity().runOnUiThread(() -> {

                                                    if (lamp_on.isSelected()) {
                                                        lamp_on.setSelected(false);
                                                    }
                                                    lamp_off.setSelected(true);
                                                    circularSlider.setCircleProgressColor(requireContext().getColor(R.color.dim_gray));
                                                    setViewBg();
                                                });

                                            }
                                        }
                                    }

                                    Log.i(TAG, "onReceive: only power");
                                    // Also reached for messages that carry power and level, so
                                    // every power value "1" or "0" for this endpoint updates the
                                    // buttons even without a level.
                                    if (jsonObject.getJSONObject(value).has("power")) {
                                        power = jsonObject.getJSONObject(value).getString("power");
                                        Log.i(TAG, "Power: " + power);
                                        if (value.equalsIgnoreCase(mParam1.getId())) {
                                            if (power.equalsIgnoreCase("1")) {
                                                requireActivity().runOnUiThread(() -> {
                                                    if (lamp_off.isSelected()) {
                                                        lamp_off.setSelected(false);
                                                        lamp_on.setSelected(true);
                                                    } else {
                                                        lamp_on.setSelected(true);
                                                        Log.i(TAG, "onReceive: true");
                                                    }
                                                });


                                            } else if (power.equalsIgnoreCase("0")) {
                                                requireActivity().runOnUiThread(() -> {
                                                    if (lamp_on.isSelected()) {
                                                        lamp_on.setSelected(false);
                                                    }
                                                    lamp_off.setSelected(true);
                                                });

                                            }
                                        }

                                    }

                                    // A white-tuning update on its own also marks the lamp as on,
                                    // because a white-tuning value arriving for this endpoint is
                                    // taken to mean the lamp is lit.
                                    if (jsonObject.getJSONObject(value).has("white_tuning")) {
                                        white_tuning = jsonObject.getJSONObject(value).getString("white_tuning");
                                        Log.i(TAG, "white tuning : " + white_tuning);
                                        try {

                                            JSONArray jsonArray = new JSONArray(white_tuning);
                                            white_tune = Integer.parseInt(String.valueOf(jsonArray.get(3)));
                                            Log.i(TAG, "onReceive: white_tune " + white_tune);

                                        } catch (JSONException exception) {
                                            exception.printStackTrace();
                                        }

                                        if (white_tuning != null && value.equalsIgnoreCase(mParam1.getId())) {

                                            requireActivity().runOnUiThread(() -> {


                                                if (lamp_off.isSelected()) {
                                                    lamp_off.setSelected(false);
                                                }
                                                lamp_on.setSelected(true);

                                                seekBar.setProgress(white_tune);
                                            });
                                        }
                                    }

                                }

                            }

                        }
                    }
                } catch (JSONException exception) {
                    // A malformed message, or one without "state", aborts the whole message,
                    // including any endpoint keys after the one that failed.
                    exception.printStackTrace();

                }

            }
        };
        requireContext().registerReceiver(receiver, intentFilter);

    }

    /**
     * The circular slider and three seek bars all report to this instance. onStopTrackingTouch
     * tells them apart by id, and brightness_bar gets no listener here.
     */
    private void initListener() {
        circularSlider.setOnSeekBarChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        brightness_slider.setOnSeekBarChangeListener(this);
        WT_slider.setOnSeekBarChangeListener(this);
        lamp_on.setOnClickListener(this);
        lamp_off.setOnClickListener(this);
    }


    /**
     * Binds views, creates the helpers and opens the database through the application-wide handle.
     * deviceData is looked up once by MAC id and may be null, and controlJson checks for that.
     */
    private void intiView(View view) {
        lamp_off = view.findViewById(R.id.lamp_off);
        lamp_on = view.findViewById(R.id.lamp_on);
        colorWheel = view.findViewById(R.id.rgb_colorWheel);
        colorWheel.setOnTouchListener(this);
        circularSlider = view.findViewById(R.id.circular);
        readWrite = new ReadWrite();

        top = view.findViewById(R.id.top_view);
        right = view.findViewById(R.id.right_view);
        bottom = view.findViewById(R.id.bottom_view);
        left = view.findViewById(R.id.left_view);

        top_right = view.findViewById(R.id.top_to_right);
        top_left = view.findViewById(R.id.top_to_left);
        bottom_left = view.findViewById(R.id.right_to_down);
        bottom_right = view.findViewById(R.id.bottom_to_right);


        lamp_progress = view.findViewById(R.id.lamp_progress_text);
        brightness_bar = view.findViewById(R.id.brightness_slider);
        load = view.findViewById(R.id.load);

        brightness_layout = view.findViewById(R.id.circular_relative);
        rgbw_color_layout = view.findViewById(R.id.rgbw_layout);
        seekBar = view.findViewById(R.id.seekbar_progress);
        brightness_slider = view.findViewById(R.id.bright_slider);
        WT_slider = view.findViewById(R.id.WT_slider);
        progressDialog = new ProgressDialog();
        // Main-looper handler, so the resume callbacks it runs can touch views.
        handler = new Handler(Looper.getMainLooper());
        showPopUp = new ShowPopUp();
        mDb = AuraApplication.getNewDatabaseHelper();
        mDb.openDataBase();
        deviceData = mDb.getIP_Port(mParam1.getMac_id());
        linearLayout = view.findViewById(R.id.white_tune_layout);
    }

    /**
     * Reveals controls according to the endpoint's capability list; unknown capability strings are
     * ignored. "white_tuning" falls through into "level". For example, ["power","white_tuning"]
     * shows the on/off buttons, the white-tune layout and the brightness layout, plus the min/max
     * pickers in sense-range mode.
     */
    private void checkCapabilities() {

        for (String capabilities : mParam1.getCapabilities()) {
            Log.i(TAG, "checkCapabilities: appliance capabilities" + capabilities);
            switch (capabilities) {
                case "power":
                    lamp_off.setVisibility(View.VISIBLE);
                    lamp_on.setVisibility(View.VISIBLE);
                    break;
                case "white_tuning":

                    linearLayout.setVisibility(View.VISIBLE);
                    // falls through to also show the brightness controls
                case "level":
                    Log.i(TAG, "checkCapabilities: level");
                    if (mParam2.equalsIgnoreCase("sense range")) {

                        brightness_layout.setVisibility(View.VISIBLE);
                        textView_min.setVisibility(View.VISIBLE);
                        textView_max.setVisibility(View.VISIBLE);
                        option_tv.setVisibility(View.VISIBLE);


                    } else {


                        brightness_layout.setVisibility(View.VISIBLE);

                    }
                    break;
            }

        }
        // The loading spinner is hidden once the capabilities are applied, even if the list is
        // empty.
        load.setVisibility(View.GONE);


    }

    /**
     * Dispatches on the clicked view's id. The on and off buttons are mutually exclusive: each one
     * clears the other before selecting itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lamp_on) {

            if (lamp_off.isSelected()) {
                lamp_off.setSelected(false);
            }
            lamp_on.setSelected(true);

            // In recording modes pressing On only replaces the pending entry with function "power"
            // and value "1"; nothing is sent to the device.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1"));
                Log.i(TAG, "Scene addition: " + mParam1.getController_id());
            } else {

                // For one particular manufacturer value, the progress bar is disabled and
                // re-enabled 10 s later. getManufacturer must be non-null here, or
                // equalsIgnoreCase throws.
                if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")) {
                    stopUserInteraction();
                    handler.postDelayed(this::resumeUserInteraction, 10000);
                }


                // Routing runs on a new thread. A local MQTT connection wins; otherwise the cloud
                // is used only when both logged_in and iotconnection are set; otherwise a toast is
                // shown. requireActivity throws if the fragment is detached at that moment, and
                // the surrounding catch absorbs it.
                new Thread(() -> {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(mParam1.getId(), "1", "power");
                        } else {

                            try {

                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    } else {
                        publishMqtt(mParam1.getId(), "1", "power");
                        Log.i(TAG, "onStopTrackingTouch: going through local");
                    }

                }).start();

            }
        } else if (id == R.id.lamp_off) {

            if (lamp_on.isSelected()) {
                lamp_on.setSelected(false);
            }
            lamp_off.setSelected(true);

            // Mirror of the On case with value "0".
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")||mParam2.equalsIgnoreCase("sense range")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0"));
            } else {


                if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")) {
                    stopUserInteraction();
                    handler.postDelayed(this::resumeUserInteraction, 10000);
                }


                new Thread(() -> {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {

                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(mParam1.getId(), "0", "power");
                        } else {
                            try {

                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going through local");
                        publishMqtt(mParam1.getId(), "0", "power");

                    }
                }).start();

            }
        } else if (id == R.id.scene_confirm) {
            // someEventListener is assigned only in the "scene addition" and "sense range"
            // branches of onCreateView, and the confirm button is shown only in "scene addition".
            Log.i(TAG, "onClick: ");
            someEventListener.someEvent(re_appliance, mParam3);
            dismiss();

        } else if (id == R.id.scene_edit) {

            // Editing only proceeds once a power button is selected. The pending entry handed over
            // may still be a level, colour or white-tuning entry if that control was changed after
            // the button.
            if (lamp_off.isSelected() || lamp_on.isSelected()) {
                confirmListener.confirmClick(re_appliance, mParam3);
                dismiss();
            }
        } else if (id == R.id.min) {
            textView_min.setSelected(true);
            value_selected = 0;
            if (textView_max.isSelected()) {
                textView_max.setSelected(false);
            }

        } else if (id == R.id.max) {
            // Tapping the maximum makes it the target of the next slider release.
            // value_selected_set stays 1 from then on.
            value_selected_set = 1;
            textView_max.setSelected(true);
            if (textView_min.isSelected()) {
                textView_min.setSelected(false);
            }

        } else if (id == R.id.sense_add) {

            // Checks run in order and the first match wins: white tune recorded; range with the
            // lamp off; a half-filled range (toast); both bounds filled (numeric check); only a
            // power button selected. If nothing matches, the click is ignored.
            if (isWT) {

                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();

            } else if (isRange && lamp_off.isSelected()) {

                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();
            } else if (range_selected_min && !range_selected_max) {
                Log.i(TAG, "onClick:1 ");
                Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();

            } else if (range_selected_default && !range_selected_max) {

                Log.i(TAG, "onClick:2");
                Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
            } else if (range_selected_max && !range_selected_min && !range_selected_default) {
                Log.i(TAG, "onClick:3");
                Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
            } else if (min != null && max != null) {


                // "MIN" and "MAX" are treated as the unset placeholders, so the range is accepted
                // only after both texts were replaced by numbers.
                if (!min.equals("MIN") && !max.equals("MAX")) {
                    Log.i(TAG, "onClick:4");
                    // The bounds are read again from the text views; a maximum of exactly "100" is
                    // compared as 99. For example, min 40 with max 100 gives 40 < 99, which is
                    // accepted, while min 60 with max 50 is rejected with a toast.
                    int val = Integer.parseInt(textView_min.getText().toString());

                    if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                        max_val = 99;
                    } else {
                        max_val = Integer.parseInt(textView_max.getText().toString());
                    }


                    if (val < max_val) {

                        someEventListener.someEvent(re_appliance, mParam3);
                        dismiss();
                    } else {
                        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Maximum value must be greater than minimum value! ", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), "Both minimum and maximum values required! ", Toast.LENGTH_SHORT).show());
                }
            } else if (lamp_on.isSelected() || lamp_off.isSelected()) {
                // Plain on/off selection in sense-range mode, with no range chosen.
                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();
                Log.i(TAG, "onClick:5");
            } else {
                Log.i(TAG, "onClick:6");
            }
        }

    }

    /**
     * Sends a command over the local MQTT service, and only while attached. Since org.json stores
     * nested objects by reference, filling value and value1 after they are put still shows in the
     * output. For example, ("id1","1","power") gives
     * {"uuid":"<random>","control":{"id1":{"function":"power","value":"1"}}}.
     */
    private void publishMqtt(String macId, String params, String capabilities) {

        JSONObject jsonObject1 = new JSONObject();
        JSONObject value = new JSONObject();
        JSONObject value1 = new JSONObject();
        JSONObject value2 = new JSONObject();
        // A fresh random UUID for each message, so every publish carries a different id.
        String uuid = UUID.randomUUID().toString();
        if (isAttach) {
            try {

                jsonObject1.put("uuid", uuid);
                jsonObject1.put("control", value);
                value.put(macId, value1);
                value1.put("function", capabilities);
                value1.put("value", params);

                Log.i(TAG, "controlJson: " + jsonObject1);
                MqttLocalService.publishMqtt("aura/api", jsonObject1.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }

    /**
     * Sends the same control body, without a uuid, as an HTTP POST straight to the device at its
     * stored IP on port 9980. If the request fails, the same command falls back to publishIot.
     */
    public void controlJson(String macId, String params, String capabilities) {

        JSONObject jsonObject1 = new JSONObject();
        JSONObject value = new JSONObject();
        JSONObject value1 = new JSONObject();
        JSONObject value2 = new JSONObject();

        try {


            jsonObject1.put("control", value);
            value.put(macId, value1);
            value1.put("function", capabilities);
            value1.put("value", params);
            Log.i(TAG, "controlJson: " + jsonObject1);


            String payload = jsonObject1.toString();


            if (deviceData != null) {

                // This local URL hides the field of the same name.
                String URL = "http://" + deviceData.getIp() + port + "/api/0000/auc";

                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), Request.Method.POST, URL, payload, new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Every callback checks isAttach first, because the reply can arrive after
                        // the sheet has closed. On error, the command is re-sent through the
                        // cloud, the progress dialog is hidden and all pending handler posts are
                        // dropped.
                        if (isAttach) {

                            publishIot(macId, params, capabilities);
                            stoptask = false;
                            cancelLoad();

                            if (handler != null) {
                                // Removing everything pending also cancels any
                                // resumeUserInteraction scheduled by a click handler.
                                handler.removeCallbacksAndMessages(null);
                            }

                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        if (isAttach) {

                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            stoptask = false;

                            cancelLoad();

                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // The reply must be JSON with a boolean "success". If it is
                                    // true, interaction resumes at once; if it is false,
                                    // resumption is rescheduled for 10 s later; if the key is
                                    // missing, the exception is caught and nothing is rescheduled.
                                    if (jsonObject.getBoolean("success")) {

                                        if (isAttach) {
                                            Log.i(TAG, "onResponse: success");
                                            resumeUserInteraction();
                                        }

                                    } else {
                                        handler.postDelayed(() -> resumeUserInteraction(), 10000);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                            }


                        }

                    }
                });

            } else {
                // With no stored IP/port row for this MAC id, nothing is sent and the user sees a
                // toast.
                requireActivity().runOnUiThread(() -> {
                    if (isAttach) {
                        Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
                    }
                });

            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }

    /**
     * Publishes a device-shadow update whose desired state carries the control command, for
     * example {"state":{"desired":{"control":{"id1":{"function":"level","value":"40"}}}}}, as
     * UTF-8 bytes at QoS 0 to the update topic for sub_id. Failures are only logged.
     */
    private void publishIot(String endpoint, String params, String capabilities) {

        Log.d("iotstatus", "can publish");
        // Starts as an empty array. If building the JSON fails, this empty payload is what gets
        // published.
        byte[] encodeValue = new byte[0];


        try {


            try {


                JSONObject jsonObject1 = new JSONObject();
                JSONObject value = new JSONObject();
                JSONObject value1 = new JSONObject();
                JSONObject value2 = new JSONObject();
                JSONObject value3 = new JSONObject();

                try {

                    Log.i("usersub", "usersub is" + sub_id);

                    value1.put(endpoint, value2);
                    value2.put("function", capabilities);
                    value2.put("value", params);


                    value.put("control", value1);

                    value3.put("desired", value);

                    jsonObject1.put("state", value3);

                    Log.d("testing", "publishiot: " + jsonObject1);

                    encodeValue = jsonObject1.toString().getBytes(StandardCharsets.UTF_8);

                    Log.i(TAG, "publishIot: " + jsonObject1);
                    Log.d("testing", "publishiot: " + Arrays.toString(encodeValue));


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // When the shared AWS IoT MQTT manager has not been created, the command is only
                // logged and dropped.
                if (ReadGlobalVariable.getInstance().getMqttManager() != null) {
                    ReadGlobalVariable.getInstance().getMqttManager().publishData(encodeValue, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);

                } else {
                    Log.i(TAG, "publishIot: aws mqtt manager is null----could not publish  ");
                }
            } catch (Exception e) {
                Log.e("Iot status", "Publish error: ", e);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Balances the registration done in onResume. The field is not cleared, but the next onResume
     * replaces it before registering again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }

    }


    /**
     * Volley error callback for requests that use this fragment as listener. It clears the busy
     * flag, hides the progress dialog and, only while attached, shows a toast.
     */
    @Override
    public void onError(VolleyError error) {

        stoptask = false;

        cancelLoad();

        if (isAttach) {
            Toast.makeText(requireContext(), "Error Response", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Hides the progress dialog and parses a "success" flag. Nothing else happens on success, and
     * a missing flag is caught as a JSONException.
     */
    @Override
    public void onResponse(String response) {
        Log.i(TAG, "onResponse: " + response);
        stoptask = false;

        cancelLoad();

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

    /**
     * The progress and touch-start callbacks do nothing, so a drag produces exactly one command,
     * sent when the finger is lifted.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Handles release of three seek bars. bright_slider sets brightness (or a range bound),
     * seekbar_progress sets white tuning, and WT_slider sets the level the same way as
     * bright_slider but publishes it as a plain level.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (seekBar.getId() == R.id.bright_slider) {

            // Sense-range recording. The release value goes into whichever bound text is selected
            // and the pending entry becomes "level" with "min and max". For example, tap MIN and
            // drag to 30, then tap MAX and drag to 80, giving "30 and 80"; a maximum of 100 is
            // stored as 99, giving "30 and 99".
            if (mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: sense range");


                // A release at 0 records nothing, so a bound can never be set to 0.
                if (value_selected == 0 && textView_min.isSelected()) {
                    if (seekBar.getProgress() > 0) {
                        range_selected_min = true;
                        isRange = true;
                        String level = Integer.toString(seekBar.getProgress());

                        SpannableString spannableString = new SpannableString(level);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textView_min.setText(level);
                        textView_min.setSelected(true);
                        if (textView_max.isSelected()) {
                            textView_max.setSelected(false);
                        }
                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }

                } else if (value_selected_set == 1 && textView_max.isSelected()) {
                    if (seekBar.getProgress() > 0) {
                        range_selected_max = true;
                        isRange = true;
                        String level = Integer.toString(seekBar.getProgress());

                        SpannableString spannableString = new SpannableString(level);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView_max.setText(level);
                        textView_max.setSelected(true);
                        if (textView_min.isSelected()) {
                            textView_min.setSelected(false);
                        }
                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }

                } else {
                    // With neither bound selected, only the first release that finds lamp_on
                    // unselected fills the minimum. It also selects the minimum text, so later
                    // releases go to that branch.
                    if (seekBar.getProgress() > 0) {
                        if (!lamp_on.isSelected()) {
                            range_selected_default = true;
                            isRange = true;
                            String level = Integer.toString(seekBar.getProgress());
                            SpannableString spannableString = new SpannableString(level);
                            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            lamp_on.setSelected(true);
                            textView_min.setText(level);
                            if (!textView_min.isSelected()) {
                                textView_min.setSelected(true);
                            }
                        }

                    }

                }

                // The strings are read back from the texts, so until a bound is set its
                // placeholder text is copied into the entry as it is.
                min = textView_min.getText().toString();

                if (textView_max.getText().toString().equalsIgnoreCase("100")) {

                    max = "99";
                } else {
                    max = textView_max.getText().toString();
                }

                String minmax = min + " and " + max;
                Log.i(TAG, "onStopTrackingTouch: " + minmax);

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", minmax));


            } else {
                // Outside sense-range, any release above 0 also marks the lamp as on; a release at
                // 0 leaves the buttons unchanged.
                if (seekBar.getProgress() > 0) {
                    if (!lamp_on.isSelected()) {
                        lamp_on.setSelected(true);
                    }
                }

                // Scene modes only record the level, and exactly 100 is stored as 99.
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    Log.i(TAG, "onStopTrackingTouch: scene add");
                    re_appliance.clear();
                    Log.i(TAG, "onStopTrackingTouch: progress value" + seekBar.getProgress());
                    if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                        level_value = "99";
                    } else {
                        level_value = Integer.toString(seekBar.getProgress());
                    }

                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

                } else {

                    if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")) {
                        stopUserInteraction();
                        handler.postDelayed(this::resumeUserInteraction, 10000);
                    }


                    new Thread(() -> {

                        if (!sharedPref.getBoolean("mqtt_connected", false)) {

                            if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "onStopTrackingTouch: going through cloud");
                                // The cloud route sends the raw progress as a level, so 100 goes
                                // out as 100 here, unlike in the circular slider's handler.
                                level_value = Integer.toString(seekBar.getProgress());
                                publishIot(mParam1.getId(), level_value, "level");
                            } else {

                                try {

                                    if (isAttach) {
                                        requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        } else {
                            Log.i(TAG, "onStopTrackingTouch: going through local");
                            level_value = Integer.toString(seekBar.getProgress());

                            Log.i(TAG, "onStopTrackingTouch: seekbar " + seekBar.getProgress());

                            // The local route sends colour, not level. The wheel colour is scaled
                            // by progress/100 with a floor of 0.10. For example, colour
                            // (200,100,50) at 50% gives x=0.5 and [100, 50, 25, 0]; at 5%, x is
                            // raised to 0.10, giving [20, 10, 5, 0].
                            double x = (double) seekBar.getProgress() / 100;

                            if (x < 0.10) {
                                x = 0.10;
                            }
                            Log.i(TAG, "onStopTrackingTouch: x " + x);


                            int rgb1 = colorWheel.getRgb();

                            Log.i(TAG, "onStopTrackingTouch: rgb " + rgb1);

                            int red1 = Color.red(rgb1);
                            int blue1 = Color.blue(rgb1);
                            int green1 = Color.green(rgb1);


                            Log.i(TAG, "onStopTrackingTouch: red old " + red1 + " , " + green1 + " , " + blue1);
                            ArrayList<Integer> final_list_rgb = new ArrayList<>();
                            // The int cast truncates, so 255 × 0.33 gives 84, not 84.15.
                            red1 = (int) (red1 * x);

                            green1 = (int) (green1 * x);

                            blue1 = (int) (blue1 * x);
                            Log.i(TAG, "onStopTrackingTouch: rgb new " + red1 + " , " + green1 + " , " + blue1);


                            final_list_rgb.add(red1);
                            final_list_rgb.add(green1);
                            final_list_rgb.add(blue1);
                            final_list_rgb.add(0);
                            // String.valueOf on the list gives "[100, 50, 25, 0]", with
                            // comma-space separators, and this is sent as the string value of an
                            // "rgbw" function.
                            publishMqtt(mParam1.getId(), String.valueOf(final_list_rgb), "rgbw");
                            Log.i(TAG, "onStopTrackingTouch: " + final_list_rgb);

                        }
                    }).start();

                }

            }

        }
        else if (seekBar.getId() == R.id.seekbar_progress) {

            // White tuning is sent as a four-element list with the bar value last. For example, 45
            // becomes "[0, 0, 0, 45]", the same layout the receiver reads back at index 3.
            int value = seekBar.getProgress();
            ArrayList<Integer> integer = new ArrayList<>();
            integer.add(0);
            integer.add(0);
            integer.add(0);
            integer.add(value);

            // In scene modes only the pending entry changes and isWT is set. Unlike the level
            // paths, no manufacturer-specific pause applies here.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {

                Log.i(TAG, "onStopTrackingTouch: scene add whit_tune bar");
                re_appliance.clear();
                isWT = true;
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "white_tuning", String.valueOf(integer)));

            } else {


                new Thread(() -> {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {

                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(mParam1.getId(), String.valueOf(integer), "white_tuning");
                        } else {

                            try {

                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        publishMqtt(mParam1.getId(), String.valueOf(integer), "white_tuning");
                        Log.i(TAG, "onStopTrackingTouch: going through local");
                    }
                }).start();
            }
        } else if (seekBar.getId() == R.id.WT_slider) {
            // Same range-recording logic as bright_slider, applied to this slider's progress.
            if (mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: sense range");


                if (value_selected == 0 && textView_min.isSelected()) {
                    if (seekBar.getProgress() > 0) {
                        range_selected_min = true;
                        isRange = true;
                        String level = Integer.toString(seekBar.getProgress());

                        SpannableString spannableString = new SpannableString(level);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textView_min.setText(level);
                        textView_min.setSelected(true);
                        if (textView_max.isSelected()) {
                            textView_max.setSelected(false);
                        }
                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }

                } else if (value_selected_set == 1 && textView_max.isSelected()) {
                    if (seekBar.getProgress() > 0) {
                        range_selected_max = true;
                        isRange = true;
                        String level = Integer.toString(seekBar.getProgress());

                        SpannableString spannableString = new SpannableString(level);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView_max.setText(level);
                        textView_max.setSelected(true);
                        if (textView_min.isSelected()) {
                            textView_min.setSelected(false);
                        }
                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }

                } else {
                    if (seekBar.getProgress() > 0) {
                        if (!lamp_on.isSelected()) {
                            range_selected_default = true;
                            isRange = true;
                            String level = Integer.toString(seekBar.getProgress());
                            SpannableString spannableString = new SpannableString(level);
                            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            lamp_on.setSelected(true);
                            textView_min.setText(level);
                            if (!textView_min.isSelected()) {
                                textView_min.setSelected(true);
                            }
                        }

                    }

                }

                min = textView_min.getText().toString();

                if (textView_max.getText().toString().equalsIgnoreCase("100")) {

                    max = "99";
                } else {
                    max = textView_max.getText().toString();
                }

                String minmax = min + " and " + max;
                Log.i(TAG, "onStopTrackingTouch: " + minmax);

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", minmax));


            } else {
                // Outside recording modes, this slider always publishes a plain level. The local
                // route sends the raw progress over MQTT rather than a scaled colour.
                if (seekBar.getProgress() > 0) {
                    if (!lamp_on.isSelected()) {
                        lamp_on.setSelected(true);
                    }
                }

                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    Log.i(TAG, "onStopTrackingTouch: scene add");
                    re_appliance.clear();
                    Log.i(TAG, "onStopTrackingTouch: progress value" + seekBar.getProgress());
                    if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                        level_value = "99";
                    } else {
                        level_value = Integer.toString(seekBar.getProgress());
                    }

                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

                } else {

                    if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")) {
                        stopUserInteraction();
                        handler.postDelayed(this::resumeUserInteraction, 10000);
                    }


                    new Thread(() -> {

                        if (!sharedPref.getBoolean("mqtt_connected", false)) {

                            if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "onStopTrackingTouch: going through cloud");
                                level_value = Integer.toString(seekBar.getProgress());
                                publishIot(mParam1.getId(), level_value, "level");
                            } else {

                                try {

                                    if (isAttach) {
                                        requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        } else {
                            Log.i(TAG, "onStopTrackingTouch: going through local");
                            level_value = Integer.toString(seekBar.getProgress());
                            publishMqtt(mParam1.getId(), level_value, "level");
                        }
                    }).start();

                }
            }

        }
    }

    /**
     * Acts only when the finger leaves the colour wheel. It then sends or records the selected
     * colour at full strength with white 0; for example, (255,0,128) becomes "[255, 0, 128, 0]".
     * The brightness factor temp is only logged.
     */
    @Override
    public boolean onTouch(View view, MotionEvent outerEle) {
        Log.i(TAG, "onTouch: imageview touch listner");
        if (outerEle.getAction() == MotionEvent.ACTION_UP) {

            int rgb1 = colorWheel.getRgb();
            int red = Color.red(rgb1);
            int blue = Color.blue(rgb1);
            int green = Color.green(rgb1);

            double temp = ((double) brightness_slider.getProgress() / 100);
            Log.i(TAG, "onTouch: final val " + temp);

            Log.i(TAG, "onTouch: color  RGB : " + (int) (temp * red) + "," + (int) (temp * green) + "," + (int) (temp * blue));
            ArrayList<Integer> integer = new ArrayList<>();
            integer.add(red);
            integer.add(green);
            integer.add(blue);
            integer.add(0);

            // In scene modes the colour replaces the pending entry and isRGBW is set; nothing is
            // published.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {

                Log.i(TAG, "onStopTrackingTouch: scene add");
                isRGBW = true;
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "rgbw", String.valueOf(integer)));

            } else {

                // Same routing as the other controls: local MQTT first, then the cloud when logged
                // in with iotconnection set, otherwise a toast.
                new Thread(() -> {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {

                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(mParam1.getId(), String.valueOf(integer), "rgbw");
                        } else {

                            try {

                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going throuh local");
                        publishMqtt(mParam1.getId(), String.valueOf(integer), "rgbw");
                    }
                }).start();

            }
        }
        // Returning false leaves the event unconsumed, so the colour wheel's own touch handling
        // still moves its selector.
        return false;
    }


    /**
     * Puts the dial into its off look: pointer colours reset and all eight segments returned to
     * grey or plain diagonal drawables. It is called whenever power "0" is applied.
     */
    private void setViewBg() {
        circularSlider.setPointerColor(requireContext().getColor(R.color.tran_glass_effect));
        circularSlider.setPointerHaloColor(requireContext().getColor(R.color.white));
        bottom.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        bottom_left.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal, null));
        left.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        top_left.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));
        top.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        top_right.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal, null));
        right.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        bottom_right.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));
    }

    //circular seekbar progress
    @Override
    public void onProgressChanged(CircularSlider seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, without checking fromUser. It rewrites the label as
        // "N%\nBrightness" and lights segments in order at thresholds >0, 12, 24, 36, 50, 60, 74
        // and 84. For example, 55 lights bottom, bottom_left, left, top_left and top and leaves
        // the other three grey.
        circularSlider.setPointerHaloColor(requireContext().getColor(R.color.white));
        circularSlider.setPointerColor(requireContext().getColor(R.color.blue));
        String s1 = progress + "%";

        Typeface typeface = ResourcesCompat.getFont(requireContext(), R.font.roboto_bold);
        Typeface typeface1 = Typeface.create(typeface, Typeface.BOLD);
        SpannableString spannableString = new SpannableString(s1);
        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        lamp_progress.setTypeface(typeface1);
        lamp_progress.setText(TextUtils.concat(spannableString, "\nBrightness"));
        // Each segment is set explicitly both ways, so lowering the progress greys again the
        // segments above the new value.
        if (progress > 0) {
            bottom.setBackgroundColor(requireContext().getColor(R.color.blue));


        } else {

            bottom.setBackgroundColor(requireContext().getColor(R.color.dim_gray));

        }
        if (progress >= 12) {
            bottom_left.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal, null));

        } else {
            bottom_left.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal, null));
        }
        if (progress >= 24) {
            left.setBackgroundColor(requireContext().getColor(R.color.blue));

        } else {
            left.setBackgroundColor(requireContext().getColor(R.color.dim_gray));

        }
        if (progress >= 36) {
            top_left.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));


        } else {

            top_left.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));

        }
        if (progress >= 50) {
            top.setBackgroundColor(requireContext().getColor(R.color.blue));


        } else {
            top.setBackgroundColor(requireContext().getColor(R.color.dim_gray));

        }
        if (progress >= 60) {
            top_right.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal, null));

        } else {
            top_right.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal, null));
        }
        if (progress >= 74) {
            right.setBackgroundColor(requireContext().getColor(R.color.blue));


        } else {
            right.setBackgroundColor(requireContext().getColor(R.color.dim_gray));


        }
        if (progress >= 84) {
            bottom_right.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));

        } else {
            bottom_right.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal, null));

        }
        Log.i(TAG, "onProgressChanged: " + progress);

    }

    @Override
    public void onStartTrackingTouch(CircularSlider seekBar) {

    }

    /**
     * Handles release of the circular slider. Sense-range mode records a bound exactly as the
     * seek-bar handler does. Otherwise, scene modes record a level and other modes publish it, and
     * every route sends exactly 100 as 99.
     */
    @Override
    public void onStopTrackingTouch(CircularSlider seekBar) {

        // The bound-selection rules match those in the seek-bar handler: the selected text
        // receives the value, a 0 release records nothing, and with nothing selected the first
        // release fills the minimum.
        if (mParam2.equalsIgnoreCase("sense range")) {
            Log.i(TAG, "onStopTrackingTouch: sense range");


            if (value_selected == 0 && textView_min.isSelected()) {
                if (seekBar.getProgress() > 0) {
                    range_selected_min = true;
                    isRange = true;
                    String level = Integer.toString(seekBar.getProgress());

                    SpannableString spannableString = new SpannableString(level);
                    spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView_min.setText(level);
                    textView_min.setSelected(true);
                    if (textView_max.isSelected()) {
                        textView_max.setSelected(false);
                    }
                    if (!lamp_on.isSelected()) {
                        lamp_on.setSelected(true);
                    }
                }

            } else if (value_selected_set == 1 && textView_max.isSelected()) {
                if (seekBar.getProgress() > 0) {
                    range_selected_max = true;
                    isRange = true;
                    String level = Integer.toString(seekBar.getProgress());

                    SpannableString spannableString = new SpannableString(level);
                    spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    textView_max.setText(level);
                    textView_max.setSelected(true);
                    if (textView_min.isSelected()) {
                        textView_min.setSelected(false);
                    }
                    if (!lamp_on.isSelected()) {
                        lamp_on.setSelected(true);
                    }
                }

            } else {
                if (seekBar.getProgress() > 0) {
                    if (!lamp_on.isSelected()) {
                        range_selected_default = true;
                        isRange = true;
                        String level = Integer.toString(seekBar.getProgress());
                        SpannableString spannableString = new SpannableString(level);
                        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        lamp_on.setSelected(true);
                        textView_min.setText(level);
                        if (!textView_min.isSelected()) {
                            textView_min.setSelected(true);
                        }
                    }

                }

            }

            min = textView_min.getText().toString();

            if (textView_max.getText().toString().equalsIgnoreCase("100")) {

                max = "99";
            } else {
                max = textView_max.getText().toString();
            }


            String minmax = min + " and " + max;
            Log.i(TAG, "onStopTrackingTouch: " + minmax);

            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", minmax));


        } else {

            // Any release above 0 marks the lamp as on before the level is recorded or sent.
            if (seekBar.getProgress() > 0) {
                if (!lamp_on.isSelected()) {
                    lamp_on.setSelected(true);
                }
            }

            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                re_appliance.clear();
                Log.i(TAG, "onStopTrackingTouch: progress value" + seekBar.getProgress());
                if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                    level_value = "99";
                } else {
                    level_value = Integer.toString(seekBar.getProgress());
                }

                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

            } else {

                // For the special manufacturer, interaction is paused and resumed by the
                // main-thread handler 10 s later, unless onDetach or a Volley callback clears the
                // handler first.
                if (mParam1.getManufacturer().equalsIgnoreCase("fibaro")) {
                    stopUserInteraction();
                    handler.postDelayed(this::resumeUserInteraction, 10000);
                }

                new Thread(() -> {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {


                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            // Both the cloud and the local routes apply the same 100-to-99 mapping
                            // before publishing.
                            if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                                level_value = "99";
                            } else {
                                level_value = Integer.toString(seekBar.getProgress());
                            }
                            publishIot(mParam1.getId(), level_value, "level");
                        } else {

                            try {

                                if (isAttach) {
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Log.i(TAG, "onStopTrackingTouch: going throuh local");
                        if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                            level_value = "99";
                        } else {
                            level_value = Integer.toString(seekBar.getProgress());
                        }
                        publishMqtt(mParam1.getId(), level_value, "level");
                    }
                }).start();

            }
        }

    }


    /**
     * Shows the shared progress dialog with a fixed text; cancelLoad hides it again.
     */
    public void showLoad() {

        progressDialog.showProgress(requireContext(), "processing..");
    }

    public void cancelLoad() {

        progressDialog.hideProgress();
    }

    /**
     * Builds a custom orange toast with yellow "Device is busy" text and shows it at the top of
     * the screen.
     */
    public void showToast() {
        LinearLayout linearLayout = new LinearLayout(requireContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(requireContext());

        tv.setTextColor(Color.YELLOW);
        tv.setTextSize(20);
        tv.setPadding(10, 10, 10, 10);
        tv.setText("Device is busy");
        linearLayout.addView(tv);
        linearLayout.setBackgroundResource(R.drawable.roundcorner);
        linearLayout.setBackgroundColor(requireContext().getResources().getColor(R.color.orange, null));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        Toast toast = new Toast(requireContext());
        toast.setView(linearLayout);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();


    }

    /**
     * Clears isAttach before anything else can run and drops all pending handler posts, so no
     * delayed resumeUserInteraction runs against a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }


    }

    /**
     * Publishes the given JSON as the shadow's desired state, giving {"state":{"desired":
     * errorJson}}. It reads the MQTT manager from HomeActivity's static field rather than
     * ReadGlobalVariable; if that field is null, the exception is caught and logged.
     */
    private void publishErrorIot(JSONObject errorJson) {

        Log.d("iotstatus", "can publish");
        byte[] encodeValue = new byte[0];


        try {


            try {


                JSONObject jsonObject1 = new JSONObject();
                JSONObject value = new JSONObject();
                JSONObject value1 = new JSONObject();

                try {

                    Log.i("usersub", "usersub is" + sub_id);

                    Log.i(TAG, "publishErrorIot: " + errorJson.toString());


                    value.put("desired", errorJson);


                    jsonObject1.put("state", value);

                    Log.d("testing", "publishiot: " + jsonObject1);

                    // Encoding by charset name can throw UnsupportedEncodingException; the outer
                    // catch handles it.
                    encodeValue = jsonObject1.toString().getBytes("utf-8");

                    Log.d("testing", "publishiot: " + (encodeValue));


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                HomeActivity.mqttManager.publishData(encodeValue, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);


            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Cast Boolean to boolean
    static boolean getPrimitive(Boolean value) {
        // Converts through the string form: Boolean.TRUE gives "true", which gives true, while
        // null gives "null", which gives false. A null wrapper therefore counts as false.
        return Boolean.parseBoolean(value + "");
    }

    /**
     * Blocking check for real internet access. It needs an active network and then a fixed URL
     * that must answer HTTP 204 with an empty body within a 1500 ms connect timeout. On Android
     * this must run off the main thread.
     */
    public static boolean isDataAvailable(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                HttpURLConnection connection = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                connection.setRequestProperty("User-Agent", "Test");
                connection.setRequestProperty("Connection", "close");
                connection.setConnectTimeout(1500);
                connection.connect();
                // A captive portal or proxy that returns 200 or a body makes this false even
                // though a network exists.
                return (connection.getResponseCode() == 204 && connection.getContentLength() == 0);
            } catch (IOException e) {
                Log.e("LOG_TAG", "Error checking internet connection", e);
            }

        } else {
            Log.d("LOG_TAG", "No network available!");

        }
        return false;
    }

    /**
     * Only checks that some active network exists, not that it reaches the internet.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Refreshes deviceData from the database as a side effect. The device counts as connected only
     * when its row exists and isConnected() equals 1.
     */
    private boolean get_ConnectedStatus(String mac_id) {
        deviceData = mDb.getIP_Port(mac_id);
        return deviceData != null && deviceData.isConnected() == 1;
    }


    /**
     * Tints the status dot green when the device is locally connected, orange when it is not but
     * network_is is set, and red otherwise.
     */
    private void check_connection() {

        if (get_ConnectedStatus(mParam1.getMac_id())) {
            requireActivity().runOnUiThread(() -> connect_status.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), android.R.color.holo_green_light)));
        } else {
            if (network_is) {
                requireActivity().runOnUiThread(() -> connect_status.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), android.R.color.holo_orange_light)));
            } else {
                requireActivity().runOnUiThread(() -> connect_status.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), android.R.color.holo_red_light)));

            }
        }

    }

    /**
     * Both interaction helpers do nothing once detached, so delayed calls after detach are
     * harmless.
     */
    private void stopUserInteraction() {

        Log.i(TAG, "stopUserInteraction: ");
        if (isAttach) {
            progressBar.setEnabled(false);

        }
    }

    private void resumeUserInteraction() {
        Log.i(TAG, "resumeUserInteraction: ");
        if (isAttach) {
            progressBar.setEnabled(true);
        }
    }

    /**
     * Merges the shared power and level fields into the per-device state file, whose shape is
     * {"endpoints":{"<endpointId>":{"power":"1","level":"40"}}}. If the state folder is missing,
     * only a log line is written.
     */
    private void writeToStateJson() {

        File file_ = readWrite.getMacFile(requireContext(), mParam1.getMac_id(), "stateJson");

        if (readWrite.isFolderPresent(requireContext(), "stateJson")) {

            Log.i(TAG, "startWrite: file" + file_);
            // When the file exists and is non-empty, this endpoint's entry is updated or created.
            // A file whose endpoints object is empty is left untouched, because of the length
            // check.
            if (readWrite.isMacFileExists(requireContext(), mParam1.getMac_id(), "stateJson")) {
                System.out.println("file  exists inside stateJson");

                String macJson = readWrite.readMacJson(requireContext(), mParam1.getMac_id() + ".json", "stateJson");
                Log.i(TAG, "onReceive: local state json" + macJson);
                if (macJson != null) {
                    if (macJson.length() > 0) {
                        try {

                            Log.i(TAG, "setState: local" + macJson);

                            Log.i(TAG, "setState: mac file present");
                            JSONObject jsonObject = new JSONObject(macJson);
                            JSONObject endpoint_obj = jsonObject.getJSONObject("endpoints");
                            String endpoint_name = mParam1.getId();


                            if (endpoint_obj.length() > 0) {
                                if (endpoint_obj.has(endpoint_name)) {
                                    JSONObject fan_obj = endpoint_obj.getJSONObject(endpoint_name);


                                    //writing to json.
                                    if (power != null) {
                                        // Each field present triggers its own write, so with both
                                        // power and level set the file is written twice, the
                                        // second time with both values.
                                        fan_obj.put("power", power);
                                        endpoint_obj.put(endpoint_name, fan_obj);
                                        Log.i(TAG, "onReceive: does not have power");
                                        readWrite.writeJsonFile(file_, jsonObject.toString());

                                    }
                                    if (brightness != null) {
                                        fan_obj.put("level", brightness);
                                        endpoint_obj.put(endpoint_name, fan_obj);
                                        Log.i(TAG, "onReceive: " + jsonObject.toString());
                                        readWrite.writeJsonFile(file_, jsonObject.toString());
                                    }


                                } else {

                                    // A new entry for this endpoint. org.json's put with a null
                                    // value removes the key, so a null power simply leaves "power"
                                    // out.
                                    JSONObject fan_obj = new JSONObject();
                                    endpoint_obj.put(endpoint_name, fan_obj);
                                    fan_obj.put("power", power);
                                    if (brightness != null) {
                                        fan_obj.put("level", brightness);
                                    }
                                    readWrite.writeJsonFile(file_, jsonObject.toString());
                                    Log.i(TAG, "onReceive:write to state json " + jsonObject.toString());


                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }

            } else {
                // No file yet for this MAC id: a fresh document holding only this endpoint is
                // created.
                try {
                    Log.i(TAG, "onReceive: stateJson mac file doesnot exist");
                    JSONObject jsonObject = new JSONObject();
                    JSONObject endpoints = new JSONObject();
                    JSONObject fan_obj = new JSONObject();
                    jsonObject.put("endpoints", endpoints);
                    endpoints.put(mParam1.getId(), fan_obj);
                    fan_obj.put("power", power);

                    if (brightness != null) {

                        fan_obj.put("level", brightness);

                    }

                    readWrite.writeJsonFile(file_, jsonObject.toString());
                    Log.i(TAG, "onReceive:write to state json " + jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        } else {
            System.out.println("stateJson folder not exists");
            Log.e(TAG, "startWrite: stateJson folder not exists");

        }
    }

    /**
     * Reads the per-device state file back and sets the power buttons from it. Level values are
     * parsed only for logging and do not move the slider.
     */
    private void executeTask() {

        String macJson = readWrite.readMacJson(requireContext(), mParam1.getMac_id() + ".json", "stateJson");
        if (macJson != null) {
            if (macJson.length() > 0) {

                try {
                    Log.i(TAG, "setState: mac file present");
                    JSONObject jsonObject = new JSONObject(macJson);
                    JSONObject endpoint_obj = jsonObject.getJSONObject("endpoints");
                    String endpoint_name = mParam1.getId();


                    if (endpoint_obj.length() > 0) {
                        if (endpoint_obj.has(endpoint_name)) {

                            JSONObject fan_obj = endpoint_obj.getJSONObject(endpoint_name);

                            // When both keys are present, any power other than "1" is shown as
                            // off. When only power is present, a value other than "1" or "0"
                            // changes nothing.
                            if (fan_obj.has("power") && fan_obj.has("level")) {
                                String p = fan_obj.getString("power");
                                String brightness = fan_obj.getString("level");


                                if (p.equalsIgnoreCase("1")) {
                                    Log.i(TAG, "setState: power is 1");

                                    requireActivity().runOnUiThread(() -> {


                                        if (lamp_off.isSelected()) {
                                            lamp_off.setSelected(false);
                                            lamp_on.setSelected(true);
                                            Log.i(TAG, "onReceive: " + Integer.parseInt(brightness));
                                        } else {
                                            lamp_on.setSelected(true);
                                            Log.i(TAG, "onReceive: " + Integer.parseInt(brightness));
                                        }

                                    });


                                } else {
                                    Log.i(TAG, "setState: power is 0");

                                    requireActivity().runOnUiThread(() -> {

                                        if (lamp_on.isSelected()) {
                                            lamp_on.setSelected(false);
                                            lamp_off.setSelected(true);
                                        } else {
                                            lamp_off.setSelected(true);
                                        }

                                    });


                                }

                            } else {
                                if (fan_obj.has("power")) {
                                    String p = fan_obj.getString("power");

                                    if (p.equalsIgnoreCase("1")) {

                                        requireActivity().runOnUiThread(() -> {
                                            if (lamp_off.isSelected()) {
                                                lamp_off.setSelected(false);
                                                lamp_on.setSelected(true);
                                            } else {
                                                lamp_on.setSelected(true);
                                            }
                                        });


                                    } else {
                                        if (p.equalsIgnoreCase("0")) {

                                            requireActivity().runOnUiThread(() -> {
                                                if (lamp_on.isSelected()) {
                                                    lamp_on.setSelected(false);
                                                    lamp_off.setSelected(true);
                                                } else {
                                                    lamp_off.setSelected(true);
                                                }
                                            });

                                        }

                                    }

                                }


                                // A stored level on its own also marks the lamp as on.
                                if (fan_obj.has("level")) {
                                    String brightness = fan_obj.getString("level");

                                    Log.i(TAG, "Brighntness...: " + brightness);


                                    requireActivity().runOnUiThread(() -> {


                                        if (lamp_off.isSelected()) {
                                            lamp_off.setSelected(false);
                                            lamp_on.setSelected(true);
                                            Log.i(TAG, "onReceive: " + Integer.parseInt(brightness));
                                        } else {
                                            lamp_on.setSelected(true);
                                            Log.i(TAG, "onReceive: " + Integer.parseInt(brightness));
                                        }

                                    });


                                }
                            }


                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the string as UTF-8 into a fixed-name file in the app's files directory, encrypted
     * with AES-256 GCM under a master key kept in the Android Keystore. Key or builder failures
     * are printed and leave nothing written.
     */
    public void writeEncryptFile(String content) {
        EncryptedFile encryptedFile = null;
        KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
        String mainKeyAlias = null;
        try {
            // getOrCreate returns the alias of the existing master key, or creates one on first
            // use, so writes and reads share the same key.
            mainKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);

            Log.d(TAG, "writeEncryptFile: " + mainKeyAlias);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        if (mainKeyAlias != null) {
            try {
                encryptedFile = new EncryptedFile.Builder(new File(requireContext().getFilesDir().getAbsolutePath(), "my_sensitive_data1.txt"),
                        requireContext(),
                        mainKeyAlias,
                        EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();

            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }

        //write data to file
        byte encryptedData[] = content.getBytes(StandardCharsets.UTF_8);
        // EncryptedFile will not open output over an existing file, so when the file is already
        // there the IOException is caught and printed and the old content stays.
        if (encryptedFile != null) {

            try {
                OutputStream outputStream = encryptedFile.openFileOutput();
                outputStream.write(encryptedData);
                outputStream.flush();
                outputStream.close();

            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decrypts the same fixed-name file and returns all of its bytes. It returns null if the key
     * alias or builder fails, or if the file cannot be opened or read.
     */
    public byte[] readEncryptData() {

        EncryptedFile encryptedFile = null;
        KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
        String mainKeyAlias = null;
        try {
            mainKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        Context context = requireContext();
        if (mainKeyAlias != null) {
            try {
                encryptedFile = new EncryptedFile.Builder(new File(context.getFilesDir().getAbsolutePath(), "my_sensitive_data1.txt"),
                        context,
                        mainKeyAlias,
                        EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();

            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        byte eData[] = null;
        if (encryptedFile != null) {

            // The try-with-resources closes the input stream on every path, and the loop copies
            // one byte at a time until read returns -1 at end of file.
            try (InputStream inputStream = encryptedFile.openFileInput()) {
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                int nextByte = inputStream.read();
                while (nextByte != -1) {
                    byteArrayOutputStream.write(nextByte);
                    nextByte = inputStream.read();
                }

                eData = byteArrayOutputStream.toByteArray();
                return eData;


            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
