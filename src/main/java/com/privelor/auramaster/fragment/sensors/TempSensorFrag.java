/*
 * Shows a bottom sheet with the name and latest status message of one sensor endpoint passed in
 * through the fragment arguments. When the view is created it reads a saved sensors.json file and,
 * if its "sensors" object has an entry whose key matches the endpoint id ignoring case, reveals
 * the status row with that entry's "message". While the fragment is resumed, a broadcast receiver
 * listens for a sensor callback action and updates the same row whenever the callback's "aid"
 * matches the id. The receiver is replaced on every resume and unregistered, if set, in onDestroy.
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

public class TempSensorFrag extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = TempSensorFrag.class.getSimpleName();
    private Toolbar toolbar;
    private TextView textView;
    /**
     * One file name serves both to locate the file through getFilename and to read it through
     * ReadWrite.read.
     */
    private String sensors = "sensors.json";
    private Endpoints mParam1;
    private String mParam2;
    private TextView status;
    ReadWrite readWrite;
    LinearLayout linearLayout;
    BroadcastReceiver receiver;
    IntentFilter theFilter;

    /**
     * Stores the endpoint and string in the arguments bundle so they survive fragment re-creation;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static TempSensorFrag newInstance(Endpoints param1, String param2) {
        TempSensorFrag fragment = new TempSensorFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for the bottom sheet
        // theme to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The show listener runs once the dialog has laid out, so the heights read here are
        // measured values; both sheet behaviors get the inner layout's height as peek height,
        // opening the sheet at its full content height, and the inner sheet cannot be hidden by
        // dragging.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            CoordinatorLayout coordinatorLayout = d.findViewById(R.id.bottom_s);
            ConstraintLayout bottomSheetInternal = d.findViewById(R.id.bottom_ux);
            BottomSheetBehavior behavior1 = BottomSheetBehavior.from(bottomSheetInternal);
            behavior1.setHideable(false);
            if (coordinatorLayout != null) {
                BottomSheetBehavior.from((View) coordinatorLayout.getParent()).setPeekHeight(bottomSheetInternal.getHeight());
                behavior1.setPeekHeight(bottomSheetInternal.getHeight());
                ((View) coordinatorLayout.getParent()).requestLayout();
            }
        });
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_temp_sensor, container, false);
        // Must run before the file is read, since it creates readWrite and finds the status and
        // layout views used below; it also needs mParam1 already set from the arguments.
        initView(view);
        Log.i(TAG, "onCreateView: " + mParam1.getId());
        File sensorFile = readWrite.getFilename(requireContext(), sensors);
        // Without the file the status row keeps the visibility given by the layout.
        if (sensorFile.exists()) {
            String outputString = ReadWrite.read(requireActivity(), sensors);
            Log.i(TAG, "displayMessage: " + outputString);
            try {
                JSONObject jsonObject = new JSONObject(outputString);
                JSONObject sensorsObj = jsonObject.getJSONObject("sensors");
                Iterator<String> keysItr = sensorsObj.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    Log.i(TAG, "messageArrived: callback  " + key);

                    Object value = sensorsObj.get(key);
                    // Values that are not objects are skipped; an object without "message" throws
                    // JSONException, which ends the loop for the remaining keys. Example:
                    // {"sensors":{"A1":{"message":"OK"}}} with id "a1" shows the row with "OK"; if
                    // several keys match, the last one iterated wins.
                    if (value instanceof JSONObject) {
                        JSONObject objectObj = sensorsObj.getJSONObject(key);
                        String statusMsg = objectObj.getString("message");
                        if (key.equalsIgnoreCase(mParam1.getId())) {
                            linearLayout.setVisibility(View.VISIBLE);
                            status.setText(statusMsg);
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
        textView = toolbar.findViewById(R.id.temp_sens);
        textView.setText(mParam1.getName());
        status = view.findViewById(R.id.status);
        readWrite = new ReadWrite();
        linearLayout = view.findViewById(R.id.layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drop the receiver from an earlier resume so only one stays registered
        if (receiver != null) {
            try {
                requireContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // RECEIVER_NOT_EXPORTED below limits delivery to broadcasts sent from within the app.
        theFilter = new IntentFilter();
        theFilter.addAction("com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle bundle = intent.getExtras();
                    // The "callback" extra must hold a JSON string with "aid" and "msg"; a missing
                    // key or malformed text throws JSONException and the broadcast is ignored.
                    // Example: {"aid":"A1","msg":"Online"} with id "a1" shows "Online".
                    String msg = bundle.getString("callback");
                    JSONObject newCallback = new JSONObject(msg);
                    String aid_port = newCallback.getString("aid");
                    String msg_status = newCallback.getString("msg");
                    if (mParam1.getId() != null) {
                        if (aid_port.equalsIgnoreCase(mParam1.getId())) {
                            linearLayout.setVisibility(View.VISIBLE);
                            status.setText(msg_status);
                            Log.i(TAG, "run: status message " + msg_status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ContextCompat.registerReceiver(requireContext(), receiver, theFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        // The receiver stays registered from onResume until here, so broadcasts keep updating the
        // views while paused; failures such as a receiver already unregistered are only printed.
        try {
            if (receiver != null) {
                requireContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
