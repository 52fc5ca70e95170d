/*
 * Collects a recurring schedule (Daily, Weekly, Monthly or Yearly) and a time of day, then hands
 * both to SenseSummaryActivity. The type dropdown's listener shows the matching section and resets
 * dates picked so far. Taps on the time field, the date icons and the weekday labels all go
 * through onClick, while onTimeSet and onDateSet store the chosen time and append dates. Shared
 * fields carry state between these callbacks: selectedItem and selected_item for the type,
 * selected, hrs and min for the time, one int per weekday, and days, list, day_ and month_ for
 * dates. Next checks the type, then the time, then the type's own choices, and sends a one-element
 * Schedule list.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.DatePickerFragment;
import com.privelor.auramaster.fragment.TimePickerFragment;
import com.privelor.auramaster.newModel.Schedule;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own click, time-set and date-set listener, so every handler reads and writes
 * the same fields below.
 */
public class AddSchedule extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener
        , DatePickerDialog.OnDateSetListener {

    private Button next;
    private TextView time_tv;
    /**
     * Weekly pieces are filled on Next. The short names (s, m, t, ...) join into value and the
     * codes (s1, m1, ...) into a logged string. Each piece is empty for a day that is not
     * selected.
     */
    private String m, t, w, f, s, sa, sa1, s1, th, th1, f1, m1, t1, w1, value;
    /**
     * hrs and min hold the 24-hour time from onTimeSet. Each *_value is 0 until its day is tapped,
     * then 1 while selected and 3 after being unselected, and only 1 counts as chosen.
     */
    private int hrs, min, mon_value, tue_value, wed_value, thurs_value, fri_value, sat_value, sun_value;
    LinearLayout daily_layout, weekly_layout, monthly_layout, yearly_layout;
    ImageView date_pick, pick_yearly;
    TextView sun, mon, tue, wed, thurs, fri, sat;
    ListView listView, listView1;
    private String TAG = "AddSchedule";
    /**
     * Type chosen from the dropdown. It is null until the first pick, which Next reports as an
     * empty type.
     */
    private String selectedItem;
    /**
     * Yearly labels such as "15 Mar", shown in listView1.
     */
    ArrayList<String> list;
    ArrayAdapter<String> scheduleAdapter, scheduleAdapter1;
    /**
     * Holds one Schedule when sent, because each Next branch clears it before adding.
     */
    private ArrayList<Schedule> scheduleArrayList = new ArrayList<>();
    private String date;
    private String date_, sense_name, location_name;
    private String strHrs, strMins;
    /**
     * Dropdown entries. The type listener and Next compare against these strings, ignoring case.
     */
    private static final String[] TYPE = new String[]{
            "Daily", "Weekly", "Monthly", "Yearly"
    };
    AutoCompleteTextView select_type;
    /**
     * Set to 1 when Monthly is picked and to 2 when Yearly is picked. onDateSet uses it to choose
     * which list gets a date and ignores dates while it is 0.
     */
    private int selected_item;
    /**
     * onTimeSet sets this to 1, and Next refuses to go on while it holds any other value.
     */
    private int selected;
    /**
     * Weekday codes for the Weekly schedule, rebuilt on each Next that passes the checks.
     */
    ArrayList<String> arr;
    /**
     * Monthly day numbers as strings, shown in listView. They carry no month, so 5 Jan and 5 Feb
     * count as the same day.
     */
    ArrayList<String> days;
    /**
     * day_ and month_ are parallel: one entry per accepted date, with the month stored as 1 to 12.
     * Monthly and Yearly both append to the same pair, which a change of type clears.
     */
    ArrayList<String> day_;
    ArrayList<String> month_;
    EditText sense;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule);
        Log.i(TAG, "onCreate: ");
        day_ = new ArrayList<>();
        month_ = new ArrayList<>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.include);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Schedule");
        }

        next = (Button) findViewById(R.id.next);
        time_tv = (TextView) findViewById(R.id.time_tv);
        date_pick = (ImageView) findViewById(R.id.date_pick);
        pick_yearly = (ImageView) findViewById(R.id.date_pick_yearly);
        listView = (ListView) findViewById(R.id.list_value);
        listView1 = (ListView) findViewById(R.id.list_year);
        daily_layout = (LinearLayout) findViewById(R.id.daily);
        weekly_layout = (LinearLayout) findViewById(R.id.weekly);
        monthly_layout = (LinearLayout) findViewById(R.id.monthly);
        yearly_layout = (LinearLayout) findViewById(R.id.yearly);
        sun = (TextView) findViewById(R.id.sun);
        mon = (TextView) findViewById(R.id.mon);
        tue = (TextView) findViewById(R.id.tue);
        wed = (TextView) findViewById(R.id.wed);
        thurs = (TextView) findViewById(R.id.thur);
        fri = (TextView) findViewById(R.id.fri);
        sat = (TextView) findViewById(R.id.sat);
        select_type = (AutoCompleteTextView) findViewById(R.id.select);
        select_type.requestFocus();
        // With touch focus off, a tap does not start text entry, and onClick opens the dropdown
        // instead.
        select_type.setFocusableInTouchMode(false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, TYPE);

        select_type.setAdapter(adapter);

        days = new ArrayList<>();
        // The adapter wraps days itself, so changes to days show up after notifyDataSetChanged.
        scheduleAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                days);
        listView.setAdapter(scheduleAdapter);

        // Tapping a Monthly row asks before deleting it, and setCancelable(false) means only Yes
        // or Cancel closes the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder d = new AlertDialog.Builder(AddSchedule.this, R.style.MyDialogTheme1);
                d.setTitle("Delete");
                d.setMessage("Do you want to delete the selected day?");
                d.setCancelable(false);
                d.setPositiveButton("Yes", (dialog, which) -> {
                    // The position comes from the tapped row, and the removal happens only on Yes.
                    // It applies to days and to the matching entries of day_ and month_.
                    days.remove(position);
                    day_.remove(position);
                    month_.remove(position);
                    scheduleAdapter.notifyDataSetChanged();
                });
                d.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                AlertDialog alertDialog = d.create();
                alertDialog.show();
            }
        });


        list = new ArrayList<>();
        scheduleAdapter1 = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                list);
        listView1.setAdapter(scheduleAdapter1);


        // Yearly rows use the same confirm-then-delete flow. list, day_ and month_ share indexes
        // because a type change empties all three together.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder d = new AlertDialog.Builder(AddSchedule.this, R.style.MyDialogTheme1);
                d.setTitle("Delete");
                d.setMessage("Do you want to delete the selected day?");
                d.setCancelable(false);
                d.setPositiveButton("Yes", (dialog, which) -> {
                    list.remove(position);
                    day_.remove(position);
                    month_.remove(position);
                    scheduleAdapter1.notifyDataSetChanged();
                });
                d.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                AlertDialog alertDialog = d.create();
                alertDialog.show();
            }
        });


        // Changing the type clears the days and dates picked so far and swaps the visible
        // section. Next stays hidden for Monthly and Yearly until onDateSet accepts a date.
        select_type.setOnItemClickListener((parent, view, position, id) -> {
            String previousItem = selectedItem;
            // The label is read from the adapter by position rather than from the field text.
            selectedItem = select_type.getAdapter().getItem(position).toString();
            // On the first pick previousItem is null and equalsIgnoreCase returns false, so the
            // lists are cleared then too. Picking the same type again keeps them.
            if (!selectedItem.equalsIgnoreCase(previousItem)) {
                days.clear();
                list.clear();
                day_.clear();
                month_.clear();
                scheduleAdapter.notifyDataSetChanged();
                scheduleAdapter1.notifyDataSetChanged();
            }
            // Weekly and Daily need no date, so Next is shown at once.
            if (selectedItem.equalsIgnoreCase("Weekly")) {

                monthly_layout.setVisibility(View.GONE);
                yearly_layout.setVisibility(View.GONE);
                weekly_layout.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);

            } else if (selectedItem.equalsIgnoreCase("Monthly")) {
                // Later dates from onDateSet are routed into days.
                selected_item = 1;
                monthly_layout.setVisibility(View.VISIBLE);
                weekly_layout.setVisibility(View.GONE);
                yearly_layout.setVisibility(View.GONE);
                next.setVisibility(View.GONE);

            } else if (selectedItem.equalsIgnoreCase("Yearly")) {
                // Later dates are routed into list as day-month labels.
                selected_item = 2;
                yearly_layout.setVisibility(View.VISIBLE);
                weekly_layout.setVisibility(View.GONE);
                monthly_layout.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
            } else if (selectedItem.equalsIgnoreCase("Daily")) {
                weekly_layout.setVisibility(View.GONE);
                monthly_layout.setVisibility(View.GONE);
                yearly_layout.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            }
        });


        // Wires the remaining views to onClick; the dropdown item listener above is set
        // separately.
        initListner();


    }

    private void initListner() {
        time_tv.setOnClickListener(this);
        select_type.setOnClickListener(this);
        next.setOnClickListener(this);
        sun.setOnClickListener(this);
        mon.setOnClickListener(this);
        tue.setOnClickListener(this);
        wed.setOnClickListener(this);
        thurs.setOnClickListener(this);
        fri.setOnClickListener(this);
        sat.setOnClickListener(this);
        date_pick.setOnClickListener(this);
        pick_yearly.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Each branch matches one view id wired in initListner. The chosen time and dates reach
        // the fields only through onTimeSet and onDateSet, which this activity implements.
        if (view.getId() == R.id.time_tv) {
            new TimePickerFragment().show(getSupportFragmentManager(), "time picker");
        } else if (view.getId() == R.id.date_pick) {
            // Both date icons open the same picker with different tags. onDateSet chooses its list
            // from selected_item, not from the tag.
            new DatePickerFragment().show(getSupportFragmentManager(), "date picker monthly");
        } else if (view.getId() == R.id.date_pick_yearly) {
            new DatePickerFragment().show(getSupportFragmentManager(), "date picker yearly");
        } else if (view.getId() == R.id.select) {
            select_type.showDropDown();
        } else if (view.getId() == R.id.sun) {
            // Toggle example: a first tap on an untouched Sun finds it unselected, selects it and
            // sets sun_value to 1. A second tap clears it and sets 3. The other days follow the
            // same pattern.
            if (sun.isSelected()) {
                sun.setSelected(false);
                sun_value = 3;
            } else {
                sun.setSelected(true);
                sun_value = 1;
            }
        } else if (view.getId() == R.id.mon) {
            if (mon.isSelected()) {
                mon.setSelected(false);
                mon_value = 3;
            } else {
                mon.setSelected(true);
                mon_value = 1;
            }
        } else if (view.getId() == R.id.tue) {
            if (tue.isSelected()) {
                tue.setSelected(false);
                tue_value = 3;
            } else {
                tue.setSelected(true);
                tue_value = 1;
            }
        } else if (view.getId() == R.id.wed) {
            if (wed.isSelected()) {
                wed.setSelected(false);
                wed_value = 3;
            } else {
                wed.setSelected(true);
                wed_value = 1;
            }
        } else if (view.getId() == R.id.thur) {
            if (thurs.isSelected()) {
                thurs.setSelected(false);
                thurs_value = 3;
            } else {
                thurs.setSelected(true);
                thurs_value = 1;
            }
        } else if (view.getId() == R.id.fri) {
            if (fri.isSelected()) {
                fri.setSelected(false);
                fri_value = 3;
            } else {
                fri.setSelected(true);
                fri_value = 1;
            }
        } else if (view.getId() == R.id.sat) {
            if (sat.isSelected()) {
                sat.setSelected(false);
                sat_value = 3;
            } else {
                sat.setSelected(true);
                sat_value = 1;
            }
        } else if (view.getId() == R.id.next) {
            // Checks run in order (type, then time, then the type's own choices), and only the
            // first failing check is reported.
            if (TextUtils.isEmpty(selectedItem)) {
                select_type.setError("Type field is empty");
            } else if (selected != 1) {
                time_tv.setError("Time field is empty");
            }
            else if (selectedItem.equalsIgnoreCase("Weekly")) {
                Log.i(TAG, "onClick: Weekly");
                // Shows a toast unless at least one day holds 1, since 0 and 3 both count as
                // unselected.
                if (sun_value != 1 && mon_value != 1 && tue_value != 1 &&
                        wed_value != 1 && thurs_value != 1 && fri_value != 1 && sat_value != 1) {
                    Toast.makeText(this, "Select the required week days", Toast.LENGTH_SHORT).show();
                } else {
                arr = new ArrayList<String>();

                // Codes run Mon=1 to Sat=6 and Sun=7, but Sunday is checked first, so "7" leads
                // arr. Example: with Sun and Wed selected, arr is ["7", "3"] and value is "Sun Wed
                // " with a trailing space.
                if (sun_value == 1) {
                    s = "Sun ";
                    s1 = "7";
                    arr.add(s1);
                } else {
                    s = "";
                    s1 = "";
                }

                if (mon_value == 1) {
                    m = "Mon ";
                    m1 = "1";
                    arr.add(m1);
                } else {
                    m = "";
                    m1 = "";
                }
                if (tue_value == 1) {
                    t = "Tue ";
                    t1 = "2";
                    arr.add(t1);
                } else {
                    t = "";
                    t1 = "";
                }
                if (wed_value == 1) {
                    w = "Wed ";
                    w1 = "3";
                    arr.add(w1);
                } else {
                    w = "";
                    w1 = "";
                }
                if (thurs_value == 1) {
                    th = "Thurs ";
                    th1 = "4";
                    arr.add(th1);
                } else {
                    th = "";
                    th1 = "";
                }
                if (fri_value == 1) {
                    f = "Fri ";
                    f1 = "5";
                    arr.add(f1);
                } else {
                    f = "";
                    f1 = "";
                }
                if (sat_value == 1) {
                    sa = "Sat ";
                    sa1 = "6";
                    arr.add(sa1);
                } else {
                    sa = "";
                    sa1 = "";
                }
                value = s + m + t + w + th + f + sa;
                // ap1 orders the same codes from Monday to Sunday and is only logged. For Sun and
                // Wed it is "37".
                String ap1 = m1 + t1 + w1 + th1 + f1 + sa1 + s1;
                Log.i(TAG, "onClick: ap1 " + ap1);


                // The Schedule gets both the 12-hour text shown on screen and the raw 24-hour hrs
                // and min.
                String val = time_tv.getText().toString();
                Log.i(TAG, "onClick: selectedItem " + selectedItem);
                Log.i(TAG, "onClick: val" + val + "selecteditem" + selectedItem);

                scheduleArrayList.clear();
                scheduleArrayList.add(new Schedule("schedule", val, selectedItem,
                        hrs, min, arr, value));

                if (value != null) {
                    Intent intent = new Intent(this, SenseSummaryActivity.class);
                    // The extra key names the type: list_weekly here, and list_daily, list_monthly
                    // or list_yearly in the other branches.
                    intent.putExtra("list_weekly", scheduleArrayList);
                    // With CLEAR_TOP and SINGLE_TOP, an existing SenseSummaryActivity in the task
                    // is reused and the activities above it are closed, instead of a new copy
                    // being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            }
            else if (selectedItem.equalsIgnoreCase("Daily")) {
                String val = time_tv.getText().toString();
                scheduleArrayList.clear();
                // Daily needs only the time, so the shorter Schedule constructor is used.
                scheduleArrayList.add(new Schedule("schedule", val, selectedItem,
                        hrs, min));

                Intent intent = new Intent(this, SenseSummaryActivity.class);
                intent.putExtra("list_daily", scheduleArrayList);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                }
             else if(selectedItem.equalsIgnoreCase("Monthly")){
                String val = time_tv.getText().toString();
                Log.i(TAG, "onClick: selectedItem " + selectedItem);
                scheduleArrayList.clear();
                scheduleArrayList.add(new Schedule("schedule", val, selectedItem,
                        hrs, min,days,day_,month_));
                Log.i(TAG, "onClick: " + day_.size());

                // Deleting rows never hides Next, so days can be empty here again. In that case
                // the Schedule has already been built, but nothing is sent and a toast asks for
                // days.
                if(days.size()>0) {
                    Intent intent = new Intent(this, SenseSummaryActivity.class);
                    intent.putExtra("list_monthly", scheduleArrayList);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }else{

                    Toast.makeText(this, "Select the required days", Toast.LENGTH_SHORT).show();
                }
            }

             else if (selectedItem.equalsIgnoreCase("Yearly")) {
                Log.i(TAG, "onClick: Yearly");
                 String val = time_tv.getText().toString();
                 Log.i(TAG, "onClick: selectedItem " + selectedItem);
                 scheduleArrayList.clear();
                 scheduleArrayList.add(new Schedule("schedule", val, selectedItem,
                         hrs, min,list,day_,month_));
                 Log.i(TAG, "onClick: " + day_.size());
                 Log.i(TAG, "onClick: " + month_.size());
                 // The same emptiness check applies to list, which holds the Yearly labels.
                 if(list.size()>0) {
                     Intent intent = new Intent(this, SenseSummaryActivity.class);
                     intent.putExtra("list_yearly", scheduleArrayList);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     startActivity(intent);
                 }else{
                     Toast.makeText(this, "Select the required days", Toast.LENGTH_SHORT).show();
                 }
             }

        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        // hrs and min keep the 24-hour values the picker gives, for example 13 and 30 for 1:30 PM.
        // Only the text shown is converted.
        hrs = i;
        Log.i(TAG, "onTimeSet: hrs " + hrs);
        min = i1;
        Log.i(TAG, "onTimeSet: minutes " + min);

        // A Calendar for today with hour and minute replaced, used only to read AM_PM and the
        // 12-hour HOUR field.
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, i);
        datetime.set(Calendar.MINUTE, i1);

        String amPm = "";
        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            amPm = "AM";
        else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
            amPm = "PM";

        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. Minutes are zero-padded. Examples:
        // 0:05 becomes "12:05 AM", 13:30 becomes "1:30 PM", and 9:05 becomes "9:05 AM".
        String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12" : datetime.get(Calendar.HOUR)
                + "";

        // strHrs and strMins keep the parts of the shown text, and the minutes include the AM/PM
        // suffix, for example "30 PM".
        strHrs = strHrsToShow;
        strMins = (datetime.get(Calendar.MINUTE) < 10 ? "0" : "") + datetime.get(Calendar.MINUTE) + " " + amPm;
        time_tv.setText(strHrsToShow + ":" + strMins);
        time_tv.setTextSize(18);
        selected = 1;


    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // A Calendar built from the picked date serves only to format date as a long locale date.
        // The lists below use dayOfMonth and month directly.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String currentDateString = DateFormat.getDateInstance(DateFormat.LONG).format(c.getTime());
        date = currentDateString;

        Log.i(TAG, "onDateSet: date " + dayOfMonth + " month " + month + " year " + year);
        // month arrives 0-based, as Calendar counts it: 0 maps to Jan and 11 to Dec, with 6
        // spelled July. Any other value leaves mnth empty.
        String mnth = "";
        if (month == 0) {
            mnth = "Jan";
        } else if (month == 1) {
            mnth = "Feb";
        } else if (month == 2) {
            mnth = "Mar";
        } else if (month == 3) {
            mnth = "Apr";
        } else if (month == 4) {
            mnth = "May";
        } else if (month == 5) {
            mnth = "Jun";
        } else if (month == 6) {
            mnth = "July";
        } else if (month == 7) {
            mnth = "Aug";
        } else if (month == 8) {
            mnth = "Sep";
        } else if (month == 9) {
            mnth = "Oct";
        } else if (month == 10) {
            mnth = "Nov";
        } else if (month == 11) {
            mnth = "Dec";
        }
        // Example: 15 March arrives as dayOfMonth 15 and month 2, so date_ becomes "15 Mar".
        date_ = dayOfMonth + " " + mnth;
        if (selected_item == 1) {
            // Monthly duplicates are judged by day number only; a repeat shows a toast and adds
            // nothing.
            if(days.contains(String.valueOf(dayOfMonth))){
                Toast.makeText(this, dayOfMonth +" is already selected, please choose another day!", Toast.LENGTH_SHORT).show();
            }
            else {
                days.add(String.valueOf(dayOfMonth));
                if (days.size() > 0) {
                    day_.add(String.valueOf(dayOfMonth));
                    // month_ stores month + 1, so March becomes "3". Together with day_ this keeps
                    // the month even though days shows only the day.
                    month_.add(String.valueOf(month+1));
                    listView.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
                scheduleAdapter.notifyDataSetChanged();
            }
        } else if (selected_item == 2) {
            // Yearly duplicates are judged by the full label, so 15 Mar and 15 Apr can both be
            // added.
            if(list.contains(date_)) {
                Toast.makeText(this, date_ +" is already selected, please choose another day!", Toast.LENGTH_SHORT).show();
            }
            else {
                list.add(date_);
                if (list.size() > 0) {
                    day_.add(String.valueOf(dayOfMonth));
                    month_.add(String.valueOf(month+1));
                    // Next appears once a date is accepted, undoing the hide done by the type
                    // listener.
                    next.setVisibility(View.VISIBLE);
                }
                scheduleAdapter1.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back here: onBackPressed runs first, then the superclass handles
        // navigation and its result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        // Each lifecycle override only logs the step under TAG and then calls super.
        Log.i(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }
}
