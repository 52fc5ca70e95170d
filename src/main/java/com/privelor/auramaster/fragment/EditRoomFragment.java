/*
 * Shows the rooms of one location as a two-line list, built from a JSON string held by the
 * ReadGlobalVariable singleton. onCreateView binds an empty list to a SimpleAdapter. Each onResume
 * clears that list, picks the entry in the JSON "username" array whose "location" matches the one
 * saved in SharedPreferences, and adds one row per room on each of that entry's floors. The chosen
 * index is kept in a field between resumes, and the Endpoints list given to newInstance is only
 * stored.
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
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRoomFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Row maps backing the adapter; each holds a "Rooms" and a "Floor" string, shown in text1 and
     * text2 of the row layout.
     */
    ArrayList<HashMap<String,String>> data;
    private SimpleAdapter adapter;
    private ArrayAdapter<String> arrayAdapter;
    private ListView listView;
    /**
     * Index into the "username" array of the entry being shown; it starts at 0 and keeps its last
     * value across resumes.
     */
    private int location;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private ArrayList<Endpoints> mParam1;
    private String mParam2;
    public EditRoomFragment() {
    }
    /**
     * Puts the list in the arguments bundle so it survives the framework recreating the fragment;
     * onCreate reads it back into mParam1.
     */
    public static EditRoomFragment newInstance(ArrayList<Endpoints> param1) {
        EditRoomFragment fragment = new EditRoomFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_room, container, false);
        listView = view.findViewById(R.id.editroom_list);
        progressBar = view.findViewById(R.id.edit_room_progressbar);
        data = new ArrayList<>();
        System.out.println("room fragment");
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Log.i("TAG", "onCreateView: "+location);
        // The adapter holds a reference to data, so later changes to that list appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new SimpleAdapter(requireContext(), data,
                android.R.layout.simple_list_item_2,
                new String[] {"Rooms", "Floor"},
                new int[] {android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        ReadGlobalVariable readGlobalVariable = ReadGlobalVariable.getInstance();
        String sFilesStr = readGlobalVariable.getGlobalVar1();
        // Clearing first keeps repeated resumes from appending the same rooms again.
        data.clear();
        if(sFilesStr.length()>0) {
            try {
                JSONObject sFilesJSONObj = new JSONObject(sFilesStr);
                JSONArray sFilesJSONArray = sFilesJSONObj.getJSONArray("username");

                // Retrieve the saved location or set it to "0" if it doesn't exist
                String sharedLocation = null;
                try {
                    // getString throws ClassCastException if the key holds a non-string value;
                    // sharedLocation then stays null, nothing matches, and the entry at index 0 is
                    // used.
                    sharedLocation = sharedPref.getString("location_postion", "0");

                } catch (ClassCastException e) {
                    // Handle the ClassCastException and log an error message
                    Log.e("TAG", "onReceive: ", e);
                }

                boolean locationFound = false;

                // The comparison ignores case and the loop does not stop at a match, so the last
                // match wins: if the saved value matches entries 1 and 3, location ends as 3.
                for (int i = 0; i < sFilesJSONArray.length(); i++) {
                    // Check if sharedLocation is not null before using it
                    if (sharedLocation != null && sharedLocation.equalsIgnoreCase(sFilesJSONArray.getJSONObject(i).getString("location"))) {
                        location = i;
                        locationFound = true;
                    }
                }

                // If the location was not found in the loop and there are elements in sFilesJSONArray, set location to 0
                if (!locationFound && sFilesJSONArray.length() > 0) {
                    location = 0;
                }

                // If the array is empty, location is left unchanged and getJSONObject throws
                // JSONException, caught below, so the list stays empty; a missing "data", "floors"
                // or "rooms" key ends parsing the same way.
                for (int i = 0; i < sFilesJSONArray.getJSONObject(location).getJSONObject("data").getJSONArray("floors").length(); i++) {
                    String mainTitle = sFilesJSONArray.getJSONObject(location).getJSONObject("data").getJSONArray("floors")
                            .getJSONObject(i).getString("floorname");
                    for (int j = 0; j < sFilesJSONArray.getJSONObject(location).getJSONObject("data").getJSONArray("floors")
                            .getJSONObject(i).getJSONArray("rooms").length(); j++) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        String subTitle = sFilesJSONArray.getJSONObject(location).getJSONObject("data").getJSONArray("floors")
                                .getJSONObject(i).getJSONArray("rooms")
                                .getJSONObject(j).getString("roomname");
                        Log.i("TAG", "onResume: "+subTitle);
                        // floorname must be numeric text: "2" becomes the integer 2 passed to the
                        // floor_name format string.
                        hashMap.put("Floor",getString(R.string.floor_name,Integer.valueOf(mainTitle)));
                        hashMap.put("Rooms", getString(R.string.room_name,subTitle));
                        data.add(hashMap);
                        // Called once per added row, so rows added before a JSONException still
                        // appear.
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // After any parse failure the progress bar is still hidden below.
                e.printStackTrace();
            }
        }
        progressBar.setVisibility(View.GONE);
    }
}
