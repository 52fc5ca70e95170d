/*
 * Bottom sheet that ScanUIActivity shows once a device is activated, built entirely in
 * onCreateDialog from the added_list_tuya layout. The sheet opens in its expanded state with a
 * peek height equal to the height ScreenUtils reports, so it covers the screen. The toolbar's
 * close item dismisses it, and the layout also holds a one-column vertical list.
 */
package com.privelor.auramaster.device.config.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.ui.ScreenUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AddedDeviceFragment extends BottomSheetDialogFragment {

    /**
     * Builds on the dialog that BottomSheetDialogFragment creates, so the returned dialog keeps
     * bottom sheet behavior; the inflated view is attached with setContentView rather than through
     * onCreateView.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {


            final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
            @SuppressLint("InflateParams") final View view = LayoutInflater.from(requireContext()).inflate(R.layout.added_list_tuya, null);

            //behaviour
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        ScreenUtils screenUtils=new ScreenUtils(requireActivity());
        dialog.getBehavior().setPeekHeight(screenUtils.getHeight());
            dialog.setContentView(view);
            Toolbar toolbar = view.findViewById(R.id.no_home_bar);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the close item is consumed; returning false for any other item leaves
                    // it to the toolbar's default handling.
                    if (item.getItemId() == R.id.action_close) {
                            // close the bottom sheet
                            dismiss();
                            return true;
                    }
                    return false;
                }
            });



        RecyclerView recyclerView=view.findViewById(R.id.added_list_recyclerview);
        // A one-column grid in vertical orientation lays items out as a plain single list.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 1);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.requestLayout();


            return dialog;
        }

}
