/*
 * Bottom-sheet picker that lets the user choose one entry from a list of floor labels and reports
 * the chosen position back through a callback. A newInstance call puts the labels, and optionally
 * a heading, into the arguments and stores the callback in a static field. onCreate copies the
 * arguments into fields. onCreateView fills the NumberPicker and wires the done button, which
 * hands over the selected index and closes the sheet.
 */
package com.privelor.auramaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.privelor.auramaster.Interface.OnFloorPositionClicked;
import com.privelor.auramaster.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class SelectFloorFragment extends BottomSheetDialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Static, so the most recent newInstance call sets the callback for every sheet of this class,
     * and the callback is not kept in the arguments Bundle.
     */
    private static OnFloorPositionClicked onFloorPositionClicked1;
    /**
     * Labels shown by the picker; a label's position in this array is the value reported on done.
     */
    private String[] mParam1;
    private String mParam2;
    /**
     * Optional heading text; when it is null the select view keeps the text from the layout.
     */
    private String mParam3;
    private NumberPicker numberPicker;
    TextView select;

    public SelectFloorFragment() {
        // Required empty public constructor
    }

    public static SelectFloorFragment newInstance(String[] param1, OnFloorPositionClicked onFloorPositionClicked) {
        SelectFloorFragment fragment = new SelectFloorFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PARAM1, param1);
        fragment.setArguments(args);
        onFloorPositionClicked1 = onFloorPositionClicked;
        return fragment;
    }

    /**
     * Same as the two-argument form but also stores a heading under ARG_PARAM3, which replaces the
     * text of the select view.
     */
    public static SelectFloorFragment newInstance(String[] param1, String param3, OnFloorPositionClicked onFloorPositionClicked) {
        SelectFloorFragment fragment = new SelectFloorFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PARAM1, param1);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        onFloorPositionClicked1 = onFloorPositionClicked;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment's normal style, so only the app's bottom-sheet theme is
        // applied here.
        setStyle(0, R.style.AppBottomSheetDialogTheme);
        // The callback cannot be restored after recreation, so a recreated sheet closes itself.
        if (savedInstanceState != null)
            dismiss();
        if (getArguments() != null) {
            mParam1 = getArguments().getStringArray(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener runs once the dialog is shown and laid out, so bottom_ux already has a
        // measured height to copy; read earlier, that height would still be 0.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            CoordinatorLayout bottomSheetInternal = bottomSheetDialog.findViewById(R.id.bottom_s);
            ConstraintLayout bottomUx = bottomSheetDialog.findViewById(R.id.bottom_ux);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomUx);
            // With hiding turned off, dragging the sheet down cannot hide it.
            bottomSheetBehavior.setHideable(false);
            if (bottomSheetInternal != null) {
                // The outer sheet container and bottom_ux both get a peek height equal to
                // bottom_ux's height, so the collapsed sheet shows all of its content;
                // requestLayout makes the new height take effect.
                BottomSheetBehavior.from((View) bottomSheetInternal.getParent()).setPeekHeight(bottomUx.getHeight());
                bottomSheetBehavior.setPeekHeight(bottomUx.getHeight());
                ((View) bottomSheetInternal.getParent()).requestLayout();
            }
        });

        View root = inflater.inflate(R.layout.fragment_select_floor, container, false);

        select = root.findViewById(R.id.select);
        if (mParam3 != null)
            select.setText(mParam3);

        numberPicker = root.findViewById(R.id.number_picker);
        // Without wrapping, scrolling stops at the first and last label instead of cycling round.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setMinValue(0);


        if (mParam1 != null && mParam1.length > 0) {
            // Values run from 0 to length-1 and the labels replace the numbers; for
            // {"Ground","First","Second"} the maximum is 2, and choosing "First" yields 1.
            numberPicker.setMaxValue(mParam1.length - 1);
            numberPicker.setDisplayedValues(mParam1);
            // With a null or empty label array the done button gets no listener, so pressing it
            // does nothing.
            Button pick = root.findViewById(R.id.done_number_picker);
            pick.setOnClickListener(view -> {
                Log.i("TAG", "onClick: ");
                // Reports the index, not the label text.
                onFloorPositionClicked1.setOnFloorPositionClicked(numberPicker.getValue());
                dismiss();
            });
        }

        return root;

    }
}
