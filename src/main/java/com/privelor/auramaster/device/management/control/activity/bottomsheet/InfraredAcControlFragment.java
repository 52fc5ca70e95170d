/*
 * Shows an air-conditioner remote inside a plain fragment and turns each button press into an
 * infrared command request through ApiManager. The remote arrives as a JSON string in the fragment
 * arguments and is parsed in onCreateView. onResume then asks for the remote's supported keys and
 * its current status, and both replies come back through isSuccess. The status reply seeds the
 * shared temperature, mode and fan fields, and the key list supplies the mode and fan names shown
 * on the buttons. onClick steps those fields, updates the labels and sends the matching command,
 * wrapped by getControlModel.
 */
package com.privelor.auramaster.device.management.control.activity.bottomsheet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.AcStatusModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.CommandModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.KeyResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Acts as the click listener for all six control buttons and as the callback target for ApiManager
 * replies, so both button presses and request results land in this one object.
 */
public class InfraredAcControlFragment extends Fragment implements ApiResponseInterface, View.OnClickListener {
    private static final String TAG = InfraredAcControlFragment.class.getSimpleName();
    /**
     * Current mode index; it picks the key-list entry used for the mode and fan names and is sent
     * as the number after "Mode".
     */
    private int mode = 0;
    private Button mode_button;
    private KeyResult keyResult;
    private Button fan;
    /**
     * Inclusive bounds for temp_index: the minus button stops at 16 and the plus button at 31.
     */
    private int min_temp = 16;
    private int max_temp = 31;
    /**
     * Index into the fan list of the current mode's first temperature entry, also sent as the
     * number after "F".
     */
    private int fan_value = 0;
    /**
     * Temperature shown and sent in commands; it starts at the lower bound until a status reply
     * replaces it.
     */
    private int temp_index = 16;
    private String devID;
    private RemoteListResponse remoteListResponse;
    private ApiManager mApiManager;

    private AcStatusModel acStatusModel;
    private TextView temp_indicator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.ac_layout_tuya,container,false);
        Button turn_off = rootView.findViewById(R.id.turn_off);
        Button turn_on = rootView.findViewById(R.id.turn_on);
        Button temp_plus = rootView.findViewById(R.id.temp_plus);
        Button temp_minus = rootView.findViewById(R.id.temp_minus);
        fan = rootView.findViewById(R.id.temp_fan);
        mode_button = rootView.findViewById(R.id.temp_mode);
        temp_indicator = rootView.findViewById(R.id.temp_indicator);

        turn_on.setOnClickListener(this);
        turn_off.setOnClickListener(this);
        temp_plus.setOnClickListener(this);
        temp_minus.setOnClickListener(this);
        fan.setOnClickListener(this);
        mode_button.setOnClickListener(this);

        // The "key" argument holds the selected remote as a JSON string, and "deviceId" names the
        // device the commands go through.
        String key = getArguments().getString("key");
        Log.i(TAG, "onCreateView: " + key);
        devID = getArguments().getString("deviceId");
        // The anonymous TypeToken subclass gives Gson RemoteListResponse as the type to build from
        // that JSON.
        remoteListResponse = new Gson().fromJson(key, new TypeToken<RemoteListResponse>() {
        }.getType());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mApiManager is created only here, once the remote was parsed; onClick uses it and
        // remoteListResponse directly, so it relies on this branch having run.
        if (remoteListResponse != null) {
            mApiManager = new ApiManager(requireContext(), this);
            // Both requests share one body naming the device and the remote, and only the action
            // string given to IRPostModel tells them apart.
            JsonObject object = new JsonObject();
            object.addProperty("device_id", devID);
            object.addProperty("remote_id", remoteListResponse.getRemote_id());
            // Because this runs on every resume, keys and status are fetched again, through a new
            // ApiManager, each time the fragment comes back to the foreground.
            mApiManager.getKeyList(new IRPostModel("IRSupportedKeys", object));
            mApiManager.getACStatus(new IRPostModel("IRACStatus", object));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch sends the remote's category id and remote index, parsed from strings to
        // ints, together with a command name; only the name differs between buttons.
        if (id == R.id.turn_on) {
            mApiManager.sendCommand(getControlModel(
                    devID,
                    remoteListResponse.getRemote_id(),
                    new CommandModel(
                            Integer.parseInt(remoteListResponse.getCategory_id()),
                            Integer.parseInt(remoteListResponse.getRemote_index()),
                            "PowerOn")));
        } else if (id == R.id.turn_off) {
            mApiManager.sendCommand(getControlModel(
                    devID,
                    remoteListResponse.getRemote_id(),
                    new CommandModel(
                            Integer.parseInt(remoteListResponse.getCategory_id()),
                            Integer.parseInt(remoteListResponse.getRemote_index()),
                            "PowerOff")));
        } else if (id == R.id.temp_minus) {
            // Bounded step: at 17 a press gives 16 and sends "T16", while at 16 nothing changes
            // and nothing is sent. The label changes before any reply comes back.
            if (temp_index > min_temp) {
                temp_index = temp_index - 1;
                temp_indicator.setText(temp_index + "°C");
                mApiManager.sendCommand(getControlModel(
                        devID,
                        remoteListResponse.getRemote_id(),
                        new CommandModel(
                                Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()),
                                "T" + temp_index)));
            }
        } else if (id == R.id.temp_plus) {
            if (temp_index < max_temp) {
                temp_index = temp_index + 1;
                temp_indicator.setText(temp_index + "°C");
                mApiManager.sendCommand(getControlModel(
                        devID,
                        remoteListResponse.getRemote_id(),
                        new CommandModel(
                                Integer.parseInt(remoteListResponse.getCategory_id()),
                                Integer.parseInt(remoteListResponse.getRemote_index()),
                                "T" + temp_index)));
            }
        } else if (id == R.id.temp_mode) {
            // Mode runs 0, 1, 2, 3, 4 and then back to 0: from 3 it becomes 4, and from 4 this
            // check wraps it to 0.
            if (mode > 3) {
                mode = 0;
            } else {
                mode = mode + 1;
            }
            // The name comes from the key list only once that list has arrived; the command is
            // sent either way.
            if (keyResult != null) {
                mode_button.setText(keyResult.getKeyRange().get(mode).getModeName());
            }
            mApiManager.sendCommand(getControlModel(
                    devID,
                    remoteListResponse.getRemote_id(),
                    new CommandModel(
                            Integer.parseInt(remoteListResponse.getCategory_id()),
                            Integer.parseInt(remoteListResponse.getRemote_index()),
                            "Mode" + mode)));
        } else if (id == R.id.temp_fan) {

            // cycle through the fan speeds of the current mode
            if (keyResult == null) {
                return;
            }
            // Wraps after the last entry of the current mode's fan list: with four fan names,
            // fan_value goes 0, 1, 2, 3 and then 0. Only the fan list of the first temperature
            // entry is consulted.
            if (fan_value >= keyResult.getKeyRange().get(mode).getTempList().get(0).getFanList().size() - 1) {
                fan_value = 0;
            } else {
                fan_value = fan_value + 1;
            }

            fan.setText(keyResult.
                    getKeyRange()
                    .get(mode)
                    .getTempList()
                    .get(0)
                    .getFanList()
                    .get(fan_value)
                    .getFanName());

            mApiManager.sendCommand(getControlModel(
                    devID,
                    remoteListResponse.getRemote_id(),
                    new CommandModel(
                            Integer.parseInt(remoteListResponse.getCategory_id()),
                            Integer.parseInt(remoteListResponse.getRemote_index()),
                            "F" + fan_value)));
        }
    }

    @Override
    public void isSuccess(Object results, int REQUEST_FAG) {
        // request flag 1 carries the supported keys, anything else the AC status
        if (REQUEST_FAG == 1) {
            // A reply of any other type is dropped without a message, and the stored key list
            // stays as it was.
            if (results instanceof KeyResult) {
                KeyResult keyResult1 = (KeyResult) results;
                Log.i("TAG", "isSuccess: " + keyResult1.getRemoteIndex());
                keyResult = keyResult1;
            }
        } else {
            if (results instanceof AcStatusModel) {
                AcStatusModel model = (AcStatusModel) results;
                Log.i("TAG", "isSuccess: " + model.getTemp());
                acStatusModel = model;

                // The status values are strings and are parsed into the shared fields, so the next
                // press steps from the reported state; a non-numeric value throws
                // NumberFormatException here.
                temp_index = Integer.parseInt(acStatusModel.getTemp());
                fan_value = Integer.parseInt(acStatusModel.getWind());
                mode = Integer.parseInt(acStatusModel.getMode());
                temp_indicator.setText(temp_index + "°C");

                // Mode and fan names can be shown only once the key list is stored; if the status
                // reply comes first, those buttons keep their old text until they are pressed.
                if (keyResult != null) {
                    if (keyResult.getKeyRange() != null) {
                        mode_button.setText(keyResult.getKeyRange().get(mode).getModeName());
                        fan.setText(keyResult.
                                getKeyRange()
                                .get(mode)
                                .getTempList()
                                .get(0)
                                .getFanList()
                                .get(fan_value)
                                .getFanName());
                    }
                }
            }
        }
    }

    @Override
    public void isError(String error) {

    }

    /**
     * Wraps a command as the body of an "IRSendStanderedCommand" request. The device and remote
     * ids sit at the top level, and the CommandModel, turned into a JSON tree by Gson, is nested
     * as the payload element.
     */
    private IRPostModel getControlModel(String devID, String remote_id, CommandModel commandModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", devID);
        jsonObject.addProperty("remote_id", remote_id);
        jsonObject.add("tuya_payload", new Gson().toJsonTree(commandModel));
        IRPostModel irPostModel = new IRPostModel("IRSendStanderedCommand", jsonObject);
        return irPostModel;
    }
}
