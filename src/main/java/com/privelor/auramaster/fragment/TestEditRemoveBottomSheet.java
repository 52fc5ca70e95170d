/*
 * Presents a bottom sheet of test, edit and remove actions for one KNX device. The model and
 * callback come from the two-argument constructor. onCreateDialog builds an expanded sheet, and
 * initView fills the device name and a group-address summary from the model's capabilities and
 * group_add JSON. initView then registers this fragment as the click listener for all three
 * actions. For each action onClick dismisses the sheet first, then either hands the model to the
 * callback or swaps in a test or edit fragment through the activity's fragment manager, using the
 * controller host stored under the shared preferences key mqtt_ip.
 */
package com.privelor.auramaster.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.Interface.OnDeviceClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TestEditRemoveBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "TestEditRemoveBottomShe";

    /**
     * Confirmation dialog created by showDialog; kept in a field so dismissDialog can close it
     * later.
     */
    private AlertDialog alertDialog = null;
    /**
     * Receives the model when Remove is tapped.
     */
    OnDeviceClickInterface deviceClickInterface;

    private static final String ARG_PARAM1 = "model";
    private static final String ARG_PARAM2 = "deviceClickInterface";

    /**
     * Device being acted on; its name, capabilities and group_add addresses drive the displayed
     * text, and its id and type drive the actions.
     */
    private KNXEditModel model;
    /**
     * True from the moment showDialog creates the dialog until dismissDialog closes it; read
     * through isShowing.
     */
    private boolean isShow;

    // UI elements
    TextView device_name,grp_address;
    LinearLayout test,edit,remove;

    /**
     * Controller host read in initView, null when mqtt_ip has never been stored; passed on to
     * TestDeviceFragment.
     */
    String ip;
    SharedPreferences sharedPreferences;

    /**
     * Leaves model and deviceClickInterface null, so initView shows no device details for such an
     * instance.
     */
    public TestEditRemoveBottomSheet() {
    }

    /**
     * Stores the references in fields rather than in arguments, so they belong to this instance
     * only and are not kept if the fragment is re-created.
     */
    public TestEditRemoveBottomSheet(KNXEditModel model, OnDeviceClickInterface clickInterface) {
        this.model=model;
        this.deviceClickInterface=clickInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments, when present, replace the values given to the constructor.
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            deviceClickInterface = getArguments().getParcelable(ARG_PARAM1);
        }
        // A sheet recreated by the system has neither the model nor the callback, so it closes itself.
        if (savedInstanceState != null)
            dismiss();
        if(savedInstanceState==null){
            Log.i(TAG, "onCreate: null ");
        }else
            Log.i(TAG, "onCreate: saved state not null ");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the app's BottomSheetDialog style; the content view is inflated without
        // a parent because setContentView attaches it.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog);
        View bottomView = LayoutInflater.from(requireContext()).inflate(R.layout.test_edit_remove_options_s, null);

        // Opening fully expanded shows all three actions and the address text at once instead of a
        // partial height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.setContentView(bottomView);
        // initView runs before the dialog is returned, so views are bound and listeners set before
        // the sheet appears.
        initView(bottomView);
        return bottomSheetDialog;
    }

    private void initView(View view) {
        // initializing the UI components
        device_name=view.findViewById(R.id.device_name);
        grp_address=view.findViewById(R.id.grp_add);

        // Same preference file and mqtt_ip key that TuyaLoginFragment reads; getString returns
        // null when the key is absent.
        sharedPreferences=requireContext().getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        ip= sharedPreferences.getString("mqtt_ip",null);


        test=view.findViewById(R.id.test);
        edit=view.findViewById(R.id.edit);
        remove=view.findViewById(R.id.Remove);

        // Without a model the name and address keep the layout's text, but the click listeners
        // below are still registered.
        if (model!=null) {
            device_name.setText(model.getName());
            Log.i(TAG, "initView: "+model.getId());
            if (model.getCapabilities()!=null) {
                String[] capabilities = model.getCapabilities();
                // Every capability is examined and each matching branch overwrites grp_address, so
                // the last matching entry decides the text; for ["power", "level"] the power pair
                // is shown first, then replaced by the four power and level addresses.
                for (String cap : capabilities) {
                    Log.i(TAG, "initView: cap " + cap);
                    // Substring tests run in a fixed order, so a capability containing both
                    // "level" and "power" is handled as level because that test comes first; names
                    // matching none of the five tests are ignored.
                    if (cap.contains("rgbw")) {
                        Log.i(TAG, "initView: rgbw ");
                        try {
                            // Each address is read from group_add as {key: {"value": ...}}; if any
                            // key is missing, getJSONObject throws before setText, so this
                            // capability leaves the text unchanged.
                            String power=model.getGroup_add().getJSONObject("power").getString("value");
                            String power_state=model.getGroup_add().getJSONObject("power_state").getString("value");
                            String level=model.getGroup_add().getJSONObject("level").getString("value");
                            String level_state=model.getGroup_add().getJSONObject("level_state").getString("value");
                            String rgbw=model.getGroup_add().getJSONObject("rgbw").getString("value");
                            String rgbw_s=model.getGroup_add().getJSONObject("rgbw_state").getString("value");

                            grp_address.setText(
                                    "Power Group Address - "+power+
                                    " | Power State Address - "+power_state+
                                    " | Level Group Address - "+level+
                                            " | Level State Address - "+level_state+
                                            " | RGBW - "+rgbw+
                                            " | RGBW State "+rgbw_s
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (cap.contains("white_tuning")) {
                        Log.i(TAG, "initView:  wT ");
                        try {
                            String power=model.getGroup_add().getJSONObject("power").getString("value");
                            String power_state=model.getGroup_add().getJSONObject("power_state").getString("value");
                            String level=model.getGroup_add().getJSONObject("level").getString("value");
                            String level_state=model.getGroup_add().getJSONObject("level_state").getString("value");
                            String white_tuning=model.getGroup_add().getJSONObject("white_tuning").getString("value");
                            String white_tuning_s=model.getGroup_add().getJSONObject("white_tuning_state").getString("value");

                            grp_address.setText(
                                    "Power Group Address - "+power+
                                            " | Power State Address - "+power_state+
                                            " | Level Group Address - "+level+
                                            " | Level State Address - "+level_state+
                                            " | White Tuning - "+white_tuning+
                                            " | White Tuning State "+white_tuning_s
                            );

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (cap.contains("curtain")) {
                        Log.i(TAG, "initView: curtain");
                        try {
                            String move=model.getGroup_add().getJSONObject("move").getString("value");
                            String stop=model.getGroup_add().getJSONObject("stop").getString("value");
                            grp_address.setText(
                                    "Move Group Address - "+move+
                                            " | Stop State Address - "+stop
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (cap.contains("level")) {
                        Log.i(TAG, "initView: level");
                        try {
                            String power=model.getGroup_add().getJSONObject("power").getString("value");
                            String power_state=model.getGroup_add().getJSONObject("power_state").getString("value");
                            String level=model.getGroup_add().getJSONObject("level").getString("value");
                            String level_state=model.getGroup_add().getJSONObject("level_state").getString("value");
                            grp_address.setText(
                                    "Power Group Address - "+power+
                                            " | Power State Address - "+power_state+
                                            " | Level Group Address - "+level+
                                            " | Level State Address - "+level_state
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (cap.contains("power")) {
                        Log.i(TAG, "initView: power");
                        try {
                            String power=model.getGroup_add().getJSONObject("power").getString("value");
                            String power_state=model.getGroup_add().getJSONObject("power_state").getString("value");
                            grp_address.setText("Power Group Address - "+power+" | Power State Address - "+power_state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // onclick listener
        test.setOnClickListener(this);
        edit.setOnClickListener(this);
        remove.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.Remove) {
            Log.i(TAG, "onClick: ");
            // Dismissing before calling back closes the sheet whatever the callback owner does
            // next.
            dismiss();
            // Deletion is left to the callback owner, which receives the same model instance shown
            // here.
            deviceClickInterface.onEventListener(model);
        } else if (id == R.id.test) {
            // navigate to test fragment
            dismiss();
            // Curtain devices get no test screen: the sheet closes and nothing else happens.
            if (!model.getType().equals("curtain")) {
                Log.i(TAG, "onClick: " + model.getType());
                // TestDeviceFragment receives the device id, the type and the controller ip read
                // in initView.
                loadFragment(TestDeviceFragment.newInstance(model.getId(), model.getType(), ip), "TestDeviceFragment");
            }
        } else if (id == R.id.edit) {
            // navigate to edit fragment
            dismiss();
            Log.i(TAG, "onClick: "+model.getFloor() +" , room  "+model.getRoomname());
            // The edit form is opened in edit_device mode and given the whole model.
            if(model!=null)
                loadFragment(AddKNXDeviceFrag.newInstance(model,"edit_device"),"AddKNXDeviceFrag");
            else
                Toast.makeText(requireContext(), "Room floor null ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a cancelable confirmation dialog: Cancel closes it through dismissDialog, and OK
     * sends the removal through removeAppliance.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(requireActivity().getLayoutInflater()
                .inflate(R.layout.activity_knxremove_edit, null));

        builder.setCancelable(true);
        isShow=true;
        alertDialog = builder.create();

        alertDialog.show();

        // Set after show() so the full-width, content-height layout applies to the window that
        // show created.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These buttons live in the dialog's own inflated layout, so they are looked up on the
        // dialog, not on the sheet.
        Button remove=alertDialog.findViewById(R.id.btn_okay);
        Button cancel=alertDialog.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(view -> dismissDialog());

        remove.setOnClickListener(view -> removeAppliance());
    }

    private void removeAppliance() {
        try {
            JSONObject jsonObject=getRemoveKnx();
            new Thread(
                    ()-> {
                        // Same controller host, port 9980 and /api/0000/auc endpoint that
                        // TuyaLoginFragment posts to.
                        String url = "http://" + ip + ":9980" + "/api/0000/auc";
                        Log.i(TAG, "onClick: url" + url + "json knx remove " + jsonObject);
                        VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), 1, url, jsonObject.toString(), new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError error) {
                                Log.i(TAG, "onError: ");
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.i(TAG, "onResponse: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
        ).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
   }

    /**
     * Builds {"config": {"module-name": "knx", "payload": {"delete-appliance": {"appliance-id":
     * id}}}}; child objects are put into their parents before being filled, which works because
     * org.json stores the object reference.
     */
    private JSONObject getRemoveKnx() throws JSONException {
        JSONObject sendjson = new JSONObject();
        JSONObject configJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();

        JSONObject removeJson = new JSONObject();



        sendjson.put("config", configJson);
        configJson.put("module-name", "knx");

        configJson.put("payload", payloadJson);
        payloadJson.put("delete-appliance", removeJson);

        removeJson.put("appliance-id", model.getId());

        return sendjson;
    }

    public void dismissDialog() {
        // A second call, or a call before showDialog, does nothing; isShow is cleared only when an
        // open dialog was closed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isShow=false;
        }
    }

    public boolean isShowing() {
        return isShow;
    }

    /**
     * Uses the activity's fragment manager, so the new screen lives in the activity rather than in
     * the dismissed sheet; the tag names both the fragment and its back-stack entry, so Back
     * returns to the previous screen.
     */
    private void loadFragment(Fragment fragment,String tag) {
        // replace fragment
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.container_addition, fragment,tag)
                .addToBackStack(tag)
                .commit();
    }
}
