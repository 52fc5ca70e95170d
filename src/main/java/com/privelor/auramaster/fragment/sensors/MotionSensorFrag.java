/*
 * Presents a single endpoint in a bottom-sheet dialog that cannot be hidden and whose peek height
 * equals its content height. onCreate restores the endpoint from the arguments built by
 * newInstance, and onCreateView binds the toolbar title, then copies the endpoint's saved message
 * from sensors.json into the status row. From each onResume, a broadcast receiver for the
 * sensor-callback action keeps that row current with messages whose aid matches the endpoint id,
 * ignoring case. The endpoint must be non-null before the view is created, since initView, the
 * file lookup and the receiver all read it.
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
import android.widget.ImageView;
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

public class MotionSensorFrag extends BottomSheetDialogFragment {

    private static final String TAG = MotionSensorFrag.class.getSimpleName();

    /**
     * Argument keys used by newInstance to write and by onCreate to read the bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Saved state file; the root "sensors" object maps endpoint ids to objects carrying a
     * "message" string.
     */
    private String sensors = "sensors.json";
    ReadWrite readWrite;

    /**
     * Endpoint on display; its id picks which saved and broadcast messages apply, and its name
     * becomes the toolbar text.
     */
    private Endpoints mParam1;
    private String mParam2;


    private Toolbar toolbar;
    private TextView textView;
    private TextView status;

    /**
     * Receiver for live updates; each onResume replaces it and onDestroy unregisters it, so it is
     * null only before the first resume.
     */
    BroadcastReceiver receiver;
    IntentFilter theFilter;
    ImageView imageView;
    LinearLayout linearLayout;


    public MotionSensorFrag() {
        // Required empty public constructor
    }

    /**
     * Arguments survive fragment re-creation, so the endpoint travels in the bundle rather than
     * through a constructor.
     */
    public static MotionSensorFrag newInstance(Endpoints param1, String param2) {
        MotionSensorFrag fragment = new MotionSensorFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be set before the dialog is created, which follows onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // cl has no measured height while onCreateView runs, so sizing waits for the show
        // listener; requireNonNull throws if the fragment is not shown as a dialog.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            CoordinatorLayout bottomSheetInternal = d.findViewById(R.id.bottom_s);
            ConstraintLayout cl = d.findViewById(R.id.bottom_ux);
            // from() throws unless cl is a CoordinatorLayout child with a BottomSheetBehavior.
            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(cl);
            bottomSheetBehavior.setHideable(false); // not hideable

            if (bottomSheetInternal != null) {
                // Giving the outer sheet and the content the same peek height as cl makes the
                // collapsed sheet show the whole content; requestLayout applies it.
                BottomSheetBehavior.from(((View) bottomSheetInternal.getParent()))
                        .setPeekHeight(cl.getHeight());

                bottomSheetBehavior.setPeekHeight(cl.getHeight());
                ((View) bottomSheetInternal.getParent()).requestLayout();
            }
        });

        View view = inflater.inflate(R.layout.fragment_motion_sensor, container, false);

        initView(view);
        Log.i(TAG, "onCreateView: aid " + mParam1.getId());

        // With no saved file the status row stays as inflated until a matching broadcast arrives.
        File file = readWrite.getFilename(requireContext(), sensors);
        if (file.exists()) {
            String s = ReadWrite.read(requireActivity(), sensors);
            Log.i(TAG, "displayMessage: " + s);

            try {
                JSONObject jsonObject = new JSONObject(s).getJSONObject("sensors");
                Iterator<String> keys = jsonObject.keys();
                // Example: {"sensors":{"m7":{"message":"Motion detected"}}} with endpoint id "M7"
                // shows "Motion detected". Non-object entries are skipped; if more than one key
                // matches, the last one iterated sets the text.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.i(TAG, "messageArrived: callback  " + key);
                    if (jsonObject.get(key) instanceof JSONObject) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                        // A missing "message" in any object entry throws, and the catch ends the
                        // loop, so keys after it are not checked.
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
        textView = toolbar.findViewById(R.id.motion_sens);
        imageView = view.findViewById(R.id.img_);
        textView.setText(mParam1.getName());
        status = view.findViewById(R.id.status);
        readWrite = new ReadWrite();
        linearLayout = view.findViewById(R.id.layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering the earlier receiver before creating a new one keeps only one registered
        // across pause and resume.
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }
        theFilter = new IntentFilter();
        theFilter.addAction("com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {


                try {
                    // Expects a "callback" extra with JSON such as {"aid":"M7","msg":"No motion"};
                    // without "aid" or "msg" the broadcast is dropped through the catch.
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString("callback"));
                    String aid = jsonObject.getString("aid");
                    String msg = jsonObject.getString("msg");

                    // A null endpoint id cannot match any aid, so the check is skipped.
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
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(requireContext(), receiver, theFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; the catch keeps
        // teardown from failing.
        try {
            if (receiver != null) {
                requireContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
