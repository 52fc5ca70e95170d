/*
 * Lets the user name a new infrared remote and its brand, then hands the result to
 * AddRemotePresenter for checking and sending. On save, the JSON in the second argument is parsed
 * into an InfraredAddRemoteModel, the two typed names are set on it, and it is nested under
 * "tuya_payload" beside the first argument as "device_id" in an IRPostModel named "IRAddRemote".
 * The presenter answers through the AddRemoteView callbacks, and every one of them first dismisses
 * any progress HUD. onCreate builds the presenter, but the text fields exist only after
 * onCreateView has run initializeViews, so clicks depend on the view being created.
 */
package com.privelor.auramaster.device.management.control.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.control.activity.presenter.AddRemoteInteractor;
import com.privelor.auramaster.device.management.control.activity.presenter.AddRemotePresenter;
import com.privelor.auramaster.device.management.control.activity.view.AddRemoteView;
import com.privelor.auramaster.resource.ui.DialogBuilder;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredAddRemoteModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Objects;

public class InfraredAddRemoteFragment extends Fragment implements AddRemoteView, View.OnClickListener{
    private static final String TAG = InfraredAddRemoteFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sent as the "device_id" of the request; stays null when the fragment has no arguments.
     */
    private String mParam1;
    /**
     * JSON of an InfraredAddRemoteModel, parsed again on every save; stays null when the fragment
     * has no arguments.
     */
    private String mParam2;

    private EditText eRemote_name,eBrand_name;
    private Button bSave_remote;
    private TextInputLayout tRemote_name_layout,tBrand_name_layout;
    private AddRemotePresenter addRemotePresenter;
    /**
     * Holds the HUD that is currently showing, or null when none is shown, so hikdeProgressBar
     * knows whether there is anything to dismiss.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Kept in a field so the dialog's button lambdas can dismiss it; it is reset to null once
     * dismissed.
     */
    private AlertDialog dialog;



    public InfraredAddRemoteFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
        // The presenter is built once per fragment instance, with this fragment as its view, so
        // its callbacks land in the methods below.
        addRemotePresenter = new AddRemotePresenter(this,new AddRemoteInteractor());
    }

    /**
     * param1 becomes the request's device_id and param2 must be JSON that Gson can map onto
     * InfraredAddRemoteModel.
     */
    public static InfraredAddRemoteFragment newInstance(String param1, String param2) {
        InfraredAddRemoteFragment fragment = new InfraredAddRemoteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.infrared_add_remote, container, false);
        // Installing the layout's toolbar as the activity's action bar is what makes the options
        // menu from onCreateOptionsMenu appear on it.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.no_home_bar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null)
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        initializeViews(view);
        return view;
    }

    public void initializeViews(View view){
        eRemote_name = view.findViewById(R.id.eRemote_name);
        eBrand_name = view.findViewById(R.id.eBrand_name);
        bSave_remote = view.findViewById(R.id.bSave_remote);
        tRemote_name_layout = view.findViewById(R.id.remote_name_input_layout);
        tBrand_name_layout = view.findViewById(R.id.brand_name_input_layout);
        bSave_remote.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.icon_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing is confirmed first: Cancel only closes the dialog, while OK also finishes the
        // hosting activity and drops what was typed.
        if (item.getItemId() == R.id.action_close){
            Log.i(TAG, "onOptionsItemSelected: close tapped");
            DialogBuilder builder = new DialogBuilder(requireActivity());
            builder.setTitle("Warning")
                    .setMessage("Are you sure? You want to cancel the process. \n Data cannot recovered after")
                    .setCancellable(false)
                    .setPrimaryButton(R.string.cancel, () -> {
                        if (dialog != null){
                            dialog.dismiss();
                            dialog = null;
                        }
                    }).setSecondaryButton(R.string.ok, () -> {
                        // The activity is finished only while the field still holds the dialog,
                        // because finish sits inside this null check.
                        if (dialog != null){
                            dialog.dismiss();
                            dialog = null;
                            requireActivity().finish();
                        }
                    });
            // The field is assigned before show so both button lambdas can find and dismiss the
            // dialog.
            dialog = builder.create();
            dialog.show();
            return true;
        }
        // Returning false leaves any other menu item to other handlers.
        return false;
    }

    @Override
    public void setRemotenameError() {
        // The HUD is dismissed first so the field error is visible and the user can correct the
        // input.
        hikdeProgressBar();
        tRemote_name_layout.setError("Field can't be empty!");
    }

    @Override
    public void setBrandnameError() {
        hikdeProgressBar();
        tBrand_name_layout.setError("Field can't be empty!");
    }

    @Override
    public void showProgressBar() {
        // A non-cancellable spinner that dims the screen by half; the reference is kept so a later
        // callback can dismiss it.
        kProgressHUD = KProgressHUD.create(requireContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setDetailsLabel("Loading")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    @Override
    public void hikdeProgressBar() {
        if (kProgressHUD != null){
            kProgressHUD.dismiss();
            kProgressHUD = null;
        }
    }

    @Override
    public void onRemoteAddSuccess() {
        // On success the whole activity is finished, not just this fragment.
        hikdeProgressBar();
        Toast.makeText(requireActivity(), "Added Remote Succesfully", Toast.LENGTH_SHORT).show();
        requireActivity().finish();
    }

    @Override
    public void onRemoteAddError(String t) {
        hikdeProgressBar();
        Toast.makeText(requireActivity(), "Failed due to"+t, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataNullError() {
        hikdeProgressBar();
        Toast.makeText(requireActivity(), "Respective data is null", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bSave_remote){
            Log.i(TAG, "onClick: "+eRemote_name.getText().toString()+"brand"+eBrand_name.getText().toString());
            // A fresh model is parsed from the argument on each tap, so fields other than the two
            // names always come from the argument and earlier edits do not carry over.
            InfraredAddRemoteModel remoteModel = new Gson().fromJson(mParam2, InfraredAddRemoteModel.class);
            remoteModel.setRemote_name(eRemote_name.getText().toString());
            remoteModel.setBrand_name(eBrand_name.getText().toString());
            Log.i(TAG, "onClick: "+remoteModel.getRemote_name()+"brand"+remoteModel.getBrand_name());
            // Empty-field checks and the network call are left to the presenter, which reports
            // back through the callbacks above.
            addRemotePresenter.validateData(getControlModel(mParam1,remoteModel));
        }
    }

    /**
     * Builds a request of the form {"device_id": device_id, "tuya_payload": {model fields}} and
     * labels it "IRAddRemote".
     */
    private IRPostModel getControlModel(String device_id ,InfraredAddRemoteModel remoteModel){
        Gson gson = new Gson();
        JsonObject object = new JsonObject();
        String payload = gson.toJson(remoteModel,InfraredAddRemoteModel.class);
        object.addProperty("device_id",device_id);
        // toJsonTree nests the model as a JSON object rather than as an escaped string.
        object.add("tuya_payload",new Gson().toJsonTree(remoteModel));
        return new IRPostModel("IRAddRemote",object);
    }
}
