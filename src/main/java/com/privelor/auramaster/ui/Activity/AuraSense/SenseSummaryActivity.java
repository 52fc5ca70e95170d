/*
 * Collects the actions and reactions of a sense, or a schedule with its reactions, and posts the
 * finished configuration as JSON to the address stored under mqtt_ip. Each collection lives in one
 * of three lists, and an adapter draws each list from the same object. Entries arrive from the
 * starting intent, from onActivityResult, from onNewIntent, and from the sheet callbacks someEvent
 * and confirmClick. Each arrival path changes a list in place and also sets the shared mode fields
 * isSense, isRange, isSchedule and schedule. Saving happens from the menu or from the
 * up-navigation dialog, and it reads those mode fields to pick one of seven request builders.
 * Range bounds, sensor periods and schedule day lists are single fields, and each load overwrites
 * them, so a builder sends whatever the most recent load wrote.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.ScheduleSummaryAdapter;
import com.privelor.auramaster.Adapter.SenseReactionAdapter;
import com.privelor.auramaster.Adapter.SenseSummaryAdapter;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.Interface.onSomeEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SuccessAnimFragment;
import com.privelor.auramaster.fragment.AcBottomFragment;
import com.privelor.auramaster.fragment.CurtainBottomFragment;
import com.privelor.auramaster.fragment.FancontrolFragment;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.fragment.RGBBottomFragment;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.Schedule;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.TvActivity;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the item-click interfaces of all three list adapters and the two listener interfaces
 * behind someEvent and confirmClick. Adapters and editor sheets therefore call straight back into
 * this activity with an edited entry or list and its position. Every callback changes one of the
 * adapter-backed lists directly, and it must notify the matching adapter afterwards.
 */
public class SenseSummaryActivity extends AppCompatActivity implements View.OnClickListener, SenseSummaryAdapter.OnItemClickListener, SenseReactionAdapter.OnItemClickListener, OnConfirmListener, onSomeEventListener, ScheduleSummaryAdapter.OnItemClickListener1 {
   private static final String TAG = "SenseSummaryActivity";
    /**
     * Both values come from the starting intent. Every request body sends them as name and
     * location, and sense_name also becomes the toolbar title and the text of the device headers.
     */
    String location_name, sense_name;
    RecyclerView recyclerView, recyclerView1, recyclerViewSchedule;
    TextView addAction, addReaction;
    TextView devicesTv1, devicesTv2, tvName;
    LinearLayout linearLayout;
    /**
     * model holds the action row last tapped in OnItemClick, and model1 holds the reaction row
     * last tapped in OnItemClickReaction. No other shown method reads them after the editor has
     * been opened.
     */
    private Endpoints model, model1;
    /**
     * minimum and maximum come from splitting a range value in onCreate, someEvent,
     * onActivityResult or onNewIntent, and they are read only by executeSenseWithRange. The four
     * period parts are set only in onNewIntent and read by executeSenseWithSensor. Each parse
     * overwrites the previous values, so one pair serves every action.
     */
    private String minimum, maximum, start_hr, start_min, end_hr, end_min;
    /**
     * 1 is daily, 2 weekly, 3 monthly and 4 yearly, matching the function text of the schedule
     * that was loaded. It stays 0 until a schedule with one of those four function texts arrives.
     */
    private int schedule;
    /**
     * The time and repeat class of the last daily schedule loaded. scheduleDaily sends these
     * fields rather than reading schedulesArray.
     */
    private String hour, minute, type;
    /**
     * Lists taken from the starting intent when an existing sense or schedule is reopened for
     * editing. Their contents are copied into the adapter-backed lists, which the screen then
     * edits instead.
     */
    private ArrayList<Endpoints> arrayList, arrayListReaction, arrayRxnShd;
    private ArrayList<Schedule> arrayListAction;
    LoadingDialog dialog;
    /**
     * Save checks isSense before building a sense request and isSchedule before building a
     * schedule request. A path that loads entries sets one or both of these to true, and no shown
     * code sets them back to false.
     */
    Boolean isREMEMBERED = false, isSense = false,isSchedule=false;
    SharedPreferences sharedPreferences;
    SenseSummaryAdapter adapter;
    SenseReactionAdapter adapter1;
    /**
     * endpointsArrayList backs the action adapter and endpointsArrayReaction backs the reaction
     * adapter. Both lists are created once in onCreate and only changed in place, because
     * replacing the list object would disconnect it from its adapter.
     */
    private ArrayList<Endpoints> endpointsArrayList, timerArrayReaction, endpointsArrayReaction;
    /**
     * Backs summaryAdapter. Every schedule load clears it and refills it with the incoming list,
     * so it holds the entries of one schedule kind at a time.
     */
    private ArrayList<Schedule> schedulesArray;
    ScheduleSummaryAdapter summaryAdapter;
    /**
     * The timer dialog is kept in a field so that calculateTime, which runs from the OK button,
     * can dismiss it after storing the chosen delay.
     */
    AlertDialog alertDialog;
    /**
     * 0 selects range actions sent with min and max, 1 selects plain function and value actions,
     * and 2 selects sensor actions sent with a start and end period. Save maps these values to
     * executeSenseWithRange, executeSense and executeSenseWithSensor.
     */
    int isRange;
    private final String port = ":9980";
    String ip = null;
    /**
     * The schedule extra from the starting intent. When it is 1, the add-action link opens
     * AddSchedule instead of the action-type picker.
     */
    private int shd;
    /**
     * These two fields are shared day and month lists whose meaning depends on the schedule kind.
     * A weekly load puts its weekdays in array. A monthly load puts its days in days. A yearly
     * load puts its days in days and its months in array. Each schedule builder reads them back in
     * those roles.
     */
    private ArrayList<String> days = new ArrayList<>(), array = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sense_summary);
        // Every input for this screen comes on this intent: the location, the sense name, the
        // schedule flag, and optionally prefilled action, reaction and schedule lists for editing.
        Intent i = getIntent();
        location_name = i.getStringExtra("location_sense");
        Log.i(TAG, "location_name: " + location_name);
        sense_name = i.getStringExtra("sense_name");
        Log.i(TAG, "sense_name: " + sense_name);
        // Defaults to 0 when the extra is absent, which sends the add-action link down the
        // action-picker path.
        shd = i.getIntExtra("schedule", 0);
        dialog = new LoadingDialog(this);
        // Opened from the application context with a file name from a string resource. The
        // REMEMBER flag and the mqtt_ip address used in every request URL are both read from this
        // file.
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        isREMEMBERED = sharedPreferences.getBoolean("REMEMBER", false);
        // The toolbar's up arrow routes through onSupportNavigateUp, which can offer to save
        // before leaving.
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(sense_name);
        }
        devicesTv1 = findViewById(R.id.devices_tv1);
        devicesTv2 = findViewById(R.id.devices_tv2);
        tvName = findViewById(R.id.senseName2);
        addAction = findViewById(R.id.clickToAddAction);
        addReaction = findViewById(R.id.clickToAddReaction);
        linearLayout = findViewById(R.id.reactionLayout);
        recyclerView = findViewById(R.id.recycler_summary_action);
        recyclerViewSchedule = findViewById(R.id.recycler_summary_action1);
        recyclerView1 = findViewById(R.id.recycler_summary_reaction);
        // Both links share onClick, which tells them apart by view id.
        addAction.setOnClickListener(this);
        addReaction.setOnClickListener(this);
        addAction.setText("Click here to set Action");
        devicesTv1.setText("Devices present in " + sense_name + " sense");
        devicesTv2.setText("Devices present in " + sense_name + " sense");
        // Each list is created empty and handed to its adapter as the same object. Every later
        // change mutates these lists, which is how the adapters see the changes once they are
        // notified.
        endpointsArrayList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new SenseSummaryAdapter(getApplicationContext(), endpointsArrayList);
        recyclerView.setLayoutManager(manager);
        // Attaches right-swipe deletion to the action list. The simpleCallback field is already
        // set at this point, because field initializers run before onCreate.
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        endpointsArrayReaction = new ArrayList<>();
        timerArrayReaction = new ArrayList<>();
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        // The reaction adapter also takes this activity as its timer listener, so timer taps on a
        // reaction row reach onTimerClick with that row's entry and position.
        adapter1 = new SenseReactionAdapter(getApplicationContext(), endpointsArrayReaction);
        adapter1.setTimerListener(this);
        recyclerView1.setLayoutManager(manager1);
        new ItemTouchHelper(simpleCallbackRxn).attachToRecyclerView(recyclerView1);
        recyclerView1.setAdapter(adapter1);

        schedulesArray = new ArrayList<>();
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        summaryAdapter = new ScheduleSummaryAdapter(getApplicationContext(), schedulesArray);
        recyclerViewSchedule.setLayoutManager(manager2);
        // The schedule list gets its own swipe callback, which deletes from schedulesArray.
        new ItemTouchHelper(simpleCallbackSchedule).attachToRecyclerView(recyclerViewSchedule);
        recyclerViewSchedule.setAdapter(summaryAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView1.addItemDecoration(dividerItemDecoration1);
        recyclerViewSchedule.addItemDecoration(dividerItemDecoration2);
        adapter.notifyDataSetChanged();
        adapter1.notifyDataSetChanged();
        summaryAdapter.notifyDataSetChanged();
        // Read once. When no address is stored, a toast is shown but the screen stays usable, and
        // every request built later concatenates this field into its URL.
        ip = sharedPreferences.getString("mqtt_ip", null);
        if (ip != null) {
            Log.i("TAG", "onCreate: " + ip);
        } else {
            Toast.makeText(this, "IP not found", Toast.LENGTH_SHORT).show();
            Log.i("Mqtt", "No ip found");
        }

        // Edit mode for a sense: the prefill runs only when both the action list and the reaction
        // list were passed. Inside this branch requireNonNull therefore cannot throw.
        arrayList = i.getParcelableArrayListExtra("RETURN_List1");
        arrayListReaction = i.getParcelableArrayListExtra("List_reaction");
        if (arrayList != null && arrayListReaction != null) {
            recyclerView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            Log.i(TAG, "Edit Scene: arrayList" + arrayList.size());
            // Every pass copies the whole arrayList into endpointsArrayList, so the list always
            // ends as a copy of the input. isRange ends up decided by the type and value of the
            // last element, and the range bounds come from the last element that had a range
            // value.
            for (Endpoints model : Objects.requireNonNull(arrayList)) {
                Log.i("TAG", "onActivityResult: " + model.getValue());
                Log.i("TAG", "onActivityResult: type" + model.getType());
                Log.i("TAG", "onActivityResult: " + model.getFloor());

                // Fan and light share one rule: a value longer than three characters is treated as
                // a range, anything shorter as a single value. For example, "100" has length 3 and
                // gives isRange 1, while "20 - 80" gives isRange 0.
                if (model.getType().equalsIgnoreCase("fan")) {
                    Log.i(TAG, "Type: fan and light ");
                    if (model.getValue().length() > 3) {
                        isSense = true;
                        isRange = 0;
                        String value = model.getValue();
                        // With a limit of 3, the split returns at most three parts, and the first
                        // and last parts become minimum and maximum. "20 - 80" splits into ["20",
                        // "-", "80"], which gives minimum 20 and maximum 80. The value must have
                        // at least three space-separated parts for index length minus 3 to exist.
                        String[] splited = value.split(" ", 3);
                        maximum = splited[splited.length - 1];
                        minimum = splited[splited.length - 3];
                        endpointsArrayList.clear();
                        endpointsArrayList.addAll(arrayList);
                        adapter.setClickListener(SenseSummaryActivity.this);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value>3: ");
                    } else {
                        isSense = true;
                        isRange = 1;
                        endpointsArrayList.clear();
                        endpointsArrayList.addAll(arrayList);
                        adapter.setClickListener(SenseSummaryActivity.this);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value<3: ");
                    }
                } else if (model.getType().equalsIgnoreCase("light")) {
                    Log.i(TAG, "Type: fan and light ");
                    if (model.getValue().length() > 3) {
                        isSense = true;
                        isRange = 0;
                        String value = model.getValue();
                        // Same split and bounds as in the fan branch. A light with a long value
                        // also switches the save to executeSenseWithRange.
                        String[] splited = value.split(" ", 3);
                        maximum = splited[splited.length - 1];
                        minimum = splited[splited.length - 3];
                        Log.i(TAG, "min: " + minimum);
                        Log.i(TAG, "min: " + maximum);
                        endpointsArrayList.clear();
                        endpointsArrayList.addAll(arrayList);
                        adapter.setClickListener(SenseSummaryActivity.this);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value>3: ");
                    } else {
                        isSense = true;
                        isRange = 1;
                        endpointsArrayList.clear();
                        endpointsArrayList.addAll(arrayList);
                        adapter.setClickListener(SenseSummaryActivity.this);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value<3: ");
                    }
                } else if (model.getType().equalsIgnoreCase("Temperature Sensor") ||
                        model.getType().equalsIgnoreCase("Motion Sensor") ||
                        model.getType().equalsIgnoreCase("Smoke Sensor") ||
                        model.getType().equalsIgnoreCase("Door/Window Sensor") ||
                        model.getType().equalsIgnoreCase("Lux Sensor")) {
                    // Each of the five sensor types selects isRange 2, so the save goes through
                    // executeSenseWithSensor, which sends the start and end period fields.
                    Log.i(TAG, "onCreate: sensor type");
                    isSense = true;
                    isRange = 2;
                    endpointsArrayList.clear();
                    endpointsArrayList.addAll(arrayList);
                    adapter.setClickListener(SenseSummaryActivity.this);
                    adapter.notifyDataSetChanged();


                } else {
                    // Any other type, such as ac, curtain, tv or Switch_scene, is saved as a plain
                    // function and value action.
                    isSense = true;
                    isRange = 1;
                    endpointsArrayList.clear();
                    endpointsArrayList.addAll(arrayList);
                    adapter.setClickListener(SenseSummaryActivity.this);
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, "value<3: ");
                }
            }
            // Reactions use the same copy-per-element pattern. An empty reaction list runs no pass
            // and leaves the reaction list empty.
            for (Endpoints data : Objects.requireNonNull(arrayListReaction)) {
                Log.i(TAG, "onActivityResult: " + data.getValue());
                Log.i(TAG, "onActivityResult: " + data.getRoomname());
                Log.i(TAG, "onActivityResult: " + data.getFloor());
                endpointsArrayReaction.clear();
                endpointsArrayReaction.addAll(arrayListReaction);
                Log.i(TAG, "onCreate: appears here ");
                adapter1.setClickListener(this);
                adapter1.notifyDataSetChanged();
            }
        }
        // Edit mode for a schedule: the prefill runs only when both the schedule list and its
        // reaction list were passed.
        arrayListAction = i.getParcelableArrayListExtra("Schedule_action");
        arrayRxnShd = i.getParcelableArrayListExtra("Schedule_reaction");

        if (arrayListAction != null && arrayRxnShd != null) {
            recyclerViewSchedule.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            for (Schedule sh_data : arrayListAction) {
                Log.i("TAG", "onActivityResult: " + sh_data.getValue());
                // The function text, compared without regard to case, picks the schedule kind. A
                // text that matches none of the four kinds leaves isSchedule unchanged and copies
                // nothing into schedulesArray.
                if (sh_data.getFunction().equalsIgnoreCase("Daily")) {
                    // A daily schedule keeps its hour, minute and function text in fields, because
                    // scheduleDaily builds its request from those fields.
                    hour = String.valueOf(sh_data.getHours());
                    minute = String.valueOf(sh_data.getMinutes());
                    type = sh_data.getFunction();
                    isSchedule = true;
                    schedule = 1;
                    schedulesArray.clear();
                    schedulesArray.addAll(arrayListAction);
                    summaryAdapter.setClickListener_shd(this);
                    summaryAdapter.notifyDataSetChanged();
                } else if (sh_data.getFunction().equalsIgnoreCase("Weekly")) {
                    isSchedule = true;
                    schedule = 2;
                    // A weekly schedule stores its day list in array, which scheduleWeekly sends
                    // under weekdays.
                    array = sh_data.getDay();
                    Log.i(TAG, "onActivityResult: " + array.toString());
                    Log.i(TAG, "onActivityResult: size" + array.size());
                    schedulesArray.clear();
                    schedulesArray.addAll(arrayListAction);
                    summaryAdapter.setClickListener_shd(this);
                    summaryAdapter.notifyDataSetChanged();
                } else if (sh_data.getFunction().equalsIgnoreCase("Monthly")) {
                    isSchedule=true;
                    schedule = 3;
                    // A monthly schedule stores getDays in days, which scheduleMonthly sends as
                    // the repeat days.
                    days = sh_data.getDays();
                    Log.i(TAG, "onActivityResult: day" + sh_data.getDays());
                    schedulesArray.clear();
                    schedulesArray.addAll(arrayListAction);
                    summaryAdapter.setClickListener_shd(this);
                    summaryAdapter.notifyDataSetChanged();
                } else if (sh_data.getFunction().equalsIgnoreCase("Yearly")) {
                    isSchedule=true;
                    schedule = 4;
                    schedulesArray.clear();
                    schedulesArray.addAll(arrayListAction);
                    // A yearly schedule stores getDay in days and getMonth in array, and
                    // scheduleYearly sends them as days and months.
                    days = sh_data.getDay();
                    array = sh_data.getMonth();
                    schedulesArray.clear();
                    schedulesArray.addAll(arrayListAction);
                    summaryAdapter.setClickListener_shd(this);
                    summaryAdapter.notifyDataSetChanged();

                }
            }
            // Schedule reactions go into the same reaction list that a sense uses, replacing any
            // reactions copied in from List_reaction above.
            for (Endpoints edit_shd : Objects.requireNonNull(arrayRxnShd)) {
                Log.i("TAG", "onActivityResult: " + edit_shd.getValue());
                Log.i("TAG", "onActivityResult: " + edit_shd.getRoomname());

                endpointsArrayReaction.clear();
                endpointsArrayReaction.addAll(arrayRxnShd);
                adapter1.setClickListener(this);
                adapter1.notifyDataSetChanged();
            }
        }


    }

    /**
     * Rows can be swiped right to delete but cannot be dragged: the drag flags are 0 and onMove
     * rejects every move.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            // The bound adapter position indexes endpointsArrayList directly. This is valid
            // because the adapter was built on this same list object.
            int pos = holder.getBindingAdapterPosition();
            endpointsArrayList.remove(pos);
            adapter.notifyDataSetChanged();
            // Once the last action is gone, the add-action link and the device header are shown
            // again so that a new action can be picked.
            if (endpointsArrayList.size() <= 0) {
                addAction.setVisibility(View.VISIBLE);
                devicesTv1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // While the row slides, a red background, a delete icon and a Delete label are painted
            // behind it. The superclass call afterwards still draws and moves the row itself.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addBackgroundColor(ContextCompat.getColor(SenseSummaryActivity.this, android.R.color.holo_red_light))
                    .addActionIcon(R.drawable.delete)
                    .addSwipeRightLabel("Delete")
                    .setSwipeRightLabelColor(android.R.color.white)
                    .create()
                    .decorate();

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };
    /**
     * Swipe deletion for the reaction list. Unlike the action list, emptying this list changes no
     * other views.
     */
    ItemTouchHelper.SimpleCallback simpleCallbackRxn = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            int pos1 = holder.getBindingAdapterPosition();
            endpointsArrayReaction.remove(pos1);
            adapter1.notifyDataSetChanged();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addBackgroundColor(ContextCompat.getColor(SenseSummaryActivity.this, android.R.color.holo_red_light))
                    .addActionIcon(R.drawable.delete)
                    .addSwipeRightLabel("Delete")
                    .setSwipeRightLabelColor(android.R.color.white)
                    .create()
                    .decorate();

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };
    /**
     * Swipe deletion for the schedule list. After the last schedule is removed, a save with no
     * actions falls through to the toast that asks for both an action and a reaction.
     */
    ItemTouchHelper.SimpleCallback simpleCallbackSchedule = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            int pos2 = holder.getBindingAdapterPosition();
            schedulesArray.remove(pos2);
            summaryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addBackgroundColor(ContextCompat.getColor(SenseSummaryActivity.this, android.R.color.holo_red_light))
                    .addActionIcon(R.drawable.delete)
                    .addSwipeRightLabel("Delete")
                    .setSwipeRightLabelColor(android.R.color.white)
                    .create()
                    .decorate();

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Any tap on a schedule row opens AddSchedule without passing the tapped row or its position.
     */
    @Override
    public void OnItemClick_shd(int position) {
        Intent intent = new Intent(this, AddSchedule.class);
        startActivity(intent);
    }

    /**
     * Opens the editor that matches the tapped action's type and passes the entry together with
     * its position. someEvent and the edit keys in onNewIntent use a position of this kind to
     * replace the entry. A type that matches no branch does nothing.
     */
    @Override
    public void OnItemClick(int position) {
        Log.i(TAG, "OnItemClick: arrayList!=null");
        model = endpointsArrayList.get(position);
        if (model.getType().equalsIgnoreCase("Switch_scene")) {
            LampBottomFragment s = LampBottomFragment.newInstance(model, "sense range", position);
            s.show(getSupportFragmentManager(), "LampFragment");
        } else if (model.getType().equalsIgnoreCase("light")) {
            Log.i(TAG, "OnItemClick: Model " + model.getType());
            // Every capability string becomes a map key, so the rgbw lookup below is a plain
            // membership test. Because map keys are unique, repeated capabilities collapse into
            // one key.
            Map<String, String> capability = new HashMap<>();
            String[] function;
            int m;
            String[] capabilities = model.getCapabilities();
            for (m = 0; m < capabilities.length; m++) {
                function = capabilities;
                for (String s1 : function) {
                    capability.put(s1, "");
                }
            }
            // A light that has the rgbw capability opens the colour sheet, and any other light
            // opens the lamp sheet. Both sheets get the mode text "sense range".
            if (capability.containsKey("rgbw")) {
                RGBBottomFragment rgb = RGBBottomFragment.newInstance(model, "sense range", position);
                rgb.show(getSupportFragmentManager(), "RGBFragment");
            } else {
                LampBottomFragment s = LampBottomFragment.newInstance(model, "sense range", position);
                s.show(getSupportFragmentManager(), "LampFragment");
            }
        } else if (model.getType().equalsIgnoreCase("fan")) {
            FancontrolFragment f = FancontrolFragment.newInstance(model, "sense range", position);
            f.show(getSupportFragmentManager(), "FanFragment");
        } else if (model.getType().equalsIgnoreCase("ac")) {
            // The ac and curtain editors get the mode text "scene addition", while the lamp, RGB
            // and fan sheets get "sense range".
            AcBottomFragment a = AcBottomFragment.newInstance(model, "scene addition", position);
            a.show(getSupportFragmentManager(), "AcFragment");
        } else if (model.getType().equalsIgnoreCase("tv")) {
            // The TV editor is a separate activity started without a request code, so it sends
            // nothing back through onActivityResult. It receives the entry, its position and the
            // "sense edit" mode text.
            Intent intent = new Intent(this, TvActivity.class);
            intent.putExtra("id", model);
            intent.putExtra("mParm2", "sense edit");
            intent.putExtra("type", "sense");
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (model.getType().equalsIgnoreCase("curtain")) {
            CurtainBottomFragment c = CurtainBottomFragment.newInstance(model, "scene addition", position);
            c.show(getSupportFragmentManager(), "CurtainFragment");
        } else if (model.getType().equalsIgnoreCase("Temperature Sensor") ||
                model.getType().equalsIgnoreCase("Motion Sensor") ||
                model.getType().equalsIgnoreCase("Door/Window Sensor") ||
                model.getType().equalsIgnoreCase("Smoke Sensor") ||
                model.getType().equalsIgnoreCase("Lux Sensor")) {
            // Sensor actions are edited in SelectEventValues, which receives the fields one by
            // one. The entry's room-name field is passed as start_time and its master field as
            // end_time.
            Intent intent = new Intent(this, SelectEventValues.class);
            intent.putExtra("position", position);
            intent.putExtra("start_time", model.getRoomname());
            intent.putExtra("end_time", model.getMaster());
            intent.putExtra("value", model.getValue());
            intent.putExtra("type", model.getType());
            intent.putExtra("aid", model.getId());
            intent.putExtra("function", model.getFunction());
            startActivity(intent);
        }
    }

    /**
     * Receives the edited list for the action at pos from an editor sheet. The size guard skips
     * all of the work when there are no actions, so pos is expected to index an existing entry.
     */
    @Override
    public void someEvent(ArrayList<Endpoints> arrayList, int pos) {
        Log.i(TAG, "someEvent: clicked");
        if (endpointsArrayList.size() > 0) {
            // The old entry is removed before the loop, so inserting at pos puts the returned
            // entries in its slot.
            endpointsArrayList.remove(pos);
            for (Endpoints mode : arrayList) {
                Log.i(TAG, "someEvent: " + mode.getName());
                Log.i(TAG, "someEvent: " + mode.getType());
                // The type of each returned entry sets isSense and isRange the same way the other
                // load paths do. Switch_scene, curtain and ac always select the plain-value save.
                if (mode.getType().equalsIgnoreCase("Switch_scene")) {
                    isSense = true;
                    isRange = 1;
                    // The returned entries are inserted at pos, where the old one was removed.
                    endpointsArrayList.addAll(pos, arrayList);
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, "value<3: ");
                } else if (mode.getType().equalsIgnoreCase("fan")) {
                    Log.i(TAG, "Type: fan and light ");
                    // Same three-character rule and split as in onCreate: a longer value is parsed
                    // into minimum and maximum and selects range mode.
                    if (mode.getValue().length() > 3) {
                        isSense = true;
                        isRange = 0;
                        String value = mode.getValue();
                        String[] splited = value.split(" ", 3);
                        maximum = splited[splited.length - 1];
                        minimum = splited[splited.length - 3];
                        Log.i(TAG, "min: " + minimum);
                        Log.i(TAG, "min: " + maximum);
                        endpointsArrayList.addAll(pos, arrayList);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value>3: ");
                    } else {
                        isSense = true;
                        isRange = 1;
                        endpointsArrayList.addAll(pos, arrayList);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value<3: ");
                    }
                } else if (mode.getType().equalsIgnoreCase("light")) {
                    Log.i(TAG, "Type: fan and light ");
                    if (mode.getValue().length() > 3) {
                        isSense = true;
                        isRange = 0;
                        String value = mode.getValue();
                        String[] splited = value.split(" ", 3);
                        maximum = splited[splited.length - 1];
                        minimum = splited[splited.length - 3];
                        Log.i(TAG, "min: " + minimum);
                        Log.i(TAG, "min: " + maximum);
                        endpointsArrayList.addAll(pos, arrayList);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value>3: ");
                    } else {
                        isSense = true;
                        isRange = 1;
                        endpointsArrayList.addAll(pos, arrayList);
                        adapter.notifyDataSetChanged();
                        Log.i(TAG, "value<3: ");
                    }
                } else if (mode.getType().equalsIgnoreCase("curtain")) {
                    isSense = true;
                    isRange = 1;
                    // The returned entries are inserted at pos, where the old one was removed, and
                    // the other actions stay in place.
                    endpointsArrayList.addAll(pos, arrayList);
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, "value<3: ");
                } else if (mode.getType().equalsIgnoreCase("ac")) {
                    isSense = true;
                    isRange = 1;
                    endpointsArrayList.addAll(pos, arrayList);
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, "value<3: ");
                }

            }
        }
    }

    /**
     * Opens the editor for a tapped reaction. Every sheet gets the mode text "scene add", and a
     * light always opens the lamp sheet here, with no rgbw check. Sensor types and unknown types
     * do nothing.
     */
    @Override
    public void OnItemClickReaction(int position) {
        model1 = endpointsArrayReaction.get(position);
        if (model1.getType().equalsIgnoreCase("Switch_scene")) {
            Log.i(TAG, "OnItemClick: Model " + Arrays.toString(model1.getCapabilities()));
            LampBottomFragment s = LampBottomFragment.newInstance(model1, "scene add", position);
            s.show(getSupportFragmentManager(), "LampFragment");
        } else if (model1.getType().equalsIgnoreCase("light")) {
            Log.i(TAG, "OnItemClick: Model " + Arrays.toString(model1.getCapabilities()));
            LampBottomFragment s = LampBottomFragment.newInstance(model1, "scene add", position);
            s.show(getSupportFragmentManager(), "LampFragment");
        } else if (model1.getType().equalsIgnoreCase("fan")) {
            FancontrolFragment f = FancontrolFragment.newInstance(model1, "scene add", position);
            f.show(getSupportFragmentManager(), "FanFragment");
        } else if (model1.getType().equalsIgnoreCase("ac")) {
            AcBottomFragment a = AcBottomFragment.newInstance(model1, "scene add", position);
            a.show(getSupportFragmentManager(), "AcFragment");
        } else if (model1.getType().equalsIgnoreCase("curtain")) {
            CurtainBottomFragment c = CurtainBottomFragment.newInstance(model1, "scene add", position);
            c.show(getSupportFragmentManager(), "CurtainFragment");
        } else if (model1.getType().equalsIgnoreCase("tv")) {
            Log.i(TAG, "OnItemClickReaction: tv");
            Intent intent = new Intent(this, TvActivity.class);
            intent.putExtra("id", model1);
            intent.putExtra("mParm2", "sense edit");
            intent.putExtra("type", "sense");
            // onNewIntent checks this same reaction flag, under add_tv and edit_tv, to decide
            // whether a returned TV entry belongs to the reaction list.
            intent.putExtra("reaction", true);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * Asks for a delay in seconds for the reaction at pos. Cancelable is set to false, so back
     * presses and outside taps do not close the dialog; only its buttons do.
     */
    @Override
    public void onTimerClick(Endpoints endpoints, int pos) {
        Log.i(TAG, "onTimerClick: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.custom_dialog_edittext, null));
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
        // The dialog's own views are looked up only after show, once its content view has been
        // installed.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button ok = alertDialog.findViewById(R.id.btn_ok);
        Button cancel = alertDialog.findViewById(R.id.btn_cancel);
        TextView time = alertDialog.findViewById(R.id.time_seconds);
        cancel.setOnClickListener(v -> alertDialog.dismiss());
        ok.setOnClickListener(v -> {
            if (time != null) {
                String timeStamp = time.getText().toString();
                // Blank input just closes the dialog. Otherwise the text is parsed as a double and
                // truncated to whole seconds, so 90.7 becomes 90. The text must be numeric, or
                // parseDouble throws.
                if (!timeStamp.equalsIgnoreCase("")) {
                    double d = Double.parseDouble(timeStamp);
                    long seconds =  (long) d;
                    calculateTime(seconds, pos, endpoints);
                } else {
                    alertDialog.dismiss();
                }
            } else {
                alertDialog.dismiss();
            }

        });
    }

    // Splits a duration given in seconds into an "Xhr Ymin Zsec" label and stores it as the reaction's timer
    public void calculateTime(long millis, int pos, Endpoints endpoints) {
        // Every conversion here uses TimeUnit.SECONDS, so the millis argument is handled as a
        // count of seconds.
        int days = (int) TimeUnit.SECONDS.toDays(millis);
        // Hours are the whole hours in the duration, so a day or more shows as 24 or above. For
        // example, 90000 seconds gives 25; the day count appears only in the log.
        long hours = TimeUnit.SECONDS.toHours(millis);
        Log.i(TAG, "calculateTime: hours " + TimeUnit.SECONDS.toHours(millis));
        // Minutes are what remains after the whole hours: 3725 seconds is 62 minutes in total,
        // minus 1 hour's 60 minutes, which leaves 2.
        long minutes = TimeUnit.SECONDS.toMinutes(millis) - (TimeUnit
                .SECONDS.toHours(millis) * 60);
        Log.i(TAG, "calculateTime: mins " + TimeUnit.SECONDS.toMinutes(millis));

        // Seconds are what remains after the whole minutes: 3725 minus 62 times 60 leaves 5. The
        // label for 3725 seconds is therefore "1hr 2min 5sec ".
        long seconds = TimeUnit.SECONDS.toSeconds(millis) - (TimeUnit
                .SECONDS.toMinutes(millis) * 60);
        Log.i(TAG, "calculateTime: " + TimeUnit.SECONDS.toSeconds(millis));

        // Always 0, because a whole number of seconds converts to an exact number of milliseconds.
        // The value appears only in the log line.
        long milliseconds = TimeUnit.SECONDS.toMillis(millis) - (TimeUnit
                .SECONDS.toSeconds(millis) * 1000);
        Log.i(TAG, "calculateTime: millisec " + TimeUnit.SECONDS.toMillis(millis));

        Log.i(TAG, "calculateTime:   Day " + days + " Hour "
                + hours + " Minute " + minutes + " Seconds "
                + seconds + " Milliseconds " + milliseconds);
        String t = hours + "hr " + minutes + "min " + seconds + "sec ";
        Log.i(TAG, "calculateTime: position   " + pos);
        // The raw count, for example "3725", is kept as text next to the formatted label in the
        // rebuilt entry.
        String timevalue = String.valueOf(millis);
        // The entry is rebuilt rather than edited in place: every field is copied from the passed
        // entry, and the label and raw count are added. Removing first and then adding at pos
        // keeps the reaction in the same slot, so the row position used below still matches.
        endpointsArrayReaction.remove(pos);
        endpointsArrayReaction.add(pos, new Endpoints(endpoints.getId(), endpoints.getMaster(), endpoints.getCapabilities(), endpoints.getMacid(), endpoints.getName(), endpoints.getType(), endpoints.getRoomname(), endpoints.getFloor(), endpoints.getFunction(), endpoints.getValue(), t, timevalue));
        // Only the changed row is rebound. The dialog is closed afterwards, so a second OK tap
        // cannot reach a dismissed dialog.
        adapter1.notifyItemChanged(pos);
        alertDialog.dismiss();
    }

    /**
     * Replaces the reaction at position with the edited list returned from a sheet. Nothing
     * happens when the reaction list is empty.
     */
    @Override
    public void confirmClick(ArrayList<Endpoints> arrayList, int position) {
        if (endpointsArrayReaction.size() > 0) {
            endpointsArrayReaction.remove(position);
            for (Endpoints mode : arrayList) {
                Log.i("TAG", "someEvent: " + mode.getName());
            }
            // Inserting at position puts the returned entries where the old one was, so the other
            // reactions keep their order.
            endpointsArrayReaction.addAll(position, arrayList);
            adapter1.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1234 returns actions under "RETURN_List", each added once as it is read. A
        // missing list throws from requireNonNull.
        if (requestCode == 1234) {
            Log.i(TAG, "onActivityResult: req code is 1234");
            if (data != null) {
                ArrayList<Endpoints> arrayList = data.getParcelableArrayListExtra("RETURN_List");
                for (Endpoints model : Objects.requireNonNull(arrayList)) {
                    Log.i(TAG, "onActivityResult: value" + model.getValue());
                    Log.i(TAG, "onActivityResult: length of value " + model.getValue().length());
                    // Each returned action is appended, and the mode fields follow the same type
                    // and length rules as in onCreate, so the last element decides isRange.
                    if (model.getType().equalsIgnoreCase("fan")) {
                        Log.i(TAG, "Type: fan and light ");
                        if (model.getValue().length() > 3) {
                            isSense = true;
                            isRange = 0;
                            String value = model.getValue();
                            String[] splited = value.split(" ", 3);
                            maximum = splited[splited.length - 1];
                            minimum = splited[splited.length - 3];
                            Log.i(TAG, "min: " + minimum);
                            Log.i(TAG, "min: " + maximum);

                            endpointsArrayList.add(model);
                            Log.i(TAG, "value>3: ");
                        } else {
                            isSense = true;
                            isRange = 1;
                            endpointsArrayList.add(model);
                            Log.i(TAG, "value<3: ");
                        }
                    } else if (model.getType().equalsIgnoreCase("light")) {
                        Log.i(TAG, "Type: fan and light ");
                        // A light whose function is rgbw is only logged here and is not added to
                        // the action list.
                        if (model.getFunction().equalsIgnoreCase("rgbw")) {
                            Log.i(TAG, "onActivityResult: RGBW");
                        } else if (model.getValue().length() > 3) {
                            isSense = true;
                            isRange = 0;
                            String value = model.getValue();
                            String[] splited = value.split(" ", 3);
                            maximum = splited[splited.length - 1];
                            minimum = splited[splited.length - 3];
                            Log.i(TAG, "min: " + minimum);
                            Log.i(TAG, "min: " + maximum);
                            endpointsArrayList.add(model);
                            Log.i(TAG, "value>3: ");
                        } else {
                            isSense = true;
                            isRange = 1;
                            endpointsArrayList.add(model);
                            Log.i(TAG, "value<3: ");
                        }
                    } else {
                        isSense = true;
                        isRange = 1;
                        endpointsArrayList.add(model);
                        Log.i(TAG, "value<3: ");
                    }
                }
                // The reaction section becomes visible only after an action list has arrived.
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 12345) {
            // Request 12345 is the reaction picker started from onClick. Its entries are appended
            // to the reaction list in the order received, and the mode fields are left unchanged.
            if (data != null) {
                ArrayList<Endpoints> arrayList = data.getParcelableArrayListExtra("RETURN_List");
                for (Endpoints model : Objects.requireNonNull(arrayList)) {
                    Log.i(TAG, "onActivityResult: req code 12345");
                    Log.i("TAG", "onActivityResult: val" + model.getValue());
                    Log.i("TAG", "onActivityResult: " + model.getRoomname());
                    Log.i("TAG", "onActivityResult: " + model.getFloor());
                }
                endpointsArrayReaction.addAll(arrayList);
                adapter1.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the save item. With its action view cleared, it acts as a plain menu item, and taps on
     * it reach onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        final MenuItem item = menu.findItem(R.id.menu_save);
        item.setActionView(null);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds and posts a yearly schedule. It needs at least one schedule and one reaction, and
     * otherwise returns without a request or a toast.
     */
    private void scheduleYearly() {
        if (schedulesArray.size() > 0 && endpointsArrayReaction.size() > 0) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.showProgress(this, "Processing request...");

            // Objects are attached to their parents before they are filled. This works because
            // JSONObject stores references, so values put in later still appear when mainObj is
            // serialized.
            JSONObject mainObj = new JSONObject();
            JSONObject jsonObjHeader1 = new JSONObject();
            JSONObject jsonInner = new JSONObject();
            JSONObject jsonPayload = new JSONObject();
            JSONObject jsonConfigRxn = new JSONObject();
            JSONObject jsonResponse = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                //building header1;
                mainObj.put("config", jsonObjHeader1);
                jsonObjHeader1.put("module-name", "schedule");

                //building payload;
                jsonObjHeader1.put("payload", jsonPayload);

                //building add-schedule;
                jsonPayload.put("add-schedule", jsonInner);
                jsonInner.put("name", sense_name);
                jsonInner.put("location", location_name);
                jsonInner.put("type", "");


                // Each pass creates fresh time and repeat objects and puts them under the same
                // keys, so only the last schedule in the list is sent.
                for (Schedule shd : schedulesArray) {
                    JSONObject time = new JSONObject();
                    JSONObject repeat = new JSONObject();
                    jsonInner.put("time", time);
                    time.put("minute", String.valueOf(shd.getMinutes()));
                    time.put("hour", String.valueOf(shd.getHours()));
                    jsonInner.put("repeat", repeat);
                    // The function text is lowercased for the repeat class, so Yearly becomes
                    // yearly.
                    repeat.put("class", shd.getFunction().toLowerCase());
                    // Both arrays come from the shared fields that the yearly load filled, not
                    // from the schedule entry in this loop.
                    JSONArray daysJSON = new JSONArray(days);
                    JSONArray daysMonth = new JSONArray(array);
                    repeat.put("days", daysJSON);
                    repeat.put("months", daysMonth);
                }

                //Schedule REACTION
                jsonInner.put("reactions", jsonConfigRxn);
                jsonConfigRxn.put("control-commands", jsonArray);
                Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
                // Each reaction becomes an object with a single key, its id, mapped to function,
                // value and timer. The entries keep the order of the reaction list.
                for (Endpoints model : endpointsArrayReaction) {
                    JSONObject jsonArrayData = new JSONObject();
                    jsonArray.put(jsonArrayData);
                    JSONObject jsonArrayValue = new JSONObject();
                    jsonArrayData.put(model.getId(), jsonArrayValue);
                    jsonArrayValue.put("function", model.getFunction());
                    jsonArrayValue.put("value", model.getValue());
                    jsonArrayValue.put("timer", model.getTimer_in_sec());
                }
                Log.i("TAG", "executeJson:send ADD schedule " + mainObj);
                // All seven builders post to this same path and differ only in the body and the
                // request tag.
                String URL = "http://" + ip + port + "/api/0000/auc";
                // Tagged add_schedule. The progress dialog is hidden in both the success and the
                // error callback, so it cannot stay on screen after a reply.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 3000, Request.Method.POST, URL, mainObj.toString(), "add_schedule", new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String TAG, String response) {
                        Log.i("TAG", "onResponseWithTag:scene " + response);
                        dialog.hideProgress();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A response without a boolean "success" throws, and it is logged and
                            // reported with a toast. The progress dialog is already hidden, and the
                            // screen stays open.
                            if (obj.getBoolean("success")) {
                                SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added schedule successfully!", "");
                                f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                                // Finishes one second later while the success animation is
                                // showing.
                                recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                            } else {
                                // When the success flag is false, the screen stays open with every
                                // list intact, so the user can tap save again.
                                Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onErrorWithTag(String TAG, VolleyError error) {
                        // Any error from the request is reported to the user with the same
                        // time-out toast.
                        Log.e("TAG", "onErrorWithTag: ", error);
                        dialog.hideProgress();
                        Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Monthly variant with the same envelope and guard. The repeat object carries the days field
     * and no months.
     */
    private void scheduleMonthly() {
        if (schedulesArray.size() > 0 && endpointsArrayReaction.size() > 0) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.showProgress(this, "Processing request...");

            JSONObject mainObj = new JSONObject();
            JSONObject jsonObjHeader1 = new JSONObject();
            JSONObject jsonInner = new JSONObject();
            JSONObject jsonPayload = new JSONObject();
            JSONObject jsonConfigRxn = new JSONObject();
            JSONObject jsonResponse = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                //building header1;
                mainObj.put("config", jsonObjHeader1);
                jsonObjHeader1.put("module-name", "schedule");

                //building payload;
                jsonObjHeader1.put("payload", jsonPayload);

                //building add-schedule;
                jsonPayload.put("add-schedule", jsonInner);
                jsonInner.put("name", sense_name);
                jsonInner.put("location", location_name);
                jsonInner.put("type", "");


                // As in the yearly builder, the time and repeat of the last schedule overwrite
                // those of any earlier schedule.
                for (Schedule shd : schedulesArray) {
                    JSONObject time = new JSONObject();
                    JSONObject repeat = new JSONObject();
                    jsonInner.put("time", time);
                    time.put("minute", String.valueOf(shd.getMinutes()));
                    time.put("hour", String.valueOf(shd.getHours()));
                    jsonInner.put("repeat", repeat);
                    repeat.put("class", shd.getFunction().toLowerCase());
                    JSONArray daysJSON = new JSONArray(days);
                    repeat.put("days", daysJSON);

                }

                //Schedule REACTION
                jsonInner.put("reactions", jsonConfigRxn);
                jsonConfigRxn.put("control-commands", jsonArray);
                Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
                for (Endpoints model : endpointsArrayReaction) {
                    JSONObject jsonArrayData = new JSONObject();
                    jsonArray.put(jsonArrayData);
                    JSONObject jsonArrayValue = new JSONObject();
                    jsonArrayData.put(model.getId(), jsonArrayValue);
                    jsonArrayValue.put("function", model.getFunction());
                    jsonArrayValue.put("value", model.getValue());
                    jsonArrayValue.put("timer", model.getTimer_in_sec());
                }
                Log.i("TAG", "executeJson:send ADD schedule " + mainObj);
                String URL = "http://" + ip + port + "/api/0000/auc";
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 3000, Request.Method.POST, URL, mainObj.toString(), "add_schedule", new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String TAG, String response) {
                        Log.i("TAG", "onResponseWithTag:scene " + response);
                        dialog.hideProgress();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added schedule successfully!", "");
                                f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                                recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                            } else {
                                Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onErrorWithTag(String TAG, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        dialog.hideProgress();
                        Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Weekly variant with the same envelope and guard. The day list comes from the array field and
     * is sent under weekdays.
     */
    private void scheduleWeekly() {
        if (schedulesArray.size() > 0 && endpointsArrayReaction.size() > 0) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.showProgress(this, "Processing request...");

            JSONObject mainObj = new JSONObject();
            JSONObject jsonObjHeader1 = new JSONObject();
            JSONObject jsonInner = new JSONObject();
            JSONObject jsonPayload = new JSONObject();
            JSONObject jsonConfigRxn = new JSONObject();
            JSONObject jsonResponse = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                //building header1;
                mainObj.put("config", jsonObjHeader1);
                jsonObjHeader1.put("module-name", "schedule");

                //building payload;
                jsonObjHeader1.put("payload", jsonPayload);

                //building add-schedule;
                jsonPayload.put("add-schedule", jsonInner);
                jsonInner.put("name", sense_name);
                jsonInner.put("location", location_name);
                jsonInner.put("type", "");


                for (Schedule shd : schedulesArray) {
                    JSONObject time = new JSONObject();
                    jsonInner.put("time", time);
                    JSONObject repeat = new JSONObject();
                    time.put("minute", String.valueOf(shd.getMinutes()));
                    time.put("hour", String.valueOf(shd.getHours()));
                    jsonInner.put("repeat", repeat);
                    repeat.put("class", shd.getFunction().toLowerCase());
                    JSONArray daysJSON = new JSONArray(array);
                    repeat.put("weekdays", daysJSON);

                }

                //Schedule REACTION
                jsonInner.put("reactions", jsonConfigRxn);
                jsonConfigRxn.put("control-commands", jsonArray);
                Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
                for (Endpoints model : endpointsArrayReaction) {
                    JSONObject jsonArrayData = new JSONObject();
                    jsonArray.put(jsonArrayData);
                    JSONObject jsonArrayValue = new JSONObject();
                    jsonArrayData.put(model.getId(), jsonArrayValue);
                    jsonArrayValue.put("function", model.getFunction());
                    jsonArrayValue.put("value", model.getValue());
                    jsonArrayValue.put("timer", model.getTimer_in_sec());
                }
                Log.i("TAG", "executeJson:send ADD schedule " + mainObj);
                String URL = "http://" + ip + port + "/api/0000/auc";
                // This builder passes 30000 as the first numeric argument, where the other six
                // builders pass 3000.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 30000, Request.Method.POST, URL, mainObj.toString(), "add_schedule", new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String TAG, String response) {
                        Log.i("TAG", "onResponseWithTag:scene " + response);
                        dialog.hideProgress();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added schedule successfully!", "");
                                f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                                recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                            } else {
                                Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onErrorWithTag(String TAG, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        dialog.hideProgress();
                        Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Daily variant. The time and class come from the hour, minute and type fields rather than
     * from schedulesArray, so they reflect the last daily schedule loaded.
     */
    private void scheduleDaily() {
        if (schedulesArray.size() > 0 && endpointsArrayReaction.size() > 0){
        ProgressDialog dialog = new ProgressDialog();
        dialog.showProgress(this, "Processing request...");

        JSONObject mainObj = new JSONObject();
        JSONObject jsonObjHeader1 = new JSONObject();
        JSONObject jsonInner = new JSONObject();
        JSONObject jsonPayload = new JSONObject();
        JSONObject jsonConfigRxn = new JSONObject();
        JSONObject jsonResponse = new JSONObject();
        JSONObject time = new JSONObject();
        JSONObject repeat = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            //building header1;
            mainObj.put("config", jsonObjHeader1);
            jsonObjHeader1.put("module-name", "schedule");

            //building payload;
            jsonObjHeader1.put("payload", jsonPayload);

            //building add-schedule;
            jsonPayload.put("add-schedule", jsonInner);
            jsonInner.put("name", sense_name);
            jsonInner.put("location", location_name);
            jsonInner.put("type", "");
            jsonInner.put("time", time);
            time.put("minute", minute);
            time.put("hour", hour);
            jsonInner.put("repeat", repeat);
            // type is sent exactly as loaded, without the lowercasing that the other schedule
            // builders apply.
            repeat.put("class", type);

            //Schedule REACTION
            jsonInner.put("reactions", jsonConfigRxn);
            jsonConfigRxn.put("control-commands", jsonArray);
            Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
            for (Endpoints model : endpointsArrayReaction) {
                JSONObject jsonArrayData = new JSONObject();
                jsonArray.put(jsonArrayData);
                JSONObject jsonArrayValue = new JSONObject();
                jsonArrayData.put(model.getId(), jsonArrayValue);
                jsonArrayValue.put("function", model.getFunction());
                jsonArrayValue.put("value", model.getValue());
                jsonArrayValue.put("timer", model.getTimer_in_sec());
            }
            Log.i("TAG", "executeJson: schedule-daily" + mainObj);
            String URL = "http://" + ip + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 3000, Request.Method.POST, URL, mainObj.toString(), "add_schedule", new VolleyResponseWithTag() {
                @Override
                public void onResponseWithTag(String TAG, String response) {
                    Log.i("TAG", "onResponseWithTag:schedule " + response);
                    dialog.hideProgress();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added schedule successfully!", "");
                            f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                            recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                        } else {
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onErrorWithTag(String TAG, VolleyError error) {
                    Log.e("TAG", "onErrorWithTag: ", error);
                    dialog.hideProgress();
                    Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    }

    /**
     * Posts a sense whose action is a sensor event, with the active period taken from the start
     * and end fields that onNewIntent sets. Without both actions and reactions it only shows a
     * toast.
     */
    private void executeSenseWithSensor() {
        if (endpointsArrayList.size() > 0 && endpointsArrayReaction.size() > 0){
        ProgressDialog dialog = new ProgressDialog();
        dialog.showProgress(this, "Processing request...");
        JSONObject mainObj = new JSONObject();
        JSONObject jsonObjHeader1 = new JSONObject();
        JSONObject jsonInner = new JSONObject();
        JSONObject jsonPayload = new JSONObject();
        JSONObject jsonConfigRxn = new JSONObject();
        JSONObject jsonResponse = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArrayAction = new JSONArray();
        JSONObject period = new JSONObject();
        JSONObject startParams = new JSONObject();
        JSONObject endParams = new JSONObject();

        try {
            //building header1;
            mainObj.put("config", jsonObjHeader1);
            jsonObjHeader1.put("module-name", "sense");

            //building payload;
            jsonObjHeader1.put("payload", jsonPayload);

            //building add-sense;
            jsonPayload.put("add-sense", jsonInner);
            jsonInner.put("name", sense_name);
            jsonInner.put("location", location_name);
            jsonInner.put("period", period);
            // The period nests as start and end objects, each holding an hour and a minute. Inputs
            // "7,30" and "18,00" produce start hour 7, minute 30 and end hour 18, minute 00, all
            // sent as strings.
            period.put("start", startParams);
            startParams.put("hour", start_hr);
            startParams.put("minute", start_min);
            period.put("end", endParams);
            endParams.put("hour", end_hr);
            endParams.put("minute", end_min);
            jsonInner.put("actions", jsonArrayAction);
            //for building action;
            for (Endpoints model : endpointsArrayList) {
                JSONObject jsonArrayData = new JSONObject();
                jsonArrayAction.put(jsonArrayData);
                JSONObject jsonArrayValue = new JSONObject();
                // Sensor actions are keyed by getMac_id, whereas the other two sense builders key
                // their actions by getId.
                jsonArrayData.put(model.getMac_id(), jsonArrayValue);
                jsonArrayValue.put("function", model.getFunction());
                jsonArrayValue.put("value", model.getValue());
            }

            //building reaction
            jsonInner.put("reactions", jsonConfigRxn);
            jsonConfigRxn.put("control-commands", jsonArray);
            Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
            for (Endpoints model : endpointsArrayReaction) {
                JSONObject jsonArrayData = new JSONObject();
                jsonArray.put(jsonArrayData);
                JSONObject jsonArrayValue = new JSONObject();
                jsonArrayData.put(model.getId(), jsonArrayValue);
                jsonArrayValue.put("function", model.getFunction());
                jsonArrayValue.put("value", model.getValue());
                jsonArrayValue.put("timer", model.getTimer_in_sec());
            }

            Log.i("TAG", "executeJson:send ADD sensor " + mainObj);
            String URL = "http://" + ip + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 3000, Request.Method.POST, URL, mainObj.toString(), "add_sensor", new VolleyResponseWithTag() {
                @Override
                public void onResponseWithTag(String TAG, String response) {
                    Log.i("TAG", "onResponseWithTag:scene " + response);
                    dialog.hideProgress();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added sense successfully!", "");
                            f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                            recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                        } else {
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onErrorWithTag(String TAG, VolleyError error) {
                    Log.e("TAG", "onErrorWithTag: ", error);
                    dialog.hideProgress();
                    Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    else{
            Toast.makeText(this, "Add both action and reaction to save sense", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts a sense whose actions are ranges. Every action gets the same min and max, taken from
     * the single pair of fields written by the most recent range parse.
     */
    private void executeSenseWithRange() {
        Log.i(TAG, "executeJson: isRange=true");
        if (endpointsArrayList.size() > 0 && endpointsArrayReaction.size() > 0) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.showProgress(this, "Processing request...");
            JSONObject mainObj = new JSONObject();
            JSONObject jsonObjHeader1 = new JSONObject();
            JSONObject jsonInner = new JSONObject();
            JSONObject jsonPayload = new JSONObject();
            JSONObject jsonConfigRxn = new JSONObject();
            JSONObject jsonResponse = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArrayAction = new JSONArray();
            try {
                //building header1;
                mainObj.put("config", jsonObjHeader1);
                jsonObjHeader1.put("module-name", "sense");

                //building payload;
                jsonObjHeader1.put("payload", jsonPayload);

                //building add-sense;
                jsonPayload.put("add-sense", jsonInner);
                jsonInner.put("name", sense_name);
                jsonInner.put("location", location_name);

                //for building action;
                jsonInner.put("actions", jsonArrayAction);

                for (Endpoints model : endpointsArrayList) {
                    JSONObject jsonArrayData = new JSONObject();
                    jsonArrayAction.put(jsonArrayData);
                    JSONObject jsonArrayValue = new JSONObject();
                    JSONObject range = new JSONObject();
                    jsonArrayData.put(model.getId(), jsonArrayValue);
                    jsonArrayValue.put("function", model.getFunction());
                    jsonArrayValue.put("range", range);
                    // With minimum "20" and maximum "80", each action carries a range object with
                    // min 20 and max 80, stored as strings.
                    range.put("min", minimum);
                    range.put("max", maximum);
                }

                //sense reaction
                jsonInner.put("reactions", jsonConfigRxn);
                jsonConfigRxn.put("control-commands", jsonArray);
                Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
                for (Endpoints model : endpointsArrayReaction) {
                    JSONObject jsonArrayData = new JSONObject();
                    jsonArray.put(jsonArrayData);
                    JSONObject jsonArrayValue = new JSONObject();
                    jsonArrayData.put(model.getId(), jsonArrayValue);
                    jsonArrayValue.put("function", model.getFunction());
                    jsonArrayValue.put("value", model.getValue());
                    jsonArrayValue.put("timer", model.getTimer_in_sec());
                }

                Log.i("TAG", "executeJson:send ADD sense " + mainObj);
                String URL = "http://" + ip + port + "/api/0000/auc";
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 3000, Request.Method.POST, URL, mainObj.toString(), "add_scene", new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String TAG, String response) {
                        Log.i("TAG", "onResponseWithTag:scene " + response);
                        dialog.hideProgress();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added sense successfully!", "");
                                f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                                recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                            } else {
                                Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onErrorWithTag(String TAG, VolleyError error) {
                        Log.e("TAG", "onErrorWithTag: ", error);
                        dialog.hideProgress();
                        Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, "Add both action and reaction to save sense", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts a sense with plain actions, each sent as its id mapped to function and value.
     * Reactions have the same shape as in every other builder.
     */
    private void executeSense() {
        if (endpointsArrayList.size() > 0 && endpointsArrayReaction.size() > 0){
        ProgressDialog dialog = new ProgressDialog();
        dialog.showProgress(this, "Processing request...");
        JSONObject mainObj = new JSONObject();
        JSONObject jsonObjHeader1 = new JSONObject();
        JSONObject jsonInner = new JSONObject();
        JSONObject jsonPayload = new JSONObject();
        JSONObject jsonConfigRxn = new JSONObject();
        JSONObject jsonResponse = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArrayAction = new JSONArray();
        try {
            //building header1;
            mainObj.put("config", jsonObjHeader1);
            jsonObjHeader1.put("module-name", "sense");

            //building payload;
            jsonObjHeader1.put("payload", jsonPayload);

            //building add-sense;
            jsonPayload.put("add-sense", jsonInner);
            jsonInner.put("name", sense_name);
            jsonInner.put("location", location_name);

            //for building action;
            jsonInner.put("actions", jsonArrayAction);
            for (Endpoints model : endpointsArrayList) {

                JSONObject jsonArrayData = new JSONObject();
                jsonArrayAction.put(jsonArrayData);
                JSONObject jsonArrayValue = new JSONObject();
                jsonArrayData.put(model.getId(), jsonArrayValue);
                jsonArrayValue.put("function", model.getFunction());
                jsonArrayValue.put("value", model.getValue());
            }

            //sense reaction
            jsonInner.put("reactions", jsonConfigRxn);
            jsonConfigRxn.put("control-commands", jsonArray);
            Log.i("TAG", "executeJson: count" + endpointsArrayReaction.size());
            for (Endpoints model : endpointsArrayReaction) {
                JSONObject jsonArrayData = new JSONObject();
                jsonArray.put(jsonArrayData);
                JSONObject jsonArrayValue = new JSONObject();
                jsonArrayData.put(model.getId(), jsonArrayValue);
                jsonArrayValue.put("function", model.getFunction());
                jsonArrayValue.put("value", model.getValue());
                jsonArrayValue.put("timer", model.getTimer_in_sec());
            }

            Log.i("TAG", "executeJson:send ADD sense " + mainObj);
            String URL = "http://" + ip + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(SenseSummaryActivity.this, 3000, Request.Method.POST, URL, mainObj.toString(), "add_scene", new VolleyResponseWithTag() {
                @Override
                public void onResponseWithTag(String TAG, String response) {
                    Log.i("TAG", "onResponseWithTag:scene " + response);
                    dialog.hideProgress();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            SuccessAnimFragment f = SuccessAnimFragment.newInstance("Added sense successfully!", "");
                            f.show(getSupportFragmentManager(), SenseSummaryActivity.TAG);
                            recyclerView.postDelayed(SenseSummaryActivity.this::finish, 1000);
                        } else {
                            Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SenseSummaryActivity.this, "FAILED TO SAVE, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onErrorWithTag(String TAG, VolleyError error) {
                    Log.e("TAG", "onErrorWithTag: ", error);
                    dialog.hideProgress();
                    Toast.makeText(SenseSummaryActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    else{
            Toast.makeText(this, "Add both action and reaction to save sense", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Save dispatch. A non-empty action list takes priority over schedules, so a screen holding
     * both actions and schedules saves the sense. With actions, isRange picks the builder; with
     * schedules, the schedule code does.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            if (endpointsArrayList.size() > 0 && endpointsArrayReaction.size() > 0) {
                Log.i(TAG, "onOptionsItemSelected: 1");
                // When isSense is false, or isRange holds a value other than 0, 1 or 2, nothing is
                // sent and no toast appears.
                if (isSense) {
                    Log.i(TAG, "onOptionsItemSelected: is Sense");
                    if (isRange == 0) {
                        executeSenseWithRange();
                    } else if (isRange == 1) {
                        executeSense();
                    } else if (isRange == 2) {
                        executeSenseWithSensor();
                    }
                }
            } else if (schedulesArray.size() > 0 && endpointsArrayReaction.size() > 0) {
                Log.i(TAG, "onOptionsItemSelected: 2");
                if (isSchedule) {
                    if (schedule == 1) {
                        scheduleDaily();
                    } else if (schedule == 2) {
                        scheduleWeekly();
                    } else if (schedule == 3) {
                        scheduleMonthly();
                    } else if (schedule == 4) {
                        scheduleYearly();
                    }
                } else {
                    // Schedules whose function matched none of the four kinds leave isSchedule
                    // false and end up here.
                    Toast.makeText(this, "Edit the action to save changes!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Add both action and reaction to save! ", Toast.LENGTH_SHORT).show();
            }
        }
        // The superclass is called whichever branch ran, including after a request has been
        // started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving with all three lists empty goes straight back. Otherwise the user has to choose
        // between saving and discarding.
        if (endpointsArrayList.size() <= 0 && endpointsArrayReaction.size() <= 0 && schedulesArray.size()<=0) {
            onBackPressed();
        } else {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(SenseSummaryActivity.this, R.style.MyDialogTheme1);
            alertdialog.setTitle("Save Changes");
            alertdialog.setMessage("Do you want to save the changes added to sense?");
            alertdialog.setCancelable(false);
            // Yes repeats the save dispatch of onOptionsItemSelected. The screen closes only if a
            // request is started and its reply reports success.
            alertdialog.setPositiveButton("Yes", (dialog, which) -> {
                if (endpointsArrayList.size() > 0 && endpointsArrayReaction.size() > 0) {
                    if (isSense) {
                        if (isRange == 0) {
                            executeSenseWithRange();
                        } else if (isRange == 1) {
                            executeSense();
                        } else if (isRange == 2) {
                            executeSenseWithSensor();
                        }
                    }
                }else if(schedulesArray.size()>0 && endpointsArrayReaction.size()>0) {

                    if (isSchedule) {
                        if (schedule == 1) {
                            scheduleDaily();
                        } else if (schedule == 2) {
                            scheduleWeekly();
                        } else if (schedule == 3) {
                            scheduleMonthly();
                        } else if (schedule == 4) {
                            scheduleYearly();
                        }
                    }else{
                        Toast.makeText(this, "Edit the action to save schedule!", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(this, "Edit/ Make changes to save!", Toast.LENGTH_SHORT).show();

                }
            });
            // Cancel discards the edits and leaves through onBackPressed.
            alertdialog.setNegativeButton("Cancel", (dialog, which) -> {
                onBackPressed();
                dialog.cancel();
            });
            AlertDialog alertDialog = alertdialog.create();
            alertDialog.show();
        }
        // The superclass result is returned whether or not the dialog was shown.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View view) {
        // Add-action opens the schedule editor when the schedule extra was 1. Otherwise only one
        // action is allowed, and the tap is refused while an action or a schedule already exists.
        if (view.getId() == R.id.clickToAddAction) {
            if (shd==1){
                Intent intent = new Intent(this, AddSchedule.class);
                startActivity(intent);
            }else{
                if (endpointsArrayList.size() > 0 || schedulesArray.size()>0) {
                    Toast.makeText(this, "Only Single Action can be added!", Toast.LENGTH_SHORT).show();
                } else {
                    // Started with startActivity, so nothing chosen here comes back through
                    // onActivityResult. The action lists read in onNewIntent are the other way
                    // entries reach this screen.
                    Intent i = new Intent(this, SelectActionType.class);
                    i.putExtra("location_name", location_name);
                    i.putExtra("action", 22);
                    startActivity(i);
                }
            }

        } else if (view.getId() == R.id.clickToAddReaction) {
            Intent i = new Intent(this, SenseDevicesTypeActivity.class);
            i.putExtra("location_name", location_name);
            i.putExtra("reaction", 32);
            // The chosen reactions come back through onActivityResult under request code 12345.
            startActivityForResult(i, 12345);
        }
    }

    /**
     * Handles edits delivered to this running activity by a new intent. Each extra key is checked
     * on its own, so one intent can fill several lists. The position extra defaults to 0, and
     * every key that uses it reads the same value.
     */
    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        if (data != null) {
            Log.i(TAG, "onNewIntent: ");
            // An edited sensor action replaces the entry at position with the returned list, and
            // the period is parsed again from the new entries.
            ArrayList<Endpoints> list_sensor_edit = data.getParcelableArrayListExtra("list_sensor_edit");
            int position = data.getIntExtra("position", 0);
            if (list_sensor_edit != null) {
                endpointsArrayList.remove(position);
                for (Endpoints model : Objects.requireNonNull(list_sensor_edit)) {
                    isSense = true;
                    isRange = 2;
                    // The id holds the start time and the name holds the end time, each as
                    // hour,minute text: "7,30" splits into ["7", "30"], giving hour 7 and minute
                    // 30. The text must contain a comma, because the hour is read at index length
                    // minus 2.
                    String start = model.getId();
                    String[] starttime = start.split(",", 2);
                    start_hr = starttime[starttime.length - 2];
                    start_min = starttime[starttime.length - 1];
                    String end = model.getName();
                    String[] endtime = end.split(",", 2);
                    end_hr = endtime[endtime.length - 2];
                    end_min = endtime[endtime.length - 1];
                    Log.i(TAG, "onNewIntent: hrs : " + start_hr + "  mins : " + start_min);
                }
                endpointsArrayList.addAll(position, list_sensor_edit);
                adapter.notifyDataSetChanged();
            }
            // A new sensor action is appended after the same period parsing. isRange 2 routes the
            // save to executeSenseWithSensor.
            ArrayList<Endpoints> arrayList = data.getParcelableArrayListExtra("list_sensor");
            if (arrayList != null) {
                for (Endpoints model : Objects.requireNonNull(arrayList)) {
                    isSense = true;
                    isRange = 2;
                    String start = model.getId();
                    String[] starttime = start.split(",", 2);
                    start_hr = starttime[starttime.length - 2];
                    start_min = starttime[starttime.length - 1];
                    String end = model.getName();
                    String[] endtime = end.split(",", 2);
                    end_hr = endtime[endtime.length - 2];
                    end_min = endtime[endtime.length - 1];
                    Log.i(TAG, "onNewIntent: hrs : " + start_hr + "  mins : " + start_min);
                }
                endpointsArrayList.addAll(arrayList);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            // New light actions follow the three-character rule to set isRange and the range
            // bounds, then the whole list is appended to the end of the actions.
            ArrayList<Endpoints> list_light = data.getParcelableArrayListExtra("list_light");
            int position1 = data.getIntExtra("position", 0);
            if (list_light != null) {
                for (Endpoints model : Objects.requireNonNull(list_light)) {
                    if (model.getValue().length() > 3) {
                        isSense = true;
                        isRange = 0;
                        String value = model.getValue();
                        Log.i(TAG, "onNewIntent: 2" + value);
                        String[] splited = value.split(" ", 3);
                        maximum = splited[splited.length - 1];
                        minimum = splited[splited.length - 3];
                        Log.i(TAG, "min: " + minimum);
                        Log.i(TAG, "min: " + maximum);
                        Log.i(TAG, "value>3: ");
                    } else {
                        isSense = true;
                        isRange = 1;
                        Log.i(TAG, "value<3: ");
                    }
                }
                endpointsArrayList.addAll(list_light);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            // Fan actions follow the same rule as lights.
            ArrayList<Endpoints> list_fan = data.getParcelableArrayListExtra("list_fan");
            int position2 = data.getIntExtra("position", 0);
            if (list_fan != null) {
                for (Endpoints model : Objects.requireNonNull(list_fan)) {
                    if (model.getValue().length() > 3) {
                        isSense = true;
                        isRange = 0;
                        String value = model.getValue();
                        String[] splited = value.split(" ", 3);
                        maximum = splited[splited.length - 1];
                        minimum = splited[splited.length - 3];
                        Log.i(TAG, "min: " + minimum);
                        Log.i(TAG, "min: " + maximum);
                        Log.i(TAG, "value>3: ");
                    } else {
                        isSense = true;
                        isRange = 1;
                        Log.i(TAG, "value<3: ");
                    }
                }
                endpointsArrayList.addAll(list_fan);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            // Curtain, ac, rgbw and list_WT entries are appended as plain value actions with
            // isRange 1.
            ArrayList<Endpoints> list_curtain = data.getParcelableArrayListExtra("list_curtain");
            int position3 = data.getIntExtra("position", 0);
            if (list_curtain != null) {
                for (Endpoints model : Objects.requireNonNull(list_curtain)) {
                    Log.i(TAG, "onNewIntent: " + model.getValue());
                    isSense = true;
                    isRange = 1;
                }
                endpointsArrayList.addAll(list_curtain);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            ArrayList<Endpoints> list_ac = data.getParcelableArrayListExtra("list_ac");
            int position4 = data.getIntExtra("position", 0);
            if (list_ac != null) {
                for (Endpoints model : Objects.requireNonNull(list_ac)) {
                    Log.i(TAG, "onNewIntent: " + model.getValue());
                    isSense = true;
                    isRange = 1;
                }
                endpointsArrayList.addAll(list_ac);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            ArrayList<Endpoints> list_rgbw = data.getParcelableArrayListExtra("list_rgbw");
            int position6 = data.getIntExtra("position", 0);
            if (list_rgbw != null) {
                for (Endpoints model : Objects.requireNonNull(list_rgbw)) {
                    Log.i(TAG, "onNewIntent: rgbw" + model.getValue());
                    isSense = true;
                    isRange = 1;
                }
                endpointsArrayList.addAll(list_rgbw);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyItemChanged(position6);
                adapter.notifyDataSetChanged();
            }
            ArrayList<Endpoints> list_WT = data.getParcelableArrayListExtra("list_WT");
            if (list_WT != null) {
                for (Endpoints model : Objects.requireNonNull(list_WT)) {
                    Log.i(TAG, "onNewIntent: WT" + model.getValue());
                    isSense = true;
                    isRange = 1;
                }
                endpointsArrayList.addAll(list_WT);
                linearLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }


            // Add_MORE_BTN entries go to the reaction list when the reaction flag is true, and to
            // the actions otherwise. In both cases the save mode becomes plain values.
            ArrayList<Endpoints> addBtn = data.getParcelableArrayListExtra("Add_MORE_BTN");
            boolean isReaction = data.getBooleanExtra("reaction", false);
            if (addBtn != null) {
                if (isReaction) {
                    Log.i(TAG, "onNewIntent: reaction true");
                    isSense = true;
                    isRange = 1;
                    endpointsArrayReaction.addAll(addBtn);
                    adapter1.notifyDataSetChanged();
                } else {
                    isSense = true;
                    isRange = 1;
                    endpointsArrayList.addAll(addBtn);
                    linearLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }

            }
            // For an edit, the entry at pos is removed and the returned list is appended to the
            // end of the chosen list, so the edited entry moves to the bottom. The reaction flag
            // selects the list, as it does for adds.
            ArrayList<Endpoints> edit_btn = data.getParcelableArrayListExtra("Edit_MORE_BTN");
            int pos = data.getIntExtra("position", 0);
            boolean isReactionEdit = data.getBooleanExtra("reaction", false);
            if (edit_btn != null) {
                if (isReactionEdit) {
                    endpointsArrayReaction.remove(pos);
                    isSense = true;
                    isRange = 1;
                    endpointsArrayReaction.addAll(edit_btn);
                    adapter1.notifyDataSetChanged();
                } else {
                    endpointsArrayList.remove(pos);
                    isSense = true;
                    isRange = 1;
                    endpointsArrayList.addAll(edit_btn);
                    linearLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }

            }

            //for tv
            ArrayList<Endpoints> list_tv = data.getParcelableArrayListExtra("add_tv");
            // add_tv uses the same reaction flag to choose between the reaction list and the
            // action list.
            if (list_tv != null) {
                boolean isReactionAdd = data.getBooleanExtra("reaction", false);

                if (isReactionAdd) {
                    isSense = true;
                    isRange = 1;
                    endpointsArrayReaction.addAll(list_tv);
                    adapter1.notifyDataSetChanged();
                } else {
                    isSense = true;
                    isRange = 1;
                    endpointsArrayList.addAll(list_tv);
                    linearLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
            //for tv
            ArrayList<Endpoints> tv_edit_btn = data.getParcelableArrayListExtra("edit_tv");
            // edit_tv removes the entry at position and then appends the returned list, the same
            // way Edit_MORE_BTN does.
            int position5 = data.getIntExtra("position", 0);
            boolean isTV = data.getBooleanExtra("reaction", false);
            if (tv_edit_btn != null) {
                if (isTV) {
                    endpointsArrayReaction.remove(position5);
                    isSense = true;
                    isRange = 1;
                    endpointsArrayReaction.addAll(tv_edit_btn);
                    adapter1.notifyDataSetChanged();
                } else {
                    endpointsArrayList.remove(position5);
                    Log.i(TAG, "onNewIntent: action ");
                    isSense = true;
                    isRange = 1;
                    endpointsArrayList.addAll(tv_edit_btn);
                    linearLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }


            // Each schedule kind clears schedulesArray and refills it, so only one kind is held at
            // a time. Each kind also stores the fields that its builder reads later.
            ArrayList<Schedule> list_daily = data.getParcelableArrayListExtra("list_daily");
            if (list_daily != null) {
                Log.i(TAG, "onNewIntent: daily");
                for (Schedule sh_data : Objects.requireNonNull(list_daily)) {
                    // A daily schedule stores its hour, minute and function text for
                    // scheduleDaily.
                    hour = String.valueOf(sh_data.getHours());
                    minute = String.valueOf(sh_data.getMinutes());
                    type = sh_data.getFunction();
                    isSchedule = true;
                    schedule = 1;
                    schedulesArray.clear();
                    schedulesArray.addAll(list_daily);
                    recyclerViewSchedule.setVisibility(View.VISIBLE);
                    summaryAdapter.notifyDataSetChanged();
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
            ArrayList<Schedule> list_weekly = data.getParcelableArrayListExtra("list_weekly");
            if (list_weekly != null) {
                Log.i(TAG, "onNewIntent: weekly");
                for (Schedule sh_data : Objects.requireNonNull(list_weekly)) {
                    Log.i("TAG", "onActivityResult: " + sh_data.getFunction());
                    Log.i("TAG", "onActivityResult: " + sh_data.getHours());
                    Log.i("TAG", "onActivityResult: " + sh_data.getMinutes());
                    isSchedule = true;
                    schedule = 2;
                    // A weekly schedule's day list goes into array for scheduleWeekly.
                    array = sh_data.getDay();
                    String.valueOf(sh_data.getHours());
                    String.valueOf(sh_data.getMinutes());
                    Log.i(TAG, "onActivityResult: " + array.toString());
                    Log.i(TAG, "onActivityResult: size" + array.size());
                    schedulesArray.clear();
                    schedulesArray.addAll(list_weekly);
                    recyclerViewSchedule.setVisibility(View.VISIBLE);
                    summaryAdapter.notifyDataSetChanged();
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
            ArrayList<Schedule> list_monthly = data.getParcelableArrayListExtra("list_monthly");
            if (list_monthly != null) {
                Log.i(TAG, "onNewIntent: monthly");
                for (Schedule sh_data : Objects.requireNonNull(list_monthly)) {

                    Log.i("TAG", "onActivityResult: " + sh_data.getValue());
                    Log.i("TAG", "onActivityResult: " + sh_data.getFunction());
                    Log.i("TAG", "onActivityResult: " + sh_data.getType());
                    Log.i("TAG", "onActivityResult: " + sh_data.getId());
                    Log.i("TAG", "onActivityResult:month " + sh_data.getMonth());
                    Log.i("TAG", "onActivityResult:Day " + sh_data.getDay());
                    isSchedule = true;
                    schedule = 3;
                    // A monthly schedule's days go into days for scheduleMonthly.
                    days = sh_data.getDays();
                    Log.i(TAG, "onActivityResult: day" + sh_data.getDays());
                    schedulesArray.clear();
                    schedulesArray.addAll(list_monthly);
                    recyclerViewSchedule.setVisibility(View.VISIBLE);
                    summaryAdapter.notifyDataSetChanged();
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
            ArrayList<Schedule> list_yearly = data.getParcelableArrayListExtra("list_yearly");
            if (list_yearly != null) {
                Log.i(TAG, "onNewIntent: yearly");
                for (Schedule sh_data : Objects.requireNonNull(list_yearly)) {
                    Log.i("TAG", "onActivityResult: " + sh_data.getHours());
                    Log.i("TAG", "onActivityResult: " + sh_data.getMinutes());
                    Log.i("TAG", "onActivityResult: " + sh_data.getDays().toString());
                    Log.i("TAG", "onActivityResult: " + sh_data.getId());
                    Log.i("TAG", "onActivityResult:month " + sh_data.getMonth());
                    Log.i("TAG", "onActivityResult:month " + sh_data.getDay());
                    isSchedule = true;
                    schedule = 4;
                    schedulesArray.clear();
                    schedulesArray.addAll(list_yearly);
                    // A yearly schedule's days go into days and its months into array for
                    // scheduleYearly.
                    days = sh_data.getDay();
                    array = sh_data.getMonth();
                    Log.i(TAG, "onNewIntent: day" + Arrays.toString(days.toArray()));
                    Log.i(TAG, "onNewIntent: month" + Arrays.toString(array.toArray()));
                    summaryAdapter.notifyDataSetChanged();
                    recyclerViewSchedule.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Delegates to the default back handling, which finishes the activity without saving. This is
     * also the exit used by the up-navigation dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This override and the lifecycle overrides after it only log the transition; they hold no
     * state and release nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }

}
