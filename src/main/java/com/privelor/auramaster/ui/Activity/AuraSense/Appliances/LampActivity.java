/*
 * Lets the user set one action for a single lamp endpoint, as power on/off, a brightness level or
 * range, or a white-tuning value, and passes it to SenseSummaryActivity. The mode string, the
 * endpoint and a list position come in as Intent extras. The mode decides which confirm button and
 * range labels appear, and the endpoint's capabilities decide which controls are visible. Each
 * button tap or slider release rebuilds the single pending entry in re_appliance from the
 * endpoint's fields plus an action name and value. The confirm handlers then send that list,
 * together with the position, back to SenseSummaryActivity.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;

import java.util.ArrayList;

/**
 * One activity acts as the listener for its buttons, the circular brightness dial and the
 * white-tuning SeekBar, so the handlers share the fields below as their state.
 */
public class LampActivity extends AppCompatActivity implements View.OnClickListener, CircularSlider.OnCircularSeekBarChangeListener , SeekBar.OnSeekBarChangeListener{


    /**
     * lamp_on and lamp_off use their selected state as a two-way toggle: selecting one clears the
     * other.
     */
    private Button lamp_off , lamp_on , whichButton;
    private CircularSlider circularSlider;
    private TextView lamp_progress , cloud_status;
    private static String TAG = "LampActivity";
    private SeekBar seekBar;
    private View top , right , bottom , left , top_right , bottom_right , bottom_left ,top_left;
    public HomeActivity homeActivity;
    /**
     * Holds at most one entry, because every writer clears the list before adding. Only the user's
     * latest action is sent to the summary.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<>();
    /**
     * min and max stay null until the dial is released in sense range mode, and the sense_add
     * check treats null as "no range chosen". level_value holds the dial level for scene modes.
     */
    private String max , min ,level_value;
    private ConstraintLayout brightness_layout;
    /**
     * Set when the white-tuning bar is released in scene or sense range mode. sense_add uses it to
     * pick the "list_WT" extra key instead of "list_light".
     */
    private boolean isWhite_tune;
    TextView option_tv, textView_min, textView_max;
    /**
     * value_selected is only ever assigned 0, so whether a dial release writes the minimum depends
     * on whether the min label is selected. value_selected_set becomes 1 after the first max tap
     * and is not reset.
     */
    int value_selected;
    int value_selected_set;
    /**
     * Record which range ends a dial release has filled. sense_add checks them to reject a range
     * with only one end.
     */
    boolean isRange, range_selected_min, range_selected_max, range_selected_default;
    Button edit, confrim;

    /**
     * mParam2 is the mode string, mParam1 the endpoint being configured, and mParam3 the position
     * that is handed back unchanged to the summary screen.
     */
    private String mParam2;
    private Endpoints mParam1;
    private int mParam3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Light");

        }

        Intent intent = getIntent();
        // equalsIgnoreCase is called on this value directly, so starting the activity without the
        // "mParm2" extra throws a NullPointerException.
        mParam2 = intent.getStringExtra("mParm2");
        mParam3 = intent.getIntExtra("position" , 0);
        // checkCapabilities reads the capabilities of this endpoint, and every pending entry
        // copies its identity fields.
        mParam1 = intent.getParcelableExtra("id");
        Log.i(TAG, "onCreate: "+mParam2);
        // Only the "scene addition" mode binds and shows the scene confirm button. The two sense
        // modes bind the min/max labels and their own confirm button.
        if (mParam2.equalsIgnoreCase("scene addition")) {
            confrim = findViewById(R.id.scene_confirm);
            confrim.setVisibility(View.VISIBLE);
            confrim.setOnClickListener(this);

        } else if(mParam2.equalsIgnoreCase("sense range")){
            //those features only for sense
            Button sense_button = findViewById(R.id.sense_add);
            // These labels stay null in non-sense modes. That works because the dial-release code
            // touches them only in "sense range".
            textView_min = findViewById(R.id.min);
            textView_max = findViewById(R.id.max);
            option_tv = findViewById(R.id.option_text);
            sense_button.setVisibility(View.VISIBLE);
            sense_button.setOnClickListener(this);
            textView_min.setOnClickListener(this);
            textView_max.setOnClickListener(this);
        }else if(mParam2.equalsIgnoreCase("sense edit")){
            //those features only for sense
            Button sense_button = findViewById(R.id.sense_edit);
            textView_min = findViewById(R.id.min);
            textView_max = findViewById(R.id.max);
            option_tv = findViewById(R.id.option_text);
            sense_button.setVisibility(View.VISIBLE);
            sense_button.setOnClickListener(this);
            textView_min.setOnClickListener(this);
            textView_max.setOnClickListener(this);
        }
        // Views must be bound before the listeners are attached and before checkCapabilities
        // changes their visibility; otherwise those calls hit null fields.
        intiView();

        initListener();

        checkCapabilities();

    }

    private void initListener() {

        circularSlider.setOnSeekBarChangeListener(this);
        lamp_on.setOnClickListener(this);
        lamp_off.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void intiView() {
        lamp_off = findViewById(R.id.lamp_off);
        lamp_on = findViewById(R.id.lamp_on);
        circularSlider = findViewById(R.id.circular);
        seekBar = findViewById(R.id.seekbar_progress);
        top = findViewById(R.id.top_view);
        right = findViewById(R.id.right_view);
        bottom = findViewById(R.id.bottom_view);
        left = findViewById(R.id.left_view);
        top_right = findViewById(R.id.top_to_right);
        top_left = findViewById(R.id.top_to_left);
        bottom_left = findViewById(R.id.right_to_down);
        bottom_right = findViewById(R.id.bottom_to_right);
        lamp_progress = findViewById(R.id.lamp_progress_text);
        brightness_layout = findViewById(R.id.circular_relative);

    }

    private void checkCapabilities() {
        // Controls start out hidden and are revealed per capability. For example, capabilities
        // ["power", "level"] show the on/off buttons and the dial but not the white-tuning bar.
        for (String capabilities : mParam1.getCapabilities()) {
            Log.i(TAG, "checkCapabilities: appliance capabilities"+capabilities);
            switch (capabilities) {
                case "white_tuning":
                    seekBar.setVisibility(View.VISIBLE);
                    // white tuning also shows the brightness controls
                case "level":
                    // In sense range mode the dial also needs the min/max labels and option text,
                    // so the user can pick which end of the range a release sets.
                    if(mParam2.equalsIgnoreCase("sense range")){
                        brightness_layout.setVisibility(View.VISIBLE);
                        textView_min.setVisibility(View.VISIBLE);
                        textView_max.setVisibility(View.VISIBLE);
                        option_tv.setVisibility(View.VISIBLE);
                    }else brightness_layout.setVisibility(View.VISIBLE);

                    break;
                case "power":
                    lamp_off.setVisibility(View.VISIBLE);
                    lamp_on.setVisibility(View.VISIBLE);
                    break;
                default:
                    Log.i(TAG, "checkCapabilities: do nothing");
            }
        }

    }


    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen through onBackPressed before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Selects on and clears off. In scene and sense range modes it also replaces the pending
        // entry with a power action whose value is "1".
        if (id == R.id.lamp_on) {
            if (lamp_off.isSelected()) {
                lamp_off.setSelected(false);
            }
            lamp_on.setSelected(true);
            if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")
            || mParam2.equalsIgnoreCase("sense range")){
            // Clearing first keeps a single entry, so later taps overwrite earlier ones instead of
            // piling up.
            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId() ,mParam1.getController_id(), mParam1.getCapabilities(),mParam1.getMac_id(),
                    mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1"));
            Log.i(TAG, "Scene addition: " + mParam1.getController_id());
            }
        } else if (id == R.id.lamp_off) {
            // Mirrors the on case, with the power value "0".
            if (lamp_on.isSelected()) {
                lamp_on.setSelected(false);
            }
            lamp_off.setSelected(true);
            if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")
            || mParam2.equalsIgnoreCase("sense range")){
            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId() ,mParam1.getController_id(), mParam1.getCapabilities(),mParam1.getMac_id(),
                    mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0"));

            }
        } else if (id == R.id.scene_confirm) {
            // Hands the pending action on, as AcActivity's confirm does.
            Intent intent_light = new Intent(this , SenseSummaryActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing SenseSummaryActivity in the task,
            // removing the screens above it, instead of stacking a new copy.
            intent_light.putExtra("list_light" , re_appliance);
            intent_light.putExtra("position" , mParam3);
            intent_light.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent_light);
        } else if (id == R.id.min) {
            // Arms the min label, so the next dial release writes the dial value into it.
            textView_min.setSelected(true);
            value_selected = 0;
            if (textView_max.isSelected()) {
                textView_max.setSelected(false);
            }
        } else if (id == R.id.max) {
            // Arms the max label, so the next dial release writes the dial value into it.
            value_selected_set = 1;
            textView_max.setSelected(true);
            if (textView_min.isSelected()) {
                textView_min.setSelected(false);
            }
        } else if (id == R.id.sense_add) {
            // Checks run in order and the first match wins. For example, min 20 and max 80 pass
            // the flag checks, min and max are non-null, and 20 < 80, so the list is sent. A min
            // of 80 and a max of 30 reach the else branch and show the error toast.
            if (isWhite_tune) {
                Intent intent_sense = new Intent(this ,SenseSummaryActivity.class);
                intent_sense.putExtra("list_WT" , re_appliance);
                intent_sense.putExtra("position" , mParam3);
                intent_sense.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_sense);
            } else if (isRange && lamp_off.isSelected()) {
                Intent intent_light = new Intent(this , SenseSummaryActivity.class);
                intent_light.putExtra("list_light" , re_appliance);
                intent_light.putExtra("position" , mParam3);
                intent_light.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_light);
            } else if (range_selected_min && !range_selected_max) {
                Log.i(TAG, "onClick:1 ");
                Toast.makeText(this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT)
                        .show();
            } else if (range_selected_default && !range_selected_max) {
                Log.i(TAG, "onClick:2");
                Toast.makeText(this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT)
                        .show();
            } else if (range_selected_max && !range_selected_min && !range_selected_default) {
                Log.i(TAG, "onClick:3");
                Toast.makeText(this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT)
                        .show();
            } else if (min == null || max == null) {
                Log.i(TAG, "onClick:5");
                Intent intent_light = new Intent(this , SenseSummaryActivity.class);
                intent_light.putExtra("list_light" , re_appliance);
                intent_light.putExtra("position" , mParam3);
                intent_light.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_light);
            } else {
                Log.i(TAG, "onClick:4");
                // The labels are compared instead of the min and max fields, so a max label
                // showing "100" compares as 100 here even though 99 is stored in the entry.
                if (Integer.parseInt(textView_min.getText().toString().trim())
                        < Integer.parseInt(textView_max.getText().toString().trim())) {
                    Intent intent_light = new Intent(this , SenseSummaryActivity.class);
                    intent_light.putExtra("list_light" , re_appliance);
                    intent_light.putExtra("position" , mParam3);
                    intent_light.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent_light);
                } else {
                    Toast.makeText(this, "Maximum value must be greater than minimum value! ", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }


    @Override
    public void onProgressChanged(CircularSlider circularSeekBar, int progress, boolean fromUser) {
        // The label reads, for example, "45%" on one line and "Brightness" below it, with the
        // percentage 10% larger.
        String getProgress = progress + "%";
        Typeface typeface = ResourcesCompat.getFont(this, R.font.roboto_bold);
        Typeface customTypeface = Typeface.create(typeface, Typeface.BOLD);

        Spannable progress_span = new SpannableString(getProgress);

        progress_span.setSpan(new RelativeSizeSpan(1.1f), 0, getProgress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lamp_progress.setTypeface(customTypeface);
        lamp_progress.setText(TextUtils.concat(progress_span, "\nBrightness"));
        // Eight ring segments light blue clockwise as progress crosses fixed thresholds: bottom
        // above 0, then 12, 24, 36, 50, 60, 74 and 84. At progress 55 the bottom, bottom_left,
        // left, top_left and top segments are blue and the other three are gray.
        if (progress > 0) {
            bottom.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            bottom.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }

        if (progress >= 12) {
            // Diagonal segments switch between blue and plain drawables instead of a color,
            // because their shape comes from the drawable.
            bottom_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        } else {
            bottom_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.diagonal, null));
        }
        if (progress >= 24) {
            left.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            left.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }

        if (progress >= 36) {
            top_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        } else {
            top_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_diagonal, null));
        }
        if (progress >= 50) {
            top.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            top.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }
        if (progress >= 60) {
            top_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        } else {
            top_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.diagonal, null));
        }

        if (progress >= 74) {
            right.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            right.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }

        if (progress >= 84) {
            bottom_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        } else {
            bottom_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_diagonal, null));
        }
        Log.i(TAG, "onProgressChanged: " + progress);

    }

    @Override
    public void onStopTrackingTouch(CircularSlider seekBar) {
        // In sense range mode a release writes the dial value into whichever label is armed. A
        // progress of 0 is ignored, so neither end of the range can be 0.
        if (mParam2.equalsIgnoreCase("sense range")) {
            Log.i(TAG, "onStopTrackingTouch: sense range");
            if (value_selected == 0 && textView_min.isSelected()) {
                if (seekBar.getProgress() > 0) {
                    range_selected_min = true;
                    isRange = true;
                    String progress_now = Integer.toString(seekBar.getProgress());
                    Spannable progress_span = new SpannableString(progress_now);

                    progress_span.setSpan(new RelativeSizeSpan(1.1f), 0, progress_now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView_min.setText(progress_now);
                    textView_min.setSelected(true);
                    if (textView_max.isSelected()) {
                        textView_max.setSelected(false);
                    }
                    // Choosing a level also shows the lamp as on.
                    if(! lamp_on.isSelected()){
                        lamp_on.setSelected(true);
                    }
                }
            } else if (value_selected_set == 1 && textView_max.isSelected()) {
                if (seekBar.getProgress() > 0) {
                    range_selected_max = true;
                    isRange = true;
                    String progress_now = Integer.toString(seekBar.getProgress());
                    Spannable progress_span = new SpannableString(progress_now);

                    progress_span.setSpan(new RelativeSizeSpan(1.1f), 0, progress_now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView_max.setText(progress_now);
                    textView_max.setSelected(true);
                    if (textView_min.isSelected()) {
                        textView_min.setSelected(false);
                    }
                    if(! lamp_on.isSelected()){
                        lamp_on.setSelected(true);
                    }
                }
            } else if (seekBar.getProgress() > 0 && !lamp_on.isSelected()) {
                range_selected_default = true;
                isRange = true;
                String progress_now = Integer.toString(seekBar.getProgress());
                Spannable progress_span = new SpannableString(progress_now);
                progress_span.setSpan(new RelativeSizeSpan(1.1f), 0, progress_now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lamp_on.setSelected(true);
                textView_min.setText(progress_now);
                if (!textView_min.isSelected()) {
                    textView_min.setSelected(true);
                }
            }
            // Both values are re-read from the labels on every release, so the entry always holds
            // the latest pair even if only one end changed.
            min = textView_min.getText().toString();
            // a maximum of 100 is sent as 99
            if (textView_max.getText().toString().equalsIgnoreCase("100")) {
                max = "99";
            } else {
                max = textView_max.getText().toString();
            }


            // With min 20 and max 80 the value is "20 and 80"; a max label of "100" gives "20 and
            // 99".
            String both = min + " and " + max;
            Log.i(TAG, "onStopTrackingTouch: " + both);
            // A range replaces a pending white tuning, so the summary gets it as a light range.
            isWhite_tune = false;
            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId() ,mParam1.getController_id(), mParam1.getCapabilities(),mParam1.getMac_id(),
                    mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", both));

        } else {
            // Outside sense range mode a positive release only marks the lamp as on. The level
            // entry is built only in the scene modes.
            if (seekBar.getProgress() > 0 && !lamp_on.isSelected()) {
                lamp_on.setSelected(true);
            }
            if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
            Log.i(TAG, "onStopTrackingTouch: scene add");
                re_appliance.clear();
                // The level is stored as the plain dial value, for example "65".
                level_value = Integer.toString(seekBar.getProgress());
                re_appliance.add(new Endpoints(mParam1.getId() ,mParam1.getController_id(), mParam1.getCapabilities(),mParam1.getMac_id(),
                        mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

            }
        }
    }

    /**
     * Only the release of the dial is acted on, so no work is needed when a touch starts.
     */
    @Override
    public void onStartTrackingTouch(CircularSlider seekBar) {

    }


    /**
     * The white-tuning value is captured only on release, in onStopTrackingTouch, so intermediate
     * positions are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress_seekbar = seekBar.getProgress();
        // The value is built as four numbers with the bar position last. ArrayList's toString
        // gives "[0, 0, 0, 40]" for a bar position of 40.
        ArrayList<Integer> white_tune_seekbar = new ArrayList<>();
        white_tune_seekbar.add(0);
        white_tune_seekbar.add(0);
        white_tune_seekbar.add(0);
        white_tune_seekbar.add(progress_seekbar);
        // In any other mode the release changes nothing.
        if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")
                || mParam2.equalsIgnoreCase("sense range")) {
            Log.i(TAG, "onStopTrackingTouch: scene add");
            // isWhite_tune is cleared again when a dial release in sense range replaces the entry.
            isWhite_tune = true;
            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId() ,mParam1.getController_id(), mParam1.getCapabilities(),mParam1.getMac_id(),
                    mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "white_tuning",String.valueOf(white_tune_seekbar)));
        }

    }
}
