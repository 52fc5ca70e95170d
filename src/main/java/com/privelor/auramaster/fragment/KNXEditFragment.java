/*
 * Lets the user change the IP address of a KNX IP interface and sends the change to its controller
 * over HTTP. newInstance stores the controller address, the current interface IP and the
 * controller id as arguments, onCreate reads them back, and onCreateView pre-fills the field and
 * wires the Edit button. A click with non-empty text and a known id calls editIpInterface, which
 * builds a nested request object, serializes it with Jackson and posts it through VolleyUtils. The
 * attach flag, kept by onAttach and onDetach, gates UI work in the async callbacks, and a success
 * reply finishes the host activity.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.ViewModels.KNXRemoveEditVM;
import com.privelor.auramaster.model.Edit;
import com.privelor.auramaster.model.EditKnxConfig;
import com.privelor.auramaster.model.EditKnxController;
import com.privelor.auramaster.model.EditKnxIpInterface;
import com.privelor.auramaster.model.EditKnxPayload;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.privelor.auramaster.supporting.SnackBarUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

public class KNXEditFragment extends Fragment {
    /**
     * ARG_PARAM1 holds the controller address used as the request host, ARG_PARAM2 the interface
     * IP shown for editing, and ARG_PARAM3 the controller id sent in the request.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    KNXRemoveEditVM vm;
    private String controller_ip;

    private String knx_ip;
    EditText editText;
    Button edit_knx_ip;
    private String knx_cid;
    private final String TAG = KNXEditFragment.class.getSimpleName();
    /**
     * True only between onAttach and onDetach; the network callbacks check it before touching the
     * dialog or the activity, because requireActivity throws once the fragment is detached.
     */
    boolean attach;
    MessageDialog messageDialog;
    ProgressDialog progressDialog;
    SnackBarUtils snackBarUtils;
    public KNXEditFragment() {
        // Required empty public constructor
    }


    /**
     * The framework restores arguments set here when it recreates the fragment through the empty
     * constructor, so onCreate can read them from getArguments.
     */
    public static KNXEditFragment newInstance(String controller,String ip,String cid) {
        KNXEditFragment fragment = new KNXEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, controller);
        args.putString(ARG_PARAM2, ip);
        args.putString(ARG_PARAM3,cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, and the click handler then does nothing
        // because knx_cid is null.
        if (getArguments() != null) {
            controller_ip = getArguments().getString(ARG_PARAM1);
            knx_ip = getArguments().getString(ARG_PARAM2);
            knx_cid = getArguments().getString(ARG_PARAM3);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_n_x_edit, container, false);
        snackBarUtils = new SnackBarUtils();
        editText = view.findViewById(R.id.ip);
        messageDialog = new MessageDialog(requireActivity());
        progressDialog = new ProgressDialog();
        edit_knx_ip = view.findViewById(R.id.edit);
        if (knx_ip != null){
            editText.setText(knx_ip);
        }
        edit_knx_ip.setOnClickListener(v ->{
            Log.i(TAG, "onCreateView: btn pressed");
            // An empty field or a missing controller id makes the click a no-op, with no message
            // to the user.
            if (!TextUtils.isEmpty(editText.getText().toString())){
                if (knx_cid != null){
                    Log.i(TAG, "onCreateView: edit ");
                    editIpInterface(knx_cid,editText.getText().toString());
                }
            }


        });
        return  view;
    }



    private void editIpInterface(String controller_id,String ip) {
        // Builds the nested request. The controller holds a config with module name "knx" and a
        // payload. The payload holds an ip-interface entry with the controller id, the device type
        // and an Edit that carries the new ip.
        EditKnxController knxController = new EditKnxController();

        EditKnxConfig config = new EditKnxConfig();

        EditKnxPayload payload = new EditKnxPayload();
        EditKnxIpInterface editKnxIpInterface = new EditKnxIpInterface();

        Edit edit = new Edit();
        knxController.setConfig(config);
        config.setModuleName("knx");
        config.setEditPayload(payload);
        payload.setEditKnxIpInterface(editKnxIpInterface);
        editKnxIpInterface.setController_id(controller_id);
        editKnxIpInterface.setDevicetype("knx-ip-interface");
        editKnxIpInterface.setEdit(edit);
        edit.setIp(ip);

        try {
            // Serialization runs before the progress dialog appears, so a JsonProcessingException
            // reaches the outer catch with no dialog to hide.
            String json = new ObjectMapper().writeValueAsString(knxController);
            Log.i(TAG, "editKnxController: "+json);
            if (controller_ip !=null){
                progressDialog.showProgress(requireContext(),"Processing request..");
                String domain = "http://"+controller_ip+":9980/api/0000/auc";
                try {
                    // 10000 and 1 are passed to VolleyUtils unchanged, and the outcome arrives
                    // later on one of the two callbacks below.
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 10000, 1, domain, json,"remove_knx_controller", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.i(TAG, "onErrorWithTag: ");
                            // The progress dialog is hidden only while attached, and the error
                            // itself is only logged.
                            if (attach){
                                progressDialog.hideProgress();
                            }

                        }

                        @Override
                        public void onResponseWithTag(String tag, String result) {
                            try {
                                // Parsing into JSONObject first throws JSONException for a body
                                // that is not a JSON object, before Jackson maps it onto Response.
                                JSONObject jsonObject = new JSONObject(result);
                                Log.i(TAG, "onResponseWithTag: "+jsonObject);
                                Response response = new ObjectMapper().readValue(result , Response.class);

                                // Only a success reply closes the activity. A failure reply just
                                // hides the progress and leaves the form open.
                                if (attach){
                                    progressDialog.hideProgress();
                                    if (response.isSuccess()){
                                        requireActivity().finish();

                                    }
                                }

                            } catch (JSONException | JsonProcessingException ex) {
                                progressDialog.hideProgress();
                                ex.printStackTrace();
                            }


                        }
                    });
                }catch (Exception e){
                    // Catches anything thrown while the request is queued, so the progress dialog
                    // does not stay on screen.
                    progressDialog.hideProgress();
                    e.printStackTrace();
                }
            }else {
                messageDialog.showMessage(requireContext(),"Something went wrong","Sorry! Controller IP not found");
            }


        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attach = false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
