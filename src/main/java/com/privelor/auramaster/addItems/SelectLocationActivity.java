/*
 * Lets the user choose a location, either from a list of the distinct "location" values in
 * final.json or from a drop-down of device locations from the database, and then save it. Views,
 * preferences, the database and the file handle are all set up in initView, which onCreate must
 * call before anything reads them. Next refuses to proceed until location_selected is set by a
 * list tap (locationList) or a drop-down pick. It then stores the choice in shared preferences and
 * requests cluster details for every database device at that location, or reports cloud status
 * when none matches. Finally it opens HomeActivity.
 */
package com.privelor.auramaster.addItems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.LocationsAdapter;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.ReadWrite;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationActivity extends AppCompatActivity implements LocationsAdapter.LocationListener {
    private static final String TAG = "SelectLocationActivity";


    /**
     * Names from the room_name string resource; only the first entry is ever read, in checkValue.
     */
    private String[] data;

    TextView selected_location;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * The same list object is handed to LocationsAdapter in initView, before onCreate fills it
     * from final.json.
     */
    ArrayList<String> location_names = new ArrayList<>();
    LocationsAdapter recyclerViewAdapter;
    ReadWrite readWrite;
    ArrayList<DeviceData> deviceDataModel;
    ArrayList<DeviceData> deviceDataArrayList;
    private SharedPreferences sharedPref;


    private String loc_pos;
    private TextView edit_location_text;
    private AutoCompleteTextView location;
    private ArrayAdapter<String> arrayAdapter;
    private EditText edit_location;
    private final String final_json = "final.json";
    Button edit_location_button;
    Button next;


    File file;
    /**
     * Stays null until the user picks a location, and the Next handler refuses to save while it is
     * null.
     */
    String location_selected = null;
    DatabaseHandler databaseHandler;
    LocationListener locationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
        }

        // Must run first, because file, sharedPref, databaseHandler and every view used below are
        // assigned there.
        initView();


        if (file.exists()) {
            Log.i(TAG, "file exists: ");

            String data = ReadWrite.read(this, final_json);
            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // Each entry of the "username" array contributes its "location", and repeats
                    // are skipped, so Hall, Hall, Kitchen yields Hall, Kitchen. A missing key or
                    // malformed JSON ends the loop in the catch and keeps the names added so far.
                    for (int i = 0; i < jsonObject.getJSONArray("username").length(); i++) {
                        String s = jsonObject.getJSONArray("username").getJSONObject(i).getString("location");
                        if (location_names.size() > 0) {
                            Log.i(TAG, "onCreate: size > 0");
                            if (!location_names.contains(s)) {
                                Log.i(TAG, "onCreate: different loc name ");
                                location_names.add(s);
                            }
                        } else {
                            Log.i(TAG, "onCreate: size < 0");
                            location_names.add(s);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The previously saved location is only shown in the label, not copied into
        // location_selected, so Next still needs a fresh pick.
        String location_saved = sharedPref.getString("location_postion", null);

        if (location_saved != null) {
            selected_location.setText(location_saved);
        }
        next.setOnClickListener(v -> {
            if (location_selected == null) {
                Toast.makeText(this, "Select your location to save!", Toast.LENGTH_LONG).show();
            } else {

                Log.i(TAG, "onCreate: shared pref location");

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("location_postion", getLocation_set());
                editor.putBoolean("location_changed", true);
                Log.i(TAG, "onCreate: location " + getLocation_set());
                editor.apply();


                // apply() updates the in-memory preferences at once, so these reads return the
                // values just written, and the flag is true here.
                if (sharedPref.getBoolean("location_changed", false)) {
                    loc_pos = sharedPref.getString("location_postion", null);
                    Log.i(TAG, "onResume: shared pref loc  " + loc_pos);
                    if (loc_pos != null) {
                        deviceDataModel = databaseHandler.get_all();
                        if (deviceDataModel != null && deviceDataModel.size() > 0) {
                            // A device whose location matches, ignoring case, gets its cluster
                            // details fetched by IP. If no device matches, checkCloudStatus is
                            // called once after the loop.
                            boolean matched = false;
                            for (DeviceData deviceModel : deviceDataModel) {
                                Log.i(TAG, "onResume: deviceModel " + deviceModel.getLoc());
                                if (loc_pos.equalsIgnoreCase(deviceModel.getLoc())) {
                                    matched = true;
                                    ReadGlobalVariable.getInstance().getClusterDetails(deviceModel.getIp(), SelectLocationActivity.this, false);
                                }
                            }
                            if (!matched) {
                                Log.i(TAG, "onCreate: loc is different ---  check and connect to cloud");
                                checkCloudStatus();
                            }
                        } else {
                            // With no devices stored, nothing is fetched or broadcast, but
                            // HomeActivity is still opened below.
                            Log.i(TAG, "onCreate: database empty -- check for cloud ");
                        }
                    }
                }
                // Reached for every saved selection, whatever the device or cloud branch did; this
                // activity is not finished.
                startActivity(new Intent(SelectLocationActivity.this, HomeActivity.class));
            }

        });


        // The drop-down lists the controllers' locations, filled once here by the private
        // showDropDown; a tap opens it through the widget's own showDropDown.
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        showDropDown();
        location.setOnClickListener(view -> location.showDropDown());
        // A pick sets the selection and copies the picked text into the edit field when that field
        // is open.
        location.setOnItemClickListener((adapterView, view, i, l) -> {
            Object item = arrayAdapter.getItem(i);
            setLocation_set((String) item);
            if (edit_location.getVisibility() == View.VISIBLE) {
                edit_location.setText(location.getText().toString());
            }
        });

        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the location text closes the edit field and its label.
                if (s.length() == 0) {
                    edit_location.setVisibility(View.GONE);
                    edit_location_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!checkValue(location.getText().toString())) {
                    location.getText().toString().length();
                }
            }
        });

        // The edit field opens only when it is hidden and a location is typed; otherwise an error
        // is shown and nothing else changes. When the field opens, it gets the current text and
        // the button is hidden, and nothing here shows it again.
        edit_location_button.setOnClickListener(v -> {
            if (edit_location.getVisibility() == View.GONE && location.getText().length() > 0) {
                edit_location.setVisibility(View.VISIBLE);
                edit_location_text.setVisibility(View.VISIBLE);
                edit_location.requestFocus();
            } else {
                location.setError("select Location");
                return;
            }
            edit_location.setText(location.getText().toString());
            edit_location_button.setVisibility(View.GONE);
        });

        // A tap on the right-hand drawable hides the edit field
        edit_location.setOnTouchListener((v, event) -> {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
            // drawable.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release counts as a drawable tap when its x lies within the drawable's width
                // of the right edge; with a right edge of 1000 and a 60-wide icon, x of 940 or
                // more qualifies.
                if (event.getRawX() >= (edit_location.getRight() - edit_location.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    edit_location.setVisibility(View.GONE);
                    edit_location_text.setVisibility(View.GONE);
                    v.performClick();
                    // Returning true consumes the touch so the field does not also handle it as a
                    // text tap.
                    return true;
                }
            }
            return false;
        });


    }

    /**
     * Broadcasts "Cloud_connected" only when logged_in is true and either iotconnection or
     * subscribed is true. Every other case sends the same "No_connection" = "disconnected" intent
     * on the network_status_update action.
     */
    private void checkCloudStatus() {
        if (sharedPref.getBoolean("logged_in", false)) {
            Log.i(TAG, "onCreate: logged in connect cloud");
            if (sharedPref.getBoolean("iotconnection", false) || sharedPref.getBoolean("subscribed", false)) {
                showCloudConnected();

            } else {
                Intent intent = new Intent();
                intent.setAction("network_status_update");
                intent.putExtra("No_connection", "disconnected");
                sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("network_status_update");
            intent.putExtra("No_connection", "disconnected");
            sendBroadcast(intent);

        }
    }


    /**
     * Tells receivers of network_status_update that the cloud link is up, through the
     * "Cloud_connection" extra.
     */
    private void showCloudConnected() {
        Intent intent = new Intent();
        intent.setAction("network_status_update");
        intent.putExtra("Cloud_connection", "connected");
        sendBroadcast(intent);
    }

    /**
     * Sets the list to a vertical layout with dividers and registers this activity for its taps.
     * It also opens the database and loads the room names and preferences, then takes a handle to
     * final.json for the existence check in onCreate.
     */
    private void initView() {
        selected_location = findViewById(R.id.location_selected);
        recyclerView = findViewById(R.id.rV_);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerViewAdapter = new LocationsAdapter(this, location_names);
        recyclerViewAdapter.setLocationListener(this);
        recyclerView.setAdapter(recyclerViewAdapter);

        databaseHandler = AuraApplication.getNewDatabaseHelper();
        databaseHandler.openDataBase();

        location = findViewById(R.id.location);
        edit_location = findViewById(R.id.edit_location);
        next = findViewById(R.id.location_next);
        edit_location_button = findViewById(R.id.edit_location_button);
        edit_location_text = findViewById(R.id.editlocation_text);
        edit_location.setCursorVisible(false);

        data = getApplicationContext().getResources().getStringArray(R.array.room_name);
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        readWrite = new ReadWrite();
        file = readWrite.getFilename(this, final_json);
    }

    /**
     * Called by LocationsAdapter with the tapped entry, which becomes both the pending selection
     * and the visible label.
     */
    @Override
    public void locationList(String position) {
        Log.i(TAG, "locationList: " );
        setLocation_set(position);
        selected_location.setText(position);
    }


    private String getLocation_set() {
        return location_selected;
    }

    private void setLocation_set(String location_set) {
        this.location_selected = location_set;
    }


    /**
     * True only when d1 equals the first room name exactly; an empty resource array gives false.
     */
    public boolean checkValue(String d1) {
        if (data.length > 0) {
            String s = data[0];
            return (s.equals(d1));
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.i(TAG, "onResume: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy: ");
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Home is started after the default back handling, so leaving this screen always lands on
        // HomeActivity.
        startActivity(new Intent(SelectLocationActivity.this, HomeActivity.class));
    }

    /**
     * Up goes back only once an mqtt_ip has been saved; otherwise it warns. The default result is
     * returned in both cases.
     */
    @Override
    public boolean onSupportNavigateUp() {
        String mqtt_ip = sharedPref.getString("mqtt_ip", null);
        if (mqtt_ip != null)
            onBackPressed();
        else
            Toast.makeText(this, "Save the selected loction!!", Toast.LENGTH_LONG).show();
        return super.onSupportNavigateUp();
    }

    /**
     * Compares the drop-down text with the edit field's text exactly, case included.
     */
    public boolean isValueSame() {
        String s1 = location.getText().toString();
        String s2 = edit_location.getText().toString();
        return (s1.equals(s2));
    }

    /**
     * Appends the location of each row from get_ip without removing repeats; it is called once
     * from onCreate, so entries do not pile up across calls.
     */
    private void showDropDown() {
        location.setAdapter(arrayAdapter);
        deviceDataArrayList = databaseHandler.get_ip();
        for (DeviceData deviceData : deviceDataArrayList) {
            arrayAdapter.add(deviceData.getLoc());
            Log.i(TAG, "onCreate: locations present " + deviceData.getLoc());
        }
    }
}
