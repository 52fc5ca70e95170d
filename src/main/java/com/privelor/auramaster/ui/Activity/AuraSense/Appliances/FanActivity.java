/*
 * Lets the user set a fan's power or level and turns the choice into one Endpoints record for a
 * scene or sensor-range flow. The "mParm2" extra picks the mode: it decides which confirm button
 * appears and, in "sense range" mode, reveals min and max text views that the seek bar writes
 * into. Click and seek-bar callbacks share the fields below. Each record is a new Endpoints built
 * from mParam1's fields plus an attribute name and value, and the range flags feed the checks on
 * the sense_add button. From there the list and the position extra go to SenseSummaryActivity.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;

import java.util.ArrayList;

public class FanActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "FanActivity";

    /**
     * Level string for the two scene modes, with a slider value of 100 stored as "99".
     */
    private String level_value;

    private Button fan_on, fan_off;
    private SeekBar fan_seekbar;

    /**
     * Endpoints read from the "id" extra; every record in re_appliance copies its identifying
     * fields.
     */
    private Endpoints mParam1;
    /**
     * Mode string; equalsIgnoreCase is called on it in onCreate, onClick and onStopTrackingTouch,
     * so a missing extra throws NullPointerException.
     */
    private String mParam2;

    /**
     * Holds at most one entry, because every writer clears it before adding; the last tap or
     * slider release decides what is sent.
     */
    private final ArrayList<Endpoints> re_appliance = new ArrayList<>();
    /**
     * Assigned only in "sense range" mode and null otherwise, so the code that touches them stays
     * behind that mode check.
     */
    private TextView textView_min, textView_max, option_tv,textView1;
    /**
     * List position from the launching intent, default 0, handed back unchanged to
     * SenseSummaryActivity.
     */
    private int mParam3;
    /**
     * Set to true by slider releases in "sense range" mode and never reset here; onClick uses them
     * to demand both ends of a range.
     */
    boolean range_selected_min, range_selected_max, range_selected_default;
    boolean isRange;
    /**
     * Starts at 0 as an int field, so the min branch of onStopTrackingTouch also needs
     * textView_min to be selected.
     */
    int value_selected;// 0 --> min
    /**
     * Becomes 1 on the first max tap and stays 1; again the selected state of the view decides
     * which branch runs.
     */
    int value_selected_set;// 1 --> max
    /**
     * Refreshed on every "sense range" release; both stay null until the slider has been released
     * once in that mode.
     */
    String min, max;
    private int max_val;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Fan");
        }
        Intent intent = getIntent();
        mParam2 = intent.getStringExtra("mParm2");
        mParam3 = intent.getIntExtra("position", 0);

        mParam1 = intent.getParcelableExtra("id");

        // Mode decides which confirm button is shown; the scene buttons only become visible, and
        // their click branch does nothing.
        if (mParam2.equalsIgnoreCase("scene addition")) {
            Button room_scene_add = findViewById(R.id.scene_confirm);
            room_scene_add.setVisibility(View.VISIBLE);
            room_scene_add.setOnClickListener(this);
        } else if (mParam2.equalsIgnoreCase("scene add")) {
            Button scene_ok = findViewById(R.id.scene_edit);
            scene_ok.setVisibility(View.VISIBLE);
            scene_ok.setOnClickListener(this);
        } else if (mParam2.equalsIgnoreCase("sense range")) {

            // Min and max views are made clickable so the user chooses which end of the range the
            // next slider release writes.
            Button sense_add = findViewById(R.id.sense_add);

            textView_min = findViewById(R.id.min);
            textView_max = findViewById(R.id.max);
            option_tv = findViewById(R.id.option_text);
            sense_add.setVisibility(View.VISIBLE);
            textView_min.setVisibility(View.VISIBLE);
            textView_max.setVisibility(View.VISIBLE);
            option_tv.setVisibility(View.VISIBLE);
            sense_add.setOnClickListener(this);
            textView_min.setOnClickListener(this);
            textView_max.setOnClickListener(this);
        }
        // init must come before initListener, which attaches listeners to the views init looks up.
        init();
        initListener();
    }

    private void initListener() {
        fan_on.setOnClickListener(this);
        fan_off.setOnClickListener(this);
        fan_seekbar.setOnSeekBarChangeListener(this);
    }

    private void init() {

        fan_off = findViewById(R.id.fan_off);
        fan_on = findViewById(R.id.fan_on);
        fan_seekbar = findViewById(R.id.fan_slider);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fan_on) {
            if (fan_off.isSelected()) {
                fan_off.setSelected(false);
            }
            fan_on.setSelected(true);
            // Only these modes build a record; in any other mode the buttons just toggle their
            // selected state.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                re_appliance.clear();
                // Power on is sent as "1", replacing whatever record was held before.
                Endpoints exisiting = new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1");
                re_appliance.add(exisiting);
            }

        } else if (i == R.id.fan_off) {
            if (fan_on.isSelected()) {
                fan_on.setSelected(false);
            }
            fan_off.setSelected(true);
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onClick: scene add clicked" + mParam1.getController_id());
                re_appliance.clear();

                // Power off is sent as "0"; the clear above keeps the list to this single record.
                Endpoints exisiting = new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0");
                re_appliance.add(exisiting);
            }

        } else if (i == R.id.scene_confirm || i == R.id.scene_edit) {
            // ok button: nothing to do here

        } else if (i == R.id.min) {
            textView_min.setSelected(true);
            // Marks min as the target for the next slider release and deselects max so only one
            // end is active.
            value_selected = 0;
            if (textView_max.isSelected()) {
                textView_max.setSelected(false);
            }
        } else if (i == R.id.max) {
            value_selected_set = 1;
            textView_max.setSelected(true);
            if (textView_min.isSelected()) {
                textView_min.setSelected(false);
            }
        } else if (i == R.id.sense_add) {

            // A range was set but the fan is off, so validation is skipped and the current list is
            // sent as it stands.
            if (isRange && fan_off.isSelected()) {
                // range selected but fan is set off

                Intent intent = new Intent(this, SenseSummaryActivity.class);
                intent.putExtra("list_fan", re_appliance);
                intent.putExtra("position", mParam3);
                // With CLEAR_TOP and SINGLE_TOP, an existing SenseSummaryActivity in the back
                // stack is reused and the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // Each of these three cases means one end of the range is missing, so a toast is
                // shown and nothing is sent.
                if (range_selected_min && !range_selected_max) {
                    // min value selected, set max value
                    Log.i(TAG, "onClick:1 ");
                    Toast.makeText(this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                } else if (range_selected_default && !range_selected_max) {
                    // min value selected, set max value
                    Log.i(TAG, "onClick:2");
                    Toast.makeText(this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                } else if (range_selected_max && !range_selected_min && !range_selected_default) {
                    // max value selected, set min value
                    Log.i(TAG, "onClick:3");
                    Toast.makeText(this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                } else if (min != null && max != null) {
                    Log.i(TAG, "onClick:4");
                    int minnum = Integer.parseInt(textView_min.getText().toString());
                    // A max of 100 is compared as 99, so min 99 with max 100 gives 99 < 99, which
                    // is false, and the error toast is shown.
                    if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                        max_val = 99;
                    } else {
                        max_val = Integer.parseInt(textView_max.getText().toString());
                    }

                    // Strictly less: equal ends such as 40 and 40 are rejected.
                    if (minnum < max_val) {
                        Intent intent = new Intent(this, SenseSummaryActivity.class);
                        intent.putExtra("list_fan", re_appliance);
                        intent.putExtra("position", mParam3);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "Maximum value must be greater than minimum value! ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // no range chosen
                    Log.i(TAG, "onClick:5");
                    // No range was chosen (min or max still null), so whatever the list holds,
                    // possibly nothing, is sent.
                    Intent intent = new Intent(this, SenseSummaryActivity.class);
                    intent.putExtra("list_fan", re_appliance);
                    intent.putExtra("position", mParam3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Left empty on purpose; all work happens when the thumb is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean b) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs once per release; in "sense range" mode the progress is written into the selected
        // end of the range.
        if (mParam2.equalsIgnoreCase("sense range")) {
            Log.i(TAG, "onStopTrackingTouch: sense range");
            if (value_selected == 0 && textView_min.isSelected()) {
                // A progress of 0 is ignored, so the slider never writes 0 into a range end.
                if (seekBar.getProgress() > 0) {
                    range_selected_min = true;
                    isRange = true;
                    String progress_value = Integer.toString(seekBar.getProgress());
                    SpannableString spanString = new SpannableString(progress_value);
                    spanString.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView_min.setText(progress_value);
                    textView_min.setSelected(true);
                    if (textView_max.isSelected()) {
                        textView_max.setSelected(false);
                    }
                    // Any accepted level above zero also marks the fan as on.
                    if (!fan_on.isSelected()) {
                        fan_on.setSelected(true);
                    }
                }
            } else if (value_selected_set == 1 && textView_max.isSelected()) {
                if (seekBar.getProgress() > 0) {
                    range_selected_max = true;
                    isRange = true;
                    String progress_value = Integer.toString(seekBar.getProgress());
                    SpannableString spanString = new SpannableString(progress_value);
                    spanString.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView_max.setText(progress_value);
                    textView_max.setSelected(true);
                    if (textView_min.isSelected()) {
                        textView_min.setSelected(false);
                    }
                    if (!fan_on.isSelected()) {
                        fan_on.setSelected(true);
                    }
                }
            } else {

                // Neither end is selected: the first release above zero while the fan is off
                // writes into min. This also selects fan_on, so later releases with the fan on
                // change nothing here.
                if (seekBar.getProgress() > 0 && !fan_on.isSelected()) {

                    range_selected_default = true;

                    isRange = true;
                    String progress_value = Integer.toString(seekBar.getProgress());
                    SpannableString spanString = new SpannableString(progress_value);
                    spanString.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    fan_on.setSelected(true);
                    textView_min.setText(progress_value);
                    if (!textView_min.isSelected()) {
                        textView_min.setSelected(true);
                    }
                }
            }

            // Both ends are read back from the views on every release, even when this release
            // changed neither.
            min = textView_min.getText().toString();

            if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                max = "99";
            } else {
                max = textView_max.getText().toString();
            }

            // Range value text, for example min 20 and max 100 gives "20 and 99".
            String range = (min + " and " + max);
            Log.i(TAG, "onStopTrackingTouch: " + range);
            re_appliance.clear();
            // A "level" record replaces any earlier "power" record, so the last action wins.
            Endpoints exisiting = new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", range);
            re_appliance.add(exisiting);

        } else {
            // Outside "sense range" mode the slider only turns the fan on visually, and builds a
            // record in the two scene modes.
            if (seekBar.getProgress() > 0 && !fan_on.isSelected()) {
                fan_on.setSelected(true);
            }
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");

                re_appliance.clear();
                // A progress of 100 is stored as "99"; any other value, such as 45, is stored as
                // "45".
                if (Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")) {
                    level_value = "99";
                } else {
                    level_value = Integer.toString(seekBar.getProgress());
                }

                Endpoints exisiting = new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value);
                re_appliance.add(exisiting);
            }

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation routes through onBackPressed, which finishes the activity without sending
        // anything.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
