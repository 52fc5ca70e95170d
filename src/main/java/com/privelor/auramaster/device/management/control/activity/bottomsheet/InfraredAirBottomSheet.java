/*
 * Shows the air-conditioner remote controls in an expanded bottom-sheet dialog and turns button
 * presses into infrared command requests through ApiManager. The remote and the device id are
 * passed in through a constructor. onCreateDialog builds the view and wires a toolbar close
 * action; when a remote was given, it also requests the remote's status and supported keys once.
 * Replies reach isSuccess, which stores the key list or copies the reported temperature, fan and
 * mode into the fields that onClick steps from. onClick ignores presses until both the manager and
 * the remote exist, and it wraps each command through getControlModel.
 */
package com.privelor.auramaster.device.management.control.activity.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.AcStatusModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.CommandModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.KeyResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Serves as the listener for all six control buttons and as the reply target for ApiManager.
 */
public class InfraredAirBottomSheet extends BottomSheetDialogFragment implements
        ApiResponseInterface, View.OnClickListener {
    private static final String TAG = InfraredAirBottomSheet.class.getSimpleName();
    private String base_URL = "http://172.20.10.5/";
    /**
     * Current mode index; it picks the key-list entry for the mode and fan names and is sent as
     * the number after "Mode".
     */
    private int mode = 0;
    private Button mode_button;
    private KeyResult keyResult;
    private Button fan;
    /**
     * Inclusive bounds for temp_index: presses below 16 or above 31 are ignored.
     */
    private int min_temp = 16;
    private int max_temp = 31;
    /**
     * Index into the current mode's fan list, sent as the number after "F".
     */
    private int fan_value = 0;
    private int temp_index = 16;
    private String devID;
    private RemoteListResponse remoteListResponse;
    private InfraredCategoriesModel infraredCategoriesModel;
    private ApiManager mApiManager;

    private AcStatusModel acStatusModel;
    private TextView temp_indicator;

    /**
     * Android recreates fragments through the no-argument constructor. A sheet built this way has
     * no remote, so it makes no requests and onClick returns at once.
     */
    public InfraredAirBottomSheet() {

    }

    /**
     * The only constructor that sets remoteListResponse, which every request and command needs.
     */
    public InfraredAirBottomSheet(RemoteListResponse remoteListResponse, String devID) {
        this.remoteListResponse = remoteListResponse;
        this.devID = devID;
    }

    /**
     * Leaves remoteListResponse null, so a sheet built this way shows its controls but sends
     * nothing.
     */
    public InfraredAirBottomSheet(InfraredCategoriesModel infraredCategoriesModel, String devID) {
        this.infraredCategoriesModel = infraredCategoriesModel;
        this.devID = devID;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The whole layout is built here instead of in onCreateView, so every view lookup below
        // goes through contentView.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.activity_infrared_air, null
                , false);
        // Opens the sheet fully expanded instead of at its peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(contentView);
        Toolbar toolbar = contentView.findViewById(R.id.no_home_bar);
        // The close item dismisses the sheet; any other item returns false, so the event is not
        // consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_close) {
                dismiss();
                return true;
            }
            return false;
        });

        Button turn_off = contentView.findViewById(R.id.turn_off);
        Button turn_on = contentView.findViewById(R.id.turn_on);
        Button temp_plus = contentView.findViewById(R.id.temp_plus);
        Button temp_minus = contentView.findViewById(R.id.temp_minus);
        fan = contentView.findViewById(R.id.temp_fan);
        mode_button = contentView.findViewById(R.id.temp_mode);
        temp_indicator = contentView.findViewById(R.id.temp_indicator);

        turn_on.setOnClickListener(this);
        turn_off.setOnClickListener(this);
        temp_plus.setOnClickListener(this);
        temp_minus.setOnClickListener(this);
        fan.setOnClickListener(this);
        mode_button.setOnClickListener(this);

        // Requests go out once per dialog creation, status first and then keys. The order in which
        // the replies arrive decides whether the key list is stored before the status is applied.
        if (remoteListResponse != null) {
            toolbar.setTitle(remoteListResponse.getRemote_name());
            mApiManager = new ApiManager(requireContext(), this);
            JsonObject object = new JsonObject();
            object.addProperty("device_id", devID);
            object.addProperty("remote_id", remoteListResponse.getRemote_id());
            mApiManager.getACStatus(new IRPostModel("IRACStatus", object));
            mApiManager.getKeyList(new IRPostModel("IRSupportedKeys", object));
        }

        return dialog;
    }


    @Override
    public void isSuccess(Object results, int REQUEST_FAG) {
        // request flag 1 carries the supported keys, anything else the AC status
        if (REQUEST_FAG == 1) {
            // The stored key list is read later by onClick to get mode and fan names.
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

                // Parsed from strings into the shared fields so later presses step from the
                // reported state; a non-numeric value throws NumberFormatException.
                temp_index = Integer.parseInt(acStatusModel.getTemp());
                fan_value = Integer.parseInt(acStatusModel.getWind());
                mode = Integer.parseInt(acStatusModel.getMode());
                // Only the temperature label is refreshed here; the mode and fan buttons keep
                // their text until they are pressed.
                temp_indicator.setText(temp_index + "°C");
            }
        }
    }

    @Override
    public void isError(String error) {

    }

    @Override
    public void onClick(View v) {
        // Drops presses when no remote was given or no manager was created, since every branch
        // below needs both.
        if (mApiManager == null || remoteListResponse == null) {
            return;
        }
        int id = v.getId();
        // Each branch sends the category id and remote index, parsed from strings, plus a command
        // name; only the name differs.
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
            // and nothing is sent.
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
            // Mode runs 0, 1, 2, 3, 4 and back to 0: 3 becomes 4, and from 4 this check wraps it
            // to 0.
            if (mode > 3) {
                mode = 0;
            } else {
                mode = mode + 1;
            }
            // The label is updated only once the key list has arrived, but the command is sent
            // regardless.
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
        } else if (id == R.id.temp_fan && keyResult != null) {

            // cycle through the fan speeds of the current mode
            if (fan_value >= keyResult.getKeyRange().get(mode).getTempList().get(0).getFanList().size() - 1) {
                // Past the last index of the current mode's first-temperature fan list, fan_value
                // returns to 0: with three fan names it runs 0, 1, 2, 0. The whole fan branch is
                // skipped until the key list has arrived.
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

    /**
     * Wraps a command as the body of an "IRSendStanderedCommand" request: device and remote ids at
     * the top level, and the CommandModel, turned into a JSON tree by Gson, nested as the payload
     * element.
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
