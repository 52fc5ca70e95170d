/*
 * Shows a TV-remote recording screen where each remote-function button checks the device's stored
 * connection status and then opens a dialog that asks the controller to record the IR signal for
 * that function. onCreate reads the device identifiers from the fragment arguments and starts a
 * background thread that loads the matching DeviceData from the local database. executeMethod and
 * executeMethodTest send nothing unless that DeviceData is non-null. A successful record reply
 * closes the recording dialog and opens a test dialog, whose button posts a control command for
 * the same function; isAttach keeps late network callbacks away from a detached fragment.
 */
package com.privelor.auramaster.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.ui.Activity.IRMoreActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TvRecordFragment extends Fragment {
    private final String TAG = "TvRecordFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * id, ip and mac_id are filled only from the argument list in onCreate; id is the appliance id
     * written into request bodies, ip builds the request URL and mac_id selects the database row.
     */
    private String id, ip, type, mac_id;
    private final boolean power_state=false;
    /**
     * Holds the recording dialog most recently built by showDialog; both request callbacks dismiss
     * whatever this field refers to when a reply arrives, not any dialog held in a local variable.
     */
    private AlertDialog dialog;

    private Button confirm;
    private ArrayList<String> data = new ArrayList<String>();
    private ArrayList<String> mParam1;
    private String mParam2;
    /**
     * Written by the background thread in onCreate and again on the main thread by
     * get_ConnectedStatus; null means no database row matched mac_id, and both request methods
     * then show "Appliance not found" instead of posting.
     */
    private DeviceData deviceData;
    private DatabaseHandler mDb;
    /**
     * Set in onAttach and cleared in onDetach; callbacks check it before touching the dialog or
     * calling requireContext, which needs an attached fragment.
     */
    private Boolean isAttach;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private SendToControllerApi sendToControllerApi;
    private final String port = ":9980";

    public TvRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TvRecordFragment.
     */
    public static TvRecordFragment newInstance(String param1, String param2) {
        TvRecordFragment fragment = new TvRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getStringArrayList(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            Log.i(TAG, "onCreate: mParam2 "+mParam2);
            // The list is read by position (0 = id, 1 = ip, 2 = mac_id), and only when it is
            // non-null and non-empty, so the fields stay null otherwise.
            if (mParam1 != null) {
                if (mParam1.size() > 0) {
                    id = mParam1.get(0);
                    ip = mParam1.get(1);
                    mac_id = mParam1.get(2);
                }
            }
        }

        // The lookup runs on its own thread so onCreate returns without waiting for the database;
        // mac_id must be assigned above first because the lambda reads it when the thread runs.
        Thread thread=new Thread(() -> {
            mDb = AuraApplication.getNewDatabaseHelper();
            mDb.openDataBase();
            deviceData = mDb.getIP_Port(mac_id);
            if (deviceData != null) {
                try {
                    Log.i(TAG, "run: ip"+deviceData.getIp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();


    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View Regview = inflater.inflate(R.layout.fragment_tv_record, container, false);
        // intiView needs the inflated view because every listener is attached through findViewById
        // on it.
        intiView(Regview);
        return Regview;
    }

    /**
     * Reloads the row for mac_id on the calling thread, replacing deviceData, and returns true
     * only when isConnected() is exactly 1 (for example 1 gives true, 0 or 2 give false); a
     * missing row gives false. Because the remote-function handlers call it before showDialog, it
     * also refreshes the deviceData that executeMethod later checks.
     */
    private boolean get_ConnectedStatus(String mac_id) {
        mDb.openDataBase();
        deviceData = mDb.getIP_Port(mac_id);
        if (deviceData != null) {
            int status = deviceData.isConnected();
            return status == 1;
        }
        return false;
    }

    /**
     * Each remote-function handler below repeats one sequence: call get_ConnectedStatus, show a
     * "Device not connected" toast and stop when it returns true, otherwise call showDialog with a
     * function name such as "MUTE" that becomes the record value sent to the controller.
     */
    private void intiView(View view) {
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sendToControllerApi = new SendToControllerApi(requireContext());

        confirm = view.findViewById(R.id.confirm);

        // Removes the "key" entry from the shared preferences and closes the host activity; apply
        // writes asynchronously, so finish does not wait for the disk write.
        confirm.setOnClickListener(v -> {
            editor = sharedPref.edit();
            editor.remove("key");
            editor.apply();
            requireActivity().finish();
        });

        view.findViewById(R.id.tv_back).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("BACK");
        });

        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("OK");
        });

        // Passes the same argument list and mParam2 on to IRMoreActivity under the extras "data1"
        // and "type".
        view.findViewById(R.id.tv_more).setOnClickListener(v -> {
            Intent intent1 = new Intent(requireContext(), IRMoreActivity.class);
            intent1.putExtra("data1", mParam1);
            intent1.putExtra("type", mParam2);
            startActivity(intent1);
        });

        view.findViewById(R.id.numpad).setOnClickListener(v -> {

        });


        view.findViewById(R.id.tv_play_pause).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }

            showDialog("PLAY");
        });


        view.findViewById(R.id.tv_forward).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("FORWARD");
        });

        view.findViewById(R.id.tv_backward).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }

            showDialog("BACKWARD");
        });


        view.findViewById(R.id.tv_mute).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("MUTE");
        });



        view.findViewById(R.id.tv_vol_plus).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("VOLUME UP");
        });


        view.findViewById(R.id.tv_vol_down).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("VOLUME DOWN");
        });

        view.findViewById(R.id.tv_control_up).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("CONTROL UP");
        });

        view.findViewById(R.id.tv_control_right).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("CONTROL RIGHT");
        });

        view.findViewById(R.id.tv_control_left).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("CONTROL LEFT");
        });

        view.findViewById(R.id.tv_control_down).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("CONTROL DOWN");
        });

        view.findViewById(R.id.channel_up).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("CHANNEL UP");
        });

        view.findViewById(R.id.channel_down).setOnClickListener(v -> {
            if (get_ConnectedStatus(mac_id)) {
                Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            showDialog("CHANNEL DOWN");
        });
        // The power buttons use anonymous classes instead of lambdas but follow the same
        // check-then-dialog sequence as the other handlers.
        view.findViewById(R.id.tv_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (get_ConnectedStatus(mac_id)) {
                    Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog("POWER OFF");
            }
        });
        view.findViewById(R.id.tv_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (get_ConnectedStatus(mac_id)) {
                    Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog("POWER ON");
            }
        });
    }

    /**
     * Posts a control command to the same controller address so the newly recorded signal can be
     * tried. For id "5" and function "MUTE" the body is
     * {"control":{"5":{"function":"MUTE","value":"1"}}}, with the appliance id itself used as the
     * key.
     */
    public void executeMethodTest(String t, String id,String function) {

        try {
            JSONObject obj2 = new JSONObject();
            JSONObject inner = new JSONObject();
            JSONObject Function = new JSONObject();
            obj2.put("control", inner);

            // inner and Function are filled after being put into their parents; this still works
            // because the parents hold references and toString runs only after every put.
            inner.put(id, Function);
            Function.put("function", function);
            Function.put("value", "1");
            String message = obj2.toString();
            if (deviceData != null) {
                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(),
                        Request.Method.POST,
                        sendToControllerApi.returnIP(ip),
                        message,
                        new VolleyResponseListener() {

                            @Override
                            public void onError(VolleyError error) {
                                // Dismisses the recording dialog in the dialog field, not the test
                                // dialog, which stays open until its own success button is
                                // pressed.
                                if (isAttach) {
                                    dialog.dismiss();
                                    Log.i(TAG, "onError: test" + error);
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                // A successful reply is only logged; a body without a boolean
                                // "success" field makes getBoolean throw, and the JSONException is
                                // caught and printed.
                                if (isAttach) {
                                    dialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("success")) {
                                            if (isAttach) {

                                                Log.i(TAG, "onResponse: success");
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }

    /**
     * Asks the controller's "irx" module to record a signal for this appliance and function. For
     * id "5" and function "MUTE" the body is
     * {"config":{"module-name":"irx","payload":{"record":{"appliance-id":"5","value":"MUTE"}}}},
     * posted to the address returned by sendToControllerApi.returnIP(ip).
     */
    public void executeMethod(String t, String id, String function) {

        try {
            JSONObject obj2 = new JSONObject();
            JSONObject inner = new JSONObject();
            JSONObject payload = new JSONObject();
            JSONObject Function = new JSONObject();
            obj2.put("config", inner);
            inner.put("module-name", "irx");
            inner.put("payload", payload);
            payload.put("record", Function);
            Function.put("appliance-id", id);
            Function.put("value", function);
            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + obj2.toString());
            String message = obj2.toString();
            if (deviceData != null) {
                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(),
                        Request.Method.POST,
                        sendToControllerApi.returnIP(ip),
                        message,
                        new VolleyResponseListener() {

                            @Override
                            public void onError(VolleyError error) {
                                if (isAttach) {
                                    dialog.dismiss();
                                    try {
                                        // error.toString() is tried as JSON only for logging; when
                                        // it is not JSON the exception is printed and the timeout
                                        // toast is still shown.
                                        JSONObject obj = new JSONObject(error.toString());
                                        Log.i(TAG, "onError: obj" + obj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (isAttach) {
                                    dialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Only "success": true chains on to showTestDialog with
                                        // the same function; false leaves the user with the
                                        // recording dialog dismissed and nothing else.
                                        if (jsonObject.getBoolean("success")) {
                                            if (isAttach) {
                                                Log.i(TAG, "onResponse: success");
                                                showTestDialog(function);
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }

    /**
     * The dialog cannot be closed by back or outside touches, so it ends only through Cancel or a
     * network callback. The positive button is given a null listener here and a real one in the
     * show listener, because the buttons exist only once the dialog is shown and a builder
     * listener would dismiss the dialog on every press.
     */
    private void showDialog(String function) {
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.LightDialog))
                .setTitle("Record IR")
                .setMessage("Record will start after you press ok button.")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(dialog1 -> {
            Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonOk.setOnClickListener(v -> {
                // The label starts as the platform OK text, so the first press normally takes the
                // else branch; only a label already reading "record" in any case is left as
                // "Record" without sending.
                if (buttonOk.getText().toString().equalsIgnoreCase("record")) {
                    buttonOk.setText("Record");
                } else {
                    // Hiding OK keeps the user from sending a second record request while one is
                    // pending; the dialog then waits for executeMethod's callback to dismiss it.
                    buttonOk.setVisibility(View.GONE);
                    dialog.setTitle("Record Started");
                    dialog.setMessage("Please point the new remote to your IR device and press the appropriate button");
                    executeMethod("record", id, function);
                }
            });
        });

        dialog.setCanceledOnTouchOutside(false);  // disabled back touch from outside
        dialog.setCancelable(false);  // disabled to close dialog on back click
        dialog.show();
    }

    /**
     * The local dialog shadows the field, so the callbacks of executeMethodTest never dismiss this
     * test dialog; it closes only through the success button.
     */
    private void showTestDialog(String function) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        FrameLayout container = new FrameLayout(requireContext());

        builder.setView(container);
        AlertDialog dialog = builder.create();

        // Passing container as the root attaches the inflated layout to the FrameLayout and
        // returns that root, so findViewById on it reaches the buttons.
        View dialogLayout = getLayoutInflater().inflate(R.layout.testir, container);

        ImageButton recordButton = dialogLayout.findViewById(R.id.record_button);
        Button successButton = dialogLayout.findViewById(R.id.succes_test);

        // Every press sends another test command for the same function, so the user can repeat the
        // test before confirming.
        recordButton.setOnClickListener(view -> executeMethodTest("test", id, function));

        successButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }
}
