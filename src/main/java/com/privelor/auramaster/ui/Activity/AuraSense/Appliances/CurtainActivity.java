/*
 * Shows open, pause and close controls for one curtain endpoint. When the "mParm2" extra is "scene
 * addition" or "scene add", each tap replaces the single recorded action in re_appliance. The
 * matching scene button then passes that list, with the position, to SenseSummaryActivity. Outside
 * those modes the taps record nothing.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;

import java.util.ArrayList;

public class CurtainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Endpoint from the "id" extra, whose fields are copied into each recorded action.
     */
    private Endpoints mParam1;
    /**
     * Mode string from "mParm2"; it has to be present, since equalsIgnoreCase is called on it.
     */
    private String mParam2;
    private int mParam3;
    private static final String TAG = "CurtainBottomFragment";

    public HomeActivity homeActivity;
    private Button close,open,pause;
    /**
     * Holds at most one action, since each tap clears it first; it is empty if the scene button
     * comes before any tap.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<Endpoints>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        Toolbar toolbar=findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Curtain");
        }

        Intent obIntent = getIntent();
        mParam1 = obIntent.getParcelableExtra("id");
        mParam2 = obIntent.getStringExtra("mParm2");
        mParam3 =obIntent.getIntExtra("position",0);

        Button scene_confirm = findViewById(R.id.scene_confirm);
        Button scene_edit = findViewById(R.id.scene_edit);


        // Only "scene addition" shows and wires scene_confirm and only "scene add" shows and wires
        // scene_edit; either button forwards the recorded action.
        if (mParam2.equalsIgnoreCase("scene addition")){
            scene_confirm.setVisibility(View.VISIBLE);
            scene_confirm.setOnClickListener(this);

        }else if (mParam2.equalsIgnoreCase("scene add")){

            scene_edit.setVisibility(View.VISIBLE);
            scene_edit.setOnClickListener(this);
        }
        // The three curtain buttons are wired with no capability check, so all of them respond in
        // every mode.
        initView();
    }

    private void initView() {

        open = findViewById(R.id.curtain_open);
        pause = findViewById(R.id.curtain_pause);
        close = findViewById(R.id.curtain_close);

        open.setOnClickListener(this);
        pause.setOnClickListener(this);
        close.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.curtain_open:

                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    re_appliance.clear();
                    // Records action "curtain" with value "open"; the second argument is
                    // getController_id, where AcActivity passes getMaster.
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getController_id(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"curtain","open"));

                }

                break;

            case R.id.curtain_pause:

                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                    re_appliance.clear();
                    // The pause button records the value "stop".
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getController_id(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"curtain","stop"));

                }
                break;


            case R.id.curtain_close:

                if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {

                    re_appliance.clear();
                    // The close button records the value "close".
                    re_appliance.add(new Endpoints(mParam1.getId(),mParam1.getController_id(),mParam1.getCapabilities(),mParam1.getMac_id(),mParam1.getName(),mParam1.getType(),mParam1.getRoomname(),mParam1.getFloor(),"curtain","close"));


                }
                break;


            case R.id.scene_edit:
            case R.id.scene_confirm:

                // Sends the list under "list_curtain"; the flags reuse an existing
                // SenseSummaryActivity and finish the activities above it.
                Intent intent1 = new Intent(this, SenseSummaryActivity.class);
                intent1.putExtra("list_curtain", re_appliance);
                intent1.putExtra("position",mParam3);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);

                break;



        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity before super's result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
