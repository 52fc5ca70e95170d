/*
 * Shows the endpoints of one location as a grid of cards and lets the user search, multi-select
 * and delete them. The grid's data does not come from the fragment arguments. MyServiceReciver
 * receives a JSON document in a local ACTION_CHECK_STATUS broadcast and rebuilds sametappliances
 * from the floors, rooms and endpoints of the chosen location. Each resume or pull-to-refresh
 * posts a sync_doc request to each listed controller whose isConnected() is 0, and a successful
 * reply is passed on to WriteIntentService. Receiver handles FILTER_ACTION_KEY messages and, for
 * most of them, enqueues WriteFileIntentService again. Selection mode is shared between isEnable,
 * selectList, the select-all checkbox and a count kept in DeleteEndpointsViewModel, which the
 * action-bar title follows.
 */
package com.privelor.auramaster.fragment;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.MyItemRecyclerViewAdapter;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.ClickEventListener;
import com.privelor.auramaster.Interface.Communicator;
import com.privelor.auramaster.R;
import com.privelor.auramaster.ViewModels.DeleteEndpointsViewModel;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.service.WriteFileIntentService;
import com.privelor.auramaster.service.WriteIntentService;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.ui.Activity.EditDeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the swipe-refresh listener for its own layout and as the adapter's click listener, so
 * taps and long presses on cards come back into onClickListner and onLongClick.
 */
public class ManageDevicesFrag extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ClickEventListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Action that Receiver is registered for in setReceiver.
     */
    public static final String FILTER_ACTION_KEY = "any_key";
    /**
     * Action that MyServiceReciver is registered for; its intents carry the JSON document in a
     * "status" extra.
     */
    public static final String ACTION_CHECK_STATUS = "action_check";
    private static String TAG = "ManageDevicesFrag";
    /**
     * Nothing in this class assigns this flag, so it keeps its default of false and showDetails
     * starts EditDeviceActivity.
     */
    boolean mDualPane;
    private String mParam2;
    String[] saveFunctions;
    Endpoints saveEndpoints;
    RecyclerView recyclerView;
    private ArrayList<Endpoints> mParam1;
    /**
     * List of endpoints that the grid shows. It is passed to the adapter when the adapter is
     * built, and MyServiceReciver clears and refills it on each status broadcast. ClickItem
     * indexes it by adapter position, and select-all copies it into selectList.
     */
    private ArrayList<Endpoints> sametappliances = new ArrayList<>();
    MyItemRecyclerViewAdapter adapter;
    int mColumnCount = 1;
    boolean isAttach = false;
    private String port = ":9980";
    SwipeRefreshLayout swipeRefreshLayout;
    private Communicator communicator;
    private SharedPreferences sharedPref;
    private DatabaseHandler databaseHandler;
    private SearchView searchView = null;
    /**
     * Selection mode flag. It is set by a long click and cleared by delete. It decides which menu
     * items onPrepareOptionsMenu shows and whether a tap toggles a card or opens the editor.
     */
    boolean isEnable = false;
    boolean isSelectAll = false;
    /**
     * Endpoints picked in selection mode. ClickItem adds and removes entries, select-all replaces
     * the whole list, and deleteSelected sends a request for each entry before it clears the list.
     */
    ArrayList<Endpoints> selectList = new ArrayList<>();
    private DeleteEndpointsViewModel endpointsViewModel;
    private SearchView.OnQueryTextListener queryTextListener;
    public static final String ACTION_DO_STUFF = "action_do_stuff";
    int mCurCheckPosition = 0;
    private Receiver myReceiver;
    private SearchView mSearchView;
    /**
     * Action view of the select-all menu item, set in onCreateOptionsMenu. ClickItem unchecks it
     * when a single card is deselected.
     */
    private CheckBox checkBox;

    /**
     * Stores the list and string in the argument bundle that onCreate reads. onCreateView replaces
     * mParam1 with sametappliances, so the grid is filled from the status broadcast rather than
     * from this list.
     */
    public static ManageDevicesFrag newInstance(ArrayList<Endpoints> param1, String param2) {
        ManageDevicesFrag fragment = new ManageDevicesFrag();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public ManageDevicesFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them mParam1 and mParam2 keep their defaults until
        // onCreateView runs.
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelableArrayList(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this call the framework does not invoke onCreateOptionsMenu and
        // onPrepareOptionsMenu for this fragment, and the search, select-all and delete items
        // never appear.
        setHasOptionsMenu(true);

    }

    /**
     * Changes the span count when the device is rotated: 2 columns in portrait and 3 for any other
     * orientation. It uses the recyclerView that onCreateView set up. Android delivers this
     * callback only when the host activity handles configuration changes itself.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.frag_manage_devices, container, false);
        // Registration is tied to the view's lifetime: onDestroyView unregisters this receiver,
        // and each new view registers it again.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(MyServiceReciver, new IntentFilter(ACTION_CHECK_STATUS));
        // Asks WriteFileIntentService for ACTION_DO_STUFF so that a status document can arrive for
        // the new view. On API 26 and above the request goes through the service's enqueueWork
        // helper; older versions start the service directly. The same branch appears again in
        // Receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started above version_N");
            WriteFileIntentService.enqueueWork(requireContext(), new Intent().setAction(ACTION_DO_STUFF));
        } else {
            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started version_N and below");
            Intent mIntent = new Intent(requireContext(), WriteFileIntentService.class);
            mIntent.setAction(ACTION_DO_STUFF);
            requireContext().startService(mIntent);
        }

        // From here on mParam1 refers to the broadcast-fed list instead of any list passed through
        // newInstance.
        mParam1 = sametappliances;

        Log.i(TAG, "onCreateView: " + sametappliances.size());
        initView(view);

        // Set the adapter
        adapter = new MyItemRecyclerViewAdapter(sametappliances, requireContext(), this, selectList, isEnable);
        // Uses the same span rule as onConfigurationChanged, so a fragment created in landscape
        // starts with 3 columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        }
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        View subview = inflater.inflate(R.layout.frag_manage_devices, viewGroup, false);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(MyServiceReciver, new IntentFilter(ACTION_CHECK_STATUS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started above version_N");
            WriteFileIntentService.enqueueWork(requireContext(), new Intent().setAction(ACTION_DO_STUFF));
        } else {
            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started version_N and below");
            Intent mIntent = new Intent(requireContext(), WriteFileIntentService.class);
            mIntent.setAction(ACTION_DO_STUFF);
            requireContext().startService(mIntent);
        }

        mParam1 = sametappliances;

        Log.i(TAG, "onCreateView: " + sametappliances.size());
        initView(subview);
        // Set the adapter
        adapter = new MyItemRecyclerViewAdapter(sametappliances, requireContext(), this, selectList, isEnable);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 1));
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Remembers the chosen endpoint, its functions and its index, then opens EditDeviceActivity
     * while mDualPane is false. The endpoint goes in as the "endpoints" extra. Functions are added
     * as a string ArrayList under "functions" only when the array is non-null, so the activity
     * must cope with a missing extra.
     */
    void showDetails(int index, Endpoints endpoints, String[] functions) {
        saveEndpoints = endpoints;
        saveFunctions = functions;
        mCurCheckPosition = index;
        if (!mDualPane) {
            Intent intent = new Intent(requireContext(), EditDeviceActivity.class);
            intent.putExtra("endpoints", endpoints);
            if (functions != null) {
                intent.putStringArrayListExtra("functions", new ArrayList<String>(Arrays.asList(functions)));
            }

            requireContext().startActivity(intent);
        }
    }

    /**
     * Must run before anything touches swipeRefreshLayout, recyclerView, sharedPref,
     * databaseHandler or endpointsViewModel. The refresh listener, the click handlers and
     * MyServiceReciver all use these fields. The ViewModel is scoped to this fragment, so each
     * component that uses it reads the same selection count.
     */
    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        recyclerView = view.findViewById(R.id.list);


        databaseHandler = AuraApplication.getNewDatabaseHelper();
        endpointsViewModel = new ViewModelProvider(this).get(DeleteEndpointsViewModel.class);
    }


    /**
     * Shows select-all and delete only in selection mode and hides search while that mode is on.
     * In selection mode it also observes the count in the ViewModel and turns it into the
     * action-bar title: "0" gives "Manage/Edit" and "3" gives "3 Selected". The count must be a
     * numeric string for Integer.parseInt, and every place in this class that sets it passes a
     * size or "0". The host must be an AppCompatActivity with a support action bar, or the cast or
     * requireNonNull throws.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem delete = menu.findItem(R.id.menu_delete);
        MenuItem select = menu.findItem(R.id.menu_select_all);
        MenuItem search = menu.findItem(R.id.app_bar_search);
        MenuItem selectItem = menu.findItem(R.id.menu_select_all);
        // Each time the menu is prepared, this flips the checked state of the select-all item.
        selectItem.setChecked(!selectItem.isChecked());
        if (isEnable) {
            select.setVisible(true);
            delete.setVisible(true);
            search.setVisible(false);
            endpointsViewModel.getMutableLiveData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (Integer.parseInt(s) == 0) {
                        Objects.requireNonNull(((AppCompatActivity) requireContext()).getSupportActionBar()).setTitle("Manage/Edit");
                    } else {
                        Objects.requireNonNull(((AppCompatActivity) requireContext()).getSupportActionBar()).setTitle(String.format("%s Selected", s));
                    }
                }
            });
        } else {
            select.setVisible(false);
            delete.setVisible(false);
            search.setVisible(true);
        }
    }

    /**
     * Inflates the search menu and wires two action views: the select-all checkbox and the
     * SearchView. The menu is inflated after onCreateView, so adapter is normally set when these
     * listeners fire; the select-all path still checks adapter for null before calling selectAll.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.app_bar_search);
        MenuItem selectMenu = menu.findItem(R.id.menu_select_all);
        if (selectMenu != null) {
            checkBox = (CheckBox) selectMenu.getActionView();
            checkBox.setButtonTintList(ColorStateList.valueOf(requireContext().getColor(R.color.blue_aura)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking the box does anything here. It selects every card through the
                    // adapter, replaces selectList with all of sametappliances and publishes the
                    // new count. Unchecking the box does not clear the selection in this listener;
                    // when one card is deselected, ClickItem unchecks the box itself.
                    if (isChecked) {
                        if (buttonView.isChecked()) {
                            if (adapter != null) {
                                adapter.selectAll(true);
                            }
                            selectList.clear();
                            selectList.addAll(sametappliances);
                        } else {
                            if (adapter != null) {
                                adapter.selectAll(false);
                            }
                            isEnable = false;
                            requireActivity().invalidateOptionsMenu();
                            selectList.clear();
                        }
                        endpointsViewModel.setMutableLiveData(String.valueOf(selectList.size()));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Links the SearchView to the host activity's searchable configuration. getActivity() must
        // be non-null here, which holds while the menu is being built for an attached fragment.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (item != null) {
            searchView = (SearchView) item.getActionView();


        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // listening to search query text change
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    Log.i("onQueryTextChange", query);
                    adapter.getFilter().filter(query);


                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    adapter.getFilter().filter(query);

                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }


    /**
     * Returns true for every item, so no item selected in this menu reaches any other handler.
     * Home finishes the host activity, delete runs deleteSelected, and a search tap is consumed
     * without further action.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_select_all) {
            item.setChecked(!item.isChecked());
        } else if (item.getItemId() == android.R.id.home) {
            requireActivity().finish();
        } else if (item.getItemId() == R.id.app_bar_search) {

        } else if (item.getItemId() == R.id.menu_delete) {
            deleteSelected();
        }
        return true;
    }

    /**
     * Delete: each selected device's controller gets the delete-appliance request that
     * EditDeviceBottomFragment sends for one device, and each answer refreshes the list as
     * pull-to-refresh does. The selection mode ends.
     */
    private void deleteSelected() {
        for (Endpoints endpoints : selectList) {
            // Looks up the controller address by the endpoint's MAC id. An endpoint with no stored
            // address is skipped without any message and is still cleared from the selection
            // below.
            DeviceData deviceData = databaseHandler.getIP_Port(endpoints.getMac_id());
            if (deviceData == null) continue;
            try {
                // Each endpoint gets its own POST, so deleting 3 endpoints sends 3 requests that
                // may complete in any order.
                String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), Request.Method.POST, url,
                        EditDeviceBottomFragment.getDeleteHeader(endpoints.getId()).toString(), new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError error) {
                                // Replies can arrive after the fragment has detached, and
                                // requireContext() would then throw. The isAttach flag, kept by
                                // onAttach and onDetach, guards against that.
                                if (isAttach)
                                    Toast.makeText(requireContext(), VolleyUtils.getInstance().checkError(error, requireContext()), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                // Each successful reply starts a full refresh, so deleting N
                                // endpoints can trigger up to N sync requests.
                                if (isAttach) onRefresh();
                            }
                        });
            } catch (JSONException e) {
                // A JSONException while building one request body is only logged; the loop goes on
                // with the remaining endpoints.
                Log.e(TAG, "deleteSelected: ", e);
            }
        }
        // The selection is reset right after the requests are queued, without waiting for replies.
        // This must stay after the loop, because the loop iterates selectList.
        selectList.clear();
        adapter.selectAll(false);
        isEnable = false;
        // Publishing "0" makes the observer from onPrepareOptionsMenu reset the title to
        // "Manage/Edit", and invalidating the menu swaps the delete and select-all items back to
        // search.
        endpointsViewModel.setMutableLiveData("0");
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Creates a new Receiver on each onStart and registers it for FILTER_ACTION_KEY; onStop
     * unregisters it. Messages are therefore handled only while the fragment is started.
     */
    private void setReceiver() {
        myReceiver = new Receiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FILTER_ACTION_KEY);
        Log.i(TAG, "setReceiver: receives the broadcast message once data is written into the file");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(myReceiver, filter);
    }

    /**
     * The first long press turns on selection mode, rebuilds the menu and toggles the pressed
     * card. While the mode is on, long presses do nothing; ordinary taps toggle cards through
     * onClickListner.
     */
    @Override
    public void onLongClick(int position, MyItemRecyclerViewAdapter.ViewHolder holder) {
        if (!isEnable) {
            isEnable = true;
            requireActivity().invalidateOptionsMenu();
            ClickItem(holder);
        }
    }

    /**
     * onAttach assigns this field too, so whichever call runs last decides its value.
     */
    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;

    }

    /**
     * In selection mode a tap toggles the card. Otherwise the SearchView is collapsed first, so it
     * is not left expanded behind the editor, and the adapter opens the edit screen for that
     * holder.
     */
    @Override
    public void onClickListner(int position, MyItemRecyclerViewAdapter.ViewHolder holder, Endpoints endpoints, String[] functions) {
        if (isEnable) {
            ClickItem(holder);
        } else {
            if (searchView != null) {
                searchView.setIconified(true);
                searchView.onActionViewCollapsed();
            }
            adapter.startEditActivity(holder);
        }

    }

    /**
     * Toggles one card. It uses the holder's binding position as an index into sametappliances, so
     * that position must match the list's order. Selecting paints the card blue_aura and adds the
     * endpoint. Deselecting restores card_new_bg, removes the first equal endpoint by equals, and
     * unchecks the select-all box once the counts differ. For example, with 5 endpoints all
     * selected, deselecting one leaves 4 of 5 and clears the box. The new size is then published
     * to drive the title.
     */
    private void ClickItem(MyItemRecyclerViewAdapter.ViewHolder holder) {
        Endpoints endpoints = sametappliances.get(holder.getBindingAdapterPosition());
        if (!holder.mcheckBox.isChecked()) {
            holder.mcheckBox.setChecked(true);
            holder.linearLayout.setBackgroundColor(requireContext().getColor(R.color.blue_aura));
            selectList.add(endpoints);
        } else {
            holder.mcheckBox.setChecked(false);
            holder.linearLayout.setBackgroundColor(requireContext().getColor(R.color.card_new_bg));
            selectList.remove(endpoints);
            if (selectList.size() != sametappliances.size()) {
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
            }
        }

        endpointsViewModel.setMutableLiveData(String.valueOf(selectList.size()));
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh: ");
        // The spinner is stopped by a device reply, a request error, the no-device dialog path,
        // having no connected device or a JSON error while building the body.
        swipeRefreshLayout.setRefreshing(true);
        syncApplianceDoc();
    }

    /**
     * Builds the body
     * {"general":{"function":"sync_doc","module-name":"db","payload":{"doc_name":"appliances"}}}
     * and posts it to controllers. Each nested object is put into its parent before it is filled.
     * This works because org.json stores the object reference, so later puts still appear when the
     * body is serialized.
     */
    private void syncApplianceDoc() {
        try {
            String toIp;
            JSONObject jsonObject = new JSONObject();
            JSONObject generalObject = new JSONObject();
            JSONObject payloadObject = new JSONObject();
            jsonObject.put("general", generalObject);
            generalObject.put("function", "sync_doc");
            generalObject.put("module-name", "db");
            generalObject.put("payload", payloadObject);
            payloadObject.put("doc_name", "appliances");

            // Every stored device entry is considered, and a separate request goes to each one
            // whose isConnected() returns 0. Whichever reply or error arrives first stops the
            // refresh spinner.
            ArrayList<DeviceData> deviceDataArrayList = databaseHandler.get_ip();
            Log.i(TAG, "onClick: ip length" + deviceDataArrayList.size());
            String body = jsonObject.toString();
            if (deviceDataArrayList.size() > 0) {
                boolean isSent = false;
                for (DeviceData data : deviceDataArrayList) {
                    if (data.isConnected() == 0) {
                        isSent = true;
                        toIp = data.getIp();
                        String url = "http://" + toIp + port + "/api/0000/auc";
                        Log.i(TAG, "sync: " + body + " " + url);
                        VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, url, body, new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError error) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onResponse(String response) {
                                swipeRefreshLayout.setRefreshing(false);
                                // An empty reply is ignored. A non-empty one is parsed only while
                                // attached, because the code below uses requireContext().
                                if (response.length() > 0) {
                                    if (isAttach) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // getBoolean throws a JSONException when "success" is
                                            // missing. Such a reply therefore ends in the catch
                                            // block with the "Parsing Error" toast rather than
                                            // reaching the has() check.
                                            Log.d(TAG, "onResponse from sync:  " + jsonObject.getBoolean("success"));
                                            if (jsonObject.has("success")) {
                                                if (jsonObject.getBoolean("success")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("response", response);
                                                    Log.i(TAG, "onResponse: " + response);
                                                    // A reply with success true is passed in full to
                                                    // WriteIntentService as a string extra under the
                                                    // action and extra keys below. API 26 and above use
                                                    // the service's enqueueWork helper; older versions
                                                    // call startService.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        com.privelor.auramaster.supporting.Log.i(TAG, "onResponse: service started above version_N");
                                                        Intent mIntent = new Intent(requireContext(), WriteIntentService.class);
                                                        mIntent.setAction("com.example.auramaster.service.action.FOO");
                                                        mIntent.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                                                        WriteIntentService.enqueueWork(requireContext(), mIntent);
                                                    } else {
                                                        com.privelor.auramaster.supporting.Log.i(TAG, "onResponse: service started version_N and below");
                                                        Intent mIntent = new Intent(requireContext(), WriteIntentService.class);
                                                        mIntent.setAction("com.example.auramaster.service.action.FOO");
                                                        mIntent.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                                                        requireContext().startService(mIntent);
                                                    }
                                                }
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(requireContext(), "Parsing Error", Toast.LENGTH_SHORT).show();
                                            Log.e(TAG, "onResponse: ", e);
                                            com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                                        }
                                    }

                                }
                            }
                        });
                    }

                }
                // The device list was not empty, but no entry passed the isConnected() test, so no
                // callback will stop the spinner. It is stopped here.
                if (!isSent) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                Log.i(TAG, "Error Found: no ip found");
                swipeRefreshLayout.setRefreshing(false);
                LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
                loadingDialog.showDialog("Error Found", "Please confirm if the Phone/Tablet is connected to same Wifi as Aura Device ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Matches setReceiver in onStart, so each Receiver instance is unregistered before the next
     * onStart creates another.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(myReceiver);

    }

    /**
     * Rebuilds sametappliances from the "status" JSON. An intent without extras, or without a
     * "status" string, is only logged. The list is cleared and the adapter notified before
     * parsing, so a document that fails to parse leaves an empty grid.
     */
    private final BroadcastReceiver MyServiceReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                String data = intent.getExtras().getString("status");
                if (data != null) {
                    // The raw document is kept in the ReadGlobalVariable singleton before any
                    // parsing, so it is stored even when parsing fails.
                    ReadGlobalVariable.getInstance().setGlobalVar1(data);
                    Log.i(TAG, "ReadData: " + data);
                    sametappliances.clear();
                    adapter.notifyDataSetChanged();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.getJSONArray("username");
                        int j = 0;
                        boolean isFound = false;
                        String position = null;
                        // The saved location key defaults to "0". If the preference holds a
                        // non-string value, the ClassCastException leaves position null, no
                        // location matches, and the first entry is used.
                        try {
                            position = sharedPref.getString("location_postion", "0");
                        } catch (ClassCastException e) {
                            Log.e("TAG", "onReceive: ", e);
                        }

                        // Scans every entry of "username" and keeps the last index whose
                        // "location" equals the saved key, ignoring case. With locations
                        // ["Home","Office","home"] and key "home", j ends at 2.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (position != null) {
                                if (position.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("location"))) {
                                    isFound = true;
                                    j = i;
                                }
                            }

                        }
                        // Without a match the first location is used. If the array is empty, j
                        // stays 0 and getJSONObject(0) below throws, which leaves the list empty.
                        if (!isFound) {
                            if (jsonArray.length() > 0) {
                                j = 0;
                            }
                        }

                        boolean isAdd = false;
                        // Walks data.floors[k].rooms[l].endpoints[m] of the chosen location and
                        // turns each endpoint into one Endpoints entry.
                        for (int k = 0; k < jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").length(); k++) {
                            for (int l = 0; l < jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); l++) {
                                for (int m = 0; m < jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").length(); m++) {
                                    // Both appid and Id come from "id". Every key read here, and
                                    // "floor", "permissions", "capabilities", "macid" and
                                    // "devicename" below, must be present. A missing key throws
                                    // and stops the walk: entries added before it stay in the
                                    // list, but the notify after the loops is skipped.
                                    String appid = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("id"),
                                            Id = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("id"),
                                            name = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("name"),
                                            roomName = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("roomname"),
                                            manufacturer = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("manufacturer"),
                                            model = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("model"),
                                            type = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("type"),
                                            owner = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("owner"),
                                            master = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("master");
                                    int floor = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getInt("floor"),
                                            permission = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getInt("permissions");

                                    String[] capabilities = getStringArray(jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getJSONArray("capabilities"));
                                    String mac = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("macid");
                                    String device_name = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("devicename");
                                    isAdd = true;
                                    // An optional "functions" array chooses the constructor that
                                    // also takes functions; endpoints without it use the shorter
                                    // constructor.
                                    if (jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).has("functions")) {
                                        JSONArray functions = jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getJSONArray("functions");
                                        System.out.println("home  frag" + jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("model"));
                                        sametappliances.add(new Endpoints(appid, Id, name, floor, roomName, manufacturer, model, type, owner, permission, master, capabilities, mac, device_name, functions));
                                    } else {
                                        System.out.println("home  frag" + jsonArray.getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getJSONArray("endpoints").getJSONObject(m).getString("model"));
                                        sametappliances.add(new Endpoints(appid, Id, name, floor, roomName, manufacturer, model, type, owner, permission, master, capabilities, mac, device_name));
                                    }
                                }
                            }
                        }
                        // The adapter is notified again when at least one endpoint was read.
                        if (isAdd) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "onReceive: data is null");
                }
            } else {
                Log.i(TAG, "onReceive: data is null");
            }
        }
    };


    /**
     * Turns a JSONArray into a String[] of the same length. A null array gives null, not an empty
     * array. optString converts non-string elements to text, so ["on", 1] becomes {"on", "1"}.
     */
    public static String[] getStringArray(JSONArray jsonArray) {

        // Stores the string.
        String[] stringArray = null;

        int length;

        // A null JSONArray gives a null result.
        if (jsonArray != null) {

            // Setting length of string array as length of JSONArray.
            length = jsonArray.length();

            stringArray = new String[length];

            for (int i = 0; i < length; i++) {

                // Extracting each string from JSONArray.
                String s = jsonArray.optString(i);
                stringArray[i] = s;
            }
        }
        return stringArray;
    }

    /**
     * Sets isAttach, which the network callbacks and Receiver check before touching the context.
     * The host must implement Communicator; otherwise attachment fails with a ClassCastException
     * that names the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isAttach = true;
        Log.i(TAG, "onAttach: ");
        try {
            communicator = (Communicator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement Communicator");
        }

    }

    /**
     * The flag is cleared first, so replies that arrive later skip their UI work. Detaching this
     * fragment also finishes its host activity.
     */
    @Override
    public void onDetach() {
        isAttach = false;
        Log.i(TAG, "onDetach: ");
        requireActivity().finish();
        super.onDetach();
    }

    /**
     * The Receiver registered here lives until onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        setReceiver();
        Log.i(TAG, "onStart: ");
    }

    /**
     * Each resume, including a return from EditDeviceActivity, asks the controllers for a fresh
     * appliances document. Unlike onRefresh, this does not show the spinner first; it only stops
     * it when a reply, an error or one of the no-device paths comes in.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncApplianceDoc();
        Log.i(TAG, "onResume: ");
    }

    /**
     * Pairs with the registration in onCreateView, so a destroyed view no longer receives status
     * documents.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(MyServiceReciver);
        Log.i(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }

    /**
     * Reacts to the "broadcastMessage" extra of FILTER_ACTION_KEY broadcasts. "new data" is only
     * logged. "error" shows a toast while attached. "already update" and any other non-null value
     * enqueue WriteFileIntentService with ACTION_DO_STUFF again. A null message is ignored.
     * requireContext() holds here because this receiver is registered only between onStart and
     * onStop.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive: intent action   " + intent.getAction());
            final String s = intent.getStringExtra("broadcastMessage");
            if (s != null && s.equals("new data")) {
                Log.d(TAG, "onReceive: new data found");
            } else if (s != null) {
                if (s.equals("error")) {
                    if (isAttach) {
                        Toast.makeText(context, "json parsing error", Toast.LENGTH_SHORT).show();
                    }
                } else if (s.equals("already update")) {
                    Log.i(TAG, "onReceive: already updated");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started above version_N");
                        WriteFileIntentService.enqueueWork(requireContext(), new Intent().setAction(ACTION_DO_STUFF));
                    } else {
                        com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started version_N and below");
                        Intent mIntent = new Intent(requireContext(), WriteFileIntentService.class);
                        mIntent.setAction(ACTION_DO_STUFF);
                        requireContext().startService(mIntent);
                    }
                } else {
                    Log.i(TAG, "onReceive: reading from file(final json)");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started above version_N");
                        WriteFileIntentService.enqueueWork(requireContext(), new Intent().setAction(ACTION_DO_STUFF));
                    } else {
                        com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started version_N and below");
                        Intent mIntent = new Intent(requireContext(), WriteFileIntentService.class);
                        mIntent.setAction(ACTION_DO_STUFF);
                        requireContext().startService(mIntent);
                    }
                }
            }
        }
    }
}
