/*
 * Shows the tv_layout_tuya layout inside a bottom sheet dialog, styled with
 * R.style.BottomSheetDialog and opened at full height; newInstance puts two strings into the
 * fragment's arguments under "param1" and "param2".
 */
package com.privelor.auramaster.device.management.control.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privelor.auramaster.device.management.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class InfraredTVFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public InfraredTVFragment() {
        // Required empty public constructor
    }

    private static final String TAG = InfraredTVFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static InfraredTVFragment newInstance(String param1, String param2) {
        InfraredTVFragment fragment = new InfraredTVFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(),R.style.BottomSheetDialog);
        // With no parent passed, the layout's root is inflated without parent layout params;
        // setContentView then places it in the sheet.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.tv_layout_tuya,null);
        // Asking for the expanded state opens the sheet at its full height instead of its
        // collapsed peek height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.setContentView(view);
        return bottomSheetDialog;
    }

}
