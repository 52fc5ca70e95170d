/*
 * Edits one lighting appliance and records the chosen setting for a scene or a sensor rule.
 * onCreate reads the appliance (mParam1), a mode string (mParam2) and a list position (mParam3)
 * from the launching Intent, then shows only the controls for the appliance's capabilities. Each
 * control's release handler (power buttons, brightness and white-tune sliders, colour wheel,
 * circular slider) replaces the single pending entry in re_appliance with a copy of the appliance
 * carrying one capability name and value string. In "sense range" mode, slider releases fill the
 * min/max labels into a "min and max" level range, and the add button checks it before handing
 * re_appliance and the position to SenseSummaryActivity.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.github.antonpopoff.colorwheel.ColorWheel;

import java.util.ArrayList;

/**
 * One activity serves as click, seek-bar, circular-slider and touch listener, so each callback
 * branches on the view id or the mode string to tell its sources apart.
 */
public class RGBWActivity extends AppCompatActivity implements View.OnClickListener, CircularSlider.OnCircularSeekBarChangeListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private static String TAG = "LampActivity";
    public HomeActivity homeActivity;
    /**
     * Mode string from the "mParm2" extra. Handlers compare it case-insensitively with "scene
     * addition", "scene add", "sense range" and "sense edit" to decide which buttons show and
     * whether a release records anything.
     */
    private String mParam2;
    /**
     * Appliance being edited. Its capability list drives checkCapabilities, and its identity
     * fields are copied into every Endpoints placed in re_appliance.
     */
    private Endpoints mParam1;
    /**
     * Position extra, read with a default of 0 and passed back unchanged as "position" to
     * SenseSummaryActivity.
     */
    private int mParam3;

    private Button lamp_off, lamp_on;
    private ConstraintLayout rgbw_color_layout, brightness_layout;
    private SeekBar seekBar, WT_slider, brightness_seekbar;
    private CircularSlider circularSlider;
    private View top, right, bottom, left, top_right, top_left, bottom_left, bottom_right;
    private TextView lamp_progress, cloud_status;
    /**
     * Level string recorded in non-range modes: the slider progress as text, with 100 written as
     * "99".
     */
    private String level_value;
    /**
     * Set true only by a white-tune release in a recording mode and never reset here. Once set,
     * sense_add sends the list under "list_WT" unless isRGBW is also true.
     */
    private boolean isWhite_tune;
    LinearLayout linearLayout;
    TextView option_tv,textView_max,textView_min;
    /**
     * Range ends in text form, taken from the min/max labels after every sense-range release, with
     * a displayed "100" stored as "99". Both stay null until the first such release, and sense_add
     * uses that null case to skip range validation.
     */
    private String max,min;
    Button confrim,edit;
    /**
     * value_selected is set to 0 by tapping the min label and value_selected_set is set to 1 by
     * tapping the max label. The slider handlers also check which label is selected, so a release
     * fills whichever label is currently highlighted.
     */
    int value_selected,value_selected_set;
    /**
     * The three range flags record which label a sense-range release filled: min, max, or min by
     * default when neither was chosen. Nothing here clears them, so sense_add's "both values
     * required" checks see every value entered since the activity started.
     */
    boolean range_selected_min;
    boolean range_selected_default;
    boolean range_selected_max;
    /**
     * Set true only by a colour-wheel release in a recording mode. It has first priority in
     * sense_add and sends the list under "list_rgbw".
     */
    boolean isRGBW;
    /**
     * Set by any sense-range release that filled a label. sense_add only uses it together with
     * lamp_off being selected, where the range checks are skipped.
     */
    boolean isRange;
    ColorWheel colorWheel;



    /**
     * Pending result for the summary screen. Every add in this class comes right after a clear, so
     * it holds at most one entry, and the last recorded interaction wins.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<>();


    /**
     * The mode-specific views (scene_confirm, sense_add or sense_edit, and the min/max/option
     * labels) are looked up before checkCapabilities runs, because its "level" case shows the
     * labels in "sense range" mode. In other modes textView_min and textView_max are never
     * assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rgbw);
        // top toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Light RGBW");
        }


        // Callers must supply the "mParm2" string and the "id" parcelable. mParam2 is used without
        // a null check here and in every handler, and mParam1's capabilities are iterated straight
        // away.
        Intent intent = getIntent();
        mParam2 = intent.getStringExtra("mParm2");
        mParam3 = intent.getIntExtra("position", 0);
        mParam1 = intent.getParcelableExtra("id");
        Log.i(TAG, "onCreate: " + mParam2);


        // "scene addition" shows the confirm button. "sense range" and "sense edit" show their own
        // submit button and make the min/max labels tappable, so the user can pick which end of
        // the range the next slider release fills.
        if (mParam2.equalsIgnoreCase("scene addition")) {
            confrim = findViewById(R.id.scene_confirm);
            confrim.setVisibility(View.VISIBLE);
            confrim.setOnClickListener(this);

        } else if (mParam2.equalsIgnoreCase("sense range")) {

            Button button = findViewById(R.id.sense_add);
            textView_min = findViewById(R.id.min);
            textView_max = findViewById(R.id.max);
            option_tv =findViewById(R.id.option_text);


            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
            textView_min.setOnClickListener(this);
            textView_max.setOnClickListener(this);

        }else if (mParam2.equalsIgnoreCase("sense edit")) {

            Button button = findViewById(R.id.sense_edit);
            textView_min = findViewById(R.id.min);
            textView_max = findViewById(R.id.max);
            option_tv =findViewById(R.id.option_text);


            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
            textView_min.setOnClickListener(this);
            textView_max.setOnClickListener(this);

        }


        // Views must be found before listeners are attached and before checkCapabilities changes
        // their visibility, so this order matters.
        intiView();
        initListener();
        checkCapabilities();
    }

    /**
     * Sliders report only on release through onStopTrackingTouch, since onProgressChanged for
     * SeekBar is empty. The colour wheel reports through onTouch.
     */
    private void initListener() {
        lamp_on.setOnClickListener(this);
        lamp_off.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        WT_slider.setOnSeekBarChangeListener(this);
        brightness_seekbar.setOnSeekBarChangeListener(this);
        colorWheel.setOnTouchListener(this);

    }


    /**
     * Binds every control and the eight indicator segments that onProgressChanged(CircularSlider)
     * colours around the brightness readout.
     */
    private void intiView() {
        lamp_off = findViewById(R.id.lamp_off);
        lamp_on = findViewById(R.id.lamp_on);
        rgbw_color_layout = findViewById(R.id.rgbw_layout);
       colorWheel = findViewById(R.id.rgb_colorWheel);
        seekBar = findViewById(R.id.seekbar_progress);
        WT_slider = findViewById(R.id.WT_slider);
        brightness_seekbar = findViewById(R.id.bright_slider);
        top = findViewById(R.id.top_view);
        right = findViewById(R.id.right_view);
        bottom = findViewById(R.id.bottom_view);
        left = findViewById(R.id.left_view);
        top_right = findViewById(R.id.top_to_right);
        top_left = findViewById(R.id.top_to_left);
        bottom_left = findViewById(R.id.right_to_down);
        bottom_right = findViewById(R.id.bottom_to_right);
        lamp_progress = findViewById(R.id.lamp_progress_text);
        linearLayout = findViewById(R.id.white_tune_layout);
    }

    /**
     * Makes controls visible per capability and ignores capabilities not listed. For example,
     * ["power", "rgbw"] shows both power buttons, the colour layout and the brightness slider. A
     * "white_tuning" entry additionally shows the white-tune layout and slider.
     */
    private void checkCapabilities() {

        for (String cap : mParam1.getCapabilities()) {
            Log.i(TAG, "checkCapabilities: appliance capabilities" + cap);


            // white_tuning and rgbw fall through so that the brightness controls are shown as well
            switch (cap) {
                case "power":
                    lamp_off.setVisibility(View.VISIBLE);
                    lamp_on.setVisibility(View.VISIBLE);
                    break;
                case "white_tuning":
                    linearLayout.setVisibility(View.VISIBLE);
                    WT_slider.setVisibility(View.VISIBLE);
                case "rgbw":
                    Log.i(TAG, "checkCapabilities: rgbw");
                    rgbw_color_layout.setVisibility(View.VISIBLE);

                case "level":
                    Log.i(TAG, "checkCapabilities: level");
                    // Only "sense range" mode shows the min/max labels and option text with the
                    // brightness slider. "sense edit" still finds the labels but leaves their
                    // visibility unchanged here.
                    if(mParam2.equalsIgnoreCase("sense range")){
                        brightness_seekbar.setVisibility(View.VISIBLE);
                        textView_min.setVisibility(View.VISIBLE);
                        textView_max.setVisibility(View.VISIBLE);
                        option_tv.setVisibility(View.VISIBLE);
                    }else {
                        brightness_seekbar.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    }


    /**
     * onBackPressed finishes the activity before the superclass handles the up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Power buttons act as a two-way toggle and record a "power" entry. The min/max labels choose
     * which end of the range the next slider release fills, and sense_add validates and forwards
     * the pending entry.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lamp_on:
                if (lamp_off.isSelected()) {
                    lamp_off.setSelected(false);
                }
                lamp_on.setSelected(true);

                // Only these three modes record the power state. In "sense edit" or any other mode
                // the buttons only change their selected look.
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                    re_appliance.clear();
                    // The entry copies the appliance's identity fields and carries capability
                    // "power" with "1" for on; the off button uses "0".
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "1"));
                    Log.i(TAG, "Scene addition: " + mParam1.getController_id());

                }
                break;
            case R.id.lamp_off:
                if (lamp_on.isSelected()) {
                    lamp_on.setSelected(false);
                }
                lamp_off.setSelected(true);

                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "power", "0"));

                }
                break;
            case R.id.scene_confirm:

            case R.id.scene_edit:

                break;
            // Highlights the min label and clears the max highlight, so the next sense-range
            // release writes to the min label.
            case R.id.min:
                textView_min.setSelected(true);
                value_selected= 0 ;
                if(textView_max.isSelected()){
                    textView_max.setSelected(false);
                }

                break;
            // Mirror of the min case: sets the max selector flag and moves the highlight to the
            // max label.
            case R.id.max:

                value_selected_set=1;
                textView_max.setSelected(true);
                if(textView_min.isSelected()){
                    textView_min.setSelected(false);
                }

                break;
            // Destinations are checked in priority order: colour, then white tune, then a range
            // with lamp_off selected, then range validation. Every path that navigates uses
            // CLEAR_TOP with SINGLE_TOP, so an existing SenseSummaryActivity lower in the task is
            // brought forward instead of stacking a new copy.
            case R.id.sense_add:


                if(isRGBW){
                    Intent instant = new Intent(RGBWActivity.this, SenseSummaryActivity.class);
                    instant.putExtra("list_rgbw", re_appliance);
                    instant.putExtra("position", mParam3);
                    instant.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(instant);

                }else if(isWhite_tune){
                    Intent instant = new Intent(RGBWActivity.this, SenseSummaryActivity.class);
                    instant.putExtra("list_WT", re_appliance);
                    instant.putExtra("position", mParam3);
                    instant.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(instant);

                }else  if(isRange && lamp_off.isSelected()){
                    Intent instant = new Intent(RGBWActivity.this, SenseSummaryActivity.class);
                    instant.putExtra("list_light", re_appliance);
                    instant.putExtra("position", mParam3);
                    instant.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(instant);

                }else {
                    // Each of these three cases shows the same toast. A minimum (chosen or
                    // default) with no maximum fails, and so does a maximum with no minimum.
                    if(range_selected_min && !range_selected_max){
                        Log.i(TAG, "onClick:1 " );
                        Toast.makeText(RGBWActivity.this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                    }else if(range_selected_default && !range_selected_max){
                        Log.i(TAG, "onClick:2");
                        Toast.makeText(RGBWActivity.this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                    }else if(range_selected_max&& !range_selected_min&& !range_selected_default){
                        Log.i(TAG, "onClick:3");
                        Toast.makeText(RGBWActivity.this, "Both minimum and maximum values required!", Toast.LENGTH_SHORT).show();
                    }else {
                        // min and max are non-null only after a sense-range slider release.
                        // Without one, the list (possibly a power entry or empty) is sent
                        // unvalidated in the else branch.
                        if(min!=null &&max!=null){
                            Log.i(TAG, "onClick:4");
                            // Both labels must hold integer text at this point, because
                            // Integer.parseInt throws NumberFormatException otherwise. The shown
                            // label text is compared, so a maximum shown as 100 counts as 100 here
                            // even though the max field holds "99".
                            int min_vaule =Integer.parseInt( textView_min.getText().toString());
                            int max_value =Integer.parseInt( textView_max.getText().toString());

                            // Strict comparison: min 30 with max 80 proceeds, while 50 with 50 or
                            // 60 with 40 shows the error toast and stays on this screen.
                            if(min_vaule<max_value){
                                Intent instant = new Intent(RGBWActivity.this, SenseSummaryActivity.class);
                                instant.putExtra("list_light", re_appliance);
                                instant.putExtra("position", mParam3);
                                instant.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(instant);
                            }else {
                                Toast.makeText(RGBWActivity.this,"Maximum value must be greater than minimum value! ",Toast.LENGTH_SHORT).show();
                            }




                        }else {
                            Log.i(TAG, "onClick:5");
                            Intent instant = new Intent(RGBWActivity.this, SenseSummaryActivity.class);
                            instant.putExtra("list_light", re_appliance);
                            instant.putExtra("position", mParam3);
                            instant.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(instant);
                        }
                    }
                }

                break;

        }
    }




    /**
     * Called on release of any of the three SeekBars and dispatched by id. Progress is read once
     * at release, so dragging alone records nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (seekBar.getId() == R.id.bright_slider) {
            // Range mode puts the released value into the highlighted label, then rebuilds the
            // "min and max" level entry from both labels, whichever label changed.
            if (mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: sense range");
                // Min branch: needs the min label highlighted. A release at 0 changes nothing, but
                // the entry is still rebuilt below from the current label texts.
                if (value_selected == 0 && textView_min.isSelected()) {

                    if (seekBar.getProgress() >0){
                        range_selected_min=true;
                        isRange=true;


                        String progress_value_seekBar = Integer.toString(seekBar.getProgress());

                        Spannable span_progress_seekBar = new SpannableString(progress_value_seekBar);
                        span_progress_seekBar.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_seekBar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView_min.setText(progress_value_seekBar);
                        textView_min.setSelected(true);
                        if(textView_max.isSelected()){
                            textView_max.setSelected(false);
                        }

                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }


                } else if (value_selected_set == 1 && textView_max.isSelected()) {
                    // Max branch: sets the max label text to the progress, keeps the highlight on
                    // max, and marks the lamp on as a side effect of any level above zero.
                    if(seekBar.getProgress()>0){
                        range_selected_max=true;
                        isRange=true;

                        String progress_value_seekBar = Integer.toString(seekBar.getProgress());

                        Spannable span_progress_seekBar = new SpannableString(progress_value_seekBar);
                        span_progress_seekBar.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_seekBar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView_max.setText(progress_value_seekBar);
                        textView_max.setSelected(true);
                        if(textView_min.isSelected()){
                            textView_min.setSelected(false);
                        }

                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }

                } else {
                    // Default branch: with no label highlighted, the first non-zero release while
                    // the lamp is not yet on fills the min label and highlights it. Later releases
                    // here only rebuild the entry.
                    if (seekBar.getProgress() > 0 && !lamp_on.isSelected()) {

                        range_selected_default=true;
                        isRange=true;

                        String progress_value_seekBar_1 = Integer.toString(seekBar.getProgress());

                        Spannable span_progress_seekBar_1 = new SpannableString(progress_value_seekBar_1);
                        span_progress_seekBar_1.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_seekBar_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        lamp_on.setSelected(true);
                        textView_min.setText(progress_value_seekBar_1);
                        if(!textView_min.isSelected()){
                            textView_min.setSelected(true);

                        }

                    }
                }
                // Built from the labels, so the value is whatever they display. For example, min
                // label "30" and max label "100" give max "99" and the level value "30 and 99".
                min =textView_min.getText().toString();
                if(textView_max.getText().toString().equalsIgnoreCase("100")){
                    max="99";
                }else {

                    max =textView_max.getText().toString();
                }


                String minxmax= min+" and "+max;
                Log.i(TAG, "onStopTrackingTouch: "+minxmax);

                // Replaces any earlier pending entry, including a power entry, with the range as
                // capability "level".
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", minxmax));

            }else {
                // Outside range mode, any brightness above zero marks the on button selected, but
                // a release at 0 does not select off.
                if(seekBar.getProgress()>0 && !lamp_on.isSelected()){
                    lamp_on.setSelected(true);
                }
                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")){
                    Log.i(TAG, "onStopTrackingTouch: scene add");
                    re_appliance.clear();
                    // 100 is stored as 99, like the white-tuning and circular handlers.
                    if(Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")){
                        level_value = "99";
                    }else {
                        level_value = Integer.toString(seekBar.getProgress());
                    }
                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level",level_value));

                }
            }


        } else if (seekBar.getId() == R.id.seekbar_progress) {

            // Packs the value as a four-item list with red, green and blue at zero and the white
            // channel last. Progress 45 is sent as "[0, 0, 0, 45]" under capability
            // "white_tuning", using ArrayList's bracketed toString, with no 100-to-99 change.
            int progress = seekBar.getProgress();
            ArrayList<Integer> rgbw = new ArrayList<>();
            rgbw.add(0);
            rgbw.add(0);
            rgbw.add(0);
            rgbw.add(progress);


            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                // Sets the flag that makes sense_add forward this entry under "list_WT".
                isWhite_tune=true;
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(),
                        mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(),
                        mParam1.getRoomname(), mParam1.getFloor(), "white_tuning", String.valueOf(rgbw)));


            }


        } else if (seekBar.getId() == R.id.WT_slider) {

            // Same range logic as the brightness slider, so both sliders write into the same pair
            // of labels and produce the same "level" entry.
            if(mParam2.equalsIgnoreCase("sense range")){
                Log.i(TAG, "onStopTrackingTouch: sense range");
                if (value_selected == 0 && textView_min.isSelected()) {

                    if (seekBar.getProgress() >0){
                        range_selected_min=true;
                        isRange=true;


                        String progress_value_seekBar = Integer.toString(seekBar.getProgress());

                        Spannable span_progress_seekBar = new SpannableString(progress_value_seekBar);
                        span_progress_seekBar.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_seekBar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView_min.setText(progress_value_seekBar);
                        textView_min.setSelected(true);
                        if(textView_max.isSelected()){
                            textView_max.setSelected(false);
                        }

                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }


                } else if (value_selected_set == 1 && textView_max.isSelected()) {
                    if(seekBar.getProgress()>0){
                        range_selected_max=true;
                        isRange=true;

                        String progress_value_seekBar = Integer.toString(seekBar.getProgress());

                        Spannable span_progress_seekBar = new SpannableString(progress_value_seekBar);
                        span_progress_seekBar.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_seekBar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        textView_max.setText(progress_value_seekBar);
                        textView_max.setSelected(true);
                        if(textView_min.isSelected()){
                            textView_min.setSelected(false);
                        }

                        if (!lamp_on.isSelected()) {
                            lamp_on.setSelected(true);
                        }
                    }

                } else {
                    if (seekBar.getProgress() > 0 && !lamp_on.isSelected()) {

                        range_selected_default=true;
                        isRange=true;

                        String progress_value_seekBar_1 = Integer.toString(seekBar.getProgress());

                        Spannable span_progress_seekBar_1 = new SpannableString(progress_value_seekBar_1);
                        span_progress_seekBar_1.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_seekBar_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        lamp_on.setSelected(true);
                        textView_min.setText(progress_value_seekBar_1);
                        if(!textView_min.isSelected()){
                            textView_min.setSelected(true);

                        }

                    }
                }
                min =textView_min.getText().toString();
                if(textView_max.getText().toString().equalsIgnoreCase("100")){
                    max="99";
                }else {

                    max =textView_max.getText().toString();
                }


                String minxmax= min+" and "+max;
                Log.i(TAG, "onStopTrackingTouch: "+minxmax);

                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", minxmax));

            }else {

                // Outside range mode this slider records a plain "level" value, not a white-tuning
                // list, and only in the two scene modes.
                if(seekBar.getProgress()>0 && !lamp_on.isSelected()){
                    lamp_on.setSelected(true);
                }
                if(mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")){
                    Log.i(TAG, "onStopTrackingTouch: scene add");
                    re_appliance.clear();
                    Log.i(TAG, "onStopTrackingTouch: progress value"+seekBar.getProgress());
                    if(Integer.toString(seekBar.getProgress()).equalsIgnoreCase("100")){
                        level_value = "99";
                    }else {
                        level_value = Integer.toString(seekBar.getProgress());
                    }

                    re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level",level_value));

                }
            }


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Records the wheel's colour when the finger lifts; DOWN and MOVE events are only logged.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "onTouch: imageview touch listner");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Color.red, green and blue unpack 0–255 components from the packed int. Pure red is
            // sent as "[255, 0, 0, 0]" with the white slot fixed at 0.
            int color = colorWheel.getRgb();
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            Log.i(TAG, "onTouch: color  RGB : " + red+","+green+","+blue);

            ArrayList<Integer> rgbw = new ArrayList<>();
            rgbw.add(red);
            rgbw.add(green);
            rgbw.add(blue);
            rgbw.add(0);
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");
                // Gives the colour entry first priority in sense_add, under "list_rgbw".
                isRGBW=true;
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(),
                        mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(),
                        mParam1.getRoomname(), mParam1.getFloor(), "rgbw", String.valueOf(rgbw)));


            }
        }

        // Returning false leaves the event unconsumed, so the ColorWheel still processes the touch
        // itself and keeps tracking the drag.
        return false;
    }


    /**
     * Redraws the readout as "<value>%" over "Brightness", the number scaled 1.1 times in bold,
     * and lights segments clockwise from the bottom at thresholds >0, 12, 24, 36, 50, 60, 74 and
     * 84. At 55 the bottom, bottom-left, left, top-left and top segments are blue and the other
     * three grey. Every segment is reset on each call, so lowering the value dims them again.
     */
    @Override
    public void onProgressChanged(CircularSlider circularSlider, int i, boolean b) {
        String progress = i + "%";
        Typeface bold = Typeface.create(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
        Spannable span_25 = new SpannableString(progress);

        span_25.setSpan(new RelativeSizeSpan(1.1f), 0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lamp_progress.setTypeface(bold);
        lamp_progress.setText(TextUtils.concat(span_25, "\nBrightness"));
        if (i > 0) {
            bottom.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            bottom.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }
        if (i >= 12) {
            bottom_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        } else {
            bottom_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.diagonal, null));
        }
        if (i >= 24) {
            left.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            left.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }
        if (i >= 36) {
            top_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        } else {
            top_left.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_diagonal, null));
        }
        if (i >= 50) {
            top.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            top.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }
        if (i >= 60) {
            top_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        } else {
            top_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.diagonal, null));
        }
        if (i >= 74) {
            right.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        } else {
            right.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));
        }
        if (i >= 84) {
            bottom_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        } else {
            bottom_right.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_diagonal, null));
        }

        Log.i(TAG, "onProgressChanged: " + i);

    }

    /**
     * Circular-slider counterpart of the SeekBar release logic: in range mode it fills the
     * highlighted label and rebuilds the "min and max" level entry, otherwise it records a single
     * level in recording modes.
     */
    @Override
    public void onStopTrackingTouch(CircularSlider circularSlider) {

        if(mParam2.equalsIgnoreCase("sense range")){
            Log.i(TAG, "onStopTrackingTouch: sense range");
            if (value_selected == 0 && textView_min.isSelected()) {

                if (circularSlider.getProgress() >0){
                    range_selected_min=true;
                    isRange=true;


                    String progress_value_circular = Integer.toString(circularSlider.getProgress());

                    Spannable span_progress_circular = new SpannableString(progress_value_circular);
                    span_progress_circular.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_circular.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    textView_min.setText(progress_value_circular);
                    textView_min.setSelected(true);
                    if(textView_max.isSelected()){
                        textView_max.setSelected(false);
                    }

                    if (!lamp_on.isSelected()) {
                        lamp_on.setSelected(true);
                    }
                }


            } else if (value_selected_set == 1 && textView_max.isSelected()) {
                if(circularSlider.getProgress()>0){
                    range_selected_max=true;
                    isRange=true;

                    String progress_value_circular = Integer.toString(circularSlider.getProgress());

                    Spannable span_progress_circular = new SpannableString(progress_value_circular);
                    span_progress_circular.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_circular.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    textView_max.setText(progress_value_circular);
                    textView_max.setSelected(true);
                    if(textView_min.isSelected()){
                        textView_min.setSelected(false);
                    }

                    if (!lamp_on.isSelected()) {
                        lamp_on.setSelected(true);
                    }
                }

            } else {
                // As with the SeekBars, a release with no label highlighted fills the min label
                // only on the first non-zero value while the lamp is not yet marked on.
                if (circularSlider.getProgress() > 0 && !lamp_on.isSelected()) {

                    range_selected_default=true;
                    isRange=true;

                    String progress_value_circular= Integer.toString(circularSlider.getProgress());

                    Spannable span_progress_circular = new SpannableString(progress_value_circular);
                    span_progress_circular.setSpan(new RelativeSizeSpan(1.1f), 0, progress_value_circular.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    lamp_on.setSelected(true);
                    textView_min.setText(progress_value_circular);
                    if(!textView_min.isSelected()){
                        textView_min.setSelected(true);

                    }

                }
            }
            // Uses the labels shared with the SeekBars, so the range can mix values set from
            // either kind of slider.
            min =textView_min.getText().toString();
            if(textView_max.getText().toString().equalsIgnoreCase("100")){
                max="99";
            }else {

                max =textView_max.getText().toString();
            }


            String minxmax= min+" and "+max;
            Log.i(TAG, "onStopTrackingTouch: "+minxmax);

            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", minxmax));

        }else {
            // Selects the on button for any non-zero release but never selects off for 0, so off
            // stays a manual choice.
            if(circularSlider.getProgress()>0 && !lamp_on.isSelected()){
                lamp_on.setSelected(true);
            }
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add") || mParam2.equalsIgnoreCase("sense range")) {
                Log.i(TAG, "onStopTrackingTouch: scene add");

                re_appliance.clear();

                // A release at the top of the scale is recorded as "99", matching the SeekBar
                // handlers.
                if(Integer.toString(circularSlider.getProgress()).equalsIgnoreCase("100")){
                    level_value ="99";
                }else {
                    level_value = Integer.toString(circularSlider.getProgress());
                }

                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "level", level_value));

            }
        }




    }


    @Override
    public void onStartTrackingTouch(CircularSlider circularSlider) {

    }
}
