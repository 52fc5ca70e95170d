/*
 * Shows a fixed grid of endpoint types, each with a label and a drawable, for the user to pick
 * from. The grid width comes from the column-count argument and defaults to one column. The host
 * context must implement OnListFragmentInteractionListener. That listener is captured in onAttach
 * and handed to the adapter, which reports the chosen item through it.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.DevicesAdapter;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.Devices;

import java.util.ArrayList;

public class AddEndpointsFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Used when no arguments are set; newInstance supplies the real value.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    ArrayList<Devices> devicesList;
    RecyclerView recyclerView;

    public AddEndpointsFragment() {
    }


    @SuppressWarnings("unused")
    public static AddEndpointsFragment newInstance(int columnCount) {
        AddEndpointsFragment fragment = new AddEndpointsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // The list is rebuilt each time the view is created, so its eleven entries never pile up
        // across recreations.
        devicesList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);

        devicesList.add(new Devices("Zwave",R.drawable.zwave));
        devicesList.add(new Devices("Dynalite",R.drawable.dynalite));
        devicesList.add(new Devices("KNX",R.drawable.knxxx));
        devicesList.add(new Devices("Tuya",R.drawable.tuya_268_removebg_preview));
        devicesList.add(new Devices("IP Control",R.drawable.ip_con));
        devicesList.add(new Devices("CCTV",R.drawable.cctv));
        devicesList.add(new Devices("LAN",R.drawable.wifi));
        devicesList.add(new Devices("IR",R.drawable.ir_ir));
        devicesList.add(new Devices("SetUp Sip",R.drawable.sip_calls));
        devicesList.add(new Devices("Door Bell",R.drawable.bell));
        devicesList.add(new Devices("Smart Node",R.drawable.smartnode3));

        // mListener is already set at this point, because onAttach runs before onCreateView.
        DevicesAdapter devicesAdapter = new DevicesAdapter(devicesList,requireContext(),mListener);

        recyclerView.setLayoutManager(new
                GridLayoutManager(requireContext(), mColumnCount));
        recyclerView.setAdapter(devicesAdapter);


        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the callback fails at once with a RuntimeException,
        // rather than later when an item is clicked.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Receives the Devices entry the user picked in the grid.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Devices devices);
    }
}
