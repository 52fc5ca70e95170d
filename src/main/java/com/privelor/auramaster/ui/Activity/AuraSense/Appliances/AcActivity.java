/*
 * Shows one AC endpoint's controls and, when the "mParm2" extra is "scene addition" or "scene
 * add", turns each control tap into a single recorded action for that endpoint. onCreate reads the
 * extras, reveals controls by capability in checkCapabilities, then looks up and wires every
 * control in initView and initListner. Taps on power, swing or more options, and the end of a dial
 * drag, each replace the one Endpoints entry in re_appliance. The dial also redraws the
 * temperature label and the eight segment views. The scene button then passes that list to
 * SenseSummaryActivity.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;

import java.util.ArrayList;

/**
 * Screen for one AC endpoint. When mParm2 is "scene addition" or "scene add", each control tap
 * records a single action for this endpoint in re_appliance rather than acting at once.
 * scene_confirm, or scene_edit in "scene add", then hands that list on.
 */
public class AcActivity extends AppCompatActivity implements View.OnClickListener, CircularSlider.OnCircularSeekBarChangeListener {


    /**
     * Endpoint from the "id" extra; every field of a recorded action is copied from it, and
     * checkCapabilities reads its capability list.
     */
    private Endpoints mParam1;
    /**
     * Mode string from the "mParm2" extra, compared case-insensitively; it has to be present,
     * because onCreate calls equalsIgnoreCase on it directly.
     */
    private String mParam2;
    /**
     * Value of the "position" extra, 0 when absent, passed on unchanged to SenseSummaryActivity.
     */
    private int mParam3;
    private static final String TAG = "AcBottomFragment";
    private CircularSlider ac_circularSlider;
    private Button ac_on, ac_off, swing_on, swing_off, more_options;
    private TextView progress_level;
    /**
     * Dial segments: one is lit from the start for 16°C, and two through eight light at 18, 20,
     * 22, 24, 26, 28 and 30°C in onStopTrackingTouch.
     */
    private View one, two, three, four, five, six, seven, eight;
    /**
     * Holds at most one entry, since each scene-mode action clears it before adding, so the last
     * tap wins; it is still empty if the scene button is tapped before any control.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac);
        Toolbar toolbar=findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("AC");
        }
            Intent obIntent = getIntent();
            mParam1 = obIntent.getParcelableExtra("id");
            mParam2 = obIntent.getStringExtra("mParm2");
            mParam3 =obIntent.getIntExtra("position",0);
            Log.i(TAG, "onCreate: string val" + mParam2);

            Button scene_confirm = findViewById(R.id.scene_confirm);
            Button scene_edit = findViewById(R.id.scene_edit);
            // "scene addition" shows and wires scene_confirm and "scene add" scene_edit; either
            // button forwards the recorded action.
            if (mParam2.equalsIgnoreCase("scene addition")) {
                scene_confirm.setVisibility(View.VISIBLE);
                scene_confirm.setOnClickListener(this);

            } else if (mParam2.equalsIgnoreCase("scene add")) {
                scene_edit.setVisibility(View.VISIBLE);
                scene_edit.setOnClickListener(this);
            }


        // checkCapabilities looks its views up itself, so it can run before initView. initView and
        // initListner then assign and wire every control whatever the capabilities, so
        // capabilities decide only what is visible.
        checkCapabilities();
        initView();
        initListner();
    }
    private void initListner() {
        ac_circularSlider.setOnSeekBarChangeListener(this);
        ac_on.setOnClickListener(this);
        ac_off.setOnClickListener(this);
        swing_off.setOnClickListener(this);
        swing_on.setOnClickListener(this);
        more_options.setOnClickListener(this);


    }
    private void initView() {
        ac_circularSlider = findViewById(R.id.ac_circular);
        ac_off = findViewById(R.id.ac_off);
        ac_on = findViewById(R.id.ac_on);
        swing_on = findViewById(R.id.swing_on);
        swing_off = findViewById(R.id.swing_off);
        more_options = findViewById(R.id.more_options);

        progress_level = findViewById(R.id.ac_progress_text);

        one = findViewById(R.id.bottom_view);
        two = findViewById(R.id.right_to_down);
        three = findViewById(R.id.left_view);
        four = findViewById(R.id.top_to_left);
        five = findViewById(R.id.top_view);
        six = findViewById(R.id.top_to_right);
        seven = findViewById(R.id.right_view);
        eight = findViewById(R.id.bottom_to_right);


        // Segment one stays blue because it stands for the 16°C floor of the dial.
        one.setBackgroundColor(getColor(R.color.blue));


        // "16°C" is four characters, so the span from 0 to 4 enlarges the whole label at 2.1x;
        // labels set after a drag use 1.1x instead.
        String text = "16\u00B0C";
        Spannable spannable = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.1f);
        spannable.setSpan(sizeSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        progress_level.setText(spannable);
    }


    private void checkCapabilities() {

        // "temperature", "swing" and "power" each reveal and wire their controls, and any other
        // capability is only logged; a repeated entry just sets the same visibility and listener
        // again.
        for (String obString : mParam1.getCapabilities()) {
            Log.i(TAG, "checkCapabilities: appliance capabilities" + obString);

            switch (obString) {

                case "temperature":
                    ac_circularSlider = findViewById(R.id.ac_circular);
                    ac_circularSlider.setVisibility(View.VISIBLE);
                    ac_circularSlider.setOnSeekBarChangeListener(this);

                    break;
                case "swing":
                    swing_on = findViewById(R.id.swing_on);
                    swing_off = findViewById(R.id.swing_off);
                    swing_on.setVisibility(View.VISIBLE);
                    swing_off.setVisibility(View.VISIBLE);
                    swing_on.setOnClickListener(this);
                    swing_off.setOnClickListener(this);



                    break;

                case "power":
                    ac_off = findViewById(R.id.ac_off);
                    ac_on = findViewById(R.id.ac_on);
                    ac_on.setVisibility(View.VISIBLE);
                    ac_off.setVisibility(View.VISIBLE);
                    ac_on.setOnClickListener(this);
                    ac_off.setOnClickListener(this);


                    break;

                default:
                    Log.i(TAG, "checkCapabilities: do nothing");
                    break;

            }
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ac_on:

                // Keeps power on and power off from both being selected.
                if (ac_off.isSelected()) {
                    ac_off.setSelected(false);
                }
                ac_on.setSelected(true);
                // Outside the two scene modes the tap only changes selection and records nothing.
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    Log.i(TAG, "onClick: scene add clicked"+mParam1.getController_id());
                    re_appliance.clear();
                    // Records a copy of the endpoint with action "POWER ON" and value "1"; the
                    // second argument is getMaster, while the log line prints the controller id.
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"POWER ON","1"));

                }

                break;

            case R.id.ac_off:

                // Mirror of the ac_on case: deselects power on and selects power off.
                if (ac_on.isSelected()) {
                    ac_on.setSelected(false);
                }
                ac_off.setSelected(true);
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    Log.i(TAG, "onClick: scene add clicked"+mParam1.getController_id());
                    re_appliance.clear();
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"POWER OFF","1"));

                }
                break;

            // Records "FAN ON" and leaves the selection state of the buttons unchanged.
            case R.id.swing_on:
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    re_appliance.clear();
                    Log.i(TAG, "onClick: scene add clicked"+mParam1.getMaster());
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"FAN ON","1"));

                }

                break;

            case R.id.swing_off:

                // Records "FAN OFF", again with no change to selection state.
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    re_appliance.clear();
                    Log.i(TAG, "onClick: scene add clicked"+mParam1.getController_id());
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"FAN OFF","1"));

                }

                break;

            case R.id.more_options:

                // The more options button records the action "SWING".
                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {

                    re_appliance.clear();
                    Log.i(TAG, "onClick: scene add clicked"+mParam1.getController_id());
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"SWING","1"));


                }
                break;

            case R.id.scene_edit:
            case R.id.scene_confirm:

                // Reached only in the scene modes, since only they wire these buttons. The list
                // goes under "list_ac" with the position. CLEAR_TOP with SINGLE_TOP finishes any
                // activities above an existing SenseSummaryActivity and delivers this intent to
                // that instance through onNewIntent instead of creating a new one.
                Intent intent1 = new Intent(this, SenseSummaryActivity.class);
                intent1.putExtra("list_ac", re_appliance);
                intent1.putExtra("position",mParam3);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);

                break;

        }
    }

    /**
     * Left empty, so the label, the segments and the recorded temperature change only when a drag
     * ends.
     */
    @Override
    public void onProgressChanged(CircularSlider circularSlider, int progress, boolean fromUser) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStartTrackingTouch(CircularSlider circularSlider) {

    }
    @Override
    public void onStopTrackingTouch(CircularSlider circularSlider) {

        // The setpoint is progress plus 16; for example, progress 7 gives "23°C".
        String text_pro = (circularSlider.getProgress()+16)+"\u00B0C";
        Spannable spannable = new SpannableString(text_pro);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.1f);
        spannable.setSpan(sizeSpan,0, text_pro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        progress_level.setText(spannable);

        System.out.println(circularSlider.getProgress());
        // Highlight one more dial segment for every 2 degrees above 16°C
        if ((16+circularSlider.getProgress())>=18){
            two.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        }else {
            two.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.diagonal, null));

        }


        if ((16+circularSlider.getProgress())>=20){
            three.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        }else {
            three.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));

        }


        if ((16+circularSlider.getProgress())>=22){
            four.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        }else {
            four.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_diagonal, null));

        }


        if ((16+circularSlider.getProgress())>=24){
            five.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        }else {
            five.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));

        }

        if ((16+circularSlider.getProgress())>=26){
            six.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.blue_diagonal, null));
        }else {
            six.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.diagonal, null));

        }



        if ((16+circularSlider.getProgress())>=28){
            seven.setBackgroundColor(getApplicationContext().getColor(R.color.blue));
        }else {
            seven.setBackgroundColor(getApplicationContext().getColor(R.color.dim_gray));

        }


        if ((16+circularSlider.getProgress())>=30){
            eight.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_blue_diagonal, null));
        }else {
            eight.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.top_diagonal, null));

        }



        // Any setpoint above 16°C marks power on as selected and clears power off.
        if (circularSlider.getProgress()>0){
            if (!ac_on.isSelected()){
                ac_off.setSelected(false);
                ac_on.setSelected(true);
            }
        }
        // Records the label text as the action, for example "TEMP 23°C" with value "1".
        if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {

            re_appliance.clear();
            re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getMaster(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"TEMP "+text_pro,"1"));

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity first, then super's result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
