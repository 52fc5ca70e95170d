/*
 * Lets the user choose a time window and, when adding, one event value, then hands the result to
 * SenseSummaryActivity as a single Endpoints entry. onCreate picks a mode from the intent: an
 * "event_values" list means adding, shown through EventsListAdapter where a tap records the
 * choice; without it the screen edits an existing entry and shows its stored times and value.
 * Tapping a time field records which one was tapped in selected and opens TimePickerFragment, and
 * onTimeSet writes the picked time into that field. onClick on next checks the times, and in add
 * mode the choice, then starts the summary with flags that return to an existing instance.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.TimePickerFragment;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.Schedule;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectEventValues extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, AdapterView.OnItemClickListener {

    TextView start_time;
    TextView end_time;
    /**
     * Display parts of the last picked time: the hour in 12-hour form, and the minutes with the AM
     * or PM suffix.
     */
    private String strHrs, strMins;
    private int hrs;
    private int min;
    /**
     * 1 when the start field opened the picker, 2 for the end field; onTimeSet uses it to know
     * which field to fill.
     */
    private int selected;
    /**
     * Picked start and end as "hours,minutes" in 24-hour form, set only by onTimeSet.
     */
    private String start_;
    private String end_;
    private String end_tim;
    /**
     * Set only by onTimeSet, so in edit mode both times must be picked again even though the old
     * ones are shown.
     */
    boolean start_time_selected, end_time_selected;
    Button next;
    ListView list;
    private ArrayList<Schedule> events_list = new ArrayList<>();
    private String event_name;
    ArrayList<String> values = new ArrayList<>();
    ArrayList<String> values1 = new ArrayList<>();
    EventsListAdapter adapter;
    ArrayAdapter<String> arrayAdapter;
    private String type;
    private String st_time;
    TextView editText_time;
    private String val;
    private String fun;
    /**
     * The value tapped in add mode; null until a row is picked, which blocks next.
     */
    private String choice;
    private String sensor_type;
    private String aid_;
    private String aid;
    /**
     * Mode flags: addSensor is set to 1 when event values arrive and editSensor otherwise, so only
     * one of them is set in a given instance.
     */
    private int addSensor;
    private int editSensor;
    private ArrayList<Endpoints> endpoints = new ArrayList<>();
    private int position;
    /**
     * -1 means no row is selected, so no row shows its check image at first.
     */
    private int departmentSelectedPosition = -1;
    private static final String TAG = "SelectEventValues";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event_values);
        Toolbar common_toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(common_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        initView();
        initListner();
        Intent intent = getIntent();
        // Add mode is chosen by this extra being present; the value, function and position extras
        // below serve edit mode and may be null or default here.
        values = intent.getStringArrayListExtra("event_values");
        events_list = intent.getParcelableArrayListExtra("events_list");
        event_name = intent.getStringExtra("event_name");
        aid = intent.getStringExtra("aid");
        type = intent.getStringExtra("type");

        st_time = intent.getStringExtra("start_time");
        end_tim = intent.getStringExtra("end_time");

        //Edit Events
        val = intent.getStringExtra("value");
        sensor_type = intent.getStringExtra("type");
        fun = intent.getStringExtra("function");
        aid_ = intent.getStringExtra("aid");
        // Defaults to 0 when absent; it is passed back to the summary with the edited entry.
        position = intent.getIntExtra("position", 0);

        if (values != null) {
            adapter = new EventsListAdapter(this, values);
            addSensor = 1;
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        } else {
            editText_time.setVisibility(View.VISIBLE);
            start_time.setText(st_time);
            end_time.setText(end_tim);
            // Edit mode shows the stored value as the only row, and no item listener is set, so
            // the value can't be changed here.
            values1.add(val);
            editSensor = 1;
            arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.setting_lv_child, values1);
            list.setAdapter(arrayAdapter);
        }
    }

    private void initView() {
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        list = findViewById(R.id.listt);
        next = findViewById(R.id.next);
        editText_time = findViewById(R.id.editText_time);
    }

    private void initListner() {
        start_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_time) {
            selected = 1;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment.show(getSupportFragmentManager(), "time picker");
        } else if (view.getId() == R.id.end_time) {
            selected = 2;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment.show(getSupportFragmentManager(), "time picker");
        } else if (view.getId() == R.id.next) {
            if (addSensor == 1) {
                if (!start_time_selected) {
                    start_time.setError("Start time is required");
                } else if (!end_time_selected) {
                    end_time.setError("End time is required");
                } else if (choice == null) {
                    Toast.makeText(this, "Click to select the value", Toast.LENGTH_SHORT).show();
                } else {
                    // The Endpoints arguments mix forms: start_ and end_ hold "hours,minutes",
                    // while the two texts hold the displayed form such as "1:30 PM".
                    String[] active = {"S", "N"};
                    // Cleared first so the extra carries exactly one entry.
                    endpoints.clear();
                    endpoints.add(new Endpoints(start_, end_time.getText().toString(), active, aid, end_, type, start_time.getText().toString(), 1, event_name, choice));
                    Intent intent = new Intent(this, SenseSummaryActivity.class);
                    intent.putExtra("list_sensor", endpoints);
                    // CLEAR_TOP with SINGLE_TOP delivers the intent to a summary screen already in
                    // the task, closing the screens above it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } else if (editSensor == 1) {
                if (!start_time_selected) {
                    start_time.setError("Start time is required");
                } else if (!end_time_selected) {
                    end_time.setError("End time is required");
                } else {
                    String[] active = {"S", "N"};
                    endpoints.clear();
                    // Edit mode sends the original value and function unchanged, with only the
                    // times newly picked, under a separate extra together with the position.
                    endpoints.add(new Endpoints(start_, end_time.getText().toString(), active, aid_, end_, sensor_type, start_time.getText().toString(), 1, fun, val));
                    Intent intent = new Intent(this, SenseSummaryActivity.class);
                    intent.putExtra("list_sensor_edit", endpoints);
                    intent.putExtra("position", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        int hours = i;
        int minutes = i1;
        Log.i(TAG, "onTimeSet: hrs " + hrs);
        Log.i(TAG, "onTimeSet: minutes " + min);
        // The Calendar only splits the 24-hour values into 12-hour form and AM or PM; its date
        // part is not used.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        String am_pm;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else if (calendar.get(Calendar.AM_PM) == Calendar.PM)
            am_pm = "PM";
        else
            am_pm = "";
        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. Minutes are zero-padded: 0:05 shows
        // "12:05 AM" and 13:30 shows "1:30 PM", stored as "13,30".
        strHrs = calendar.get(Calendar.HOUR) == 0 ? "12" : calendar.get(Calendar.HOUR) + "";
        strMins = (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + calendar.get(Calendar.MINUTE) + " " + am_pm;
        if (selected == 1) {
            // Stored unpadded in 24-hour form: 9:05 gives "9,5" while the field shows "9:05 AM".
            start_ = hours + "," + minutes;
            Log.i(TAG, "onTimeSet: start" + start_);
            start_time.setText(strHrs + ":" + strMins);
            start_time_selected = true;
            start_time.setTextSize(18);
        } else if (selected == 2) {
            end_ = hours + "," + minutes;
            Log.i(TAG, "onTimeSet: end" + end_);
            end_time_selected = true;
            end_time.setText(strHrs + ":" + strMins);
            end_time.setTextSize(18);
        }
    }

    /**
     * Draws the event values as rows, with the check image shown only on the row at
     * departmentSelectedPosition.
     */
    public class EventsListAdapter extends BaseAdapter {

        public Activity context;
        public ArrayList<String> event_name;
        public LayoutInflater inflater;

        public EventsListAdapter(Activity context, ArrayList<String> logTime) {
            this.context = context;
            this.event_name = logTime;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return event_name.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the string; onItemClick reads values instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view1;
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept in the tag, so each bind must set the
            // selected state and check visibility both ways, or a reused row would keep an old
            // check.
            if (convertView == null) {
                holder = new ViewHolder();
                view1 = inflater.inflate(R.layout.listitem, null);
                holder.txtViewTitle = view1.findViewById(R.id.lstvw_textView);
                holder.iv = view1.findViewById(R.id.itemCheckBox);
                view1.setTag(holder);
            } else {
                view1 = convertView;
                holder = (ViewHolder) view1.getTag();
            }
            holder.txtViewTitle.setText(event_name.get(i));

            if (i == departmentSelectedPosition) {
                Log.i(TAG, "getView: touched");
                view1.setSelected(true);
                view1.setPressed(true);
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG, "getView: not clicked");
                view1.setSelected(false);
                view1.setPressed(false);
                holder.iv.setVisibility(View.GONE);
            }

            return view1;
        }

        public class ViewHolder {
            TextView txtViewTitle;
            ImageView iv;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // notifyDataSetChanged redraws every row so the check moves to the new row; the adapter
        // holds the same list as values, so i indexes both.
        departmentSelectedPosition = i;
        adapter.notifyDataSetChanged();
        choice = values.get(i);
        Log.i(TAG, "onItemClick: event-value " + choice);
    }
}
