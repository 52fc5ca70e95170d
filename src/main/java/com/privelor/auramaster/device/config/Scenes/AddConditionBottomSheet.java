/*
 * Offers a bottom sheet of condition kinds for a scene and, for the device-status row, opens the
 * device list set up for choosing a condition device. onCreateDialog builds the sheet and hands
 * its view to initView, which binds the clicks of all five rows to onClick on this fragment.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privelor.auramaster.device.config.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AddConditionBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    LinearLayout tap_to_run, weather, device_sts, location, schedule;

    /**
     * Uses the BottomSheetDialog style and asks the behavior to open the sheet fully expanded
     * instead of at its collapsed peek height.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // BottomSheetDialog extends from AppCompatDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(),R.style.BottomSheetDialog);

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_add_condition,null);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.setContentView(view);
        initView(view);
        return bottomSheetDialog;
    }

    /**
     * All five rows must exist in fragment_add_condition; a missing id gives null, and the
     * setOnClickListener call on it throws.
     */
    private void initView(View view) {
        tap_to_run = view.findViewById(R.id.tap_to_run);
        weather = view.findViewById(R.id.weather);
        device_sts = view.findViewById(R.id.device_status);
        location = view.findViewById(R.id.location);
        schedule = view.findViewById(R.id.schedule);

        tap_to_run.setOnClickListener(this);
        weather.setOnClickListener(this);
        device_sts.setOnClickListener(this);
        location.setOnClickListener(this);
        schedule.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This is true only for the device_status row; taps on any other row do nothing here. The
        // device list gets the extras that SceneAdditionActivity gives it for a condition, with the
        // name of the scene on the summary screen.
        if (id != R.id.tap_to_run && id == R.id.device_status) {
            Intent i2 = new Intent(requireContext(), AllDevicesActivity.class);
            i2.putExtra("scene_type", "DEVICE_STATUS");
            i2.putExtra("additionType", "condition");
            // The scene name is copied from the hosting activity's own intent; if that intent
            // lacks it, the extra passed on is null.
            i2.putExtra("scene_name", requireActivity().getIntent().getStringExtra("scene_name"));
            startActivity(i2);
            // Closing the sheet after the launch keeps it from still being open when the user
            // comes back.
            dismiss();
        }
    }
}
