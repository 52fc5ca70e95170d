/*
 * Lists the floors of the currently selected location from the shared global JSON in a simple
 * ListView. The list is rebuilt on every resume: it is cleared, then the location is chosen by
 * matching the "location_postion" preference (case-insensitive, last match wins, first location as
 * fallback). Each "floorname" is formatted through the floor_name string resource as an integer,
 * while a progress bar is shown for the duration.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFloorFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Index of the chosen location in the "username" array. It is a field, so it keeps its value
     * between resumes.
     */
    private int location;
    private ArrayList<Endpoints> mParam1;
    private String mParam2;
    private ArrayList<String> all_floor;
    private ProgressBar progressBar;


    private ArrayAdapter<String> arrayAdapter;
    private SharedPreferences sharedPref;



    /**
     * Only the endpoints list is stored in the arguments, so mParam2 reads back as null.
     */
    public static EditFloorFragment newInstance(ArrayList<Endpoints> param1) {
        EditFloorFragment fragment = new EditFloorFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Getting all the arguments passed to the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelableArrayList(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_floor, container, false);
        ListView listView = view.findViewById(R.id.editfloor_list);
        progressBar = view.findViewById(R.id.floor_progress_bar);
        all_floor = new ArrayList<>();
        // The adapter wraps all_floor directly, so onResume changes that list in place and calls
        // notifyDataSetChanged instead of replacing the adapter.
        arrayAdapter = new ArrayAdapter<>(requireContext(), R.layout.setting_lv_child, R.id.single_list, all_floor);
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        listView.setAdapter(arrayAdapter);



        return view;
    }

    /**
     * Reading all the floors available from readGlobalVariable
     * @see ReadGlobalVariable
     */
    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        String mresponse = ReadGlobalVariable.getInstance().getGlobalVar1();

        // Clearing first stops floors from being added twice when the fragment resumes again.
        all_floor.clear();
        if (mresponse.length() > 0) {
            try {
                JSONObject jsonObject1 = new JSONObject(
                        mresponse);
                JSONArray jsonArray = jsonObject1.getJSONArray("username");
                String loc = null;
                try {
                    loc = sharedPref.getString("location_postion", "0");

                } catch (ClassCastException e) {
                    Log.e("TAG", "onReceive: ", e);
                }
                boolean alocation = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (loc!=null && loc.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("location"))) {
                        location = i;
                        alocation = true;
                    }
                }
                // Without a match the first location is used. If the array is empty, getJSONObject
                // below throws a JSONException, which is caught and leaves the list empty.
                if (!alocation) {
                    if (jsonArray.length() > 0)
                        location = 0;
                }

                for (int j = 0; j < jsonArray.getJSONObject(location).getJSONObject("data").getJSONArray("floors").length(); j++) {
                    String floorName=jsonArray.getJSONObject(location).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getString("floorname");
                    // The floor name is turned into an Integer for the format string, so "2" is
                    // shown through floor_name with the value 2.
                    all_floor.add(requireContext().getResources().getString(R.string.floor_name,Integer.valueOf(floorName)));
                    arrayAdapter.notifyDataSetChanged();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        progressBar.setVisibility(View.GONE);
    }

}
