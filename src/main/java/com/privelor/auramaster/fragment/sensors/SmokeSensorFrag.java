/*
 * Shows one endpoint from newInstance in a bottom-sheet dialog that cannot be hidden and peeks at
 * its full content height. When the view is created, the endpoint's saved message is found by id
 * in sensors.json and placed in the status row, which is made visible. While the fragment is
 * resumed, a broadcast receiver for the sensor-callback action writes matching live messages to
 * the same row; it is created in onResume and released in onPause, so updates stop while the sheet
 * is paused. A non-null endpoint must be in the arguments, since initView and both message paths
 * read it.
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

public class SmokeSensorFrag extends BottomSheetDialogFragment {

    private static final String TAG = SmokeSensorFrag.class.getSimpleName();

    /**
     * Bundle keys that newInstance writes and onCreate reads; both must stay in step.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Saved state file whose "sensors" object maps endpoint ids to objects with a "message"
     * string.
     */
    private String sensors = "sensors.json";
    ReadWrite readWrite;


    /**
     * Endpoint on display; its id filters saved and broadcast messages, and its name is the
     * toolbar title.
     */
    private Endpoints mParam1;
    private String mParam2;

    private Toolbar toolbar;
    TextView textView;
    TextView status;

    /**
     * Receiver that is live only between onResume and onPause.
     */
    BroadcastReceiver receiver;
    IntentFilter theFilter;

    LinearLayout linearLayout;

    /**
     * The bundle outlives fragment re-creation, so the endpoint is handed over here and restored
     * in onCreate.
     */
    public static SmokeSensorFrag newInstance(Endpoints param1, String param2) {
        SmokeSensorFrag fragment = new SmokeSensorFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SmokeSensorFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built after onCreate, so the sheet picks up this theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);

        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sizing waits for the show listener because cl is unmeasured during onCreateView;
        // requireNonNull throws if the fragment has no dialog.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            CoordinatorLayout bottomSheetInternal = d.findViewById(R.id.bottom_s);
            ConstraintLayout cl = d.findViewById(R.id.bottom_ux);
            // Throws unless cl is a child of a CoordinatorLayout with a BottomSheetBehavior.
            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(cl);
            bottomSheetBehavior.setHideable(false); // not hideable

            if (bottomSheetInternal != null) {
                // The outer sheet and the content both peek at cl's height, so the collapsed sheet
                // shows all of it; requestLayout applies the change.
                BottomSheetBehavior.from(((View) bottomSheetInternal.getParent()))
                        .setPeekHeight(cl.getHeight());

                bottomSheetBehavior.setPeekHeight(cl.getHeight());
                ((View) bottomSheetInternal.getParent()).requestLayout();
            }
        });


        View view = inflater.inflate(R.layout.fragment_smoke_sensor, container, false);
        initView(view);
        Log.i(TAG, "onCreateView: aid " +mParam1.getId());

        // Without a saved file the status row keeps its inflated state until a broadcast matches.
        File file = readWrite.getFilename(requireContext(), sensors);
        if (file.exists()) {
            String s = ReadWrite.read(requireActivity(), sensors);
            Log.i(TAG, "displayMessage: " + s);

            try {
                JSONObject jsonObject = new JSONObject(s).getJSONObject("sensors");
                Iterator<String> keys = jsonObject.keys();
                // Example: {"sensors":{"SM3":{"message":"Clear"}}} with endpoint id "sm3" shows
                // "Clear". Non-object values are skipped; with several matches the last key
                // iterated wins.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.i(TAG, "messageArrived: callback  " + key);
                    if (jsonObject.get(key) instanceof JSONObject) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                        // An object entry without "message" throws, and the catch stops the loop,
                        // so later keys go unchecked.
                        String aMessage = jsonObject1.getString("message");
                        Log.i(TAG, "onCreateView: msg  " + aMessage);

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
        textView = toolbar.findViewById(R.id.smoke_sens);
        textView.setText(mParam1.getName());
        status = view.findViewById(R.id.status);
        linearLayout = view.findViewById(R.id.layout);
        readWrite = new ReadWrite();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No earlier receiver needs releasing here, since onPause runs before every later
        // onResume.
        theFilter = new IntentFilter();
        theFilter.addAction("com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {


                try {
                    // Expects a "callback" extra with JSON like {"aid":"SM3","msg":"Smoke
                    // detected"}; a missing "aid" or "msg" drops the broadcast through the catch.
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString("callback"));
                    String aid = jsonObject.getString("aid");
                    String msg = jsonObject.getString("msg");

                    // A null endpoint id can match nothing, so the comparison is skipped.
                    if (mParam1.getId() != null) {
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
        // RECEIVER_NOT_EXPORTED keeps broadcasts from outside the app from being delivered.
        ContextCompat.registerReceiver(requireContext(), receiver, theFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Android calls onPause only after onResume, so the receiver is set and registered whenever
     * this runs.
     */
    @Override
    public void onPause() {
        // The receiver registered in onResume is released here; onResume registers a new one.
        requireContext().unregisterReceiver(receiver);
        super.onPause();
    }


}
