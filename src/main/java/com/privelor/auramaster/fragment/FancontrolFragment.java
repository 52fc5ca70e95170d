/*
 * Shows a bottom sheet for one fan endpoint, with on and off buttons and a speed slider, and
 * either drives the fan or records a setting, depending on the mode string in the second argument.
 * In "control" mode, presses and slider releases are published at once: over the local MQTT
 * service when the "mqtt_connected" preference is set, otherwise to the cloud device shadow when
 * the user is logged in and IoT-connected. In the scene and "sense range" modes, the choice is
 * kept as one Endpoints entry and handed to the host activity's listener on confirm. A broadcast
 * receiver, registered from onResume to onPause, keeps the controls in step with reported device
 * state.
 */
package com.privelor.auramaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.Interface.onSomeEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.service.MqttLocalService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and seek bar listener. Its own Volley callbacks only log or do nothing;
 * executeMethod passes a separate anonymous listener instead.
 */
public class FancontrolFragment extends BottomSheetDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VolleyResponseListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key for the mode string, compared case-insensitively against "control", "scene
     * addition", "scene add" and "sense range".
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Function names written into every command payload and stored scene entry: "power" carries
     * "1" or "0", and "level" carries the slider value.
     */
    private static final String TYPE_POWER = "power";
    private static final String TYPE_LEVEL = "level";
    /**
     * Bundle key for an int that is only passed back to the listeners; the two-argument
     * newInstance leaves it unset, so getInt yields 0.
     */
    private static final String ARG_PARAM3 = "param3";
    /**
     * Set in onCreateView only for the "scene addition" and "sense range" modes, by casting the
     * host context; it stays null in other modes.
     */
    onSomeEventListener someEventListener;
    /**
     * Set only in "scene add" mode and used by the scene_edit button.
     */
    OnConfirmListener confirmListener;
    private static final String TAG = "FancontrolFragment";
    private Endpoints mParam1;
    private String mParam2;
    /**
     * Tracks onAttach/onDetach so that callbacks arriving after the fragment has left its activity
     * skip requireContext() and toasts.
     */
    private boolean isAttach;
    private int mParam3;
    private SendToControllerApi sendToControllerApi;

    /**
     * Filled by the background thread started in onCreate, so it stays null until that lookup
     * completes or when the database has no row for the MAC.
     */
    private DeviceData deviceData;
    private String speed;
    /**
     * power and speed are shared by setStateUpdate and the broadcast receiver, and the UI lambdas
     * read these fields when they run. sub_id is the thing name used in the shadow topic, and it
     * is null when the "sub" preference is missing.
     */
    private String power,sub_id;
    private ProgressBar progressBar;
    private BroadcastReceiver receiver = null;
    /**
     * Assigned on the worker thread from onCreate; setStateUpdate skips restoring state while it
     * is still null.
     */
    private DatabaseHandler mDb;
    /**
     * Holds the appliance id key currently being examined by the receiver loop.
     */
    private String value;
    private String level_value;
    /**
     * Holds the pending scene or range choice. Every add is preceded by clear(), so it holds at
     * most one entry, and the latest button or slider action replaces the earlier one.
     */
    private final ArrayList<Endpoints> re_appliance = new ArrayList<>();

    /**
     * Set by onStopTrackingTouch in sense mode and read by the sense_add checks. They are never
     * cleared while the sheet is open.
     */
    boolean range_selected_min, range_selected_max, range_selected_default;
    private TextView textView_min, textView1, textView_max, option_tv;
    /**
     * Range ends copied from the min/max labels after each slider release in sense mode. A maximum
     * label of "100" is stored as "99".
     */
    private String min, max;
    private int max_val;
    /**
     * value_selected starts at 0 and is set to 0 again by the min tap, so min editing depends on
     * the min label being selected. value_selected_set becomes 1 on the first max tap and stays 1.
     */
    int value_selected, value_selected_set;
    /**
     * Becomes true once any range end has been set from the slider, in min, max or default mode.
     */
    boolean isRange;
    private Button fan_on, fan_off;
    private SeekBar fan_seekbar;
    /**
     * App preferences supplying "sub", "mqtt_connected", "logged_in" and "iotconnection", which
     * decide where commands are sent.
     */
    private SharedPreferences sharedPref;

    /**
     * Android fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel in the Bundle set by newInstance.
     */
    public FancontrolFragment() {
    }

    /**
     * Builds the sheet without the int argument, so it reads back as 0.
     */
    public static FancontrolFragment newInstance(Endpoints mParam1, String mParam2) {
        FancontrolFragment fragment = new FancontrolFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, mParam1);
        args.putString(ARG_PARAM2, mParam2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form but also stores the int that is returned unchanged to the
     * scene and sense listeners.
     */
    public static FancontrolFragment newInstance(Endpoints mParam1, String mParam2, int mParam3) {
        FancontrolFragment fragment = new FancontrolFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, mParam1);
        args.putString(ARG_PARAM2, mParam2);
        args.putInt(ARG_PARAM3, mParam3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: Fan control frag");
        // Applies the bottom sheet theme before the dialog is created, which is why it runs in
        // onCreate and not in onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        // Without arguments, mParam1 stays null and the database thread below dereferences it, so
        // the sheet must be created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
        }
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try{
            // getString returns null when the key is absent; the catch only logs, leaving sub_id
            // null.
            sub_id = sharedPref.getString("sub", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Opens the database and looks up the controller's IP/port by the endpoint's MAC off the
        // main thread. Nothing waits for this thread, so onCreateView may run before mDb and
        // deviceData are set.
        new Thread(() -> {
            String mac = mParam1.getMac_id();
            mDb = AuraApplication.getNewDatabaseHelper();
            mDb.openDataBase();
            Log.i(TAG, "run: " + mac);
            deviceData = mDb.getIP_Port(mac);
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Objects.requireNonNull(getDialog()).setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            CoordinatorLayout bottomSheetInternal = d.findViewById(R.id.bottom_s);

            ConstraintLayout bottomSheet = d.findViewById(R.id.bottom_ux);

            BottomSheetBehavior<ConstraintLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
            // The parent behavior is adjusted only when the R.id.bottom_s container exists in the
            // dialog; the inner sheet still gets its hideable flag either way.
            if (bottomSheetInternal != null) {
                BottomSheetBehavior<View> parentBehavior = BottomSheetBehavior.from((View) bottomSheetInternal.getParent());
                parentBehavior.setPeekHeight(bottomSheet.getHeight());
                behavior.setPeekHeight(bottomSheet.getHeight());
                ((View) bottomSheetInternal.getParent()).requestLayout();
            }
        });

        View view = inflater.inflate(R.layout.fragment_fancontrol, container, false);
        Toolbar mToolbar = view.findViewById(R.id.fann_toolbar);
        TextView common_toolbar_header = mToolbar.findViewById(R.id.common_toolbar_header);
        textView1 = view.findViewById(R.id.slider_text);
        textView1.setVisibility(View.VISIBLE);

        common_toolbar_header.setText(mParam1.getName());
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.VISIBLE);

        // Each scene or sense mode shows its own confirm button and casts the host context to the
        // listener that button will call, failing fast with ClassCastException if the activity
        // does not implement it. In "control" mode, or with a null mode, no confirm button is
        // shown.
        if (mParam2 != null) {
            if (mParam2.equalsIgnoreCase("scene addition")) {
                try {
                    someEventListener = (onSomeEventListener) requireContext();
                } catch (ClassCastException e) {
                    throw new ClassCastException(requireContext().toString() + " must implement onSomeEventListener");
                }
                Button confirm = view.findViewById(R.id.scene_confirm);
                confirm.setVisibility(View.VISIBLE);
                confirm.setOnClickListener(this);
            } else if (mParam2.equalsIgnoreCase("scene add")) {
                try {
                    confirmListener = (OnConfirmListener) requireContext();
                } catch (ClassCastException e) {
                    throw new ClassCastException(requireContext().toString() + " must implement onSomeEventListener");
                }
                Button confirm = view.findViewById(R.id.scene_edit);
                confirm.setVisibility(View.VISIBLE);
                confirm.setOnClickListener(this);
            } else if (mParam2.equalsIgnoreCase("sense range")) {
                try {
                    someEventListener = (onSomeEventListener) requireContext();
                } catch (ClassCastException e) {
                    throw new ClassCastException(requireContext().toString() + " must implement onSomeEventListener");
                }
                Button confirm = view.findViewById(R.id.sense_add);
                textView_min = view.findViewById(R.id.min);
                textView_max = view.findViewById(R.id.max);
                option_tv = view.findViewById(R.id.option_text);
                confirm.setVisibility(View.VISIBLE);
                textView_min.setVisibility(View.VISIBLE);
                textView_max.setVisibility(View.VISIBLE);
                option_tv.setVisibility(View.VISIBLE);
                textView1.setVisibility(View.GONE);
                confirm.setOnClickListener(this);
                textView_min.setOnClickListener(this);
                textView_max.setOnClickListener(this);
            }
        }
        // init must come first, because initListener and setStateUpdate dereference the button and
        // seek bar fields it assigns.
        init(view);
        initListener();
        setStateUpdate();

        return view;
    }

    /**
     * Restores the last stored power and level for this endpoint, only in "control" mode. Rows are
     * applied in order, so the last row's values are what remain. onCreateView runs on the main
     * thread, where runOnUiThread executes its runnable immediately, so each lambda reads power
     * and speed before the next row changes them.
     */
    private void setStateUpdate() {
        if (mParam2 != null && mParam2.equalsIgnoreCase("control")) {
            if (mDb != null) {
                String applianceId = mParam1.getId();
                Log.i(TAG, "setStateUpdate: " + applianceId);
                viewAllDataArrayList = mDb.getPowerLevel(applianceId);
                for (ViewAllData viewAllData : viewAllDataArrayList) {
                    power = viewAllData.getPower();
                    speed = viewAllData.getLevel();

                    // With both values, "0" selects off and any other power selects on, and the
                    // slider is moved to the level either way. For example, power "0" with level
                    // "40" shows off with the slider at 40. The level must be a plain decimal
                    // integer for parseInt.
                    if ((power != null) && (speed != null)) {
                        if (power.equalsIgnoreCase("0")) {
                            Log.i(TAG, "setState: power is 0");
                            requireActivity().runOnUiThread(() -> {
                                if (fan_on.isSelected()) {
                                    fan_on.setSelected(false);
                                }
                                fan_off.setSelected(true);
                                fan_seekbar.setProgress(Integer.parseInt(speed));
                            });

                        } else {
                            Log.i(TAG, "setState: power is 1");
                            requireActivity().runOnUiThread(() -> {
                                if (fan_off.isSelected()) {
                                    fan_off.setSelected(false);
                                }
                                fan_on.setSelected(true);
                                fan_seekbar.setProgress(Integer.parseInt(speed));
                                Log.i(TAG, "onReceive: " + Integer.parseInt(speed));
                            });

                        }
                    } else {
                        Log.i(TAG, "setState: either one");
                        if (power != null) {
                            if (power.equalsIgnoreCase("1")) {
                                requireActivity().runOnUiThread(() -> {
                                    if (fan_off.isSelected()) {
                                        fan_off.setSelected(false);
                                    }
                                    fan_on.setSelected(true);
                                });

                            } else if (power.equalsIgnoreCase("0")) {
                                requireActivity().runOnUiThread(() -> {
                                    if (fan_on.isSelected()) {
                                        fan_on.setSelected(false);
                                    }
                                    fan_off.setSelected(true);
                                });

                            }
                        }
                        // A stored level on its own is treated as the fan being on, so it selects
                        // on as well as moving the slider.
                        if (speed != null) {
                            Log.i(TAG, "Brighntness...: " + speed);
                            requireActivity().runOnUiThread(() -> {
                                if (fan_off.isSelected()) {
                                    fan_off.setSelected(false);
                                }
                                fan_on.setSelected(true);
                                fan_seekbar.setProgress(Integer.parseInt(speed));
                                Log.i(TAG, "onReceive: " + Integer.parseInt(speed));
                            });
                        }
                    }
                }
            }
        }
    }

    private void initListener() {
        fan_on.setOnClickListener(this);
        fan_off.setOnClickListener(this);
        fan_seekbar.setOnSeekBarChangeListener(this);

    }

    private void init(View view) {
        fan_off = view.findViewById(R.id.fan_off);
        fan_on = view.findViewById(R.id.fan_on);
        fan_seekbar = view.findViewById(R.id.fan_slider);
        // Used only by executeMethod to turn the stored device IP into the request URL.
        sendToControllerApi=new SendToControllerApi(requireContext());
    }



    /**
     * Handles the power buttons, the three confirm buttons and the min/max range labels. The on
     * and off buttons are kept mutually exclusive through their selected state.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fan_on) {
            if (fan_off.isSelected()) {
                fan_off.setSelected(false);
            }
            fan_on.setSelected(true);
            // In scene and sense modes, pressing on only records power "1" as the pending entry
            // and sends nothing.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), TYPE_POWER, "1"));
            }else {
                // Routing order: the local MQTT broker is used when connected; otherwise the cloud
                // is used only when both "logged_in" and "iotconnection" are true; otherwise a
                // toast is shown if attached.
                if (!sharedPref.getBoolean("mqtt_connected", false)) {
                    if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                        Log.i(TAG, "onStopTrackingTouch: going through cloud");
                        publishIot(mParam1.getId(), "1", TYPE_POWER);
                    }else {
                        try{
                            if(isAttach){
                                Toast.makeText(requireContext(),"No internet/Cloud not connected", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } else {
                    publishMqtt(TYPE_POWER, mParam1.getId(), "1");
                }
            }

        } else if (id == R.id.fan_off) {
            if (fan_on.isSelected()) {
                fan_on.setSelected(false);
            }
            fan_off.setSelected(true);
            // Records power "0", replacing any level or range chosen earlier, since the list is
            // cleared first.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onClick: scene add clicked"+mParam1.getController_id());
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), TYPE_POWER, "0"));

            }else {
                // Unlike the on branch, the off command is sent from a worker thread, so the toast
                // below has to be posted back to the UI thread.
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(mParam1.getId(), "0", TYPE_POWER);
                        } else {
                            try{
                                if(isAttach){
                                    // toasts must be shown from the main thread
                                    requireActivity().runOnUiThread(() ->
                                            Toast.makeText(requireContext(),"No internet/Cloud not connected", Toast.LENGTH_SHORT).show());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        publishMqtt(TYPE_POWER, mParam1.getId(), "0");
                    }
                }).start();
            }

        } else if (id == R.id.scene_confirm) {
            // Hands over the current list as it stands, with no selection check, so it is empty if
            // no button or slider action happened yet.
            someEventListener.someEvent(re_appliance, mParam3);
            dismiss();

        } else if (id == R.id.scene_edit) {
            // The scene edit confirm does nothing until one of the power buttons is selected.
            if (fan_on.isSelected() || fan_off.isSelected()) {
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
            value_selected_set = 1;
            textView_max.setSelected(true);
            if (textView_min.isSelected()) {
                textView_min.setSelected(false);
            }
        } else if (id == R.id.sense_add) {
            Log.i(TAG, "onClick: ");
            if (isRange && fan_off.isSelected()) {
                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();
            } else if (range_selected_min && !range_selected_max) {
                Log.i(TAG, "onClick:1 ");
                Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
            } else if (range_selected_default && !range_selected_max) {
                Log.i(TAG, "onClick:2");
                Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
            } else if (range_selected_max && (!range_selected_min && !range_selected_default)) {
                Log.i(TAG, "onClick:3");
                Toast.makeText(requireContext(), "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
            } else if (min != null && max != null) {
                Log.i(TAG, "onClick:4");
                int value_min = Integer.parseInt(textView_min.getText().toString());
                if(textView_max.getText().toString().equalsIgnoreCase("100")){
                    max_val=99;
                }else {
                    max_val=Integer.parseInt(textView_max.getText().toString());
                }
                if (value_min < max_val) {
                    someEventListener.someEvent(re_appliance, mParam3);
                    dismiss();
                } else {
                    if(isAttach){
                        Toast.makeText(requireContext(), "Maximum value must be greater than minimum value! ", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (fan_on.isSelected() || fan_off.isSelected()) {
                Log.i(TAG, "onClick:5");
                someEventListener.someEvent(re_appliance, mParam3);
                dismiss();
            } else {
                Log.i(TAG, "onClick:6");
            }

        }

    }

    /**
     * Progress changes while dragging are ignored; values are acted on only when the touch is
     * released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * In sense mode, the release value goes to the min or max label, whichever is armed and
     * selected, or to the min label when neither is armed and the fan is not yet on. A progress of
     * 0 never updates a label. In the other modes, the value is recorded for a scene or sent to
     * the fan.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mParam2.equalsIgnoreCase("sense range")) {
            // value_selected is 0 unless changed, so in practice this branch needs only the min
            // label to be selected.
            if (value_selected == 0 && textView_min.isSelected()) {
                Log.i(TAG, "onStopTrackingTouch: sense range");
                if (seekBar.getProgress() > 0) {
                    range_selected_min = true;
                    isRange = true;
                    String s = Integer.toString(seekBar.getProgress());
                    SpannableString spannableString = new SpannableString(s);
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
                    spannableString.setSpan(relativeSizeSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView_min.setText(s);
                    textView_min.setSelected(true);
                    if (textView_max.isSelected()) {
                        textView_max.setSelected(false);
                    }
                    // Setting a range end implies the fan runs, so the on button is selected. The
                    // off button is not deselected here.
                    if (!fan_on.isSelected()) {
                        fan_on.setSelected(true);
                    }
                }
            } else if (value_selected_set == 1 && textView_max.isSelected()) {

                if (seekBar.getProgress() > 0) {
                    range_selected_max = true;
                    isRange = true;
                    String s = Integer.toString(seekBar.getProgress());
                    SpannableString spannableString = new SpannableString(s);
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
                    spannableString.setSpan(relativeSizeSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView_max.setText(s);
                    textView_max.setSelected(true);
                    if (textView_min.isSelected()) {
                        textView_min.setSelected(false);
                    }
                    if (!fan_on.isSelected()) {
                        fan_on.setSelected(true);
                    }
                }
            } else if (seekBar.getProgress() > 0 && !fan_on.isSelected()) {
                range_selected_default = true;
                isRange = true;
                String s = Integer.toString(seekBar.getProgress());
                SpannableString spannableString = new SpannableString(s);
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
                spannableString.setSpan(relativeSizeSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fan_on.setSelected(true);
                textView_min.setText(s);
                if (!textView_min.isSelected()) {
                    textView_min.setSelected(true);
                }
            }
            // Runs after every release in sense mode, even when no label changed. It rebuilds the
            // range from the label texts, so min "20" and max "100" become "20 and 99".
            min = textView_min.getText().toString();
            if(textView_max.getText().toString().equalsIgnoreCase("100")){
                max="99";
            }else {
                max= textView_max.getText().toString();
            }
            String range = min + " and " + max;
            Log.i(TAG, "onStopTrackingTouch: " + range);

            // The level range entry replaces any power entry stored by the buttons.
            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), TYPE_LEVEL, range));

        } else {
            // Moving the slider above 0 selects on but leaves off selected too; at 0 the buttons
            // are left unchanged.
            if ((seekBar.getProgress() > 0) && !fan_on.isSelected()) {
                fan_on.setSelected(true);
            }
            // Scene modes record the level instead of sending it. A release at 100 is stored as
            // "99" and 45 as "45"; 0 is stored as "0".
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                re_appliance.clear();
                if(Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")){
                    level_value="99";
                }else {
                    level_value=Integer.toString(seekBar.getProgress());
                }
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), TYPE_LEVEL, level_value));

            }else {
                // Same routing as the power buttons: local MQTT first, then the cloud shadow,
                // otherwise a toast. The level is clamped from 100 to "99" in both send paths.
                if (!sharedPref.getBoolean("mqtt_connected", false)) {
                    if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                        Log.i(TAG, "onStopTrackingTouch: going through cloud");
                        if(Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")){
                            level_value="99";
                        }else {
                            level_value=Integer.toString(seekBar.getProgress());
                        }
                        publishIot(mParam1.getId(), level_value, TYPE_LEVEL);
                    }else {
                        try{
                            if(isAttach){
                                Toast.makeText(requireContext(),"No internet/Cloud not connected", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else {
                    if(Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")){
                        level_value="99";
                    }else {
                        level_value=Integer.toString(seekBar.getProgress());
                    }
                    publishMqtt(TYPE_LEVEL, mParam1.getId(), level_value);
                }
            }
        }
    }


    /**
     * Posts {"control":{appId:{"function":type,"value":value}}} directly to the controller's HTTP
     * address, taken from deviceData. Volley's method code 1 is POST.
     */
    public void executeMethod(String type, String appId, String getvalue) {
        JSONObject controlJson = new JSONObject();
        JSONObject control = new JSONObject();
        JSONObject appid = new JSONObject();
        JSONObject function = new JSONObject();
        try {
            controlJson.put("control", control);
            control.put(appId, appid);
            appid.put("function", type);
            appid.put("value", getvalue);
            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + controlJson.toString());
            String jsonData = controlJson.toString();
            // deviceData is null when the background lookup from onCreate has not finished or
            // found no row for the MAC, and the user only gets the "Appliance not found" toast.
            if (deviceData != null) {

                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), 1, sendToControllerApi.returnIP(deviceData.getIp()) , jsonData, new VolleyResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        // A reply is parsed only while attached; a "success" of true is only
                        // logged, and other replies are ignored.
                        if (isAttach) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("success")) {
                                    Log.i(TAG, "onResponse: success");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // After a timeout or other error, the same command is retried through the
                        // cloud shadow, but only while the fragment is still attached.
                        if(isAttach){
                            Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                            // fall back to the cloud when the local controller does not answer
                            publishIot(appId, getvalue, type);
                        }
                    }
                });
            } else {
                if(isAttach){
                    Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }


    /**
     * Publishes {"uuid":"1","control":{id:{"function":..,"value":..}}} to the local "aura/api"
     * topic. When the fragment is detached, nothing is sent.
     */
    private void publishMqtt(String function, String id, String value) {
        JSONObject controlJson = new JSONObject();
        JSONObject control = new JSONObject();
        JSONObject appId = new JSONObject();
        JSONObject fun = new JSONObject();
        String test=UUID.randomUUID().toString();
        if (isAttach) {
            try {
                controlJson.put("uuid", "1");
                controlJson.put("control", control);
                control.put(id, appId);
                appId.put("function", function);
                appId.put("value", value);

                Log.i(TAG, "controlJson: " + controlJson);
                String jsonData = controlJson.toString();
                MqttLocalService.publishMqtt("aura/api", jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }

    }

    /**
     * The fragment's own Volley error callback does nothing; executeMethod handles errors in its
     * anonymous listener.
     */
    @Override
    public void onError(VolleyError e) {

    }

    @Override
    public void onResponse(String response) {
        Log.i(TAG, "onResponse: " + response);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Replaced wholesale by the database result in setStateUpdate.
     */
    ArrayList<ViewAllData> viewAllDataArrayList = new ArrayList<>();

    /**
     * Sets the desired state in the cloud device shadow by publishing
     * {"state":{"desired":{"control":{id:{"function":..,"value":..}}}}} as UTF-8 bytes to
     * "$aws/things/<sub_id>/shadow/update" at QoS 0, so delivery is not acknowledged. Errors are
     * only logged.
     */
    private void publishIot(String id, String value, String function) {
        Log.d("iotstatus","can publish");
        byte[] payload = new byte[0];

        try {
            Log.i("usersub","usersub is"+sub_id);
            try {
                final JSONObject json = new JSONObject();
                final JSONObject state = new JSONObject();
                final JSONObject control = new JSONObject();
                final JSONObject desired = new JSONObject();
                final JSONObject device = new JSONObject();

                try {
                    control.put(id, device);
                    device.put("function", function);
                    device.put("value", value);
                    desired.put("control", control);
                    state.put("desired", desired);
                    json.put("state", state);
                    Log.d("testing","publishiot: "+json);
                    payload = json.toString().getBytes("utf-8");
                    Log.d("testing","publishiot: "+payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Uses the shared MQTT manager held by ReadGlobalVariable.
                ReadGlobalVariable.getInstance().getMqttManager().publishData(payload, "$aws/things/"+sub_id+"/shadow/update", AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.e("Iot status", "Publish error: ", e);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers a fresh receiver each time the sheet resumes; onPause removes it, so registrations
     * do not pile up. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: fan control");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privelor.auramaster.NOTIFI");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Expects a "message" extra holding {"state":{appId:{"power":..,"level":..}}}.
                    // getExtras() returning null would throw outside the JSONException catch.
                    String message = intent.getExtras().getString("message");
                    if (message != null) {
                        JSONObject jsonObject1 = new JSONObject(message);
                        Log.i(TAG, "onReceive: data received" + jsonObject1);
                        JSONObject state = jsonObject1.getJSONObject("state");
                        // traverse each appliance id
                        Iterator<String> iter = state.keys();
                        while (iter.hasNext()) {
                            value = iter.next(); //appid
                            Log.i(TAG, "app-id: " + value);
                            // Each appliance entry in the message is examined, but only the one
                            // whose id matches this endpoint changes the controls; non-object
                            // values are skipped.
                            if (state.get(value) instanceof JSONObject) {
                                // With both keys present, power "1" selects on and moves the
                                // slider to the level. Power "0" selects off and leaves the slider
                                // where it is. continue skips the level-only check below so the
                                // level is not applied twice.
                                if (state.getJSONObject(value).has("power") && state.getJSONObject(value).has("level")) {
                                    power = state.getJSONObject(value).getString("power");
                                    speed = state.getJSONObject(value).getString("level");
                                    Log.i(TAG, "Power: " + power);
                                    //update gui
                                    if (value.equalsIgnoreCase(mParam1.getId())) {
                                        if (power.equalsIgnoreCase("1")) {
                                            // onReceive runs on the main thread, so this runnable
                                            // runs immediately and reads the power and speed just
                                            // parsed.
                                            requireActivity().runOnUiThread(() -> {
                                                if (fan_off.isSelected()) {
                                                    fan_off.setSelected(false);
                                                    fan_on.setSelected(true);
                                                    fan_seekbar.setProgress(Integer.parseInt(speed));
                                                } else {
                                                    fan_on.setSelected(true);
                                                    fan_seekbar.setProgress(Integer.parseInt(speed));
                                                }
                                            });

                                        } else if (power.equalsIgnoreCase("0")) {
                                            requireActivity().runOnUiThread(() -> {
                                                if (fan_on.isSelected()) {
                                                    fan_on.setSelected(false);
                                                    fan_off.setSelected(true);
                                                } else {
                                                    fan_off.setSelected(true);
                                                }
                                            });

                                        }
                                    }
                                    continue;
                                } else if (state.getJSONObject(value).has("power")) {
                                    power = state.getJSONObject(value).getString("power");
                                    Log.i(TAG, "Power: " + power);

                                    //update gui
                                    if (value.equalsIgnoreCase(mParam1.getId())) {
                                        if (power.equalsIgnoreCase("1")) {
                                            requireActivity().runOnUiThread(() -> {
                                                if (fan_off.isSelected()) {
                                                    fan_off.setSelected(false);
                                                }
                                                fan_on.setSelected(true);
                                            });

                                        } else if (power.equalsIgnoreCase("0")) {
                                            requireActivity().runOnUiThread(() -> {
                                                if (fan_on.isSelected()) {
                                                    fan_on.setSelected(false);
                                                }
                                                fan_off.setSelected(true);
                                            });

                                        }
                                    }
                                }
                                // A level, reported alone or after a power-only check, is treated
                                // as the fan being on: it selects on and moves the slider, even
                                // right after a power "0" in the same entry.
                                if (state.getJSONObject(value).has("level")) {
                                    speed = state.getJSONObject(value).getString("level");
                                    Log.i(TAG, "Speed: " + speed);

                                    if (speed != null && value.equalsIgnoreCase(mParam1.getId())) {
                                        Log.i(TAG, "Speed...: " + speed);
                                        requireActivity().runOnUiThread(() -> {
                                            if (fan_off.isSelected()) {
                                                fan_off.setSelected(false);
                                            }
                                            fan_on.setSelected(true);
                                            fan_seekbar.setProgress(Integer.parseInt(speed));
                                            Log.i(TAG, "onReceive: " + Integer.parseInt(speed));
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        ContextCompat.registerReceiver(requireContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters before the fragment goes off screen, so broadcasts received while paused do not
     * touch its views.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause: Fan control");
        super.onPause();
        // Unregister since the fragment is not visible
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }
    }
}
