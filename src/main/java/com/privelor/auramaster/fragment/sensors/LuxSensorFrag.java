/*
 * Shows one endpoint, given to newInstance, in a bottom-sheet dialog that cannot be swiped to
 * hidden and peeks at its full content height. On view creation the endpoint's last saved message
 * is looked up by id in sensors.json and put into the status row, which is then made visible. Each
 * onResume installs a fresh receiver for the sensor-callback broadcast that overwrites the status
 * with any message whose aid equals the endpoint id, ignoring case. The arguments must hold a
 * non-null endpoint, since initView and both lookups dereference it.
 */
package com.privelor.auramaster.fragment.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.ReadWrite;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LuxSensorFrag extends BottomSheetDialogFragment {

    private static final String TAG = LuxSensorFrag.class.getSimpleName();


    /**
     * Live-update receiver; replaced on each onResume and unregistered in onDestroy, so it stays
     * null until the first resume.
     */
    BroadcastReceiver receiver;
    IntentFilter theFilter;


    /**
     * Keys shared by newInstance and onCreate for the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Saved state file; its "sensors" object maps endpoint ids to objects with a "message" string.
     */
    private String sensors = "sensors.json";
    ReadWrite readWrite;

    /**
     * Endpoint this sheet describes; its id filters both saved and broadcast messages, and its
     * name is the toolbar title.
     */
    private Endpoints mParam1;
    private String mParam2;

    private Toolbar toolbar;
    private TextView textView;
    private TextView status;
    LinearLayout linearLayout;

    public LuxSensorFrag() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is kept across fragment re-creation, so the endpoint is restored in
     * onCreate instead of being passed to the constructor.
     */
    public static LuxSensorFrag newInstance(Endpoints param1, String param2) {
        LuxSensorFrag fragment = new LuxSensorFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the dialog is built after onCreate, so the sheet uses this theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Heights are read in the show listener because the inflated views are not yet measured
        // inside onCreateView; requireNonNull throws if no dialog backs the fragment.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            CoordinatorLayout bottomSheetInternal = d.findViewById(R.id.bottom_s);
            ConstraintLayout cl = d.findViewById(R.id.bottom_ux);
            // Throws unless cl sits in a CoordinatorLayout with a BottomSheetBehavior.
            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(cl);
            bottomSheetBehavior.setHideable(false); // not hideable

            if (bottomSheetInternal != null) {
                // Both the outer sheet and the inner content get a peek height equal to cl's
                // measured height, so the collapsed sheet shows everything; requestLayout makes it
                // take effect.
                BottomSheetBehavior.from(((View) bottomSheetInternal.getParent()))
                        .setPeekHeight(cl.getHeight());

                bottomSheetBehavior.setPeekHeight(cl.getHeight());
                ((View) bottomSheetInternal.getParent()).requestLayout();
            }
        });
        View view = inflater.inflate(R.layout.fragment_lux_sensor, container, false);
        initView(view);
        Log.i(TAG, "onCreateView: " + mParam1.getId());

        // Without the file no saved status is shown; the row waits for a broadcast.
        File file = readWrite.getFilename(requireContext(), sensors);
        if (file.exists()) {
            String s = ReadWrite.read(requireActivity(), sensors);
            Log.i(TAG, "displayMessage: " + s);

            try {
                JSONObject jsonObject = new JSONObject(s).getJSONObject("sensors");
                Iterator<String> keys = jsonObject.keys();
                // Example: {"sensors":{"LX1":{"message":"320 lx"}}} with endpoint id "lx1" shows
                // "320 lx". Non-object values are skipped, and with several case-insensitive
                // matches the last key iterated wins.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.i(TAG, "messageArrived: callback  " + key);
                    if (jsonObject.get(key) instanceof JSONObject) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                        // An entry lacking "message" throws and the catch ends the loop, so keys
                        // after it are never checked.
                        String aMessage = jsonObject1.getString("message");
                        String aid = key;
                        if (aid.equalsIgnoreCase(mParam1.getId())) {
                            linearLayout.setVisibility(View.VISIBLE);
                            status.setText(aMessage);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.bottom_common_toolbar);
        textView = toolbar.findViewById(R.id.lux_sens);
        textView.setText(mParam1.getName());
        status = view.findViewById(R.id.status);
        readWrite = new ReadWrite();
        linearLayout = view.findViewById(R.id.layout);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The old receiver is released before a new one is made, so repeated resumes never stack
        // registrations.
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }
        theFilter = new IntentFilter();
        theFilter.addAction("com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {


                try {
                    // Expects a "callback" extra with JSON like {"aid":"LX1","msg":"280 lx"};
                    // missing "aid" or "msg" throws and the broadcast is ignored.
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString("callback"));
                    String aid = jsonObject.getString("aid");
                    String msg = jsonObject.getString("msg");

                    // Without an endpoint id nothing can match, so the comparison is skipped.
                    if (mParam1.getId() != null){
                        if (aid.equalsIgnoreCase(mParam1.getId())) {
                            linearLayout.setVisibility(View.VISIBLE);
                            status.setText(msg);
                            Log.i(TAG, "run: status message " + msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from this app reach the receiver.
        ContextCompat.registerReceiver(requireContext(), receiver, theFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        // Unregistering a receiver that is not registered throws; catching it keeps teardown
        // going.
        try {
            if (receiver != null) {
                requireContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
