/*
 * Shows a bottom sheet with open, pause and close buttons for one curtain endpoint, then either
 * sends the chosen command or records it for a scene. The mode string from newInstance decides
 * which path runs. In the three scene modes, a tap stores one curtain action in re_appliance, and
 * the mode's confirm button hands that list and the position to the host activity. In any other
 * mode, a tap sends the command on a background thread. The command goes to the local MQTT broker
 * when preferences say it is connected, otherwise to the cloud device shadow, otherwise a toast is
 * shown. isAttach, set in onAttach and cleared in onDetach, gates toasts and local publishes.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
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
import com.privelor.auramaster.service.MqttLocalService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CurtainBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private final static String TAG = CurtainBottomFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Bound in inti; each button records or sends a single curtain action in onClick.
     */
    private Button open,pause,close;
    /**
     * The endpoint being controlled; onCreate's thread and onCreateView both dereference it, so it
     * must not be null.
     */
    private Endpoints mParam1;
    /**
     * Mode string, compared case-insensitively with "scene addition", "scene add" and "sense
     * edit"; it must not be null, because equalsIgnoreCase is called on it.
     */
    private String mParam2;
    /**
     * Position handed back to the listener; it reads as 0 when the two-argument newInstance was
     * used.
     */
    private int mParam3;
    /**
     * Written by the thread started in onCreate, so it stays null until that lookup finishes, or
     * for good when no row matches the MAC; only controlJson reads it.
     */
    private DeviceData deviceData;
    private DatabaseHandler mDb;
    public HomeActivity homeActivity;
    /**
     * True between onAttach and onDetach; checked before requireActivity or requireContext run
     * from callbacks or threads, which would otherwise throw once detached.
     */
    private boolean isAttach=false;
    /**
     * Cast from the host context only in "scene add" mode; it stays null in the other modes.
     */
    OnConfirmListener confirmListener;
    /**
     * Cast from the host context in "scene addition" and "sense edit" modes only.
     */
    onSomeEventListener someEventListener;
    /**
     * Holds at most one entry, because every scene-mode tap clears it before adding; it is still
     * empty if confirm is pressed before any action.
     */
    private final ArrayList<Endpoints> re_appliance = new ArrayList<>();
    /**
     * User sub read from preference key "sub"; publishIot builds the shadow topic from it, so it
     * is null there when nothing was stored.
     */
    private String sub_id;
    private ImageView connect_status;
    private SharedPreferences sharedPref;

    public CurtainBottomFragment() {
        // Required empty public constructor
    }

    /**
     * Leaves out the position argument, so mParam3 falls back to 0.
     */
    public static CurtainBottomFragment newInstance(Endpoints param1, String param2) {
        CurtainBottomFragment fragment = new CurtainBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by scene editors, which need the list position returned with the recorded action.
     */
    public static CurtainBottomFragment newInstance(Endpoints appliance, String scene_addition, int position) {
        CurtainBottomFragment fragment = new CurtainBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, appliance);
        args.putString(ARG_PARAM2, scene_addition);
        args.putInt(ARG_PARAM3, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2= getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
        }
        // Holds the login and connection flags that every non-scene tap reads.
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // getString throws if "sub" was stored with another type; sub_id then stays null.
        try {
            sub_id=sharedPref.getString("sub",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the database and looks up the device's IP and port by MAC off the main thread;
        // nothing waits for it, so deviceData may still be null right after creation.
        new Thread(()->{
            String macAddress=mParam1.getMac_id();
            Log.i(TAG, "run: "+macAddress);
            mDb= AuraApplication.getNewDatabaseHelper();
            mDb.openDataBase();
            deviceData = mDb.getIP_Port(macAddress);
            if(deviceData!=null){
                Log.i(TAG, "run: ip"+deviceData.getIp());

            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Once shown, makes the sheet non-hideable and sets its peek height to the content's full
        // height, so it opens expanded instead of at the default peek; requireNonNull throws if
        // there is no dialog yet.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog1 -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialog1;
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout)dialog.findViewById(R.id.bottom_s);
            ConstraintLayout bottomSheetInternal = dialog.findViewById(R.id.bottom_ux);
            BottomSheetBehavior bottomSheetBehavior= BottomSheetBehavior.from(bottomSheetInternal);

            bottomSheetBehavior.setHideable(false);
            if (coordinatorLayout != null) {
                BottomSheetBehavior.from((View) coordinatorLayout.getParent())
                        .setPeekHeight(bottomSheetInternal.getHeight());

                bottomSheetBehavior.setPeekHeight(bottomSheetInternal.getHeight());
                (coordinatorLayout.getParent()).requestLayout();
            }
        });
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_curtain_bottom, container, false);
        Toolbar toolbar = view.findViewById(R.id.bottom_common_toolbar);
        TextView header = toolbar.findViewById(R.id.common_toolbar_header);
        header.setText(mParam1.getName());
        ProgressBar progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.VISIBLE);
        Button confirm=view.findViewById(R.id.scene_confirm);
        Button edit = view.findViewById(R.id.scene_edit);
        Button sense_edit=view.findViewById(R.id.sense_edit);

        Log.i(TAG, "onCreateView: "+mParam2);
        // Matching ignores case, so "Scene Add" selects the edit-button branch; any unmatched mode
        // shows no confirm button and sends commands directly.
        if(mParam2.equalsIgnoreCase("scene addition")){
            try {
                // The host activity must implement the listener; a failed cast is rethrown with a
                // readable message and ends the view creation.
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext().toString()
                + " must implement onSomeEventListener");
            }
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(this);
        }else if(mParam2.equalsIgnoreCase("scene add")){
            try {
                confirmListener = (OnConfirmListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext().toString()
                        + " must implement onSomeEventListener");
            }
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(this);
        }else if(mParam2.equalsIgnoreCase("sense edit")){
            Log.i(TAG, "onCreateView: sense edit");
            try {
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext().toString()
                        + " must implement onSomeEventListener");
            }
            sense_edit.setVisibility(View.VISIBLE);
            sense_edit.setOnClickListener(this);
        }
        // Binds the three action buttons in every mode, so taps reach onClick whether recording or
        // sending.
        inti(view);
        System.out.println(mParam1.getManufacturer());
        System.out.println(getCurrentSsid(requireContext()));
        return view;
    }

    private void inti(View view) {
        open=view.findViewById(R.id.curtain_open);
        pause=view.findViewById(R.id.curtain_pause);
        close=view.findViewById(R.id.curtain_close);

        open.setOnClickListener(this);
        pause.setOnClickListener(this);
        close.setOnClickListener(this);



    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Returns the SSID only when the Wi-Fi network reports connected and the SSID is non-empty; in
     * every other case it returns null.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.curtain_open:
                // In scene modes nothing is sent; the recorded action is replaced by an Endpoints
                // copy of mParam1 carrying "curtain" and "open".
                if(mParam2.equalsIgnoreCase("scene addition")||mParam2.equalsIgnoreCase("scene add")||mParam2.equalsIgnoreCase("sense edit")){
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getController_id(),mParam1.getCapabilities(),mParam1.getMac_id(),
                            mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"curtain","open"));
                }else{
                    // Reads the flags in a fixed order: local MQTT first, then the cloud, then a
                    // toast. For example, mqtt_connected false, logged_in true and iotconnection
                    // false ends in the toast.
                    new Thread(()->{
                    boolean mqtt_connected = sharedPref.getBoolean("mqtt_connected", false);
                    if(!mqtt_connected){
                        if(sharedPref.getBoolean("logged_in",false)&&sharedPref.getBoolean("iotconnection",false)){
                        Log.i(TAG, "onStopTrackingTouch: going through cloud");
                            publishIot(mParam1.getId(),"open","curtain");
                        }else {
                            // Toast is posted back to the UI thread, and only while attached,
                            // because requireActivity throws after detach.
                            if(isAttach)
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(),"No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    }else {
                        Log.i(TAG, "onStopTrackingTouch: going through local");
                        publishMqtt(mParam1.getId(),"open","curtain");
                    }
                    }).start();
                }
                break;
            case R.id.curtain_pause:
                // The pause button records or sends the value "stop", not "pause".
                if(mParam2.equalsIgnoreCase("scene addition")||mParam2.equalsIgnoreCase("scene add")||mParam2.equalsIgnoreCase("sense edit")){
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getController_id(),mParam1.getCapabilities(),mParam1.getMac_id(),
                            mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"curtain","stop"));
                }else{
                    new Thread(()->{
                        boolean mqtt_connected = sharedPref.getBoolean("mqtt_connected", false);
                        if(!mqtt_connected){
                            if(sharedPref.getBoolean("logged_in",false)&&sharedPref.getBoolean("iotconnection",false)){
                                Log.i(TAG, "onStopTrackingTouch: going through cloud");
                                // Cloud path for pause, used only when local MQTT is down and both
                                // login and IoT flags are true.
                                publishIot(mParam1.getId(),"stop","curtain");
                            }else {
                                if(isAttach)
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(),"No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        }else {
                            Log.i(TAG, "onStopTrackingTouch: going through local");
                            publishMqtt(mParam1.getId(),"stop","curtain");
                        }
                    }).start();
                }
                break;
            case R.id.curtain_close:
                if(mParam2.equalsIgnoreCase("scene addition")||mParam2.equalsIgnoreCase("scene add")||mParam2.equalsIgnoreCase("sense edit")){
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getController_id(),mParam1.getCapabilities(),mParam1.getMac_id(),
                            mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"curtain","close"));
                }else{
                    new Thread(()->{
                        boolean mqtt_connected = sharedPref.getBoolean("mqtt_connected", false);
                        if(!mqtt_connected){
                            if(sharedPref.getBoolean("logged_in",false)&&sharedPref.getBoolean("iotconnection",false)){
                                Log.i(TAG, "onStopTrackingTouch: going through cloud");
                                // Cloud path for close; the value sent is "close", matching the
                                // recorded scene value.
                                publishIot(mParam1.getId(),"close","curtain");
                            }else {
                                if(isAttach)
                                    requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(),"No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        }else {
                            Log.i(TAG, "onStopTrackingTouch: going through local");
                            publishMqtt(mParam1.getId(),"close","curtain");
                        }
                    }).start();
                }
                break;
            case R.id.scene_confirm:
                // Returns the recorded single-entry list with the position, then closes the sheet.
                someEventListener.someEvent(re_appliance,mParam3);
                dismiss();
                break;
            case R.id.scene_edit:
                // The "scene add" mode reports through confirmListener instead of
                // someEventListener.
                confirmListener.confirmClick(re_appliance,mParam3);
                dismiss();
                break;
            case R.id.sense_edit:
                // Reports the recorded list for "sense edit" mode, then closes the sheet.
                someEventListener.someEvent(re_appliance,mParam3);
                dismiss();
            default:
                Log.i(TAG, "onClick: ");
                break;
        }

    }
    /**
     * Publishes {"uuid":"1","control":{id:{"function":...,"value":...}}} to topic "aura/api"
     * through the local MQTT service; nothing is sent while detached.
     */
    private void publishMqtt (String id,String value,String function){
        JSONObject mainObject = new JSONObject();
        JSONObject controlObject = new JSONObject();
        JSONObject fullObject = new JSONObject();
        JSONObject valueObject = new JSONObject();
        String uuid = UUID.randomUUID().toString();
        if(isAttach) {
            try {
                mainObject.put("uuid", "1");
                mainObject.put("control", controlObject);
                controlObject.put(id, fullObject);
                fullObject.put("function", function);
                fullObject.put("value", value);
                Log.i(TAG, "controlJson: " + mainObject);
                MqttLocalService.publishMqtt("aura/api",mainObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }
    //Control json for appliances
    public void controlJson(final String appId, String value, String function) {
        // Builds {"control":{appId:{"function","value"}}} and sends it to the controller's HTTP
        // endpoint at deviceData's IP on port 9980; a failed request falls back to publishIot.
        JSONObject mainObject = new JSONObject();
        JSONObject controlObject = new JSONObject();
        JSONObject fullObject = new JSONObject();
        JSONObject valueObject = new JSONObject();

        try {

            mainObject.put("control", controlObject);
            controlObject.put(appId, fullObject);
            fullObject.put("function", function);
            fullObject.put("value", value);

            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + mainObject.toString());

            String body_obj = mainObject.toString();
            // deviceData is null when the onCreate lookup has not finished or found nothing; the
            // user then gets a toast instead of a request.
            if(deviceData!=null) {
                String controlUrl = "http://" + deviceData.getIp() + ":9980/api/0000/auc";
                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), 1, controlUrl, body_obj, new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError message) {
                        if (isAttach) {
                            // On a request error the same command is retried through the cloud
                            // shadow, and a toast reports the error.
                            publishIot(appId, value,function);
                            Toast.makeText(requireContext(), "Error Response", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        if (isAttach) {
                            try {
                                if (response != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A true "success" is only logged; a missing key throws
                                    // JSONException, which is caught below.
                                    if (jsonObject.getBoolean("success")) {
                                        Log.i(TAG, "onResponse: success");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }else {
                if (isAttach){
                    // Posted to the UI thread because this method may be called from a background
                    // thread.
                    requireActivity().runOnUiThread(()->Toast.makeText(requireContext(),"Appliance not found",Toast.LENGTH_SHORT).show());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, toasts and local publishes are skipped.
        isAttach=false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }
    //Publish Iot
    private void publishIot(String id, String value, String function){
        // Wraps the command as {"state":{"desired":{"control":{id:{"function","value"}}}}},
        // encodes it as UTF-8, and publishes it to the user's device-shadow update topic.
        String userId = sub_id;
        // Stays empty if JSON building fails, and that empty array is still published.
        byte[] payLoad = new byte[0];
        try {
            Log.i("user_sub", "user sub is" + userId);
            try {
                JSONObject mainObject = new JSONObject();
                JSONObject stateObject = new JSONObject();
                JSONObject controlObject = new JSONObject();
                JSONObject desiredObject = new JSONObject();
                JSONObject fullObject = new JSONObject();

                try {
                    controlObject.put(id, fullObject);
                    fullObject.put("function", function);
                    fullObject.put("value", value);
                    desiredObject.put("control", controlObject);
                    stateObject.put("desired", desiredObject);
                    mainObject.put("state", stateObject);
                    Log.d("testing", "publishiot: " + mainObject);
                    payLoad = mainObject.toString().getBytes(StandardCharsets.UTF_8);
                    Log.d("testing", "publish iot: " + Arrays.toString(payLoad));
                } catch (JSONException e) {

                    e.printStackTrace();

                }
                // With sub "abc" the topic is "$aws/things/abc/shadow/update"; QoS0 means
                // at-most-once delivery.
                String topic = "$aws/things/" + userId + "/shadow/update";
                ReadGlobalVariable.getInstance().getMqttManager().publishData(payLoad, topic, AWSIotMqttQos.QOS0);
            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
