/*
 * Lets the user remove a KNX IP interface from a controller after confirming in a dialog, then
 * sends the delete request to that controller over HTTP. newInstance packs the controller address,
 * the interface IP and the controller id into arguments that onCreate reads back, and onCreateView
 * shows the IP and wires the Remove button. A click with non-empty text and a known id opens
 * showDialog, whose Remove button calls removeIpInterface to serialize a delete request with
 * Jackson and post it through VolleyUtils. On a success reply the stored KNX controller id is
 * cleared and AddEndpointActivity replaces the current activity. The attach flag gates all UI work
 * in the callbacks.
 */
package com.privelor.auramaster.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.ViewModels.KNXRemoveEditVM;
import com.privelor.auramaster.addItems.AddEndpointActivity;
import com.privelor.auramaster.model.Config;
import com.privelor.auramaster.model.DeleteController;
import com.privelor.auramaster.model.DeletePayload;
import com.privelor.auramaster.model.RemoveKnxController;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.privelor.auramaster.supporting.SnackBarUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class KnxRemoveFragment extends Fragment {


    /**
     * ARG_PARAM1 is the controller address used as the request host, ARG_PARAM2 the interface IP
     * shown in the field, and ARG_PARAM3 the controller id put into the delete request.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    Button remove_knx_ip;
    EditText editText;
    KNXRemoveEditVM vm;
    private static final String TAG = KnxRemoveFragment.class.getSimpleName();
    MessageDialog messageDialog;
    private String knx_cid;
    private String controller_ip;

    private String knx_ip;
    /**
     * Set when the confirmation dialog is shown and cleared when dismissDialog closes it;
     * isShowing reads it.
     */
    private boolean isShow;
    /**
     * True only between onAttach and onDetach. The callbacks check it before they use the dialog,
     * requireContext or requireActivity, which throw once the fragment is detached.
     */
    boolean attach;
    ProgressDialog progressDialog;
    SnackBarUtils snackBarUtils;

    SharedPreferences sharedPref;
    /**
     * The current confirmation dialog, or null before the first showDialog; each call replaces it.
     */
    AlertDialog alertDialog = null;
    public KnxRemoveFragment() {
        // Required empty public constructor
    }


    public static KnxRemoveFragment newInstance(String controller, String ip, String cid) {
        KnxRemoveFragment fragment = new KnxRemoveFragment();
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
        if (getArguments() != null) {
            controller_ip = getArguments().getString(ARG_PARAM1);
            knx_ip = getArguments().getString(ARG_PARAM2);
            knx_cid = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_knx_remove, container, false);
        snackBarUtils = new SnackBarUtils();
        editText = view.findViewById(R.id.ip);
        remove_knx_ip = view.findViewById(R.id.remove);
        // The same preferences file whose knx_controller_id entry is cleared after a successful
        // removal.
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog();
        messageDialog = new MessageDialog(requireActivity());
        if (knx_ip != null){
            editText.setText(knx_ip);
        }

        remove_knx_ip.setOnClickListener( v-> {
            // With an empty field or a null controller id, the click does nothing.
            if (!TextUtils.isEmpty(editText.getText().toString())){
                if (knx_cid != null){
                    showDialog(knx_cid);
                }

            }

        });
        return  view;
    }

    private void showDialog(String controller_id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own window. The layout must
        // contain btnRemove, btnCancel, message and title, which are looked up through the dialog
        // once it is shown.
        View view = layoutInflater.inflate(R.layout.remove_end_device_dialog_box,null);

        builder.setView(view);
        builder.setCancelable(true);
        isShow = true;
        alertDialog = builder.create();
        alertDialog.show();

        // WRAP_CONTENT in both directions sizes the window to the custom layout, and
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnRemove,btnCancel;
        btnRemove = alertDialog.findViewById(R.id.btnRemove);

        btnCancel = alertDialog.findViewById(R.id.btnCancel);
        TextView message = alertDialog.findViewById(R.id.message);
        TextView title = alertDialog.findViewById(R.id.title);
        // The title quotes the IP as it is currently typed in the field.
        title.setText("Are you sure you want to remove " + editText.getText().toString()+ "?");
        message.setText("Your knx ip interface will be permanently removed from system");
        btnCancel.setOnClickListener(v->{
            dismissDialog();

        });
        btnRemove.setOnClickListener(v->{
            // The confirmation dialog closes before the request starts, so only the progress
            // dialog is on screen while it runs.
            dismissDialog();
            removeIpInterface(controller_id);

        });

    }
    public void dismissDialog() {
        // Does nothing when no dialog exists or it is already closed, so isShow changes only on an
        // actual dismissal.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isShow = false;
        }

    }

    public boolean isShowing(){
        return isShow;
    }


    /**
     * Requires a known controller address. The progress dialog is shown before serialization, so
     * the JsonProcessingException catch hides it again.
     */
    private  void removeIpInterface(String controller_id){
        if (controller_ip!=null){
            String domain = "http://"+controller_ip+":9980/api/0000/auc";
            progressDialog.showProgress(requireContext(),"Processing request..");
            try {
                // Builds the nested delete request: a config with module name "knx" and a payload
                // whose delete-controller entry carries only the controller id.
                RemoveKnxController knxController = new RemoveKnxController();
                Config config = new Config();
                DeletePayload payload = new DeletePayload();
                DeleteController deleteController = new DeleteController();
                deleteController.setControllerId(controller_id);
                payload.setDeleteController(deleteController);
                config.setModuleName("knx");
                config.setDeletePayload(payload);
                knxController.setConfig(config);

                String json = new ObjectMapper().writeValueAsString(knxController);
                Log.i(TAG, "removeIpInterface: "+json);
                // 10000 and 1 are passed to VolleyUtils unchanged, and the outcome comes back on
                // one of the two callbacks below.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 10000, 1, domain, json,"remove_knx_controller", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tag, VolleyError error) {
                        Log.i(TAG, "onErrorWithTag: ");
                        if (attach){
                            progressDialog.hideProgress();
                            // A network error, unlike a failure reply, is reported to the user
                            // with a toast.
                            Toast.makeText(requireContext(),"Failed to remove knx ip interface",Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onResponseWithTag(String tag, String result) {
                        try {
                            // Parsing into JSONObject first rejects a body that is not a JSON
                            // object, before Jackson maps it onto Response. Either parse failure
                            // hides the progress and leaves the screen as it is.
                            JSONObject jsonObject = new JSONObject(result);
                            Log.i(TAG, "onResponseWithTag: "+jsonObject);
                            Response response = new ObjectMapper().readValue(result , Response.class);

                            if (attach) {
                                progressDialog.hideProgress();
                                if (response.isSuccess()) {


                                    // Passing null to putString removes the knx_controller_id key,
                                    // and apply writes the change in the background.
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("knx_controller_id", null);
                                    editor.apply();

                                    Intent intent = new Intent(requireContext(), AddEndpointActivity.class);
                                    // With CLEAR_TOP, activities above an existing
                                    // AddEndpointActivity in its task are closed, and finish then
                                    // drops the current activity as well.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    requireActivity().finish();

                                }
                            }

                        } catch (JSONException | JsonProcessingException ex) {
                            progressDialog.hideProgress();
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                progressDialog.hideProgress();
            }
        }else {
            // Without a controller address nothing is sent and no progress dialog is shown.
            Toast.makeText(requireContext(),"Controller IP not found",Toast.LENGTH_SHORT).show();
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

    /**
     * Replaces whatever is in container_view with the given fragment and adds the change to the
     * back stack, so Back restores the previous one. Does nothing when the fragment is not
     * attached to an activity.
     */
    public void loadFragment(Fragment fragment) {
        if (getActivity() != null){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container_view, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

}
