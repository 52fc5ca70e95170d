/*
 * Shows a bottom sheet for one scene function, with its name on top and a list of its values from
 * the TuyaSceneFunctionModel, and returns the choice to the hosting activity.
 * DPPropertyTypeAdapter reports each pick back to this fragment through selectedValues, which
 * records the value, its position and its display text. Tapping Save then hands the recorded text,
 * position and map to the host's OnValueClickListener and closes the sheet. If nothing was picked,
 * Save sends a null text and an empty map.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.Adapter.DPPropertyTypeAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.callbacks.OnSaveClickListener;
import com.privelor.auramaster.device.config.callbacks.OnValueClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DPBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, OnSaveClickListener {

    private static final String TAG = "DPBottomSheetFragment";
    private TuyaSceneFunctionModel tuyaSceneFunctionModel;
    private String function;
    private int position;
    private int dpId;
    TextView function_name;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private ArrayList<String> mParam1;
    private String mParam2;
    private int mParam3;
    Button save;
    DPPropertyTypeAdapter dpPropertyTypeAdapter;
    LinearLayoutManager linearLayoutManager;
    String selected_value;
    OnValueClickListener valueClickListener;
    OnSaveClickListener saveClickListener;
    /**
     * Holds at most one entry, keyed by the text form of dpId; each new pick overwrites it,
     * because dpId is set only at construction.
     */
    HashMap<String, Object> map = new HashMap<>();
    private String dpCode;

    /**
     * With this constructor all state fields stay null or zero, so function is null and Save does
     * nothing.
     */
    public DPBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * This constructor stores dpCode but leaves dpId at 0, so picks made through it are keyed "0"
     * in map.
     */
    public DPBottomSheetFragment(TuyaSceneFunctionModel tuyaSceneFunctionModel, String function, int position, String code) {

        this.tuyaSceneFunctionModel = tuyaSceneFunctionModel;
        this.function = function;
        this.position = position;
        this.dpCode = code;
    }

    /**
     * Example: built with dpId 20, picking the value true makes map {"20": true}.
     */
    public DPBottomSheetFragment(TuyaSceneFunctionModel tuyaSceneFunctionModel, String function, int position, int dpId) {

        this.tuyaSceneFunctionModel = tuyaSceneFunctionModel;
        this.function = function;
        this.position = position;
        this.dpId = dpId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog);

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_d_p_bottom_sheet, null);
        // Opened fully expanded instead of at the peek height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.setContentView(view);

        initView(view);
        return bottomSheetDialog;
    }

    private void initView(View view) {
        function_name = view.findViewById(R.id.fun_name);
        function_name.setText(function);
        save = view.findViewById(R.id.btn_save);
        save.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        try {
            saveClickListener = DPBottomSheetFragment.this;
        } catch (ClassCastException e) {
            throw new ClassCastException(requireContext() + " must implement OnSaveClickListener");
        }

        // The hosting activity's context must implement OnValueClickListener; otherwise building
        // the dialog fails with a ClassCastException naming that context.
        try {
            valueClickListener = (OnValueClickListener) requireContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(requireContext() + " must implement OnValueClickListener");
        }

        // The adapter gets this fragment as its OnSaveClickListener, so its picks land in
        // selectedValues.
        dpPropertyTypeAdapter = new DPPropertyTypeAdapter(requireContext(), tuyaSceneFunctionModel, saveClickListener);
        recyclerView.setAdapter(dpPropertyTypeAdapter);
    }

    @Override
    public void onClick(View view) {
        // Save acts only when a function name was given; selected_value and map are sent as they
        // stand, so with no pick they are null and empty.
        if (view.getId() == R.id.btn_save) {
            if (function != null) {
                Log.i(TAG, "onClick: ");
                valueClickListener.selectedEnumValue(selected_value, position, map);
                dismiss();
            }
        }

    }


    @Override
    public void selectedValues(Object value, int position, String selecValue) {
        // position here comes from the adapter and replaces the one given at construction, so Save
        // reports the row picked last.
        selected_value = selecValue;
        this.position = position;
        map.put(String.valueOf(dpId), value);
        Log.i(TAG, "selectedValues: " + map.values());
    }

}
