/*
 * Screen that shows the chosen controller's name and KNX IP interface address, with an add button
 * that opens AddFloorRoomFrag for that controller. newInstance packs the controller name,
 * controller IP, KNX interface and connection id into the arguments. onCreate copies them into
 * fields, onCreateView writes two of them into labels, and a click on add passes all four on.
 */
package com.privelor.auramaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;

public class SelectFloorRoomFrag extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String TAG = "SelectFloorRoomFrag";
    private String mParam1;
    private String mParam2;
    /**
     * These four fields are filled from the arguments in onCreate and stay null if no arguments
     * were set.
     */
    String controller_aura;
    String controller_ip;
    String knx_ip_interface;
    String knx_con_id;
    TextView controller_name;
    TextView knx_ip;
    TextView add;

    public SelectFloorRoomFrag() {
        // Required empty public constructor
    }

    /**
     * Keys map in order: param1 holds the controller name, param2 the controller IP, param3 the
     * KNX interface and param4 the connection id.
     */
    public static SelectFloorRoomFrag newInstance(String controllerAura, String controller_ip, String knx_ip_interface, String knx_con_id) {
        SelectFloorRoomFrag fragment = new SelectFloorRoomFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, controllerAura);
        args.putString(ARG_PARAM2, controller_ip);
        args.putString(ARG_PARAM3, knx_ip_interface);
        args.putString(ARG_PARAM4, knx_con_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        if (getArguments() != null) {
            controller_aura = getArguments().getString(ARG_PARAM1);
            controller_ip = getArguments().getString(ARG_PARAM2);
            knx_ip_interface = getArguments().getString(ARG_PARAM3);
            knx_con_id = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_select_floor_room, container, false);

        controller_name = root.findViewById(R.id.aura_controller);
        knx_ip = root.findViewById(R.id.knx_ip);
        add = root.findViewById(R.id.add);

        // A missing value shows as the word "null" after the label, because string concatenation
        // turns null into that text.
        controller_name.setText("Controller : " + controller_aura);
        knx_ip.setText("IP Address : " + knx_ip_interface);
        Log.i(TAG, "onCreateView: " + controller_ip);

        add.setOnClickListener(this);

        return root;
    }

    /**
     * Replaces whatever is in container_addition and records the change on the back stack under
     * the same tag, so Back returns to this screen; reordering lets the fragment manager optimise
     * the transaction.
     */
    private void loadFragment(Fragment fragment, String tag) {

        Log.i(TAG, "loadFragment: ");
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.container_addition, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add) {
            // The connection id is passed on even when it is null; the other three values must all
            // be set, otherwise the click does nothing.
            if (controller_aura != null && knx_ip_interface != null && controller_ip != null) {
                SelectFloorRoomFrag.this.loadFragment(AddFloorRoomFrag.newInstance(controller_aura, controller_ip, knx_ip_interface, knx_con_id), "AddFloorRoomFrag");
            }
        }
    }
}
