/*
 * A form fragment that registers a smartnode device with a controller whose address comes from the
 * fragment arguments. onCreate reads the controller IP and MAC, and onCreateView binds the views
 * and wires a fixed device-type dropdown and the continue button. On continue, onClick checks the
 * inputs and builds a nested add-appliance model. It posts the model through a Retrofit client
 * aimed at the controller, and on a successful reply hands the re-serialized body to
 * startAddition. startAddition opens TestDeviceActivity and closes the host activity. The attach
 * flag, kept by onAttach and onDetach, gates most UI work done from network callbacks.
 */
package com.privelor.auramaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.ApiInterfaceSmartNode;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.model.Add_appliance;
import com.privelor.auramaster.model.ResponseModel;
import com.privelor.auramaster.model.SmartNodeConfig;
import com.privelor.auramaster.model.SmartNodePayload;
import com.privelor.auramaster.network.RetrofitClient;
import com.privelor.auramaster.newModel.SmartNodeDataModel;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.privelor.auramaster.ui.Activity.TestDeviceActivity;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmartnodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SmartnodeFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private AutoCompleteTextView snode_device_type, light_type;

    /**
     * The only choices the dropdown offers, so selected_device_type can hold only "Light" or
     * "Curtain".
     */
    String[] device_types = {"Light", "Curtain"};

    /**
     * Filled only from the "IP" and "mac" arguments in onCreate, and left null when no arguments
     * were given. With controller_ip null, onClick only shows a toast and startAddition does
     * nothing.
     */
    String controller_ip, mac_id;

    String selected_light_type;
    /**
     * selected_device_type is set only when a dropdown item is clicked, so text typed into the
     * field without picking an item leaves it null and fails the check in onClick.
     */
    String selected_device_type, selected_device_ip, selected_device_name;
    String floorno, roomname;
    Button next;
    ProgressDialog progressDialog;
    MessageDialog messageDialog;
    /**
     * True between onAttach and onDetach. Callbacks check it before calling requireContext, which
     * throws IllegalStateException once the fragment is detached.
     */
    private boolean attach = false;
    ArrayAdapter<String> arrayAdapter_knxip,arrayAdapter_power_grp;

    ArrayAdapter<String> adapter_light_types, ad_type;


    public SmartnodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            controller_ip = getArguments().getString("IP");
            mac_id = getArguments().getString("mac");

            Log.i(TAG, "onCreate: ip "+controller_ip);
            Log.i(TAG, "onCreate: mac "+mac_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_smartnode, container, false);

        initView(view);
        initListener();

        return view;
    }

    EditText room, floor ;

    /**
     * Must run before initListener and any click, because both use the fields bound here.
     */
    private void initView(View view) {
        next = (Button)view.findViewById(R.id.continue_button);
        device_name = (EditText)view.findViewById(R.id.eT_device_name);
        device_ip = (EditText)view.findViewById(R.id.eT_device_ip);


        room =(EditText) view.findViewById(R.id.room);
        floor=(EditText)view.findViewById(R.id.floor);


        progressDialog = new ProgressDialog();

        snode_device_type= view.findViewById(R.id.av_snode_device_type);

        // requireContext is safe here because onCreateView runs only while the fragment is
        // attached.
        device_type_adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device_types);




        snode_device_type.setEnabled(true);
        snode_device_type.setFocusableInTouchMode(true);
        snode_device_type.setAdapter(device_type_adapter);
        snode_device_type.requestFocus();
        // Tapping opens the whole list at once, since an AutoCompleteTextView otherwise shows
        // suggestions only after typing.
        snode_device_type.setOnClickListener(view1 -> {
            snode_device_type.showDropDown();
        });

        // The item is read back from the adapter by position, so position 1 gives "Curtain".
        snode_device_type.setOnItemClickListener((parent, view1, position, id) -> {
            selected_device_type = device_type_adapter.getItem(position);
            Log.i(TAG, "initView: "+selected_device_type);



        });


    }
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i(TAG, "beforeTextChanged: ");

        }


        @Override
        public void afterTextChanged(Editable s) {


        }


        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    EditText device_ip, device_name;
    ArrayAdapter<String> device_type_adapter;

    /**
     * The fragment itself is the listener, and onClick tells buttons apart by view id.
     */
    private void initListener() {
        next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {

            // A missing controller IP stops here, before any field is read.
            if (controller_ip != null) {
                selected_device_name = device_name.getText().toString().trim();
                selected_device_ip = device_ip.getText().toString().trim();
                floorno=floor.getText().toString().trim();
                roomname=room.getText().toString().trim();

                // Only the device type and device IP must be non-empty after trimming. The device
                // name, floor and room may be blank.
                if (!TextUtils.isEmpty(selected_device_type) && !TextUtils.isEmpty(selected_device_ip)) {
                    // Each handled outcome hides this again: the serialization catch, both
                    // branches of onResponse, and onFailure.
                    progressDialog.showProgress(requireContext(), "Saving device..");
                    try {
                        // Builds the request tree: model, then config (module "smartnode"), then
                        // payload, then add_appliance. add_appliance gets fixed manufacturer,
                        // model, protocol, user and pin values plus the chosen type and the typed
                        // IP.
                        SmartNodeDataModel smartNodeDataModel = new SmartNodeDataModel();

                        SmartNodeConfig config = new SmartNodeConfig();
                        SmartNodePayload payload = new SmartNodePayload();
                        Add_appliance add_appliance = new Add_appliance();

                        smartNodeDataModel.setConfig(config);

                        config.setModuleName("smartnode");
                        config.setPayload(payload);

                        payload.setAdd_appliance(add_appliance);

                        add_appliance.setManufacturer("smartnode");
                        add_appliance.setModel("smartnode");


                        add_appliance.setDevicetype(selected_device_type);
                        add_appliance.setUser("Admin");
                        add_appliance.setPin("1234");
                        add_appliance.setProtocol("smartnode");
                        add_appliance.setIp(selected_device_ip);


                        // This JSON string is only logged; the Retrofit call below is given the
                        // model object, not this string.
                        ObjectMapper objectMapper = new ObjectMapper();
                        String json = objectMapper.writeValueAsString(smartNodeDataModel);
                        Log.i(TAG, "set API " + json);

                        // The Retrofit instance is built for controller_ip, so the request goes to
                        // the controller named in the arguments.
                        ApiInterfaceSmartNode apiService = RetrofitClient.getRetrofit(controller_ip).create(ApiInterfaceSmartNode.class);
                        Call<ResponseModel> call = apiService.smartnodeadd(smartNodeDataModel);
                        call.enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                // Retrofit gives a null body for a non-2xx reply. That path shows
                                // the HTTP status code instead, for example "Failed - 500".
                                if (response.body() != null) {
                                    Log.i(TAG, "onResponse: " + response.message().trim());

                                    Log.i(TAG, "onResponse: " + response.body().getSuccess());


                                    progressDialog.hideProgress();
                                    try {
                                        // On success, the body is turned back into JSON and passed
                                        // on as the response string for TestDeviceActivity.
                                        // Otherwise the server's status_msg is shown.
                                        if (response.body().isSuccess()) {


                                            ObjectMapper getResponse = new ObjectMapper();
                                            String json1 = getResponse.writeValueAsString(response.body());
                                            Log.i(TAG, "response -  " + json1);
                                            startAddition(json1);
                                        } else {
                                            Toast.makeText(requireContext(), "Failed - " + response.body().getStatus_msg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        // Reached if re-serializing the body or starting the
                                        // activity throws. The progress dialog has already been
                                        // hidden above, so this second hide only repeats it.
                                        e.printStackTrace();
                                        progressDialog.hideProgress();
                                    }
                                } else {
                                    progressDialog.hideProgress();
                                    if (attach) {
                                        Toast.makeText(requireContext(), "Failed - " + response.code(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                Log.i(TAG, "onFailure: " + t);
                                progressDialog.hideProgress();
                                if (attach) {
                                    Toast.makeText(requireContext(), "Sorry! Request timed out!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                        progressDialog.hideProgress();
                    }

                } else {
                    Toast.makeText(requireContext(), "All Fields are required!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(requireContext(), "Controller IP not available", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Posts a prepared JSON string to the controller through Volley, with a 20000 ms timeout and
     * the tag "add_smart_node". A reply whose "success" is true goes on to startAddition; any
     * other reply only logs its status_msg.
     */
    private void executeJson(String json, String ip) {
        String url = "http://" + ip + ":9980/api/0000/auc";

        Log.i(TAG, "init Listener: json_request1" + json);

        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, Request.Method.POST, url, json, "add_smart_node", new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String tag, VolleyError error) {
                Log.i(TAG, "onErrorWithTag: ", error);
                if (attach) {
                    progressDialog.hideProgress();
                }
            }

            @Override
            public void onResponseWithTag(String tag, String response) {
                Log.i(TAG, "onResponseWithTag:" + response);
                // If the fragment is detached by the time the reply arrives, the reply is only
                // logged and the progress dialog is left alone.
                if (attach) {
                    progressDialog.hideProgress();

                    try {
                        JSONObject validateResponse = new JSONObject(response);
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean. The catch below then only prints it, and no screen change
                        // happens.
                        boolean isSuccess = validateResponse.getBoolean("success");
                        if (isSuccess) {
                            startAddition(response);
                        } else {
                            Log.i(TAG, "onResponseWithTag: " + validateResponse.getString("status_msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Needs controller_ip; without it nothing happens. It passes the response, the controller URL
     * built the same way as in executeJson, the IP, the fixed type "Smart Node" and the chosen
     * device type. It then finishes the host activity, so Back does not return to this form.
     */
    public void startAddition(String response) {
        if (controller_ip != null) {
            String url = "http://" + controller_ip + ":9980/api/0000/auc";
            Intent intent = new Intent(requireContext(), TestDeviceActivity.class);
            intent.putExtra("response", response);
            intent.putExtra("url", url);
            intent.putExtra("ip", controller_ip);
            intent.putExtra("type", "Smart Node");
            intent.putExtra("device_type", selected_device_type);
            requireActivity().startActivity(intent);
            requireActivity().finish();
        }
    }


    @Override
    public void onDetach() {
        // Cleared before the superclass call, so callbacks arriving after detach skip their
        // requireContext calls.
        attach = false;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        attach = true;
        super.onAttach(context);
    }


}
