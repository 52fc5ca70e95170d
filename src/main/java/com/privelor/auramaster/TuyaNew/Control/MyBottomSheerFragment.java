/*
 * Shows a bottom-sheet dialog styled with AppBottomSheetDialogTheme whose content is the
 * fragment_tuya_sample layout, with its RecyclerView laid out as a two-column vertical grid. The
 * style is set in onCreate, before onCreateDialog builds the dialog, so the theme applies to the
 * dialog it creates.
 */
package com.privelor.auramaster.TuyaNew.Control;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class MyBottomSheerFragment extends BottomSheetDialogFragment {
    private static final String TAG = "MyBottomSheerFragment";
    private List<ItemObject> itemObjects;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, which leaves
     * itemObjects null.
     */
    public MyBottomSheerFragment() {
    }

    public MyBottomSheerFragment(List<ItemObject> itemObjects) {
        this.itemObjects = itemObjects;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog here.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Inflated with a null parent because the dialog becomes its container through
        // setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_tuya_sample, null);
        dialog.setContentView(view);
        TextView textView = view.findViewById(R.id.title);
        RecyclerView recyclerView = view.findViewById(R.id.rcv_data);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false);
       LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        return dialog;
    }
}
