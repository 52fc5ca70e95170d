package com.privelor.auramaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.MyItemRecyclerViewAdapter;
import com.privelor.auramaster.Interface.ClickEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

/**
 * The Devices tab of ManageDeviceActivity: the location's endpoints, one row each. A tap hands the
 * endpoint and its position to the host, which must implement OnListFragmentInteractionListener.
 */
public class ManageDeviceItemFragment extends Fragment implements ClickEventListener {

    private static final String ARG_ENDPOINTS = "endpoints";

    private ArrayList<Endpoints> endpoints = new ArrayList<>();
    private OnListFragmentInteractionListener mListener;
    private MyItemRecyclerViewAdapter adapter;

    public ManageDeviceItemFragment() {
        // Required empty public constructor
    }

    /**
     * The host fills the list it passes after this call (ManageDeviceActivity.ReadData), and the
     * Bundle keeps that same list object, so the rows follow it.
     */
    public static ManageDeviceItemFragment newInstance(ArrayList<Endpoints> endpoints) {
        ManageDeviceItemFragment fragment = new ManageDeviceItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ENDPOINTS, endpoints);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getParcelableArrayList(ARG_ENDPOINTS) != null) {
            endpoints = getArguments().getParcelableArrayList(ARG_ENDPOINTS);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MyItemRecyclerViewAdapter(endpoints, requireContext(), this, new ArrayList<>(), false);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host may have filled the list since the view was made.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClickListner(int position, MyItemRecyclerViewAdapter.ViewHolder holder, Endpoints endpoints, String[] array) {
        if (mListener != null) {
            mListener.onListFragmentInteraction(endpoints, position);
        }
    }

    @Override
    public void onLongClick(int position, MyItemRecyclerViewAdapter.ViewHolder holder) {
    }

    /**
     * Implemented by the activity that shows this list; pos is the row's index in the list passed to
     * newInstance.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Endpoints item, int pos);
    }
}
