/*
 * Lists the controller IPs stored in the local database in a dropdown and remembers the IP the
 * user picks. On Next it routes by the "KEY" argument to an activity or one of two fragments,
 * passing the IP and, for the fragments, the matching MAC. hashMap maps MAC to IP so the MAC can
 * be recovered from the picked IP. When no IP is available, a snackbar offers an action to add
 * one.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SmartnodeFragment;
import com.privelor.auramaster.TuyaNew.TuyaLoginFragment;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.SnackBarUtils;
import com.privelor.auramaster.ui.Activity.AddDevicesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SelectControllerFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    AutoCompleteTextView tv;
    Button next;
    ArrayList<DeviceData> deviceData;
    ArrayList<String> device = new ArrayList<>();
    SharedPreferences sharedPreferences;
    /**
     * Obtained once, when the field is initialized at construction.
     */
    DatabaseHandler databaseHandler = AuraApplication.getNewDatabaseHelper();
    SnackBarUtils snackBarUtils;
    /**
     * MAC to IP; rows with a null IP are stored too, and a repeated MAC keeps only the last row's
     * IP.
     */
    HashMap<String, String> hashMap = new HashMap<String, String>();
    private final String TAG = "SelectControllerFragment";
    /**
     * The IP picked from the dropdown; null until the user picks one.
     */
    String ip_data;
    /**
     * Read only from the "KEY" argument, which newInstance does not set, so callers must supply it
     * before onClick can route.
     */
    String key;


    public SelectControllerFragment() {
        // Required empty public constructor
    }


    public static SelectControllerFragment newInstance(String param1, String param2) {
        SelectControllerFragment fragment = new SelectControllerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("KEY");
            Log.i(TAG, "onCreate: " + key);
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_controller, container, false);
        tv = view.findViewById(R.id.auto_controller);
        next = view.findViewById(R.id.Next);
        snackBarUtils = new SnackBarUtils();
        next.setOnClickListener(this);
        sharedPreferences = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        next.setVisibility(View.VISIBLE);
        // The provider adds no items and handles none; it is tied to the view lifecycle and only
        // active while RESUMED.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        Log.i(TAG, "onCreateView: ");
        if (databaseHandler != null) {
            deviceData = databaseHandler.get_all();
            // A new list on each view creation keeps rows from being added twice when the view is
            // inflated again.
            device = new ArrayList<>();

            for (DeviceData d : deviceData) {
                String ip = d.getIp();
                String mac = d.getWmac();
                hashMap.put(mac, ip);
                // Rows without an IP are not listed, and each one triggers its own snackbar.
                if (ip != null) {
                    device.add(ip);
                } else {
                    snackBarUtils.showSnackWithAction(requireContext(), requireActivity().findViewById(android.R.id.content), "No Controller IP found!", "CLICK TO ADD", "SetUpDevice");
                    Log.i(TAG, "onCreateView: ip is null");
                }
            }
        } else {
            Log.i(TAG, "onCreateView: no db found");
            snackBarUtils.showSnackWithAction(requireContext(), requireActivity().findViewById(android.R.id.content), "Database null, Please add devices", "CLICK TO ADD", "SetUpDevice");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device);
        tv.setAdapter(adapter);
        tv.requestFocus();
        // A tap shows the whole list without typing.
        tv.setOnClickListener(c -> tv.showDropDown());
        tv.setOnItemClickListener((adapterView, view1, i, l) -> {
            ip_data = adapter.getItem(i);
            // The MAC found here is only logged; onClick looks it up again.
            String ccc = getKeyFromValue(hashMap, ip_data);
            Log.i(TAG, "onClick: mac  " + ccc);
            // Next is already visible since view creation, so this only confirms that state.
            requireActivity().runOnUiThread(() -> next.setVisibility(View.VISIBLE));
        });
        return view;
    }

    public String getTAG() {
        return TAG;
    }

    /**
     * Returns the first MAC in HashMap iteration order whose IP matches; if two controllers share
     * an IP, which one is returned depends on that order.
     */
    public static String getKeyFromValue(HashMap<String, String> hm, String value) {
        for (String o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so an empty list shows the add prompt each time the screen
        // returns.
        if (device.size() <= 0)
            if (getActivity() != null)
                snackBarUtils.showSnackWithAction(requireContext(), getActivity().findViewById(android.R.id.content), "No Controller IP found!", "CLICK TO ADD", "SetUpDevice");
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Looked up before the view check; with no pick, ip_data is null and this matches any row
        // whose IP was null, otherwise it returns null.
        String mac = getKeyFromValue(hashMap, ip_data);
        if (view.getId() == R.id.Next) {
            // Matching ignores case; a key that matches none of the three values makes Next do
            // nothing.
            if (key.equalsIgnoreCase("knx")) {
                // The IP extra is only added when a pick exists, and this activity finishes, so
                // Back does not return here.
                Intent intent = new Intent(requireContext(), AddDevicesActivity.class);
                if (ip_data != null) {
                    intent.putExtra("IP",ip_data);
                }
                startActivity(intent);
                requireActivity().finish();

            } else if (key.equalsIgnoreCase("tuya")) {
                TuyaLoginFragment tuyaLoginFragment = new TuyaLoginFragment();
                Bundle sendIn = new Bundle();
                if (ip_data != null) {
                    sendIn.putString("IP", ip_data);
                    sendIn.putString("mac", mac);
                }
                tuyaLoginFragment.setArguments(sendIn);
                // Replaces the whole content view and adds a back stack entry, so Back returns to
                // this list.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, tuyaLoginFragment).
                        addToBackStack(TuyaLoginFragment.class.getName()).commit();
            } else if (key.equalsIgnoreCase("Smart Node")) {
                SmartnodeFragment smartnodeFragment = new SmartnodeFragment();
                Bundle sendIn = new Bundle();
                if (ip_data != null) {
                    Log.i(TAG, "onClick: ip " + ip_data + "  , mac  " + mac);
                    sendIn.putString("IP", ip_data);
                    sendIn.putString("mac", mac);
                }
                smartnodeFragment.setArguments(sendIn);
                // Replaces R.id.ram without a back stack entry, so Back does not restore this
                // screen.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.ram, smartnodeFragment).commit();
            }
        }
    }

    private void loadFragment(Fragment fragment, String tag) {
        // Adds rather than replaces, so the new fragment sits on top of what R.id.ram already
        // holds.
        requireActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.ram, fragment, tag).addToBackStack(TuyaLoginFragment.class.getName()).commit();
    }
}
