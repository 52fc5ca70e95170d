/*
 * Shows a bottom-sheet remote for one air-conditioner endpoint, with power, swing and fan buttons
 * and a circular temperature slider. It then either sends each command right away or, in scene
 * mode, only records it for the host screen. The endpoint, a mode string and an index come in
 * through the arguments bundle. onCreate also looks up the controller address on a worker thread,
 * and onCreateView wires the views. The click and slider callbacks choose a route from
 * shared-preference flags: local MQTT on topic "aura/api", the AWS IoT device shadow, or a toast
 * when neither is available.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.Request;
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
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.CircularSlider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AcBottomFragment extends BottomSheetDialogFragment implements
                          CircularSlider.OnCircularSeekBarChangeListener, View.OnClickListener , VolleyResponseListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Mode string that decides between live control and scene recording; "scene addition" and
     * "scene add" are compared case-insensitively throughout.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Index passed back unchanged to the scene listeners; Bundle.getInt yields 0 when the
     * two-argument newInstance was used.
     */
    private static final String ARG_PARAM3 = "param3";
    private static final String TAG = AcBottomFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; it guards toasts and requireContext calls so that
     * late network callbacks do not touch a detached fragment.
     */
    private boolean isAttach = false;
   private DatabaseHandler mDb;
   /**
    * Filled in by the background lookup in onCreate and read by executeMethod, so it stays null
    * until that lookup finishes or when the database has no entry for the MAC id.
    */
   private DeviceData deviceData;
   private SharedPreferences sharedPref;
   /**
    * Account identifier read from the "sub" preference; publishIot and publishErrorIot put it into
    * the shadow topic path.
    */
   private String sub_id;
    onSomeEventListener someEventListener;
    OnConfirmListener confirmListener;


    private SendToControllerApi sendToControllerApi;

    /**
     * The appliance being controlled; its id keys every command payload, and its capabilities
     * decide which controls checkCapabilities shows.
     */
    private Endpoints mParam1;

    private CircularSlider ac_circularSlider;
    private Button ac_on,ac_off,swing_on,swing_off,more_options;
    private TextView progress_level;
    private String mParam2;
    private int mParam3;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * The eight segments of the ring around the temperature slider; onStopTrackingTouch lights
     * them one by one as the temperature rises in 2-degree steps.
     */
    private View one,two,three,four,five,six,seven,eight;
    private ImageView connect_status;
    /**
     * In scene mode this holds at most one Endpoints copy carrying the last chosen function,
     * because each action clears the list before adding; it is handed to the host on confirm.
     */
    private final ArrayList<Endpoints> re_appliance = new ArrayList<>();



    public AcBottomFragment() {
        // Required empty public constructor
    }


    /**
     * Builds the fragment without an index, so mParam3 will read as 0.
     */
    public static AcBottomFragment newInstance(Endpoints param1, String param2) {
        AcBottomFragment fragment = new AcBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment with an index that the scene listeners receive back with the recorded
     * action.
     */
    public static AcBottomFragment newInstance(Endpoints param1, String param2,int param3) {
        AcBottomFragment fragment = new AcBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom-sheet theme; setStyle has to run here, before the dialog is created.
        setStyle(
                DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
        }
        // Preferences in this file hold the account id and the "mqtt_connected", "iotconnection"
        // and "logged_in" flags that route every command.
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        try {
            sub_id = sharedPref.getString("sub", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        // look up the controller address of this appliance off the main thread
        Thread thread = new Thread(() -> {
            final String s = mParam1.getMac_id();
            Log.i(TAG, "run: " + s);
            mDb = AuraApplication.getNewDatabaseHelper();
            mDb.openDataBase();




           // The MAC id of the endpoint is the key for the controller's IP and port; a missing row
           // leaves deviceData null.
           deviceData = mDb.getIP_Port(s);
           if (deviceData != null) {
               try {
                   Log.i(TAG, "run: ip" + deviceData.getIp());
               } catch (Exception e) {
                   e.printStackTrace();
               }

           }
        });
        thread.start();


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

    /**
     * Each listed capability makes its controls visible and attaches this fragment as the
     * listener. Unknown capability strings are only logged, and a repeated capability just repeats
     * the same lookups.
     */
    private void checkCapabilities(View view){
        for(String capabilities : mParam1.getCapabilities()){
            Log.i(TAG, "checkCapabilities: appliance capabilities" + capabilities);
            switch (capabilities) {
                case "power":
                    ac_off = view.findViewById(R.id.ac_off);
                    ac_on = view.findViewById(R.id.ac_on);
                    ac_on.setVisibility(View.VISIBLE);
                    ac_off.setVisibility(View.VISIBLE);
                    ac_on.setOnClickListener(this);
                    ac_off.setOnClickListener(this);
                    break;

                case "temperature":
                    ac_circularSlider = view.findViewById(R.id.ac_circular);
                    ac_circularSlider.setVisibility(View.VISIBLE);
                    ac_circularSlider.setOnSeekBarChangeListener(this);


                    break;
                case "swing":
                    swing_on = view.findViewById(R.id.swing_on);
                    swing_off = view.findViewById(R.id.swing_off);
                    swing_on.setVisibility(View.VISIBLE);
                    swing_off.setVisibility(View.VISIBLE);
                    swing_on.setOnClickListener(this);
                    swing_off.setOnClickListener(this);
                    break;

                default:
                    Log.i(TAG, "checkCapabilities: do nothing");
                    break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The sheet's size is only known once the dialog is showing, so the peek height is set in
        // the show listener rather than during inflation.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;

            CoordinatorLayout bottomSheet = d.findViewById(R.id.bottom_s);
            ConstraintLayout bottomSheetLayout = d.findViewById(R.id.bottom_ux);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetLayout);

            // Makes sure the sheet cannot be swiped away by dragging it down past its collapsed
            // state.
            behavior.setHideable(false);


            if (bottomSheet != null) {
                // Using the content height as the peek height lets the collapsed sheet show the
                // whole layout; requestLayout then applies the new height.
                BottomSheetBehavior.from((View) bottomSheet.getParent()).setPeekHeight(bottomSheetLayout.getHeight());
                behavior.setPeekHeight(bottomSheetLayout.getHeight());
                ((View) Objects.requireNonNull(bottomSheet.getParent())).requestLayout();

            }

        });

        View view = inflater.inflate(R.layout.fragment_ac_bottom, container, false);
        Toolbar mToolbar = view.findViewById(R.id.bottom_common_toolbar);
        TextView toolbar_title = mToolbar.findViewById(R.id.common_toolbar_header);
        toolbar_title.setText(mParam1.getName());



        progressBar  = new ProgressBar(requireActivity(),null,android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.VISIBLE);
        final Button confirm = view.findViewById(R.id.scene_confirm);
        final Button scene_edit = view.findViewById(R.id.scene_edit);

        Log.i(TAG, "onCreateView: " + mParam2);
        // The host context has to implement the listener for the active scene mode, otherwise a
        // ClassCastException is thrown at once rather than on the first confirm tap.
        if(mParam2.equalsIgnoreCase("scene addition")){
            try {
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext()
                        + " must implement onSomeEventListener");
            }
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(this);
        }
        else if(mParam2.equalsIgnoreCase("scene add")){
            // For "scene add" the edit button is shown instead of confirm, and its listener type
            // is OnConfirmListener.
            try {
                confirmListener = (OnConfirmListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext()
                        + " must implement onSomeEventListener");
            }

            scene_edit.setVisibility(View.VISIBLE);
            scene_edit.setOnClickListener(this);
        }


        // initView has to run first, because initListener dereferences the views it finds;
        // checkCapabilities runs last and makes visible only the controls the appliance declares.
        initView(view);


        initListener();

        checkCapabilities(view);
        return view;
    }

    /**
     * Attaches listeners to every control found by initView, including more_options, which
     * checkCapabilities never handles.
     */
    private void initListener() {
        ac_circularSlider.setOnSeekBarChangeListener(this);
        ac_on.setOnClickListener(this);
        ac_off.setOnClickListener(this);
        swing_off.setOnClickListener(this);
        swing_on.setOnClickListener(this);
        more_options.setOnClickListener(this);
    }

    /**
     * Creates the controller helper and the progress dialog, looks up all controls and ring
     * segments, and shows the starting state: the first segment blue and a 16°C label.
     */
    private void initView(View view) {

        sendToControllerApi = new SendToControllerApi(requireContext());
        progressDialog = new ProgressDialog();

        ac_circularSlider = view.findViewById(R.id.ac_circular);
        ac_off = view.findViewById(R.id.ac_off);
        ac_on = view.findViewById(R.id.ac_on);
        swing_on = view.findViewById(R.id.swing_on);
        swing_off = view.findViewById(R.id.swing_off);
        more_options = view.findViewById(R.id.more_options);
        progress_level = view.findViewById(R.id.ac_progress_text);

        one = view.findViewById(R.id.bottom_view);
        two = view.findViewById(R.id.right_to_down);
        three = view.findViewById(R.id.left_view);
        four = view.findViewById(R.id.top_to_left);
        five = view.findViewById(R.id.top_view);
        six = view.findViewById(R.id.top_to_right);
        seven = view.findViewById(R.id.right_view);
        eight = view.findViewById(R.id.bottom_to_right);



        one.setBackgroundColor(requireContext().getColor(R.color.blue));


        // The span covers all four characters of "16°C" at 2.1 times normal size; later updates in
        // onStopTrackingTouch use 1.1 times instead.
        SpannableString spannableString = new SpannableString("16°C");
        spannableString.setSpan(new RelativeSizeSpan(2.1f),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress_level.setText(spannableString);

    }


    @Override
    public void onProgressChanged(CircularSlider circularSlider, int progress, boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(CircularSlider seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSlider seekBar) {

        // The slider's progress is an offset from 16 degrees, for example progress 6 gives 22°C.
        int seekValue = 16 + seekBar.getProgress();
        String text = seekValue + "°C";

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(1.1f),0,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress_level.setText(spannableString);

        System.out.println(seekBar.getProgress());

        // Each segment has its own threshold, 18, 20 and so on up to 30, and turns blue at that
        // threshold or above. At 22°C segments two, three and four are lit and five to eight stay
        // dim. The first segment is never changed here.
        if(seekValue >= 18){
            two.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal,null));
        }
        else{
            two.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal,null));
        }

        if(seekValue >= 20){
            three.setBackgroundColor(requireContext().getColor(R.color.blue));
        }
        else{
            three.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }

        if(seekValue >= 22){
            four.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal,null));
        }
        else{
            four.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal,null));
        }

        if(seekValue >= 24){
            five.setBackgroundColor(requireContext().getColor(R.color.blue));
        }
        else{
            five.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }

        if(seekValue >= 26){
            six.setBackground(requireContext().getResources().getDrawable(R.drawable.blue_diagonal,null));
        }
        else{
            six.setBackground(requireContext().getResources().getDrawable(R.drawable.diagonal,null));
        }

        if(seekValue >= 28){
            seven.setBackgroundColor(requireContext().getColor(R.color.blue));
        }
        else{
            seven.setBackgroundColor(requireContext().getColor(R.color.dim_gray));
        }

        if(seekValue >= 30){
            eight.setBackground(requireContext().getResources().getDrawable(R.drawable.top_blue_diagonal,null));
        }
        else{
            eight.setBackground(requireContext().getResources().getDrawable(R.drawable.top_diagonal,null));
        }

        // Moving the slider above its minimum also marks power as on in the buttons; at progress 0
        // (16°C) the power buttons keep their current state.
        if(seekBar.getProgress() > 0 && !ac_on.isSelected()){
            ac_off.setSelected(false);
            ac_on.setSelected(true);

        }


        // In scene mode nothing is sent. The recorded function uses the formatted label, so
        // progress 6 records "TEMP 22°C", while the live path below sends "TEMP 22".
        if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),
                    mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"TEMP " + text,"1"));
        }else {

            // The local MQTT flag takes priority; the cloud shadow is tried only without it.
            // Unlike the button commands, this path does not check "logged_in".
            if (!sharedPref.getBoolean("mqtt_connected", false)) {
                if (sharedPref.getBoolean("iotconnection", false)) {


                    publishIot(mParam1.getId(), "TEMP " + seekValue, "1");
                } else {
                    Log.i(TAG, "onStopTrackingTouch: " + "No internet/ Cloud not Connected ");
                    if (isAttach)
                        Toast.makeText(requireContext(), "No internet/ Cloud not Connected", Toast.LENGTH_SHORT).show();
                }
            } else {
                publishMqtt("send", mParam1.getId(), "TEMP "  + seekValue);
            }
        }

    }

    /**
     * Builds {"uuid", "control": {appliance_id: {"function", "value": "1"}}} with a fresh random
     * UUID per call and publishes it on the fixed "aura/api" topic. Nothing is sent while the
     * fragment is detached.
     */
    private void publishMqtt(String topic_pre,String appliance_id, String function) {

        String uuId = UUID.randomUUID().toString();
        JSONObject rootObject = new JSONObject();
        JSONObject level1Object = new JSONObject();
        JSONObject level2Object = new JSONObject();

        if (isAttach) {

            try {
                rootObject.put("uuid", uuId);
                rootObject.put("control", level1Object);
                level1Object.put(appliance_id, level2Object);
                level2Object.put("function", function);
                level2Object.put("value", "1");
                Log.i(TAG, "controlJson: " + rootObject);
                MqttLocalService.publishMqtt("aura/api", rootObject.toString());


            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }

    /**
     * Sends the same control JSON, without a uuid, as an HTTP POST to the controller address from
     * deviceData; type is only passed on to publishIot when the request fails.
     */
    public void executeMethod(final String type, final String appId, final String getvalue) {
        JSONObject rootObject = new JSONObject();
        JSONObject level1Object = new JSONObject();
        JSONObject level2Object = new JSONObject();

        try {
            rootObject.put("control", level1Object);
            level1Object.put(appId, level2Object);
            level2Object.put("function", getvalue);
            level2Object.put("value", "1");
            Log.d(TAG, "controlJson: " + rootObject);
            String url = rootObject.toString();

            // deviceData comes from the background lookup started in onCreate; while it is still
            // null the user sees "Appliance not found" and no request is made.
            if(deviceData != null){
                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(),Request.Method.POST,
                        sendToControllerApi.returnIP(deviceData.getIp()),url, new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError error) {
                                // fall back to the cloud when the controller can't be reached locally
                                if(isAttach)
                                   publishIot(appId,getvalue,type);

                            }

                            @Override
                            public void onResponse(String response) {

                                // The reply is handled only while attached. It has to be JSON with
                                // a boolean "success" field; anything else ends in the
                                // JSONException branch.
                                if(isAttach) {
                                    progressDialog.hideProgress();
                                    try {

                                        JSONObject obj = new JSONObject(response);
                                        boolean status = obj.getBoolean("success");
                                        if (status) {
                                            Log.i(TAG, "onResponse: success");

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }



                            }
                        });

            }else{
                if(isAttach)
                    Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }

        }catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: Ac fragment");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Each command button first updates its selected state where it has one, then either records
     * the function for a scene or sends it live, using the same routing as the slider.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ac_on:
                // The on and off buttons act as a pair, so selecting one clears the other.
                if(ac_off.isSelected()){
                    ac_off.setSelected(false);
                }
                ac_on.setSelected(true);

                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
                    Log.i(TAG, "onClick: scene add clicked" + mParam1.getController_id());
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),
                    mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"POWER ON","1"));
                }
              else {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        // The cloud path needs both a logged-in user and an IoT connection;
                        // otherwise a toast is shown when attached and the command is dropped.
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            publishIot(mParam1.getId(), "POWER ON", "send");
                        } else {
                            if (isAttach)
                                Toast.makeText(requireContext(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The first argument does not affect publishMqtt's payload or topic, so
                        // all local commands go to "aura/api".
                        publishMqtt("1", mParam1.getId(), "POWER ON");
                    }

                }

                break;
            case R.id.ac_off:
                if(ac_on.isSelected()){
                    ac_on.setSelected(false);
                }
                ac_off.setSelected(true);

                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
                    Log.i(TAG, "onClick: scene add clicked" + mParam1.getController_id());
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),
                    mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"POWER OFF","1"));

                }else {

                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            publishIot(mParam1.getId(), "POWER OFF", "send");
                        } else {
                            if (isAttach)
                                Toast.makeText(requireContext(), "No internet/ Cloud not Connected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        publishMqtt("1", mParam1.getId(), "POWER OFF");
                    }
                }

                break;

            // The more_options button maps to the "SWING" function, while swing_on and swing_off
            // send "FAN ON" and "FAN OFF".
            case R.id.more_options:

                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
                    re_appliance.clear();
                    Log.i(TAG, "onClick: scene add clicked" + mParam1.getController_id());
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),
                            mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"SWING","1"));

                }else {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            publishIot(mParam1.getId(), "SWING", "send");
                        } else {
                            if (isAttach)
                                Toast.makeText(requireContext(), "No internet/ Cloud not Connected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        publishMqtt("1", mParam1.getId(), "SWING");
                    }
                }

                break;

            // Hands the recorded action, or an empty list if none was chosen, to the host along
            // with the index, then closes the sheet; this button is shown only in "scene addition"
            // mode.
            case R.id.scene_confirm:
                someEventListener.someEvent(re_appliance,mParam3);
                this.dismiss();
                break;

            // Same hand-off as confirm but through OnConfirmListener; this button is shown only in
            // "scene add" mode.
            case R.id.scene_edit:
                confirmListener.confirmClick(re_appliance,mParam3);
                this.dismiss();
                break;

            case R.id.swing_off:

                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
                    re_appliance.clear();
                    Log.i(TAG, "onClick: scene add clicked" + mParam1.getController_id());
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),
                            mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"FAN OFF","1"));

                }else {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {

                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            publishIot(mParam1.getId(), "FAN OFF", "send");
                        } else {
                            if (isAttach)
                                Toast.makeText(requireContext(), "No Internet/ Cloud not Connected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        publishMqtt("1", mParam1.getId(), "FAN OFF");
                    }
                }

                break;
            case R.id.swing_on:

                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
                    re_appliance.clear();
                    Log.i(TAG, "onClick: scene add clicked" + mParam1.getMaster());
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),
                            mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"FAN ON","1"));

                }else {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {


                        if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                            publishIot(mParam1.getId(), "FAN ON", "send");

                        } else {
                            if (isAttach)
                                Toast.makeText(requireContext(), "No internet/ Cloud not Connected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        publishMqtt("1", mParam1.getId(), "FAN ON");
                    }
                }

                break;
            default:
                break;

        }

    }




    /**
     * Both callbacks of this fragment's own VolleyResponseListener only close the progress dialog.
     */
    @Override
    public void onError(VolleyError error) {
        progressDialog.hideProgress();

    }

    @Override
    public void onResponse(String response) {
        progressDialog.hideProgress();
    }

    /**
     * Wraps the command as a device-shadow update, {"state": {"desired": {"control": {id:
     * {"function", "value": "1"}}}}}, and publishes it as UTF-8 bytes at QoS 0, so delivery
     * happens at most once.
     */
    private void publishIot(String id, String function,String type) {

        Log.d("iotstatus", "can publish");
        byte[] encodeData = new byte[0];

            try {
                Log.i("usersub", "usersub is" + sub_id);

                try {
                    JSONObject rootObject = new JSONObject();

                    JSONObject state_obj = new JSONObject();
                    JSONObject state_desired = new JSONObject();

                    JSONObject control_obj = new JSONObject();
                    JSONObject desire_obj = new JSONObject();

                    JSONObject desire_control_obj = new JSONObject();

                    try {

                        // The nested objects are filled after being attached, which works because
                        // JSONObject stores references, so later puts still show in the root.
                        desire_control_obj.put(id,desire_obj);
                        desire_obj.put("function",function);
                        desire_obj.put("value","1");
                        state_desired.put("control",desire_control_obj);
                        state_obj.put("desired",state_desired);
                        rootObject.put("state",state_obj);


                        Log.d("testing", "publishiot: " + rootObject);
                        encodeData = rootObject.toString().getBytes("utf-8");
                        Log.d("testing", "publishiot: " + encodeData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If building the JSON threw, encodeData is still the empty array from above
                    // and that is what gets published; publish failures are only logged.
                    ReadGlobalVariable.getInstance().getMqttManager().publishData(encodeData, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);

                } catch (Exception e) {
                    Log.e("Iotstatus", "Publish error: ", e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


    }


    /**
     * Publishes a caller-built desired object under "state" to the same shadow topic, for cases
     * where the desired content is already assembled.
     */
    private void publishErrorIot(JSONObject desired) {

        Log.d("iotstatus", "can publish");
        byte[] encodeData = new byte[0];

        try {
            Log.i("usersub", "usersub is" + sub_id);

            try {
                JSONObject rootObject = new JSONObject();

                JSONObject state_obj = new JSONObject();
                JSONObject state_desired = new JSONObject();

                try {

                    // The caller's object replaces the empty one, so its whole content becomes the
                    // shadow's desired state.
                    state_desired = desired;
                    state_obj.put("desired",state_desired);
                    rootObject.put("state",state_obj);


                    Log.d("testing", "publishiot: " + rootObject);
                    encodeData = rootObject.toString().getBytes("utf-8");
                    Log.d("testing", "publishiot: " + encodeData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ReadGlobalVariable.getInstance().getMqttManager().publishData(encodeData, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }
}
