/*
 * Lists the devices held in the activity's shared DataModel, lets the user rename one by
 * long-pressing its row, and on the done action asks a controller on the local network for its
 * devices before closing the screen. onCreateView binds devRes to the adapter and refills it
 * whenever the DataModel's device list changes, and a rename writes the refreshed DeviceBean back
 * into that same list. The done item shows a progress HUD and calls getDevices. Each way out of
 * getDevices hides the HUD and then either finishes the activity or shows the no-controller
 * dialog, whose Close button also finishes it.
 */
package com.privelor.auramaster.device.config.custom;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.privelor.auramaster.device.config.Adapter.TuyaAddedDeviceAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.callbacks.CustomDialogListener1;
import com.privelor.auramaster.resource.callbacks.LongPressedInterface;
import com.privelor.auramaster.resource.ui.DialogBuilder;
import com.privelor.auramaster.resource.viewModel.DataModel;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the adapter as the long-press listener, so a held row arrives at
 * longPressedClicked with its list position.
 */
public class SecondFragment extends Fragment implements LongPressedInterface {


    private static final String TAG = "SecondFragment";
    private TuyaAddedDeviceAdapter tuyaAddedDeviceAdapter;

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    ArrayList<DeviceBean> devRes = new ArrayList<>();
    DataModel dataModel;
    private JSONObject jsonObject;
    /**
     * Request body for the controller: a config naming the tuya module with an empty get-devices
     * payload, parsed afresh on each send.
     */
    public static final String JSON_STRING = "{\n" +
            "            \"config\": {\n" +
            "            \"module-name\": \"tuya\",\n" +
            "                    \"payload\": {\n" +
            "                \"get-devices\": {}\n" +
            "            }\n" +
            "        }\n" +
            "        }";

    /**
     * Holds the rename dialog most recently opened by showDialog; the rename callbacks cancel
     * whatever dialog this field holds when they run.
     */
    private AlertDialog dialog;
    private KProgressHUD kProgressHUD;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Scoped to the host activity, so this fragment sees the same DataModel instance the
        // activity obtains.
        dataModel = new ViewModelProvider(requireActivity()).get(DataModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.added_list_tuya, container, false);

        // The toolbar becomes the activity's action bar, which is where the done item from
        // onCreateOptionsMenu appears; the null check guards the title call in case no support
        // action bar is set.
        Toolbar toolbar = view.findViewById(R.id.no_home_bar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        tuyaAddedDeviceAdapter = new TuyaAddedDeviceAdapter(requireContext(), devRes, this);

        RecyclerView recyclerView = view.findViewById(R.id.added_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(),
                RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tuyaAddedDeviceAdapter);

        // Tied to the view lifecycle so the observer stops when the view is destroyed; each
        // emission replaces the whole list and redraws every row.
        dataModel.getDeviceBean().observe(getViewLifecycleOwner(), new Observer<ArrayList<DeviceBean>>() {
            @Override
            public void onChanged(ArrayList<DeviceBean> deviceBeans) {
                devRes.clear();
                devRes.addAll(deviceBeans);
                tuyaAddedDeviceAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only action_do is handled here; returning false leaves other items to other handlers.
        if (id == R.id.action_do) {
            showProgress();
            getDevices();
            return true;

        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when no close item was inflated, hence the check before hiding it.
        MenuItem item = menu.findItem(R.id.action_close);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Reached when no controller address is stored or the request fails; Close finishes the host
     * activity and ends the flow.
     */
    public void open(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage("Device is added but! No Aura Controller Found.")
                .setPositiveButton("Close", (dialogInterface, i) -> {
                    requireActivity().finish();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Opens a name-entry dialog for the device id found at list position index; null or empty text
     * skips the rename.
     */
    public void showDialog(String id, int index) {
        DialogBuilder dialogBuilder1 = new DialogBuilder(getActivity());
        dialogBuilder1
                .setTitle("Set Name")
                .setCancellable(false)
                .setPrimaryButton(R.string.ok, new CustomDialogListener1() {
                    @Override
                    public void buttonClickedWithData(String data) {
                        if (data != null && !TextUtils.isEmpty(data)) {
                            Log.i("TAG", "buttonClickedWithData: " + data);
                            // Either outcome of the SDK rename closes the dialog, and only success
                            // touches the list.
                            TuyaHomeSdk.newDeviceInstance(id).renameDevice(data, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    dialog.cancel();
                                }

                                @Override
                                public void onSuccess() {
                                    dialog.cancel();
                                    // The SDK's cached bean is read back and stored at the same
                                    // index so only that row redraws; this relies on the list
                                    // order being unchanged since the long press.
                                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(id);
                                    devRes.set(index, deviceBean);
                                    if (tuyaAddedDeviceAdapter != null) {
                                        tuyaAddedDeviceAdapter.notifyItemChanged(index);
                                    }
                                }
                            });
                        }
                    }
                });

        dialog = dialogBuilder1.createWithEdittext();
        dialog.show();
    }

    /**
     * Presses on an empty list are ignored; otherwise the pressed row's devId and position go to
     * showDialog.
     */
    @Override
    public void longPressedClicked(int position) {
        // Open alert dialog get name
        if (devRes != null && devRes.size() > 0)
            showDialog(devRes.get(position).devId, position);
    }


    /**
     * Not cancellable, so the user cannot dismiss it while the request runs; each call builds a
     * new HUD and overwrites the field, so hideProgress dismisses only the latest one.
     */
    public void showProgress() {
        kProgressHUD = KProgressHUD.create(requireContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setDetailsLabel("Loading")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void hideProgress() {
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
            kProgressHUD = null;
        }
    }

    /**
     * Expects the HUD to be showing, as onOptionsItemSelected arranges.
     */
    private void getDevices() {
        // Initialize AndroidNetworking
        AndroidNetworking.initialize(requireContext());

        // Send post request to server
        String controller = HomeModel.getAuraTuyaController(requireContext());
        // A null or empty stored address skips the request and goes straight to the no-controller
        // dialog.
        if (TextUtils.isEmpty(controller)) {
            Log.d(TAG, "getDevices: controller ip is null");
            hideProgress();
            open(requireView());
        } else {
            try {
                jsonObject = new JSONObject(JSON_STRING);
                // Posts to port 9980 of the stored controller address over plain HTTP.
                AndroidNetworking.post("http://" + controller + ":9980/api/0000/auc")
                        .addJSONObjectBody(jsonObject)
                        .setTag("test")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A reply that comes after the fragment has left its activity is
                                // dropped, as that activity's window and HUD are gone.
                                if (!isAdded()) return;
                                hideProgress();
                                Log.i(TAG, "onResponse: " + response);
                                // Any successful reply closes the activity; its body is only
                                // logged.
                                requireActivity().finish();
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (!isAdded()) return;
                                hideProgress();
                                Log.e(TAG, "onError: ", anError);
                                open(requireView());
                            }
                        });
            } catch (JSONException e) {
                // Only the fixed constant is parsed here, so this path clears the HUD without
                // showing any dialog.
                hideProgress();
                e.printStackTrace();
            }
        }
    }


}
