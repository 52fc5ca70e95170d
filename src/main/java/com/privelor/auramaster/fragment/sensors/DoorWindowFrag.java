/*
 * Displays one endpoint, passed in through newInstance, in a bottom-sheet dialog whose sheet
 * cannot be hidden and whose peek height matches its content. When the view is built, the last
 * stored message for that endpoint is read from the sensors.json file and shown in the status row.
 * From each onResume on, a broadcast receiver for the sensor-callback action replaces that text
 * with live messages whose aid matches the endpoint id, ignoring case. The endpoint must be in the
 * arguments before onCreateView, because initView, the stored lookup and the receiver all
 * dereference it.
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

public class DoorWindowFrag extends BottomSheetDialogFragment {

    private static final String TAG = DoorWindowFrag.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constant.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Current live-update receiver; onResume swaps it for a new one and onDestroy unregisters it,
     * so it is null only before the first resume.
     */
    BroadcastReceiver receiver;
    IntentFilter theFilter;


    /**
     * Stored sensor-state file read once in onCreateView; its root object "sensors" maps endpoint
     * ids to objects holding a "message" string.
     */
    private String sensors = "sensors.json";
    ReadWrite readWrite;


    /**
     * Endpoint shown by this sheet; its id selects which stored and broadcast messages apply, and
     * its name fills the toolbar title.
     */
    private Endpoints mParam1;
    private String mParam2;

    private Toolbar toolbar;
    private TextView textView;
    private TextView status;
    LinearLayout linearLayout;

    public DoorWindowFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor: the arguments bundle survives fragment
     * re-creation, and onCreate restores the endpoint from it each time.
     */
    public static DoorWindowFrag newInstance(Endpoints param1, String param2) {
        DoorWindowFrag fragment = new DoorWindowFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which happens after onCreate, for the theme to
        // take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sizing is deferred to the show listener because views have no height yet while
        // onCreateView is still inflating them; requireNonNull fails fast if the fragment is not
        // being shown as a dialog.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            CoordinatorLayout bottomSheetInternal = d.findViewById(R.id.bottom_s);
            ConstraintLayout cl = d.findViewById(R.id.bottom_ux);
            // from() requires cl to be a child of a CoordinatorLayout carrying a
            // BottomSheetBehavior and throws otherwise.
            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(cl);
            bottomSheetBehavior.setHideable(false); // not hideable

            if (bottomSheetInternal != null) {
                // Peek height is set to the content height on both the outer sheet and the inner
                // one, so the collapsed state shows all of the content; requestLayout applies the
                // new height.
                BottomSheetBehavior.from(((View) bottomSheetInternal.getParent()))
                        .setPeekHeight(cl.getHeight());

                bottomSheetBehavior.setPeekHeight(cl.getHeight());
                ((View) bottomSheetInternal.getParent()).requestLayout();
            }
        });


        View view = inflater.inflate(R.layout.fragment_door_window, container, false);
        initView(view);
        Log.i(TAG, "onCreateView: " + mParam1.getId());

        // If the file does not exist, the status row keeps its layout state until a matching
        // broadcast arrives.
        File file = readWrite.getFilename(requireContext(), sensors);
        if (file.exists()) {
            String s = ReadWrite.read(requireActivity(), sensors);
            Log.i(TAG, "displayMessage: " + s);

            try {
                JSONObject jsonObject = new JSONObject(s).getJSONObject("sensors");
                Iterator<String> keys = jsonObject.keys();
                // Example: {"sensors":{"ab12":{"message":"Open"}}} with endpoint id "AB12" shows
                // "Open". Keys whose value is not an object are skipped; if several keys match,
                // the last one iterated wins.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.i(TAG, "messageArrived: callback  " + key);
                    if (jsonObject.get(key) instanceof JSONObject) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                        // An object entry without "message" throws, which ends the whole loop
                        // through the catch below and leaves later keys unchecked.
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
        textView = toolbar.findViewById(R.id.door_window_sens);
        textView.setText(mParam1.getName());
        status = view.findViewById(R.id.status);
        readWrite = new ReadWrite();
        linearLayout = view.findViewById(R.id.layout);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Releasing the previous receiver first keeps at most one instance registered across pause
        // and resume cycles.
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }
        theFilter = new IntentFilter();
        theFilter.addAction("com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {


                try {
                    // Expects a "callback" extra holding JSON such as
                    // {"aid":"AB12","msg":"Closed"}; a missing aid or msg drops the broadcast
                    // through the catch.
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString("callback"));
                    String aid = jsonObject.getString("aid");
                    String msg = jsonObject.getString("msg");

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
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        ContextCompat.registerReceiver(requireContext(), receiver, theFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; the catch keeps that
        // from breaking teardown.
        try {
            if (receiver != null) {
                requireContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
